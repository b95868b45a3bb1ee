/*
 * Declares Room access to the signed-in user table: a replacing insert and a lookup by id, both
 * deferred until subscribed.
 */
package com.jalrilio.openbleam.services.offline.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.jalrilio.openbleam.services.offline.data.model.OfflineUser;

import java.net.URI;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The signed-in user, in t_user (OfflineUserDao_Impl).
 */
@Dao
public abstract class OfflineUserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract Completable insert(OfflineUser user);

    /**
     * Fails with an error rather than emitting null when no user has this id.
     */
    @Query("SELECT * FROM t_user where id = :id")
    public abstract Single<OfflineUser> getOne(URI id);
}
