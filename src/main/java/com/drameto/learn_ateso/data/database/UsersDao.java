package com.drameto.learn_ateso.data.database;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.drameto.learn_ateso.models.User;

/**
 * Room DAO for the signed-in user's row in the `user` table. The query returns a raw Cursor that
 * the caller must close.
 */
@Dao
public interface UsersDao {

    /**
     * Inserts the user; a row with the same uid makes the insert throw instead of replacing it.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertUser(User user);

    /**
     * Updates the row whose uid matches the user's id.
     */
    @Update(onConflict = OnConflictStrategy.ABORT)
    void updateUser(User user);

    /**
     * Deletes every user row.
     */
    @Query("Delete from user")
    void deleteUser();

    /**
     * Returns every user row.
     */
    @Query("SELECT * from user")
    Cursor getUserDetails();
}
