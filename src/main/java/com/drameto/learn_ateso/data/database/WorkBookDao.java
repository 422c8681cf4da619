/*
 * Declares the workbook table's access: an aborting insert, a delete of every row, and two Cursor
 * reads, one filtered by section and category and one returning the whole table.
 */
package com.drameto.learn_ateso.data.database;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.drameto.learn_ateso.models.WorkBook;

@Dao
public interface WorkBookDao {

    /**
     * ABORT makes an insert that breaks a constraint throw rather than replace the existing row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertLesson(WorkBook workBook);

    @Query("Delete from workbook")
    void deleteAll();

    /**
     * :section_id and :category_id are filled from the parameters of the same names.
     */
    @Query("select * from workbook where section_id = :section_id and category_id = :category_id")
    Cursor getLessonInSection(int section_id, int category_id);

    @Query("SELECT * FROM workbook")
    Cursor getLessonInCategory();
}
