/*
 * Keeps the single Room database for the user and workbook tables, opened lazily through
 * getInstance, and hands out the DAO for each table.
 */
package com.drameto.learn_ateso.data.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.drameto.learn_ateso.models.User;
import com.drameto.learn_ateso.models.WorkBook;

/**
 * The app's Room database, holding the `user` and `workbook` tables. One instance is kept per
 * process; Room finds its implementation, AtesoDatabase_Impl, by name.
 */
@Database(entities = {User.class, WorkBook.class}, version = 1, exportSchema = false)
public abstract class AtesoDatabase extends RoomDatabase {

    private static final String LOG_TAG = AtesoDatabase.class.getSimpleName();
    private static final String DATABASE_NAME = "learn_ateso.db";
    private static final Object LOCK = new Object();
    // Volatile so that a thread reading it outside the lock sees a fully built database.
    private static volatile AtesoDatabase sInstance;

    /**
     * Returns the process-wide database, building it on first use from the application context.
     */
    public static AtesoDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    // The application context keeps any passed activity from being held. The
                    // builder adds no migrations and no allowMainThreadQueries, so Room refuses
                    // queries made on the main thread.
                    sInstance = Room.databaseBuilder(context.getApplicationContext(),
                            AtesoDatabase.class, AtesoDatabase.DATABASE_NAME)
                            .build();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the DAO of the `user` table.
     */
    public abstract UsersDao usersDao();

    /**
     * Returns the DAO of the `workbook` table.
     */
    public abstract WorkBookDao workBookDao();
}
