package com.jalrilio.openbleam.services.offline.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.jalrilio.openbleam.services.offline.data.model.OfflineState;

/**
 * The offline mode switch in t_offline_state (OfflineStateDao_Impl).
 */
@Dao
public abstract class OfflineStateDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(OfflineState offlineState);

    /**
     * Null when the row was never written.
     */
    @Query("SELECT * FROM t_offline_state where id = :id")
    public abstract OfflineState getOne(int id);
}
