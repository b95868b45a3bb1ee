/*
 * Declares Room queries over the offline thing table: a batch replacing insert, lookups of a
 * single thing by id or by ubcode, and the list of a workspace's things whose ubcode is unset.
 */
package com.jalrilio.openbleam.services.offline.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.jalrilio.openbleam.services.offline.data.model.OfflineThing;

import java.net.URI;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * The things of the workspaces, in t_thing (OfflineThingDao_Impl).
 */
@Dao
public abstract class OfflineThingDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract Completable insert(List<OfflineThing> things);

    @Query("SELECT * FROM t_thing where id = :id")
    public abstract Maybe<OfflineThing> getOne(URI id);

    @Query("SELECT * FROM t_thing where ubcode = :ubcode")
    public abstract Maybe<OfflineThing> findByUbcode(String ubcode);

    /**
     * Uses IS NULL because ubcode = NULL would match no row.
     */
    @Query("SELECT * FROM t_thing where workspace_id = :workspaceId AND ubcode IS NULL")
    public abstract Single<List<OfflineThing>> findUnpairedByWorkspace(URI workspaceId);
}
