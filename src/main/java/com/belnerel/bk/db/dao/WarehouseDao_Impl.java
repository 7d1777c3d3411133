/*
 * Reads and writes the bk_warehouse table through a RoomDatabase, and works out stock value inputs
 * by joining bk_commodity with net amounts summed from bk_inventory_record. Writes go through two
 * statement adapters built once in the constructor, and each write runs in its own transaction.
 * The plain list and single-row reads run on the caller's thread and return their pooled statement
 * after closing the cursor. The two money queries bind their arguments at call time and return an
 * RxJava Single that runs the query when subscribed. Every read except queryForId and
 * getAllWarehousesIgnoreDelete skips rows whose operator_type is 2.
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

import com.belnerel.bk.bean.db.WarehouseItemTempData;
import com.belnerel.bk.bean.db.WarehouseTempData;
import com.belnerel.bk.db.table.Warehouse;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the abstract WarehouseDao methods with hand-bound SQL, so each column name used in a
 * query string must match the one read back from the cursor.
 */
@SuppressWarnings("unchecked")
public final class WarehouseDao_Impl extends WarehouseDao {
  /**
   * Shared by both adapters and every query; all transactions and cursors in this class are opened
   * on it.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT statement text and the binding of a Warehouse's nine fields to it, so insert
   * only has to pass the entity.
   */
  private final EntityInsertionAdapter<Warehouse> __insertionAdapterOfWarehouse;

  /**
   * Same binding as the insert adapter plus a tenth parameter for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<Warehouse> __updateAdapterOfWarehouse;

  /**
   * Both adapters are created here, before any method can run, so every write reuses the same
   * statement definitions for this database.
   */
  public WarehouseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWarehouse = new EntityInsertionAdapter<Warehouse>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement with an exception; insert then
        // leaves the transaction unmarked, and it is rolled back.
        return "INSERT OR ABORT INTO `bk_warehouse` (`warehouse_id`,`name`,`order_num`,`group_id`,`user_id`,`add_time`,`update_time`,`version`,`operator_type`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Warehouse value) {
        // Each nullable string column is tested and bound as SQL NULL, so a Warehouse with a
        // missing name or time still inserts as long as the table allows NULL there.
        if (value.getWarehouseId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getWarehouseId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // orderNum, version and operatorType come from number getters and are bound as integers
        // without a null check.
        stmt.bindLong(3, value.getOrderNum());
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
    this.__updateAdapterOfWarehouse = new EntityDeletionOrUpdateAdapter<Warehouse>(__db) {
      @Override
      public String createQuery() {
        // The row to change is found by warehouse_id, and every column, the key included, is
        // overwritten with the entity's values.
        return "UPDATE OR ABORT `bk_warehouse` SET `warehouse_id` = ?,`name` = ?,`order_num` = ?,`group_id` = ?,`user_id` = ?,`add_time` = ?,`update_time` = ?,`version` = ?,`operator_type` = ? WHERE `warehouse_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Warehouse value) {
        if (value.getWarehouseId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getWarehouseId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getOrderNum());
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
        // Parameter 10 repeats the id bound at 1, so the SET never moves a row to a new key; a
        // null id binds NULL here, which matches no row in SQL.
        if (value.getWarehouseId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getWarehouseId());
        }
      }
    };
  }

  @Override
  public void insert(Warehouse data) {
    // Runs before the transaction opens, so a call from a disallowed context fails before anything
    // is written.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and executes one INSERT inside the transaction opened above.
      __insertionAdapterOfWarehouse.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure; because setTransactionSuccessful is skipped when the
      // insert throws, ending here rolls the write back.
      __db.endTransaction();
    }
  }

  @Override
  public void update(Warehouse data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of changed rows is dropped, so an entity whose id matches no row finishes
      // without error and without effect.
      __updateAdapterOfWarehouse.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<Warehouse> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All list items are updated in this one transaction, so an exception on any of them rolls
      // back the items already updated.
      __updateAdapterOfWarehouse.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<WarehouseTempData>> getWarehouseMoney(final String groupId,
      final String warehouseId) {
    // The subquery nets each commodity's inventory records in one warehouse, with type 0 counted
    // as negative and every other type as positive; records of type 1 with 8 and type 0 with 5
    // give 3. TOTAL always yields a float. The inner join drops commodities that have no matching
    // record, and rows are ordered by that net amount.
    final String _sql = "select ifnull(tf.amount,0) as amount,c.price_in,c.warehouse_id\n                    from bk_commodity c \n                    inner join \n                    (select TOTAL(CASE i.type WHEN 0 THEN -amount ELSE amount END) as amount,i.commodity_id as commodity_id\n                    from bk_inventory_record as i \n                    where i.group_id =? \n                        and i.warehouse_id = ?\n                        and i.operator_type != 2 \n                        group by commodity_id) tf \n                    on c.commodity_id = tf.commodity_id\n                    where c.group_id = ? \n                    and c.warehouse_id = ?\n                    and c.operator_type != 2\n                    order by amount\n    ";
    // Four placeholders: group and warehouse for the record subquery, then group and warehouse
    // again for the commodity filter.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    // The same two arguments are bound twice because the SQL needs them at indices 1 to 2 and
    // again at 3 to 4; changing the query's placeholder order means changing these indices.
    _argIndex = 2;
    if (warehouseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, warehouseId);
    }
    _argIndex = 3;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 4;
    if (warehouseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, warehouseId);
    }
    // The statement is already bound, so each subscription runs the same query with the same
    // arguments; nothing touches the database until something subscribes.
    return RxRoom.createSingle(new Callable<List<WarehouseTempData>>() {
      @Override
      public List<WarehouseTempData> call() throws Exception {
        // Runs on whatever thread subscribes, since nothing here picks a scheduler.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Throws if the query stops returning a column of this name, so renaming an alias in the
          // SQL must be matched here.
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfPriceIn = CursorUtil.getColumnIndexOrThrow(_cursor, "price_in");
          final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_id");
          final List<WarehouseTempData> _result = new ArrayList<WarehouseTempData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WarehouseTempData _item;
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            final double _tmpPriceIn;
            _tmpPriceIn = _cursor.getDouble(_cursorIndexOfPriceIn);
            final String _tmpWarehouseId;
            _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
            // Constructor arguments go in the order id, amount, price, which differs from the
            // SELECT order, so reordering either side needs care.
            _item = new WarehouseTempData(_tmpWarehouseId,_tmpAmount,_tmpPriceIn);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound statement is kept for later subscriptions and only returned to Room's pool when
      // this callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<WarehouseItemTempData>> getWarehouseListMoney(final String groupId,
      final List<String> warehouseId) {
    // The SQL is built at call time because each IN list needs as many placeholders as the list
    // has ids.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select ifnull(tf.amount,0) as amount,w.warehouse_id,w.name,c.price_in");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    from bk_warehouse as w ");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    inner join");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    bk_commodity c on w.warehouse_id = c.warehouse_id");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    inner join ");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    (select TOTAL(CASE i.type WHEN 0 THEN -amount ELSE amount END) as amount,i.commodity_id as commodity_id");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    from bk_inventory_record as i ");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    where i.group_id =");
    _stringBuilder.append("?");
    _stringBuilder.append(" ");
    _stringBuilder.append("\n");
    _stringBuilder.append("                        and i.warehouse_id in(");
    // The same list feeds three IN clauses, so all three sizes are equal; an empty list yields
    // empty IN lists and a count of 3 arguments.
    final int _inputSize = warehouseId.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    _stringBuilder.append("\n");
    _stringBuilder.append("                        and i.operator_type != 2 ");
    _stringBuilder.append("\n");
    _stringBuilder.append("                        group by commodity_id) tf ");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    on c.commodity_id = tf.commodity_id ");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    where w.group_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    and w.warehouse_id in (");
    final int _inputSize_1 = warehouseId.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    and w.operator_type != 2");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    and c.group_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    and c.warehouse_id in (");
    final int _inputSize_2 = warehouseId.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_2);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    and c.operator_type != 2");
    _stringBuilder.append("\n");
    _stringBuilder.append("                    order by w.order_num");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    // One group id plus the id list for each of the three IN clauses; with two ids the count is 1
    // + 2 + 1 + 2 + 1 + 2 = 9.
    final int _argCount = 1 + _inputSize + 1 + _inputSize_1 + 1 + _inputSize_2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    // Fills the first IN list starting at index 2; with two ids they take 2 and 3, and a null id
    // is bound as NULL, which no row matches.
    for (String _item : warehouseId) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Second group id goes right after the first list; with two ids that is 1 + 2 + 1 = 4, and the
    // second list then starts at 5.
    _argIndex = 1 + _inputSize + 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 1 + _inputSize + 1 + 1;
    for (String _item_1 : warehouseId) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    // Third group id; with two ids 1 + 2 + 1 + 2 + 1 = 7, and the last list fills 8 and 9.
    _argIndex = 1 + _inputSize + 1 + _inputSize_1 + 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 1 + _inputSize + 1 + _inputSize_1 + 1 + 1;
    for (String _item_2 : warehouseId) {
      if (_item_2 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_2);
      }
      _argIndex ++;
    }
    // Same deferred pattern as getWarehouseMoney: the Single queries on subscription and the bound
    // statement lives until the callable is collected.
    return RxRoom.createSingle(new Callable<List<WarehouseItemTempData>>() {
      @Override
      public List<WarehouseItemTempData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPriceIn = CursorUtil.getColumnIndexOrThrow(_cursor, "price_in");
          final List<WarehouseItemTempData> _result = new ArrayList<WarehouseItemTempData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WarehouseItemTempData _item_3;
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            final String _tmpWarehouseId;
            _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final double _tmpPriceIn;
            _tmpPriceIn = _cursor.getDouble(_cursorIndexOfPriceIn);
            // A warehouse appears once per commodity that has records, so one warehouse can
            // produce several rows, ordered by the warehouse's order_num.
            _item_3 = new WarehouseItemTempData(_tmpWarehouseId,_tmpName,_tmpAmount,_tmpPriceIn);
            _result.add(_item_3);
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
  public List<Warehouse> getAllWarehouses(final String groupId) {
    // Soft-deleted rows (operator_type 2) and rows whose operator_type is NULL both fail the !=
    // test and are left out.
    final String _sql = "select * from bk_warehouse where group_id = ? and operator_type != 2 order by order_num";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    // Runs synchronously on the caller's thread, unlike the Single-returning queries above.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
      // Sized from the cursor's row count; an empty result gives an empty list, never null.
      final List<Warehouse> _result = new ArrayList<Warehouse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Warehouse _item;
        final String _tmpWarehouseId;
        _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpOrderNum;
        _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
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
        _item = new Warehouse(_tmpWarehouseId,_tmpName,_tmpOrderNum,_tmpGroupId,_tmpUserId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement goes back to Room's pool after the cursor is closed, so it must not be used
      // after this point.
      _statement.release();
    }
  }

  @Override
  public Warehouse queryForId(final String warehouseId) {
    // No operator_type filter, so a soft-deleted warehouse is still returned by id.
    final String _sql = "select * from bk_warehouse where warehouse_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and warehouse_id = NULL is never true in SQL, so this case always
    // returns null.
    if (warehouseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, warehouseId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
      final Warehouse _result;
      // Only the first row is read; if more than one row shared the id, the rest would be ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpWarehouseId;
        _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpOrderNum;
        _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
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
        _result = new Warehouse(_tmpWarehouseId,_tmpName,_tmpOrderNum,_tmpGroupId,_tmpUserId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
      } else {
        // No matching row gives null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Warehouse> getAllWarehousesIgnoreDelete(final String groupId) {
    // Returns soft-deleted rows too and sets no ORDER BY, so the row order is whatever SQLite
    // yields.
    final String _sql = "select * from bk_warehouse where group_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
      // Builds the same nine-field Warehouse as getAllWarehouses; the two differ only in the WHERE
      // and ORDER BY of their SQL.
      final List<Warehouse> _result = new ArrayList<Warehouse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Warehouse _item;
        final String _tmpWarehouseId;
        _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpOrderNum;
        _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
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
        _item = new Warehouse(_tmpWarehouseId,_tmpName,_tmpOrderNum,_tmpGroupId,_tmpUserId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
