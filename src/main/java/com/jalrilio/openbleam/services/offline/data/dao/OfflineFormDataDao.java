/*
 * Declares Room queries over the offline form data table, which is keyed by id and filterable by
 * workspace, thing and creation date, plus a synced flag set by id. The date queries compare
 * through SQLite's datetime(). Two wrappers narrow the inclusive SQL upper bound to an exclusive
 * one by filtering in Java with before().
 */
package com.jalrilio.openbleam.services.offline.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.jalrilio.openbleam.services.offline.data.model.OfflineFormData;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * The form data filled offline, in t_form_data (OfflineFormDataDao_Impl).
 */
@Dao
public abstract class OfflineFormDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract Completable insert(OfflineFormData offlineFormData);

    @Query("DELETE FROM t_form_data")
    public abstract Single<Integer> deleteAll();

    @Query("DELETE FROM t_form_data WHERE workspace_id = :workspaceId")
    public abstract Single<Integer> deleteAllByWorkspace(URI workspaceId);

    @Query("DELETE FROM t_form_data WHERE id = :id")
    public abstract Completable deleteById(URI id);

    /**
     * Flags the row as synced without rewriting its other columns; an unknown id changes nothing
     * and still completes.
     */
    @Query("UPDATE t_form_data SET synced = 1 WHERE id = :id")
    public abstract Completable setFormDataSynced(URI id);

    /**
     * A Maybe that completes without a value when no row has this id.
     */
    @Query("SELECT * FROM t_form_data where id = :id")
    public abstract Maybe<OfflineFormData> getOne(URI id);

    /**
     * Oldest first, by the creation date as read by SQLite's datetime(); findByThing below sorts
     * newest first.
     */
    @Query("SELECT * FROM t_form_data where workspace_id = :workspaceId order by datetime(creation_date)")
    public abstract Single<List<OfflineFormData>> findByWorkspace(URI workspaceId);

    @Query("SELECT * FROM t_form_data where thing_id = :thingId order by datetime(creation_date) DESC")
    public abstract Single<List<OfflineFormData>> findByThing(URI thingId);

    @Query("SELECT * FROM t_form_data")
    public abstract Single<List<OfflineFormData>> findAll();

    @Query("SELECT * FROM t_form_data WHERE datetime(creation_date) BETWEEN datetime(:startDate) AND datetime(:endDate)")
    public abstract Single<List<OfflineFormData>> findByDateBetween(Date startDate, Date endDate);

    @Query("SELECT * FROM t_form_data WHERE datetime(creation_date) >= datetime(:date)")
    public abstract Single<List<OfflineFormData>> findByDateGreaterThan(Date date);

    @Query("SELECT * FROM t_form_data WHERE datetime(creation_date) <= datetime(:date)")
    public abstract Single<List<OfflineFormData>> findByDateLessThan(Date date);

    @Query("SELECT COUNT(*) FROM t_form_data")
    public abstract int count();

    /**
     * Created at or after startDate and before endDate.
     */
    public Single<List<OfflineFormData>> findByCreationDateBetween(Date startDate, Date endDate) {
        // Example: with endDate 12:00:00, a row created exactly at 12:00:00 passes BETWEEN, which
        // is inclusive, then before() drops it because 12:00:00 is not before itself, so the range
        // ends exclusive.
        return findByDateBetween(startDate, endDate).map(list -> before(list, endDate));
    }

    /**
     * Created before date (the query's bound is inclusive).
     */
    public Single<List<OfflineFormData>> findByCreationDateLT(Date date) {
        return findByDateLessThan(date).map(list -> before(list, date));
    }

    /**
     * Created at or after date.
     */
    public Single<List<OfflineFormData>> findByCreationDateGTE(Date date) {
        // The SQL bound is already inclusive, which matches the at-or-after rule, so no Java
        // filtering is applied.
        return findByDateGreaterThan(date);
    }

    /**
     * Builds a new list of the rows whose creation date is strictly earlier than date, keeping the
     * query's order.
     */
    private static List<OfflineFormData> before(List<OfflineFormData> list, Date date) {
        List<OfflineFormData> result = new ArrayList<>();
        for (OfflineFormData formData : list) {
            if (formData.getCreationDate().before(date)) result.add(formData);
        }
        return result;
    }
}
