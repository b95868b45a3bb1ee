/*
 * Writes and looks up offline bleam rows as RxJava types.
 */
package com.jalrilio.openbleam.services.offline.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.jalrilio.openbleam.services.offline.data.model.OfflineBleam;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Maybe;

/**
 * The bleams of the workspaces, in t_bleam (OfflineBleamDao_Impl).
 */
@Dao
public abstract class OfflineBleamDao {

    /**
     * REPLACE: a row with the same primary key is overwritten instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract Completable insert(List<OfflineBleam> bleams);

    /**
     * An empty Maybe when no row has that ubcode.
     */
    @Query("SELECT * FROM t_bleam where ubcode = :ubcode")
    public abstract Maybe<OfflineBleam> findByUbcode(String ubcode);
}
