/*
 * Declares the Room operations on DocumentationRecord: single-record insert, delete and update, a
 * delete of the whole table, and an observable list of every record.
 */
package com.dorvavia.igurt;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DocumentationDao {

    @Insert
    void insert(DocumentationRecord documentationRecord);

    @Delete
    void delete(DocumentationRecord documentationRecord);

    @Update
    void update(DocumentationRecord documentationRecord);

    @Query("DELETE FROM DocumentationRecord")
    void deleteAllRecords();

    /**
     * Dates are compared as text, so the list is chronological only if the stored date strings
     * sort that way.
     */
    @Query("SELECT * FROM DocumentationRecord ORDER BY date ASC")
    LiveData<List<DocumentationRecord>> getAllRecords();

}
