/*
 * Declares Room access to the form template table: replacing inserts of one or many templates,
 * deletion of all templates or of one workspace's, and lookups by id and by workspace. It also has
 * ingest(), which drains an Observable into the table.
 */
package com.jalrilio.openbleam.services.offline.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.jalrilio.openbleam.services.offline.data.model.OfflineFormTemplate;

import java.net.URI;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * The form templates of the workspaces, in t_form_template (OfflineFormTemplateDao_Impl).
 */
@Dao
public abstract class OfflineFormTemplateDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract Completable insert(OfflineFormTemplate formTemplate);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract Completable insert(List<OfflineFormTemplate> formTemplates);

    /**
     * Stores every template the observable emits, in one transaction (the _Impl opens it).
     */
    @Transaction
    public void ingest(Observable<OfflineFormTemplate> observable) {
        // Blocks the calling thread until the observable completes, awaiting each insert before
        // taking the next; an error from either is thrown out of ingest, so the surrounding
        // transaction is not committed.
        observable.blockingForEach(formTemplate -> insert(formTemplate).blockingAwait());
    }

    @Query("DELETE FROM t_form_template")
    public abstract Single<Integer> deleteAll();

    @Query("DELETE FROM t_form_template WHERE workspace_id = :workspaceId")
    public abstract Single<Integer> deleteAllByWorkspace(URI workspaceId);

    /**
     * Fails with an error when no template has this id.
     */
    @Query("SELECT * FROM t_form_template where id = :uri")
    public abstract Single<OfflineFormTemplate> getOne(URI uri);

    @Query("SELECT * FROM t_form_template where workspace_id = :workspace")
    public abstract Single<List<OfflineFormTemplate>> findByWorkspace(URI workspace);
}
