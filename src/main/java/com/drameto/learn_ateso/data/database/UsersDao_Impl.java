/*
 * Implements UsersDao for the user table of a RoomDatabase. The constructor builds three reusable
 * pieces on the same database: an insert adapter, an update adapter keyed on uid, and a shared
 * delete-all statement. Each write method checks it is not inside a suspending transaction, opens
 * a transaction, runs its statement, marks success and ends the transaction in finally, so a
 * thrown error rolls the change back. The read method hands the caller a raw Cursor over every
 * row.
 */
package com.drameto.learn_ateso.data.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drameto.learn_ateso.models.User;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UsersDao_Impl implements UsersDao {
  // Database that every adapter and statement below is bound to; all transactions in this class
  // begin and end on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUser;

  public UsersDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // The column order sets the parameter positions used by bind: name 1, email 2, uid 3,
        // created_at 4, profile_pic 5, gender 6. OR ABORT makes a constraint conflict throw an
        // exception instead of replacing or skipping the row.
        return "INSERT OR ABORT INTO `user` (`name`,`email`,`uid`,`created_at`,`profile_pic`,`gender`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Each nullable String is bound as SQL NULL rather than passed to bindString; created_at
        // takes its value from getCreated_on.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEmail());
        }
        stmt.bindLong(3, value.getUser_id());
        if (value.getCreated_on() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCreated_on());
        }
        if (value.getProfile_pic() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProfile_pic());
        }
        if (value.getGender() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGender());
        }
      }
    };
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // The uid is written at position 3 and used again as the key at position 7. For a user
        // with uid 5 this becomes SET ... uid = 5 ... WHERE uid = 5, so the uid itself never
        // changes here, and a user whose uid has no row updates nothing.
        return "UPDATE OR ABORT `user` SET `name` = ?,`email` = ?,`uid` = ?,`created_at` = ?,`profile_pic` = ?,`gender` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEmail());
        }
        stmt.bindLong(3, value.getUser_id());
        if (value.getCreated_on() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCreated_on());
        }
        if (value.getProfile_pic() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProfile_pic());
        }
        if (value.getGender() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGender());
        }
        stmt.bindLong(7, value.getUser_id());
      }
    };
    this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so deleteUser removes every row in the user table, not one
        // user.
        final String _query = "Delete from user";
        return _query;
      }
    };
  }

  @Override
  public void insertUser(final User user) {
    // Room's check that this blocking call is not made inside a suspending transaction; it runs
    // before the transaction opens.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      // Reached only if the insert did not throw; without it, endTransaction would roll the insert
      // back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUser(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the user and executes the update; the number of rows it changed is not used.
      __updateAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUser() {
    __db.assertNotSuspendingTransaction();
    // Borrows the single shared compiled statement. It is released in finally after the
    // transaction ends, so the next caller can reuse it even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUser.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUser.release(_stmt);
    }
  }

  @Override
  public Cursor getUserDetails() {
    // Runs outside any transaction; the caller owns the returned Cursor and must close it.
    final String _sql = "SELECT * from user";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  // Empty because every column is bound as a plain String or long, so no type converters are
  // needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
