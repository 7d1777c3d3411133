/*
 * Implements the sync-record DAO on a Room database. Adapters built in the constructor bind a
 * Sync's four fields into INSERT and UPDATE statements, and the write methods run these inside a
 * transaction that commits only if no exception escapes. getLastSyncSucTime runs synchronously on
 * the caller's thread and reduces one user's records in one group to their latest sync_time.
 */
package com.belnerel.bk.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belnerel.bk.db.table.Sync;

@SuppressWarnings("unchecked")
public final class SyncDao_Impl extends SyncDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Sync> __insertionAdapterOfSync;

  private final EntityDeletionOrUpdateAdapter<Sync> __updateAdapterOfSync;

  public SyncDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSync = new EntityInsertionAdapter<Sync>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: a constraint violation throws out of insert(), skipping
        // setTransactionSuccessful, so endTransaction rolls back.
        return "INSERT OR ABORT INTO `bk_sync` (`sync_id`,`user_id`,`group_id`,`sync_time`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Sync value) {
        if (value.getSyncId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSyncId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGroupId());
        }
        // sync_time is stored as an integer, which is what max() in getLastSyncSucTime compares.
        stmt.bindLong(4, value.getSyncTime());
      }
    };
    this.__updateAdapterOfSync = new EntityDeletionOrUpdateAdapter<Sync>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by their own sync_id, bound again as parameter 5, so the key itself
        // can't be changed this way.
        return "UPDATE OR ABORT `bk_sync` SET `sync_id` = ?,`user_id` = ?,`group_id` = ?,`sync_time` = ? WHERE `sync_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Sync value) {
        if (value.getSyncId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSyncId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGroupId());
        }
        stmt.bindLong(4, value.getSyncTime());
        if (value.getSyncId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSyncId());
        }
      }
    };
  }

  @Override
  public void insert(Sync sync) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSync.insert(sync);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Sync sync) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfSync.handle(sync);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the largest sync_time for the user and group pair; for example, rows holding 100 and
   * 250 give 250. max() over no rows still yields one row containing NULL, which the isNull check
   * turns into a null result. A null argument binds NULL, matches no row and so also gives null.
   */
  @Override
  public Long getLastSyncSucTime(String user_id, String group_id) {
    final String _sql = "select max(sync_time) from bk_sync where user_id = ? and group_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (user_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user_id);
    }
    _argIndex = 2;
    if (group_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, group_id);
    }
    __db.assertNotSuspendingTransaction();
    // Unlike the Rx reads, the cursor and the pooled statement are both released in the finally,
    // right after the single value is read.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
