package com.dorvavia.igurt;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of PositionDao. Every write runs in its own transaction; every value is
 * bound as a parameter.
 */
public final class PositionDao_Impl implements PositionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Position> __insertionAdapterOfPosition;

  private final EntityDeletionOrUpdateAdapter<Position> __deletionAdapterOfPosition;

  public PositionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPosition = new EntityInsertionAdapter<Position>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Position` (`id`,`trailertype`,`side`,`position`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Position value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        stmt.bindLong(2, value.trailertype);
        stmt.bindLong(3, value.side);
        stmt.bindLong(4, value.position);
      }
    };
    this.__deletionAdapterOfPosition = new EntityDeletionOrUpdateAdapter<Position>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Position` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Position value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
  }

  @Override
  public List<Position> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Position", 0);
    return query(_statement);
  }

  @Override
  public void insertAll(Position... positions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPosition.insert(positions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Position position) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPosition.handle(position);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Position> getIgurtIdsAtPositionForTrailer(int trailertype, int side, int position, String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
        "SELECT * FROM Position WHERE trailertype = ? AND side = ? AND position = ? AND id = ?", 4);
    _statement.bindLong(1, trailertype);
    _statement.bindLong(2, side);
    _statement.bindLong(3, position);
    if (id == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, id);
    }
    return query(_statement);
  }

  /**
   * Runs the query and reads its rows; the columns are looked up by name.
   */
  private List<Position> query(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTrailertype = CursorUtil.getColumnIndexOrThrow(_cursor, "trailertype");
      final int _cursorIndexOfSide = CursorUtil.getColumnIndexOrThrow(_cursor, "side");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final List<Position> _result = new ArrayList<Position>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Position _item = new Position();
        _item.id = _cursor.getString(_cursorIndexOfId);
        _item.trailertype = _cursor.getInt(_cursorIndexOfTrailertype);
        _item.side = _cursor.getInt(_cursorIndexOfSide);
        _item.position = _cursor.getInt(_cursorIndexOfPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
