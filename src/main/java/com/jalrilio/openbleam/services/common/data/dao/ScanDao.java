/*
 * Declares how cached scans are written to t_scan and how they are removed or read by user, thing
 * or ubcode. The lookups by id use LIKE, which in SQLite ignores ASCII case and treats % and _ in
 * the argument as wildcards.
 */
package com.jalrilio.openbleam.services.common.data.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.jalrilio.openbleam.services.common.data.model.Scan;

import java.net.URI;
import java.util.List;

import io.reactivex.Single;

/**
 * The scans cached in t_scan (ScanDao_Impl).
 */
@Dao
public interface ScanDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Scan scan);

    @Delete
    void delete(Scan scan);

    @Update
    void update(Scan scan);

    @Query("DELETE FROM t_scan WHERE thing_id LIKE :thingId")
    void deleteByThingId(URI thingId);

    @Query("DELETE FROM t_scan WHERE ubcode LIKE :ubcode")
    void deleteByUbcode(String ubcode);

    @Query("DELETE FROM t_scan WHERE user_id LIKE :userId")
    void deleteAll(URI userId);

    @Query("SELECT * FROM t_scan WHERE user_id LIKE :userId ORDER BY date_updated DESC")
    Single<List<Scan>> getAllByUserOrderByUpdateDate(URI userId);

    /**
     * Returns a list with at most one scan. No match gives an empty list rather than an error.
     */
    @Query("SELECT * FROM t_scan WHERE ubcode = :ubcode AND user_id LIKE :userId LIMIT 1")
    Single<List<Scan>> getByUbcodeAndUserId(String ubcode, String userId);
}
