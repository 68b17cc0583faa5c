/*
 * Implements the record DAO on a Room database. The constructor builds one reusable statement per
 * write (insert, delete by date, update by date, delete all), and each write method runs its
 * statement inside a transaction that commits only if the statement does not throw. A record maps
 * to eight text columns, and one converter instance turns the snapshot collection into a stored
 * string and back for both writes and reads. getAllRecords returns LiveData that reruns its query
 * whenever Room marks the table changed, so writes through this class reach observers without
 * further calls.
 */
package com.dorvavia.igurt;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class DocumentationDao_Impl implements DocumentationDao {
  /**
   * Owns the connection and transactions; every adapter and shared statement below is bound to it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DocumentationRecord> __insertionAdapterOfDocumentationRecord;

  /**
   * Used by insert, update and the read path, so text written for a snapshot collection is parsed
   * back by the same converter.
   */
  private final DocumentationIGurtSnapshotsConverter __documentationIGurtSnapshotsConverter = new DocumentationIGurtSnapshotsConverter();

  private final EntityDeletionOrUpdateAdapter<DocumentationRecord> __deletionAdapterOfDocumentationRecord;

  private final EntityDeletionOrUpdateAdapter<DocumentationRecord> __updateAdapterOfDocumentationRecord;

  /**
   * Holds one compiled delete-all statement that each call acquires and releases instead of
   * compiling it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRecords;

  public DocumentationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR ABORT makes a constraint violation, such as a duplicate key, throw, and the transaction
    // in insert() then leaves the table unchanged.
    this.__insertionAdapterOfDocumentationRecord = new EntityInsertionAdapter<DocumentationRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `DocumentationRecord` (`date`,`iGurts`,`location`,`vehicleRegistration`,`note`,`imageFilePath1`,`imageFilePath2`,`imageFilePath3`) VALUES (?,?,?,?,?,?,?,?)";
      }

      // Positions 1 to 8 follow the column order in the INSERT text; each null field is bound as
      // SQL NULL rather than passed to bindString.
      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentationRecord value) {
        if (value.getDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDate());
        }
        final String _tmp;
        // The whole snapshot collection goes into a single text column; if the converter returns
        // null the column is stored as NULL.
        _tmp = __documentationIGurtSnapshotsConverter.iGurtSnapshotsToStoredString(value.getIGurts());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getLocation() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLocation());
        }
        if (value.getVehicleRegistration() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVehicleRegistration());
        }
        if (value.getNote() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNote());
        }
        if (value.getImageFilePath1() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImageFilePath1());
        }
        if (value.getImageFilePath2() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImageFilePath2());
        }
        if (value.getImageFilePath3() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImageFilePath3());
        }
      }
    };
    // Matches on date alone, so the row found is the one whose date string equals the record's; a
    // null date binds NULL, and date = NULL matches no row, so nothing is deleted.
    this.__deletionAdapterOfDocumentationRecord = new EntityDeletionOrUpdateAdapter<DocumentationRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DocumentationRecord` WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentationRecord value) {
        if (value.getDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDate());
        }
      }
    };
    this.__updateAdapterOfDocumentationRecord = new EntityDeletionOrUpdateAdapter<DocumentationRecord>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `DocumentationRecord` SET `date` = ?,`iGurts` = ?,`location` = ?,`vehicleRegistration` = ?,`note` = ?,`imageFilePath1` = ?,`imageFilePath2` = ?,`imageFilePath3` = ? WHERE `date` = ?";
      }

      // Nine parameters: 1 to 8 are the new values and 9 repeats the date for the WHERE clause, so
      // the row is located by the record's current date, and a record whose date was changed in
      // memory updates the row under the new date, not the old one.
      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentationRecord value) {
        if (value.getDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDate());
        }
        final String _tmp;
        _tmp = __documentationIGurtSnapshotsConverter.iGurtSnapshotsToStoredString(value.getIGurts());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getLocation() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLocation());
        }
        if (value.getVehicleRegistration() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVehicleRegistration());
        }
        if (value.getNote() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNote());
        }
        if (value.getImageFilePath1() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImageFilePath1());
        }
        if (value.getImageFilePath2() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImageFilePath2());
        }
        if (value.getImageFilePath3() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImageFilePath3());
        }
        // The WHERE value comes from the same getter as parameter 1, which is why update cannot
        // move a row to a different date.
        if (value.getDate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDate());
        }
      }
    };
    // Takes no parameters, so this shared statement needs no bind step.
    this.__preparedStmtOfDeleteAllRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DocumentationRecord";
        return _query;
      }
    };
  }

  @Override
  public void insert(DocumentationRecord documentationRecord) {
    // Throws if a suspending transaction is active here, since this call blocks.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDocumentationRecord.insert(documentationRecord);
      // Reached only when the insert did not throw; without it endTransaction rolls the insert
      // back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DocumentationRecord documentationRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() binds the record and runs the DELETE; the affected-row count it returns is not
      // used, so a delete that matched nothing passes silently.
      __deletionAdapterOfDocumentationRecord.handle(documentationRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(DocumentationRecord documentationRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDocumentationRecord.handle(documentationRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllRecords() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the compiled
    // statement is returned for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRecords.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRecords.release(_stmt);
    }
  }

  @Override
  public LiveData<List<DocumentationRecord>> getAllRecords() {
    final String _sql = "SELECT * FROM DocumentationRecord ORDER BY date ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches the DocumentationRecord table; the false flag runs the query outside a transaction,
    // and the callable runs again on each invalidation.
    return __db.getInvalidationTracker().createLiveData(new String[]{"DocumentationRecord"}, false, new Callable<List<DocumentationRecord>>() {
      @Override
      public List<DocumentationRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on every run, so the column order of SELECT *
          // does not matter, and a missing column throws instead of filling the wrong field.
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfIGurts = CursorUtil.getColumnIndexOrThrow(_cursor, "iGurts");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleRegistration");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfImageFilePath1 = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFilePath1");
          final int _cursorIndexOfImageFilePath2 = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFilePath2");
          final int _cursorIndexOfImageFilePath3 = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFilePath3");
          // Sized to the row count; an empty table yields an empty list, not null.
          final List<DocumentationRecord> _result = new ArrayList<DocumentationRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DocumentationRecord _item;
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final DocumentationIGurtSnapshots _tmpIGurts;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfIGurts);
            // The converter receives null when the column holds NULL, so whatever it returns for
            // null becomes the record's snapshots.
            _tmpIGurts = __documentationIGurtSnapshotsConverter.storedStringToIGurtSnapshots(_tmp);
            final String _tmpLocation;
            _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            final String _tmpVehicleRegistration;
            _tmpVehicleRegistration = _cursor.getString(_cursorIndexOfVehicleRegistration);
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            final String _tmpImageFilePath1;
            _tmpImageFilePath1 = _cursor.getString(_cursorIndexOfImageFilePath1);
            final String _tmpImageFilePath2;
            _tmpImageFilePath2 = _cursor.getString(_cursorIndexOfImageFilePath2);
            final String _tmpImageFilePath3;
            _tmpImageFilePath3 = _cursor.getString(_cursorIndexOfImageFilePath3);
            // Argument order must match the entity constructor; every value except the converted
            // snapshots is passed as read from the cursor.
            _item = new DocumentationRecord(_tmpDate,_tmpIGurts,_tmpLocation,_tmpVehicleRegistration,_tmpNote,_tmpImageFilePath1,_tmpImageFilePath2,_tmpImageFilePath3);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so a failing column lookup or conversion does not leak the cursor.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back only when this callable is garbage-collected, which happens
        // after the LiveData holding it is no longer referenced.
        _statement.release();
      }
    });
  }
}
