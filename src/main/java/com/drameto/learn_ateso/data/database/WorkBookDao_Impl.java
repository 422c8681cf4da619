/*
 * Implements WorkBookDao for a workbook table of 37 columns on a RoomDatabase. The constructor
 * builds an aborting insert adapter and a shared delete-all statement. insertLesson and deleteAll
 * each run inside their own transaction, which rolls back if the statement throws. The two read
 * methods build a query, bind any arguments and return a raw Cursor that the caller must close.
 */
package com.drameto.learn_ateso.data.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drameto.learn_ateso.models.WorkBook;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WorkBookDao_Impl implements WorkBookDao {
  // Shared by the adapter and statement below; every transaction here begins and ends on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WorkBook> __insertionAdapterOfWorkBook;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WorkBookDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkBook = new EntityInsertionAdapter<WorkBook>(__db) {
      @Override
      public String createQuery() {
        // Thirty-seven columns in a set order. The ? at position n receives whatever bind puts at
        // index n, so adding, removing or reordering a column means changing this list and bind
        // together. OR ABORT makes a constraint conflict throw instead of overwriting the existing
        // row.
        return "INSERT OR ABORT INTO `workbook` (`exerciseID`,`ateso_word`,`audio`,`hint`,`opt_1`,`opt_2`,`opt_3`,`opt_4`,`answer`,`pic_name1`,`pic_name2`,`pic_name3`,`pic_name4`,`pic_audio1`,`pic_audio2`,`pic_audio3`,`pic_audio4`,`english_word`,`saved_audio`,`ateso_word_match1`,`ateso_word_match2`,`ateso_word_match3`,`ateso_word_match_audio1`,`ateso_word_match_audio2`,`ateso_word_match_audio3`,`eng_word_match1`,`eng_word_match2`,`eng_word_match3`,`eng_word_match4`,`eng_word_match5`,`a_comparison_audio1`,`a_comparison_audio2`,`sent_const_phrase`,`sent_const_ans`,`exercise_name`,`section_id`,`category_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkBook value) {
        // exerciseID, section_id and category_id go through bindLong with no null check. Every
        // other column is a String and becomes SQL NULL when absent.
        stmt.bindLong(1, value.getExerciseID());
        if (value.getAtesoWord() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAtesoWord());
        }
        if (value.getAudio() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAudio());
        }
        if (value.getHint() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getHint());
        }
        if (value.getOpt_1() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOpt_1());
        }
        if (value.getOpt_2() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOpt_2());
        }
        if (value.getOpt_3() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOpt_3());
        }
        if (value.getOpt_4() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getOpt_4());
        }
        if (value.getAnswer() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAnswer());
        }
        if (value.getPic_name1() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPic_name1());
        }
        if (value.getPic_name2() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPic_name2());
        }
        if (value.getPic_name3() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPic_name3());
        }
        if (value.getPic_name4() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPic_name4());
        }
        if (value.getPic_audio1() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPic_audio1());
        }
        if (value.getPic_audio2() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPic_audio2());
        }
        if (value.getPic_audio3() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPic_audio3());
        }
        if (value.getPic_audio4() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPic_audio4());
        }
        if (value.getEnglish_word() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getEnglish_word());
        }
        if (value.getSaved_audio() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSaved_audio());
        }
        // Getter names differ from column names here: getAwordMatch1 fills ateso_word_match1, and
        // further on getAtesoComparisonAudio1 fills a_comparison_audio1. When editing, check the
        // index rather than the getter name.
        if (value.getAwordMatch1() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getAwordMatch1());
        }
        if (value.getAwordMatch2() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getAwordMatch2());
        }
        if (value.getAwordMatch3() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getAwordMatch3());
        }
        if (value.getAwordMatchAudio1() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getAwordMatchAudio1());
        }
        if (value.getAwordMatchAudio2() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getAwordMatchAudio2());
        }
        if (value.getAwordMatchAudio3() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getAwordMatchAudio3());
        }
        if (value.getEngWordMatch1() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getEngWordMatch1());
        }
        if (value.getEngWordMatch2() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getEngWordMatch2());
        }
        if (value.getEngWordMatch3() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getEngWordMatch3());
        }
        if (value.getEngWordMatch4() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getEngWordMatch4());
        }
        if (value.getEngWordMatch5() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getEngWordMatch5());
        }
        if (value.getAtesoComparisonAudio1() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getAtesoComparisonAudio1());
        }
        if (value.getAtesoComparisonAudio2() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getAtesoComparisonAudio2());
        }
        if (value.getSentConstPhrase() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getSentConstPhrase());
        }
        if (value.getSentConstAns() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getSentConstAns());
        }
        if (value.getExercise_name() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getExercise_name());
        }
        // The last two indices carry the section and category ids that getLessonInSection filters
        // on.
        stmt.bindLong(36, value.getWorkBookSectionId());
        stmt.bindLong(37, value.getWorkBookCategoryId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so deleteAll empties the whole workbook table in one
        // statement.
        final String _query = "Delete from workbook";
        return _query;
      }
    };
  }

  @Override
  public void insertLesson(final WorkBook workBook) {
    // Fails before any transaction opens if called from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
      // rolls the row back.
      __insertionAdapterOfWorkBook.insert(workBook);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Borrows the one compiled delete statement held by the shared statement. Release in finally
    // returns it after the transaction ends, even if execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Cursor getLessonInSection(int section_id, int category_id) {
    final String _sql = "select * from workbook where section_id = ? and category_id = ?";
    // The 2 is the count of ? placeholders this query expects.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Arguments are bound by 1-based position, section first and category second.
    // getLessonInSection(3, 1) returns only rows with section_id 3 and category_id 1, and no match
    // gives an empty Cursor.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, section_id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, category_id);
    // The query runs outside a transaction, and the caller must close the returned Cursor.
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  @Override
  public Cursor getLessonInCategory() {
    // Despite the method name, no filter is applied: every workbook row is returned, with zero
    // bound arguments.
    final String _sql = "SELECT * FROM workbook";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  // Empty because every column is bound as a String or long, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
