/*
 * Declares Room queries over the offline form data asset table: single and batch replacing
 * inserts, clearing the table, reading one row by id, and selecting or counting rows by their
 * synced flag.
 */
package com.jalrilio.openbleam.services.offline.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.jalrilio.openbleam.services.offline.data.model.OfflineFormDataAsset;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The files of the form data filled offline, in t_form_data_asset (OfflineFormDataAssetDao_Impl).
 */
@Dao
public abstract class OfflineFormDataAssetDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract Completable insert(OfflineFormDataAsset event);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract Completable insert(List<OfflineFormDataAsset> events);

    /**
     * Emits the number of rows deleted, which is zero on an empty table.
     */
    @Query("DELETE FROM t_form_data_asset")
    public abstract Single<Integer> deleteAll();

    @Query("SELECT * FROM t_form_data_asset where id = :id")
    public abstract Single<OfflineFormDataAsset> getOne(String id);

    @Query("SELECT * FROM t_form_data_asset WHERE synced = :synced")
    public abstract Single<List<OfflineFormDataAsset>> findBySynced(boolean synced);

    /**
     * Unlike the other methods, this runs synchronously on the calling thread and returns the
     * count directly.
     */
    @Query("SELECT count(*) FROM t_form_data_asset WHERE synced = :synced")
    public abstract long getCountBySynced(boolean synced);
}
