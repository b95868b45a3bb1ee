/*
 * Declares the Room queries over the offline event table: write one event, read all events or
 * those of one relation sorted by date, and delete one by id. Each method returns an RxJava
 * Completable or Single, so no SQL runs until it is subscribed.
 */
package com.jalrilio.openbleam.services.offline.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.jalrilio.openbleam.services.offline.data.model.OfflineEvent;

import java.net.URI;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The changes made offline, in t_event (OfflineEventDao_Impl). Dates are UTC text, so ordering by
 * date is chronological.
 */
@Dao
public abstract class OfflineEventDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract Completable insert(OfflineEvent event);

    @Query("SELECT * FROM t_event ORDER BY date")
    public abstract Single<List<OfflineEvent>> findAll();

    @Query("SELECT * FROM t_event WHERE relation_id = :relationId ORDER BY date")
    public abstract Single<List<OfflineEvent>> findByRelation(URI relationId);

    @Query("DELETE FROM t_event WHERE id = :id")
    public abstract Completable deleteById(URI id);
}
