package com.jalrilio.openbleam.services.common.data.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.jalrilio.openbleam.services.common.data.model.User;

import io.reactivex.Single;

/**
 * The signed-in user, kept in t_user (UserDao_Impl).
 */
@Dao
public interface UserDao {

    /**
     * Fails with EmptyResultSetException when no user is stored.
     */
    @Query("SELECT * FROM t_user LIMIT 1")
    Single<User> getUser();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(User user);

    @Update
    void update(User user);

    @Delete
    void deleteUser(User user);
}
