/*
 * Reads and writes rows of the bk_trader table through Room, turning each row into a Trader built
 * from thirteen columns and binding a Trader back into thirteen positional parameters. Inserts and
 * updates run synchronously on the caller's thread, each inside its own transaction, using two
 * statement adapters built once in the constructor and held for the life of the object. Most reads
 * return an RxJava Single that runs the query when subscribed, reads every matching row through a
 * cursor and closes the cursor afterwards. The exception is realSearch, which queries and returns
 * a List directly. Every query except getTraderByTraderIdIgnoreDelete skips rows whose
 * operator_type is 2.
 */
package com.belnerel.bk.db.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belnerel.bk.db.table.Trader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Concrete implementation of TraderDao that holds no mutable state of its own: the database handle
 * and both adapters are final and set once, so the writes and the queries all go through the same
 * RoomDatabase instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TraderDao_Impl extends TraderDao {
  // Database that every method runs against. The write methods use it for transaction control, and
  // each query passes it to DBUtil.query.
  private final RoomDatabase __db;

  // Holds the INSERT statement and knows how to bind a Trader into it. The base adapter compiles
  // the SQL once and reuses the compiled statement on later calls.
  private final EntityInsertionAdapter<Trader> __insertionAdapterOfTrader;

  // Holds the UPDATE statement keyed on trader_id. Its handle method binds a Trader, executes the
  // statement and returns the number of rows changed, which update ignores.
  private final EntityDeletionOrUpdateAdapter<Trader> __updateAdapterOfTrader;

  // Builds both adapters against the given database. The adapters do not touch the database until
  // the first insert or update, so constructing this object runs no SQL.
  public TraderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrader = new EntityInsertionAdapter<Trader>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the parameter numbers used in bind below: trader_id is 1, gender
        // is 4, trader_type is 5, version is 12 and operator_type is 13. OR ABORT means a
        // constraint violation fails only this statement and raises an exception, and the
        // surrounding transaction in insert then rolls back.
        return "INSERT OR ABORT INTO `bk_trader` (`trader_id`,`name`,`phone`,`gender`,`trader_type`,`birthday`,`wei_xin`,`user_id`,`group_id`,`add_time`,`update_time`,`version`,`operator_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trader value) {
        // Each nullable String property is bound as SQL NULL when null and as text otherwise,
        // because bindString does not take a null value. The same pattern repeats for parameters
        // 2, 3 and 6 through 11.
        if (value.getTraderId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTraderId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhone());
        }
        // Gender and trader type are primitive ints, so they cannot be null and are bound
        // directly. bindLong widens them to long with no loss.
        stmt.bindLong(4, value.getGender());
        stmt.bindLong(5, value.getTraderType());
        if (value.getBirthday() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBirthday());
        }
        if (value.getWeiXin() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getWeiXin());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGroupId());
        }
        if (value.getAddTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUpdateTime());
        }
        // Version is read back with getLong and bound here with bindLong, so values past the int
        // range survive a write and a read. Operator type is an int like gender.
        stmt.bindLong(12, value.getVersion());
        stmt.bindLong(13, value.getOperatorType());
      }
    };
    this.__updateAdapterOfTrader = new EntityDeletionOrUpdateAdapter<Trader>(__db) {
      @Override
      public String createQuery() {
        // Writes all thirteen columns, including trader_id itself, and finds the row to change by
        // the fourteenth parameter, which holds the same trader id. If no row has that id, the
        // statement changes nothing and raises no error.
        return "UPDATE OR ABORT `bk_trader` SET `trader_id` = ?,`name` = ?,`phone` = ?,`gender` = ?,`trader_type` = ?,`birthday` = ?,`wei_xin` = ?,`user_id` = ?,`group_id` = ?,`add_time` = ?,`update_time` = ?,`version` = ?,`operator_type` = ? WHERE `trader_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trader value) {
        // Parameters 1 to 13 are bound in the same order as the insert adapter's bind, so the SET
        // list and the bound values must stay in step if a column is added or moved.
        if (value.getTraderId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTraderId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhone());
        }
        stmt.bindLong(4, value.getGender());
        stmt.bindLong(5, value.getTraderType());
        if (value.getBirthday() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBirthday());
        }
        if (value.getWeiXin() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getWeiXin());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGroupId());
        }
        if (value.getAddTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUpdateTime());
        }
        stmt.bindLong(12, value.getVersion());
        stmt.bindLong(13, value.getOperatorType());
        // The fourteenth parameter fills the WHERE clause. A null trader id binds NULL, and
        // trader_id = NULL is never true in SQL, so such an update changes no rows.
        if (value.getTraderId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTraderId());
        }
      }
    };
  }

  @Override
  public void insert(final Trader trader) {
    // Room throws here if the thread is inside a suspending transaction, so this blocking write
    // fails fast instead of running inside that transaction.
    __db.assertNotSuspendingTransaction();
    // Opening a transaction around a single insert means the write commits only if
    // setTransactionSuccessful is reached before endTransaction.
    __db.beginTransaction();
    try {
      // If binding or execution throws, for example on an ABORT constraint failure, control skips
      // setTransactionSuccessful and goes straight to the finally block, so the transaction rolls
      // back and the exception reaches the caller.
      __insertionAdapterOfTrader.insert(trader);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction must run on every path, including exceptions. Leaving it out would leave
      // the transaction open on this connection and block later writes.
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Trader trader) {
    // Same guard as in insert: this blocking write must not run inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of rows changed that handle returns is dropped, so callers cannot tell from this
      // method whether any row matched the trader id.
      __updateAdapterOfTrader.handle(trader);
      __db.setTransactionSuccessful();
    } finally {
      // Commits when setTransactionSuccessful ran and rolls back when handle threw.
      __db.endTransaction();
    }
  }

  @Override
  public io.reactivex.Single<List<Trader>> getAllCustomers(final String groupId) {
    // Selects rows of one group whose trader_type is 0 and whose operator_type is not 2, oldest
    // add_time first. add_time is a text column, so the order is by string comparison.
    final String _sql = "select * from bk_trader where group_id = ? and trader_type = 0 and operator_type != 2 order by add_time";
    // The second argument is the number of placeholders in the SQL, here one. The statement comes
    // from Room's shared pool and must be released to return to it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null group id binds NULL, and group_id = NULL is never true in SQL, so the Single then
    // emits an empty list rather than failing.
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    // The parameter is bound now, when the method is called, but the query runs only when the
    // Single is subscribed. Each subscription runs the Callable again with the same bound
    // statement, so re-subscribing reads fresh data.
    return RxRoom.createSingle(new Callable<List<Trader>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<Trader> call() throws Exception {
        // The false argument means the cursor is not copied into memory first, and the null
        // argument means there is no cancellation signal, so the query cannot be cancelled once it
        // starts.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name before the loop. getColumnIndexOrThrow
          // throws if a name is missing, so a renamed column fails here instead of reading the
          // wrong field.
          final int _cursorIndexOfTraderId = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfTraderType = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_type");
          final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
          final int _cursorIndexOfWeiXin = CursorUtil.getColumnIndexOrThrow(_cursor, "wei_xin");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          // getCount sizes the list to the number of rows, so adding items never grows the backing
          // array. For an empty result the list starts with capacity zero and is returned empty.
          final List<Trader> _result = new ArrayList<Trader>(_cursor.getCount());
          // moveToNext starts before the first row, so the first call lands on row one, and each
          // call returns false once the rows run out. Rows are added in the ORDER BY order.
          while(_cursor.moveToNext()) {
            final Trader _item;
            final String _tmpTraderId;
            _tmpTraderId = _cursor.getString(_cursorIndexOfTraderId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final int _tmpGender;
            _tmpGender = _cursor.getInt(_cursorIndexOfGender);
            final int _tmpTraderType;
            _tmpTraderType = _cursor.getInt(_cursorIndexOfTraderType);
            final String _tmpBirthday;
            _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
            final String _tmpWeiXin;
            _tmpWeiXin = _cursor.getString(_cursorIndexOfWeiXin);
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
            // The constructor arguments follow the table's column order. Swapping two String
            // arguments would still compile, so the order must be checked by hand when the Trader
            // constructor changes.
            _item = new Trader(_tmpTraderId,_tmpName,_tmpPhone,_tmpGender,_tmpTraderType,_tmpBirthday,_tmpWeiXin,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when reading a column or building a Trader
          // throws. That exception then reaches the Single's error path.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public io.reactivex.Single<List<Trader>> getAllSuppliers(final String groupId) {
    // Same query and row mapping as getAllCustomers, but with trader_type fixed to 1. The same
    // null-group and release behaviour applies.
    final String _sql = "select * from bk_trader where group_id = ? and trader_type = 1 and operator_type != 2 order by add_time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    // Deferred as in getAllCustomers: the group id is bound at call time and the query runs on
    // each subscription.
    return RxRoom.createSingle(new Callable<List<Trader>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<Trader> call() throws Exception {
        // Reads through an uncopied cursor with no cancellation signal, like the other Single
        // queries.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTraderId = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfTraderType = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_type");
          final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
          final int _cursorIndexOfWeiXin = CursorUtil.getColumnIndexOrThrow(_cursor, "wei_xin");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          // Presized from the row count, so zero matches gives an empty list and not an error.
          final List<Trader> _result = new ArrayList<Trader>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Trader _item;
            final String _tmpTraderId;
            _tmpTraderId = _cursor.getString(_cursorIndexOfTraderId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final int _tmpGender;
            _tmpGender = _cursor.getInt(_cursorIndexOfGender);
            final int _tmpTraderType;
            _tmpTraderType = _cursor.getInt(_cursorIndexOfTraderType);
            final String _tmpBirthday;
            _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
            final String _tmpWeiXin;
            _tmpWeiXin = _cursor.getString(_cursorIndexOfWeiXin);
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
            _item = new Trader(_tmpTraderId,_tmpName,_tmpPhone,_tmpGender,_tmpTraderType,_tmpBirthday,_tmpWeiXin,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs after every read, whether or not the mapping succeeded.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public io.reactivex.Single<List<Trader>> getAllOtherTraders(final String groupId) {
    // Same query and row mapping again, with trader_type fixed to 2.
    final String _sql = "select * from bk_trader where group_id = ? and trader_type = 2 and operator_type != 2 order by add_time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    // The statement stays bound to this group id for every subscription and is released only when
    // the Callable is collected.
    return RxRoom.createSingle(new Callable<List<Trader>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<Trader> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTraderId = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfTraderType = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_type");
          final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
          final int _cursorIndexOfWeiXin = CursorUtil.getColumnIndexOrThrow(_cursor, "wei_xin");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          // As in the other list queries, an empty match returns an empty list.
          final List<Trader> _result = new ArrayList<Trader>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Trader _item;
            final String _tmpTraderId;
            _tmpTraderId = _cursor.getString(_cursorIndexOfTraderId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final int _tmpGender;
            _tmpGender = _cursor.getInt(_cursorIndexOfGender);
            final int _tmpTraderType;
            _tmpTraderType = _cursor.getInt(_cursorIndexOfTraderType);
            final String _tmpBirthday;
            _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
            final String _tmpWeiXin;
            _tmpWeiXin = _cursor.getString(_cursorIndexOfWeiXin);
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
            _item = new Trader(_tmpTraderId,_tmpName,_tmpPhone,_tmpGender,_tmpTraderType,_tmpBirthday,_tmpWeiXin,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closes the cursor on success and on failure.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public io.reactivex.Single<List<Trader>> getTradersByType(final String groupId, final int type) {
    // Generalises the three fixed-type queries by taking trader_type as a second parameter. With
    // type 1 it selects the same rows, in the same order, as getAllSuppliers.
    final String _sql = "select * from bk_trader where group_id = ? and trader_type =? and operator_type != 2 order by add_time";
    // Two placeholders: group id at position 1 and trader type at position 2. The positions follow
    // their order in the SQL text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    // The int type is bound as a long, so it is compared numerically with trader_type. A value
    // matching no stored type gives an empty list.
    _statement.bindLong(_argIndex, type);
    return RxRoom.createSingle(new Callable<List<Trader>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<Trader> call() throws Exception {
        // The query runs on each subscription with both parameters as they were bound at call
        // time.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTraderId = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfTraderType = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_type");
          final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
          final int _cursorIndexOfWeiXin = CursorUtil.getColumnIndexOrThrow(_cursor, "wei_xin");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          // Rows come back oldest add_time first. The type column read below always equals the
          // requested type, because the WHERE clause filtered on it.
          final List<Trader> _result = new ArrayList<Trader>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Trader _item;
            final String _tmpTraderId;
            _tmpTraderId = _cursor.getString(_cursorIndexOfTraderId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final int _tmpGender;
            _tmpGender = _cursor.getInt(_cursorIndexOfGender);
            final int _tmpTraderType;
            _tmpTraderType = _cursor.getInt(_cursorIndexOfTraderType);
            final String _tmpBirthday;
            _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
            final String _tmpWeiXin;
            _tmpWeiXin = _cursor.getString(_cursorIndexOfWeiXin);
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
            _item = new Trader(_tmpTraderId,_tmpName,_tmpPhone,_tmpGender,_tmpTraderType,_tmpBirthday,_tmpWeiXin,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Frees the cursor whatever the loop did.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public io.reactivex.Single<Trader> getTraderByTraderId(final String traderId) {
    // Looks up one trader by id and excludes a row whose operator_type is 2. There is no ORDER BY,
    // so if more than one row shared an id, which row comes back is not fixed.
    final String _sql = "select * from bk_trader where trader_id =? and operator_type != 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (traderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, traderId);
    }
    // This Single emits exactly one Trader or fails, because an RxJava Single cannot emit null.
    return RxRoom.createSingle(new Callable<Trader>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Trader call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTraderId = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfTraderType = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_type");
          final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
          final int _cursorIndexOfWeiXin = CursorUtil.getColumnIndexOrThrow(_cursor, "wei_xin");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          final Trader _result;
          // Only the first row is read. moveToFirst returns false on an empty cursor, which sends
          // control to the null branch.
          if(_cursor.moveToFirst()) {
            final String _tmpTraderId;
            _tmpTraderId = _cursor.getString(_cursorIndexOfTraderId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final int _tmpGender;
            _tmpGender = _cursor.getInt(_cursorIndexOfGender);
            final int _tmpTraderType;
            _tmpTraderType = _cursor.getInt(_cursorIndexOfTraderType);
            final String _tmpBirthday;
            _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
            final String _tmpWeiXin;
            _tmpWeiXin = _cursor.getString(_cursorIndexOfWeiXin);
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
            _result = new Trader(_tmpTraderId,_tmpName,_tmpPhone,_tmpGender,_tmpTraderType,_tmpBirthday,_tmpWeiXin,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
          } else {
            _result = null;
          }
          // No row, or a null trader id, which can never match, ends the Single with
          // EmptyResultSetException. The message carries the SQL text. Callers that want an empty
          // outcome must handle this error.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor is closed before the exception above leaves call, because the throw happens
          // inside the try block.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public io.reactivex.Single<Trader> getTraderByTraderIdIgnoreDelete(final String traderId) {
    // Unlike getTraderByTraderId, this query has no operator_type condition, so it also returns a
    // row whose operator_type is 2. Everything else, including the error on no match, is the same.
    final String _sql = "select * from bk_trader where trader_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (traderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, traderId);
    }
    // Subscribing runs the lookup, and each new subscription repeats it.
    return RxRoom.createSingle(new Callable<Trader>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Trader call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTraderId = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfTraderType = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_type");
          final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
          final int _cursorIndexOfWeiXin = CursorUtil.getColumnIndexOrThrow(_cursor, "wei_xin");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          // Set once on either branch, so the null check below covers exactly the no-row case.
          final Trader _result;
          if(_cursor.moveToFirst()) {
            final String _tmpTraderId;
            _tmpTraderId = _cursor.getString(_cursorIndexOfTraderId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final int _tmpGender;
            _tmpGender = _cursor.getInt(_cursorIndexOfGender);
            final int _tmpTraderType;
            _tmpTraderType = _cursor.getInt(_cursorIndexOfTraderType);
            final String _tmpBirthday;
            _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
            final String _tmpWeiXin;
            _tmpWeiXin = _cursor.getString(_cursorIndexOfWeiXin);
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
            _result = new Trader(_tmpTraderId,_tmpName,_tmpPhone,_tmpGender,_tmpTraderType,_tmpBirthday,_tmpWeiXin,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
          } else {
            _result = null;
          }
          // A missing id fails the Single with EmptyResultSetException instead of emitting a
          // value.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Always runs, including on the empty-result throw just above.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public List<Trader> realSearch(final String groupId, final String filter, final int type) {
    // Matches name or phone against the same pattern within one group and one trader type. Results
    // are sorted by name and then by add_time, so two traders with the same name appear oldest
    // first.
    final String _sql = "select * from bk_trader where group_id = ? and trader_type = ? and ((name like (?)) or (phone like (?))) and operator_type != 2 order by name,add_time";
    // Four placeholders: group id, type, then the filter twice, once for each LIKE.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    // Trader type is bound numerically at position 2, just as in getTradersByType.
    _statement.bindLong(_argIndex, type);
    _argIndex = 3;
    // The filter is used as the LIKE pattern exactly as passed, with no wildcards added here. For
    // example, filter "138%" matches a phone beginning with 138, while "138" alone matches only a
    // name or phone equal to it. In SQLite, LIKE is case-insensitive only for ASCII letters.
    if (filter == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filter);
    }
    _argIndex = 4;
    // The same filter fills the second LIKE. A null filter binds NULL to both, and LIKE NULL is
    // never true, so the search returns an empty list.
    if (filter == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filter);
    }
    // Checked just before the blocking read, so this synchronous query is refused inside a
    // suspending transaction, matching the guard on the writes.
    __db.assertNotSuspendingTransaction();
    // The query runs immediately on the calling thread, so calling this on a thread where Room
    // forbids database access, such as the main thread by default, throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTraderId = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfTraderType = CursorUtil.getColumnIndexOrThrow(_cursor, "trader_type");
      final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfWeiXin = CursorUtil.getColumnIndexOrThrow(_cursor, "wei_xin");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
      // Sized to the row count. No matches, a null group id or a null filter all give an empty
      // list, never null.
      final List<Trader> _result = new ArrayList<Trader>(_cursor.getCount());
      // Walks the rows in name, add_time order and maps each one exactly as the Single queries do.
      while(_cursor.moveToNext()) {
        final Trader _item;
        final String _tmpTraderId;
        _tmpTraderId = _cursor.getString(_cursorIndexOfTraderId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        final int _tmpGender;
        _tmpGender = _cursor.getInt(_cursorIndexOfGender);
        final int _tmpTraderType;
        _tmpTraderType = _cursor.getInt(_cursorIndexOfTraderType);
        final String _tmpBirthday;
        _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
        final String _tmpWeiXin;
        _tmpWeiXin = _cursor.getString(_cursorIndexOfWeiXin);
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
        _item = new Trader(_tmpTraderId,_tmpName,_tmpPhone,_tmpGender,_tmpTraderType,_tmpBirthday,_tmpWeiXin,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
        _result.add(_item);
      }
      // The list returned here is built fresh on each call and holds no reference to the cursor.
      return _result;
    } finally {
      // The cursor is closed first and the pooled statement released second. Both run on every
      // path, so one call never holds a pool entry after it returns.
      _cursor.close();
      _statement.release();
    }
  }
}
