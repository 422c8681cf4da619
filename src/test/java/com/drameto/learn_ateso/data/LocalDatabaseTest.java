/*
 * Checks the app's Room database end to end under Robolectric by driving the user and workbook
 * DAOs directly. Every DAO call is handed to one single-thread executor and awaited, so the calls
 * run strictly in the order the test submits them. The helpers turn each cursor into one string,
 * so each assertion compares a single line of text. The test first inserts, updates and deletes
 * the user row, checking the table after each step. It then inserts three workbook rows, queries
 * them by section and category, and clears them.
 */
package com.drameto.learn_ateso.data;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.drameto.learn_ateso.TestSupport;
import com.drameto.learn_ateso.data.database.AtesoDatabase;
import com.drameto.learn_ateso.data.database.UsersDao;
import com.drameto.learn_ateso.data.database.WorkBookDao;
import com.drameto.learn_ateso.models.User;
import com.drameto.learn_ateso.models.WorkBook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import backend.StubBackend;

/** Job 14: the user and workbook tables store, return and delete rows through the app's database. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    private StubBackend backend;
    /**
     * With a single thread, tasks run in the order they were submitted, so an insert has always
     * finished before the read that follows it.
     */
    private final ExecutorService disk = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // Every task was already awaited through get, so shutdown only lets the thread end;
        // without it, a live thread would remain after each test.
        disk.shutdown();
        backend.stop();
    }

    /** Job 14: UsersDao insert/get/update/delete and WorkBookDao insert, both queries and deleteAll. */
    @Test
    public void userAndWorkbookTablesStoreReturnAndDelete() throws Exception {
        // Both DAOs come from this one database object, so the user and workbook steps share its
        // state for the whole test.
        AtesoDatabase db = AtesoDatabase.getInstance(RuntimeEnvironment.getApplication());
        UsersDao users = db.usersDao();
        WorkBookDao workbook = db.workBookDao();

        User user = new User();
        user.setUser_id(7);
        user.setName("Akello");
        user.setEmail("akello@example.com");
        user.setGender("Female");
        // The Callable must return a value, so void DAO calls are wrapped and return null.
        offMain(() -> {
            users.insertUser(user);
            return null;
        });
        // userRow joins uid, name, email and gender with spaces, so the single inserted row with
        // id 7 reads exactly as expected.
        assertEquals("7 Akello akello@example.com Female", offMain(() -> userRow(users)));
        user.setName("Akello Grace");
        offMain(() -> {
            // The object still carries user_id 7, so the update replaces that row's name and
            // leaves its email and gender as they were.
            users.updateUser(user);
            return null;
        });
        assertEquals("7 Akello Grace akello@example.com Female", offMain(() -> userRow(users)));
        offMain(() -> {
            users.deleteUser();
            return null;
        });
        // An empty string means the cursor had no rows at all after deleteUser.
        assertEquals("", offMain(() -> userRow(users)));

        offMain(() -> {
            workbook.insertLesson(lesson(1, "ekek", 1, 2));
            workbook.insertLesson(lesson(2, "akai", 1, 3));
            workbook.insertLesson(lesson(3, "emesek", 2, 2));
            return null;
        });
        // Only the first lesson has 1 and 2 as its section and category; each of the other two
        // differs in one of them, so one word comes back.
        assertEquals("ekek", offMain(() -> words(workbook.getLessonInSection(1, 2))));
        // The expected order is the insertion order, so this also pins the order the query returns
        // rows in.
        assertEquals("ekek akai emesek", offMain(() -> words(workbook.getLessonInCategory())));
        offMain(() -> {
            workbook.deleteAll();
            return null;
        });
        assertEquals("", offMain(() -> words(workbook.getLessonInCategory())));
    }

    /** Runs a DAO call on another thread (Room refuses the main thread) and waits for it. */
    private <T> T offMain(Callable<T> call) throws Exception {
        // get blocks until the call ends and rethrows any DAO exception wrapped in an
        // ExecutionException, which fails the test.
        return disk.submit(call).get();
    }

    /** The user rows as "uid name email gender". */
    private static String userRow(UsersDao users) {
        StringBuilder out = new StringBuilder();
        // try-with-resources closes the cursor even when a column lookup throws.
        try (Cursor c = users.getUserDetails()) {
            while (c.moveToNext()) {
                // Rows are appended with no separator between them, so two rows would run together
                // into one string; the assertions expect exactly one row or none.
                out.append(c.getInt(c.getColumnIndexOrThrow("uid"))).append(' ')
                        .append(c.getString(c.getColumnIndexOrThrow("name"))).append(' ')
                        .append(c.getString(c.getColumnIndexOrThrow("email"))).append(' ')
                        .append(c.getString(c.getColumnIndexOrThrow("gender")));
            }
        }
        return out.toString();
    }

    /** A workbook exercise in a section and category. */
    private static WorkBook lesson(int id, String atesoWord, int section, int category) {
        // Fields other than the four set here keep their defaults.
        WorkBook w = new WorkBook();
        w.setExerciseID(id);
        w.setAtesoWord(atesoWord);
        w.setWorkBookSectionId(section);
        w.setWorkBookCategoryId(category);
        return w;
    }

    /** The ateso words of the rows, in order, space-separated; closes the cursor. */
    private static String words(Cursor c) {
        StringBuilder out = new StringBuilder();
        try {
            while (c.moveToNext()) {
                // The separator is added only when something is already written, so "ekek akai
                // emesek" has no leading space and an empty cursor gives "".
                out.append(out.length() == 0 ? "" : " ").append(c.getString(c.getColumnIndexOrThrow("ateso_word")));
            }
        } finally {
            // The callers pass the DAO's cursor straight in, so this helper owns the cursor and
            // closes it even when reading fails.
            c.close();
        }
        return out.toString();
    }
}
