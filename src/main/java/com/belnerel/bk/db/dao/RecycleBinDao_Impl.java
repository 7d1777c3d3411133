/*
 * Implements the recycle-bin DAO on a Room database. Two adapters are built once in the
 * constructor and turn a RecycleBin into bound INSERT and UPDATE statements. The write methods run
 * those statements inside a transaction that commits only when no exception escapes. The
 * soft-delete method builds its own UPDATE with one placeholder per id and sets operator_type to
 * 2, while all four reads filter on operator_type 0, so marked rows stop appearing in reads
 * without being removed. Each read is wrapped in an RxJava Single that runs the query on
 * subscription and maps every cursor row back into a RecycleBin.
 */
package com.belnerel.bk.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belnerel.bk.db.table.RecycleBin;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class RecycleBinDao_Impl extends RecycleBinDao {
  /**
   * Shared database handle: every statement here is compiled against it, and every transaction
   * begins and ends on it.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for each insert; the column order in its SQL must match the bind indices
   * 1 to 9 in bind().
   */
  private final EntityInsertionAdapter<RecycleBin> __insertionAdapterOfRecycleBin;

  private final EntityDeletionOrUpdateAdapter<RecycleBin> __updateAdapterOfRecycleBin;

  public RecycleBinDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecycleBin = new EntityInsertionAdapter<RecycleBin>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation undo this statement and throw, which in insert()
        // skips setTransactionSuccessful so the whole transaction rolls back.
        return "INSERT OR ABORT INTO `bk_recycle_bin` (`recycle_bin_id`,`type`,`type_id`,`group_id`,`user_id`,`add_time`,`update_time`,`version`,`operator_type`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecycleBin value) {
        // Each nullable getter is checked first, so a null becomes SQL NULL instead of being
        // passed to bindString; type, version and operator_type are primitives and are always
        // bound as longs.
        if (value.getRecycleBinId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRecycleBinId());
        }
        stmt.bindLong(2, value.getType());
        if (value.getTypeId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTypeId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGroupId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserId());
        }
        if (value.getAddTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUpdateTime());
        }
        stmt.bindLong(8, value.getVersion());
        stmt.bindLong(9, value.getOperatorType());
      }
    };
    this.__updateAdapterOfRecycleBin = new EntityDeletionOrUpdateAdapter<RecycleBin>(__db) {
      @Override
      public String createQuery() {
        // The row is located by its own recycle_bin_id, so the SET of recycle_bin_id writes back
        // the same value and the key can't be changed through this adapter; if no row matches,
        // nothing is updated and no error is raised.
        return "UPDATE OR ABORT `bk_recycle_bin` SET `recycle_bin_id` = ?,`type` = ?,`type_id` = ?,`group_id` = ?,`user_id` = ?,`add_time` = ?,`update_time` = ?,`version` = ?,`operator_type` = ? WHERE `recycle_bin_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecycleBin value) {
        if (value.getRecycleBinId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRecycleBinId());
        }
        stmt.bindLong(2, value.getType());
        if (value.getTypeId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTypeId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGroupId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserId());
        }
        if (value.getAddTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUpdateTime());
        }
        stmt.bindLong(8, value.getVersion());
        stmt.bindLong(9, value.getOperatorType());
        // Parameter 10 feeds the WHERE clause. With a null id the clause becomes recycle_bin_id =
        // NULL, which SQL never treats as true, so no row is updated.
        if (value.getRecycleBinId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRecycleBinId());
        }
      }
    };
  }

  @Override
  public void insert(RecycleBin recycleBin) {
    // Runs the insert inside a transaction. endTransaction in the finally commits only if
    // setTransactionSuccessful was reached, so an exception from the adapter rolls back and still
    // propagates to the caller.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecycleBin.insert(recycleBin);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(RecycleBin recycleBin) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfRecycleBin.handle(recycleBin);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All entities are updated in one transaction, so a failure on any one of them also rolls back
   * the earlier updates made by the same call.
   */
  @Override
  public void update(List<RecycleBin> recycleBin) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfRecycleBin.handleMultiple(recycleBin);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Soft-deletes by id: instead of removing rows it stamps the given update_time and version on
   * them and sets operator_type to 2, which hides them from every read below that requires
   * operator_type 0. Parameters are bound in this order: updateTime at 1, version at 2, then the
   * ids from 3 on. For three ids the SQL ends in (?,?,?) and the ids go to indices 3, 4 and 5.
   */
  @Override
  public void deleteRecycleBinData(List<String> recycleBinId, String updateTime, long version) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update bk_recycle_bin set update_time =");
    _stringBuilder.append("?");
    _stringBuilder.append(",version = ");
    _stringBuilder.append("?");
    _stringBuilder.append(",operator_type = 2 where recycle_bin_id in (");
    final int _inputSize = recycleBinId.size();
    // Appends one comma-separated ? per id; the count must equal the list size, since the loop
    // below binds exactly one parameter per element.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call because the SQL text depends on how many ids were passed.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    if (updateTime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, updateTime);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, version);
    _argIndex = 3;
    for (String _item : recycleBinId) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only the execution runs inside the transaction. The affected-row count from
    // executeUpdateDelete is discarded, so ids with no matching row are skipped without notice.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Emits every row of the group whose operator_type is 0. A null groupId binds NULL, which
   * matches no row, so the Single then emits an empty list.
   */
  @Override
  public Single<List<RecycleBin>> getRecycleBinData(String groupId) {
    final String _sql = "select * from bk_recycle_bin where group_id = ? and operator_type = 0";
    // Arguments are bound now, at call time, so the Single keeps these values even if it is
    // subscribed later.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    // Nothing touches the database until the Single is subscribed, and each subscription runs
    // call() again against the same bound statement.
    return RxRoom.createSingle(new Callable<List<RecycleBin>>() {
      @Override
      public List<RecycleBin> call() throws Exception {
        // false keeps the cursor as returned rather than copying it first; the finally closes it
        // even when mapping a row throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name once, before the loop, so the column order of
          // select * doesn't matter; a missing column throws here before any row is read.
          final int _cursorIndexOfRecycleBinId = CursorUtil.getColumnIndexOrThrow(_cursor, "recycle_bin_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          // Pre-sized from the row count so the list doesn't grow during the loop.
          final List<RecycleBin> _result = new ArrayList<RecycleBin>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RecycleBin _item;
            final String _tmpRecycleBinId;
            // getString returns null for a NULL column, so nullable text fields come back as null
            // rather than as text.
            _tmpRecycleBinId = _cursor.getString(_cursorIndexOfRecycleBinId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpTypeId;
            _tmpTypeId = _cursor.getString(_cursorIndexOfTypeId);
            final String _tmpGroupId;
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpAddTime;
            _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
            final String _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final int _tmpOperatorType;
            _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
            _item = new RecycleBin(_tmpRecycleBinId,_tmpType,_tmpTypeId,_tmpGroupId,_tmpUserId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is returned to Room's pool only when this callable is garbage
      // collected, not after each query, because a later subscription may run call() again.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same as getRecycleBinData with an extra type filter bound as a long at index 2. For example,
   * groupId "g1" and type 3 select rows with group_id 'g1', type 3 and operator_type 0.
   */
  @Override
  public Single<List<RecycleBin>> getRecycleBinTypeData(String groupId, int type) {
    final String _sql = "select * from bk_recycle_bin where group_id = ? and type = ? and operator_type = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    return RxRoom.createSingle(new Callable<List<RecycleBin>>() {
      @Override
      public List<RecycleBin> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRecycleBinId = CursorUtil.getColumnIndexOrThrow(_cursor, "recycle_bin_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          final List<RecycleBin> _result = new ArrayList<RecycleBin>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RecycleBin _item;
            final String _tmpRecycleBinId;
            _tmpRecycleBinId = _cursor.getString(_cursorIndexOfRecycleBinId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpTypeId;
            _tmpTypeId = _cursor.getString(_cursorIndexOfTypeId);
            final String _tmpGroupId;
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpAddTime;
            _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
            final String _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final int _tmpOperatorType;
            _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
            _item = new RecycleBin(_tmpRecycleBinId,_tmpType,_tmpTypeId,_tmpGroupId,_tmpUserId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits only the ids of the group's rows with operator_type 0, without building RecycleBin
   * objects.
   */
  @Override
  public Single<List<String>> getAllRecycleBin(String groupId) {
    final String _sql = "select recycle_bin_id from bk_recycle_bin where group_id =? and operator_type = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    return RxRoom.createSingle(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            // recycle_bin_id is the only selected column, so it is read at index 0 with no name
            // lookup.
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Fetches rows by id that still have operator_type 0. Ids whose rows were soft-deleted or don't
   * exist are simply absent, so the result can be shorter than the input, and its order isn't tied
   * to the list order.
   */
  @Override
  public Single<List<RecycleBin>> getRecycleBinById(List<String> recycleBinId) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select ");
    _stringBuilder.append("*");
    _stringBuilder.append(" from bk_recycle_bin where recycle_bin_id in (");
    final int _inputSize = recycleBinId.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and operator_type = 0");
    final String _sql = _stringBuilder.toString();
    // There is one argument per id and no others, so two ids give in (?,?) bound at indices 1 and
    // 2.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : recycleBinId) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return RxRoom.createSingle(new Callable<List<RecycleBin>>() {
      @Override
      public List<RecycleBin> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRecycleBinId = CursorUtil.getColumnIndexOrThrow(_cursor, "recycle_bin_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          final List<RecycleBin> _result = new ArrayList<RecycleBin>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RecycleBin _item_1;
            final String _tmpRecycleBinId;
            _tmpRecycleBinId = _cursor.getString(_cursorIndexOfRecycleBinId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpTypeId;
            _tmpTypeId = _cursor.getString(_cursorIndexOfTypeId);
            final String _tmpGroupId;
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpAddTime;
            _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
            final String _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final int _tmpOperatorType;
            _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
            _item_1 = new RecycleBin(_tmpRecycleBinId,_tmpType,_tmpTypeId,_tmpGroupId,_tmpUserId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
