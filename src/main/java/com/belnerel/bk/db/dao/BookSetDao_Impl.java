/*
 * Maps BookSet objects to rows of the bk_book_set table and back, using Room and RxJava. Writes go
 * through two entity adapters and one shared UPDATE statement. Each write runs in its own database
 * transaction, which commits only when the statement returns without throwing. Reads bind their
 * arguments into a pooled RoomSQLiteQuery, find columns by name and build BookSet objects from the
 * cursor. Two reads return an RxJava Single that runs the query on subscription, while the others
 * run at once on the calling thread. Every read except queryDeleteBookSetById skips rows whose
 * operator_type is 2, while that read and restore look only at such rows.
 */
package com.belnerel.bk.db.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belnerel.bk.db.table.BookSet;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BookSetDao_Impl extends BookSetDao {
  // Every method runs its queries and transactions against this database, and all adapters and
  // statements below are bound to it.
  private final RoomDatabase __db;

  // Builds and binds the INSERT for a whole BookSet; only insert uses it.
  private final EntityInsertionAdapter<BookSet> __insertionAdapterOfBookSet;

  // Writes every column of a BookSet back to the row whose book_set_id equals the object's own id;
  // only update uses it.
  private final EntityDeletionOrUpdateAdapter<BookSet> __updateAdapterOfBookSet;

  // Reusable UPDATE statement for restore; each acquire must be paired with a release so the next
  // call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfRestore;

  public BookSetDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookSet = new EntityInsertionAdapter<BookSet>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a row that breaks a table constraint, such as a repeated key, makes
        // SQLite raise an error instead of replacing anything; the error leaves insert's
        // transaction uncommitted.
        return "INSERT OR ABORT INTO `bk_book_set` (`book_set_id`,`name`,`user_id`,`group_id`,`add_time`,`update_time`,`version`,`operator_type`) VALUES (?,?,?,?,?,?,?,?)";
      }

      // Placeholders are numbered from 1 in the column order of the INSERT text, so reordering
      // either side misaligns every value after the change.
      @Override
      public void bind(SupportSQLiteStatement stmt, BookSet value) {
        // Null string fields are bound as SQL NULL because bindString rejects null.
        if (value.getBookSetId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBookSetId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGroupId());
        }
        if (value.getAddTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUpdateTime());
        }
        // version and operator_type are bound with bindLong and no null check, so they always
        // reach the row as integers.
        stmt.bindLong(7, value.getVersion());
        stmt.bindLong(8, value.getOperatorType());
      }
    };
    this.__updateAdapterOfBookSet = new EntityDeletionOrUpdateAdapter<BookSet>(__db) {
      @Override
      public String createQuery() {
        // book_set_id appears twice: placeholder 1 sets the column and placeholder 9 picks the
        // row. Both come from the same getter, so this adapter never changes a row's key.
        return "UPDATE OR ABORT `bk_book_set` SET `book_set_id` = ?,`name` = ?,`user_id` = ?,`group_id` = ?,`add_time` = ?,`update_time` = ?,`version` = ?,`operator_type` = ? WHERE `book_set_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookSet value) {
        if (value.getBookSetId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBookSetId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGroupId());
        }
        if (value.getAddTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUpdateTime());
        }
        stmt.bindLong(7, value.getVersion());
        stmt.bindLong(8, value.getOperatorType());
        // Placeholder 9 feeds the WHERE clause; with a null id, book_set_id = NULL is never true
        // in SQL, so no row is updated and no error is raised.
        if (value.getBookSetId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBookSetId());
        }
      }
    };
    this.__preparedStmtOfRestore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders are, in order, the new version, the new update_time, the update_time to
        // match and the group_id. Only rows whose operator_type is 2 change, and they get
        // operator_type 1.
        final String _query = "update bk_book_set set operator_type = 1, version = ?,update_time = ? where operator_type = 2 and update_time =? and group_id =?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final BookSet bookSet) {
    // Blocking write: Room first checks it is not inside a suspending transaction, then opens a
    // transaction of its own.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBookSet.insert(bookSet);
      // Marking success before endTransaction commits; if insert throws, this line is skipped and
      // endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final BookSet bookSet) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of changed rows but the count is dropped, so callers cannot tell
      // whether any row matched the id.
      __updateAdapterOfBookSet.handle(bookSet);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<BookSet>> queryAllBookSet(final String group_id) {
    // Rows of the group whose operator_type is 2 are left out; a null group_id matches nothing, so
    // the Single then emits an empty list.
    final String _sql = "SELECT * FROM bk_book_set WHERE group_id =? AND operator_type != 2";
    // The statement comes from Room's pool with one argument slot, and the argument is bound now,
    // before subscription, so the callable only reads it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (group_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, group_id);
    }
    // The query runs each time the Single is subscribed, on the thread doing the subscribing, not
    // when this method returns.
    return RxRoom.createSingle(new Callable<List<BookSet>>() {
      @Override
      public List<BookSet> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once before the loop, so the column order of
          // SELECT * does not matter; a missing column throws IllegalArgumentException.
          final int _cursorIndexOfBookSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_set_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          // Capacity is the row count, so the list does not grow while it is filled; no rows gives
          // an empty list, not null.
          final List<BookSet> _result = new ArrayList<BookSet>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BookSet _item;
            final String _tmpBookSetId;
            _tmpBookSetId = _cursor.getString(_cursorIndexOfBookSetId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpGroupId;
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            final String _tmpAddTime;
            _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
            final String _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final int _tmpOperatorType;
            _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
            // Arguments follow the BookSet constructor's parameter order, and all eight columns
            // are copied, operator_type included.
            _item = new BookSet(_tmpBookSetId,_tmpName,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so a mapping error does not leak the cursor; the statement stays
          // bound for later subscriptions.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement goes back only when this callable is garbage-collected, because the
        // Single may be subscribed again and needs the bound query each time.
        _statement.release();
      }
    });
  }

  @Override
  public Single<BookSet> queryForBookSetId(final String book_set_id) {
    // Same filter as queryAllBookSet but by id; a Single must carry a value, so a missing row
    // becomes an error rather than null.
    final String _sql = "SELECT * FROM bk_book_set WHERE book_set_id =? AND operator_type != 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (book_set_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, book_set_id);
    }
    return RxRoom.createSingle(new Callable<BookSet>() {
      @Override
      public BookSet call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBookSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_set_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          final BookSet _result;
          // Only the first row is read, even if several match.
          if(_cursor.moveToFirst()) {
            final String _tmpBookSetId;
            _tmpBookSetId = _cursor.getString(_cursorIndexOfBookSetId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpGroupId;
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            final String _tmpAddTime;
            _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
            final String _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final int _tmpOperatorType;
            _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
            _result = new BookSet(_tmpBookSetId,_tmpName,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
          } else {
            _result = null;
          }
          if (_result == null) {
            // Thrown inside the callable, so the Single ends with an error carrying
            // EmptyResultSetException instead of emitting a value; the message includes the SQL
            // text.
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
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

  @Override
  public BookSet queryDeleteBookSetById(final String book_set_id) {
    // Opposite filter to queryForBookSetId: it matches only a row whose operator_type is 2, and
    // returns null, not an error, when there is none.
    final String _sql = "SELECT * FROM bk_book_set WHERE book_set_id =? AND operator_type = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (book_set_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, book_set_id);
    }
    // Runs synchronously on the calling thread, unlike the reads that return a Single.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_set_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
      final BookSet _result;
      if(_cursor.moveToFirst()) {
        final String _tmpBookSetId;
        _tmpBookSetId = _cursor.getString(_cursorIndexOfBookSetId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final String _tmpAddTime;
        _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        final int _tmpOperatorType;
        _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
        _result = new BookSet(_tmpBookSetId,_tmpName,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Synchronous reads give the pooled statement back right after the cursor, since nothing
      // uses it once the method returns.
      _statement.release();
    }
  }

  @Override
  public BookSet querySameNameBookSet(final String group_id, final String book_set_id,
      final String name) {
    // Finds another row in the same group with this name whose operator_type is not 2, with
    // book_set_id != ? leaving out the row being edited. Example: group g holds rows a and b, both
    // named Food, so (g, a, Food) returns b and (g, c, Rent) returns null. A null book_set_id
    // never satisfies != NULL, so null is returned.
    final String _sql = "select * from bk_book_set where group_id = ? and book_set_id !=? and name =? and operator_type != 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (group_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, group_id);
    }
    // Slots follow the order of ? in the SQL: group, excluded id, then name.
    _argIndex = 2;
    if (book_set_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, book_set_id);
    }
    _argIndex = 3;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_set_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
      final BookSet _result;
      if(_cursor.moveToFirst()) {
        final String _tmpBookSetId;
        _tmpBookSetId = _cursor.getString(_cursorIndexOfBookSetId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final String _tmpAddTime;
        _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        final int _tmpOperatorType;
        _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
        _result = new BookSet(_tmpBookSetId,_tmpName,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void restore(final String sync_date, final long new_version, final String update_time,
      final String group_id) {
    // Parameter names do not follow the SQL order: new_version fills version, sync_date becomes
    // the new update_time, and update_time is the value matched in WHERE. Example: restore("t2",
    // 5, "t1", "g") turns rows of group g with operator_type 2 and update_time t1 into
    // operator_type 1, version 5, update_time t2.
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, which must be released in the finally below
    // even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRestore.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, new_version);
    _argIndex = 2;
    if (sync_date == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sync_date);
    }
    _argIndex = 3;
    if (update_time == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, update_time);
    }
    _argIndex = 4;
    if (group_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, group_id);
    }
    // Arguments are bound before the transaction starts, so only the update runs inside it; the
    // count of changed rows is dropped.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally so the next restore can reuse the statement even after a failed
      // update.
      __preparedStmtOfRestore.release(_stmt);
    }
  }
}
