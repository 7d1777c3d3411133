/*
 * Stores and reads inventory records in a Room database. New and changed records are written as
 * whole rows through two prepared-statement adapters, which the constructor builds once. Records
 * are read back either as plain InventoryRecord entities or as InventoryRecordData views that join
 * in commodity, unit, warehouse and image columns. The write methods run at once, each inside its
 * own transaction. Most read methods return an RxJava Single that runs its query only on
 * subscription, but queryForId queries at once on the caller's thread. Every list query except
 * queryForId skips rows whose operator_type is 2.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belnerel.bk.bean.db.InventoryRecordData;
import com.belnerel.bk.db.table.InventoryRecord;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every method shares the single __db instance. The two adapter fields are final and are set in
 * the constructor, so both exist before any insert or update can run.
 */
public final class InventoryRecordDao_Impl extends InventoryRecordDao {
  /**
   * The database that all adapters, transactions and queries go through; the constructor receives
   * it and never replaces it.
   */
  private final RoomDatabase __db;

  /**
   * Holds the compiled INSERT statement and reuses it for every insert call, whether the call
   * passes one record or a list.
   */
  private final EntityInsertionAdapter<InventoryRecord> __insertionAdapterOfInventoryRecord;

  /**
   * Holds the UPDATE statement that matches rows by inventory_record_id; update and update(List)
   * both go through it.
   */
  private final EntityDeletionOrUpdateAdapter<InventoryRecord> __updateAdapterOfInventoryRecord;

  /**
   * Both adapters are bound to the same database that is passed in, so their statements join the
   * transactions that insert and update open on __db.
   */
  public InventoryRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The order of the column list in createQuery must match bind indexes 1 to 16 below;
    // reordering one without the other writes values into the wrong columns.
    this.__insertionAdapterOfInventoryRecord = new EntityInsertionAdapter<InventoryRecord>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw out of the insert, so the caller's
        // transaction is never marked successful and is rolled back.
        return "INSERT OR ABORT INTO `bk_inventory_record` (`inventory_record_id`,`warehouse_id`,`commodity_id`,`amount`,`trade_id`,`same_group_id`,`date`,`type`,`type_id`,`memo`,`user_id`,`group_id`,`add_time`,`update_time`,`version`,`operator_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Each String getter is checked for null and bound as SQL NULL; primitive fields (amount,
      // type, version, operator_type) are bound directly and can never be NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, InventoryRecord value) {
        if (value.getInventoryRecordId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getInventoryRecordId());
        }
        if (value.getWarehouseId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWarehouseId());
        }
        if (value.getCommodityId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCommodityId());
        }
        // amount is a primitive double, so an unset amount is stored as 0.0 rather than NULL.
        stmt.bindDouble(4, value.getAmount());
        if (value.getTradeId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTradeId());
        }
        if (value.getSameGroupId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSameGroupId());
        }
        if (value.getDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDate());
        }
        // type is an int widened to long for binding; SQLite stores it as an INTEGER.
        stmt.bindLong(8, value.getType());
        if (value.getTypeId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTypeId());
        }
        if (value.getMemo() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMemo());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUserId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGroupId());
        }
        if (value.getAddTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUpdateTime());
        }
        // version and operator_type are primitives, so every row this adapter writes has a
        // non-null operator_type, which the `operator_type != 2` filters in the queries below
        // depend on.
        stmt.bindLong(15, value.getVersion());
        stmt.bindLong(16, value.getOperatorType());
      }
    };
    // Slots 1 to 16 mirror the insert binding; slot 17 feeds the WHERE clause.
    this.__updateAdapterOfInventoryRecord = new EntityDeletionOrUpdateAdapter<InventoryRecord>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten, including inventory_record_id, which is set to the same value
        // it is matched on. If no row has that id, the statement changes nothing and throws
        // nothing.
        return "UPDATE OR ABORT `bk_inventory_record` SET `inventory_record_id` = ?,`warehouse_id` = ?,`commodity_id` = ?,`amount` = ?,`trade_id` = ?,`same_group_id` = ?,`date` = ?,`type` = ?,`type_id` = ?,`memo` = ?,`user_id` = ?,`group_id` = ?,`add_time` = ?,`update_time` = ?,`version` = ?,`operator_type` = ? WHERE `inventory_record_id` = ?";
      }

      // This binding must keep the same 1 to 16 order as the SET list, then bind the key again at
      // 17. Adding a column to the table means editing both this method and the insert binding.
      @Override
      public void bind(SupportSQLiteStatement stmt, InventoryRecord value) {
        if (value.getInventoryRecordId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getInventoryRecordId());
        }
        if (value.getWarehouseId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWarehouseId());
        }
        if (value.getCommodityId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCommodityId());
        }
        stmt.bindDouble(4, value.getAmount());
        if (value.getTradeId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTradeId());
        }
        if (value.getSameGroupId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSameGroupId());
        }
        if (value.getDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDate());
        }
        stmt.bindLong(8, value.getType());
        if (value.getTypeId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTypeId());
        }
        if (value.getMemo() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMemo());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUserId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGroupId());
        }
        if (value.getAddTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAddTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUpdateTime());
        }
        stmt.bindLong(15, value.getVersion());
        stmt.bindLong(16, value.getOperatorType());
        // When the id is null, slot 17 becomes NULL. `inventory_record_id = NULL` is never true in
        // SQL, so the update matches no row and is silently skipped.
        if (value.getInventoryRecordId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getInventoryRecordId());
        }
      }
    };
  }

  /**
   * Inserts one record as a single transaction. If the insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls the row back. The exception then reaches the caller.
   */
  @Override
  public void insert(InventoryRecord inventoryRecord) {
    // Room's guard that throws if this blocking call is made while a suspending transaction is in
    // progress; it runs before beginTransaction so no transaction is left open.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInventoryRecord.insert(inventoryRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates the row whose inventory_record_id equals the record's id. handle returns the number of
   * changed rows, but the count is discarded here, so a missing row cannot be told apart from
   * success.
   */
  @Override
  public void update(InventoryRecord inventoryRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfInventoryRecord.handle(inventoryRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Pages back through the group's history by whole days. The subquery picks up to `count`
   * distinct dates strictly before `date`, newest first, from non-deleted group rows. The outer
   * query then returns every matching record on those dates whose type_id is null. Example: if the
   * dates are D1<D2<D3<D4, then date=D4 and count=2 select D3 and D2. A later call with date=D2
   * would select D1. The subquery does not test type_id, so a date whose rows all have a type_id
   * uses up one of the `count` slots but adds no rows.
   */
  @Override
  public Single<List<InventoryRecordData>> queryAllInventoryRecord(String groupId, int count,
      String date) {
    // The inner joins drop records whose commodity, unit or warehouse row is missing. The left
    // join keeps records that have no image, with a null cover, but repeats a record once for each
    // image row whose foreign_id matches its commodity. Results are ordered only by add_time, not
    // by date.
    final String _sql = "select i.inventory_record_id,c.commodity_id,c.name as commodity_name,im.image_name as cover,\n                    c.specification,cu.commodity_unit_id as unit_id,cu.name as unit_name,i.amount,\n                    i.date,i.trade_id,i.type,i.type_id,i.memo,i.same_group_id,w.warehouse_id,w.name as warehouse_name\n                from bk_inventory_record i \n                inner join bk_commodity as c on i.commodity_id = c.commodity_id\n                inner join bk_commodity_unit as cu on c.unit_id = cu.commodity_unit_id\n                inner join bk_warehouse w on i.warehouse_id = w.warehouse_id\n                left join bk_image im on c.commodity_id = im.foreign_id\n                 INNER JOIN (\n                SELECT DISTINCT ti.date\n                            FROM bk_inventory_record ti\n                            WHERE ti.group_id = ?\n                                AND ti.date < ?\n                                AND ti.operator_type != 2\n                            ORDER BY ti.date DESC\n                            LIMIT ?\n                            ) t ON t.date = i.date \n                where i.group_id = ?\n                 and i.type_id is null\n                 and i.operator_type != 2\n                 order by i.add_time desc\n    ";
    // The second argument is the number of ? placeholders (4). groupId fills both slot 1 (the
    // subquery) and slot 4 (the outer WHERE).
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // A null groupId binds NULL, and `group_id = NULL` matches nothing, so the Single emits an
    // empty list rather than an error.
    if (groupId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, groupId);
    }
    if (date == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, date);
    }
    // count fills the LIMIT slot. With 0 the subquery selects no dates and the result is empty; in
    // SQLite a negative LIMIT means no limit, which selects every earlier date.
    _statement.bindLong(3, count);
    if (groupId == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, groupId);
    }
    // The query runs only when the Single is subscribed, on the subscriber's scheduler. Each new
    // subscription runs it again with the same bound arguments.
    return RxRoom.createSingle(new Callable<List<InventoryRecordData>>() {
      @Override
      public List<InventoryRecordData> call() throws Exception {
        // Runs the statement directly against __db with no cancellation signal; the cursor stays
        // open until the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by their names and aliases, not their positions. Renaming an alias
          // in the SQL makes getColumnIndexOrThrow throw here, failing the Single.
          final int _cursorIndexOfInventoryRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "inventory_record_id");
          final int _cursorIndexOfCommodityId = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity_id");
          final int _cursorIndexOfCommodityName = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity_name");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
          final int _cursorIndexOfSpecification = CursorUtil.getColumnIndexOrThrow(_cursor, "specification");
          final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
          final int _cursorIndexOfUnitName = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_name");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTradeId = CursorUtil.getColumnIndexOrThrow(_cursor, "trade_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
          final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
          final int _cursorIndexOfSameGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "same_group_id");
          final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_id");
          final int _cursorIndexOfWarehouseName = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_name");
          // The list is presized to the cursor's row count, and rows are added in cursor order, so
          // the SQL ORDER BY is kept.
          final List<InventoryRecordData> _result = new ArrayList<InventoryRecordData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpInventoryRecordId;
            _tmpInventoryRecordId = _cursor.getString(_cursorIndexOfInventoryRecordId);
            final String _tmpCommodityId;
            _tmpCommodityId = _cursor.getString(_cursorIndexOfCommodityId);
            final String _tmpCommodityName;
            _tmpCommodityName = _cursor.getString(_cursorIndexOfCommodityName);
            final String _tmpCover;
            // cover comes from the left-joined image table, so it is null for commodities with no
            // matching image row.
            _tmpCover = _cursor.getString(_cursorIndexOfCover);
            final String _tmpSpecification;
            _tmpSpecification = _cursor.getString(_cursorIndexOfSpecification);
            final String _tmpUnitId;
            _tmpUnitId = _cursor.getString(_cursorIndexOfUnitId);
            final String _tmpUnitName;
            _tmpUnitName = _cursor.getString(_cursorIndexOfUnitName);
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final String _tmpTradeId;
            _tmpTradeId = _cursor.getString(_cursorIndexOfTradeId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpTypeId;
            _tmpTypeId = _cursor.getString(_cursorIndexOfTypeId);
            final String _tmpMemo;
            _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
            final String _tmpSameGroupId;
            _tmpSameGroupId = _cursor.getString(_cursorIndexOfSameGroupId);
            final String _tmpWarehouseId;
            _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
            final String _tmpWarehouseName;
            _tmpWarehouseName = _cursor.getString(_cursorIndexOfWarehouseName);
            // Arguments are passed by position, so this order must match InventoryRecordData's
            // constructor exactly; mixing up two adjacent String arguments would not cause a
            // compile error.
            _result.add(new InventoryRecordData(_tmpInventoryRecordId,_tmpCommodityId,_tmpCommodityName,_tmpCover,_tmpSpecification,_tmpUnitId,_tmpUnitName,_tmpAmount,_tmpDate,_tmpTradeId,_tmpType,_tmpTypeId,_tmpMemo,_tmpSameGroupId,_tmpWarehouseId,_tmpWarehouseName));
          }
          return _result;
        } finally {
          // The cursor is closed even when mapping throws. The statement is not released here,
          // because another subscription may need to run it again.
          _cursor.close();
        }
      }

      // Returns the pooled RoomSQLiteQuery only when the callable is garbage-collected, so the
      // statement lives as long as the Single that holds it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * The same day-based paging as queryAllInventoryRecord, limited to one warehouse in both the
   * subquery and the outer query. It does not filter on type_id, so records with a type_id are
   * included. Rows are ordered by date descending and then add_time descending, so each day's
   * records stay together, newest day first.
   */
  @Override
  public Single<List<InventoryRecordData>> queryWarehouseInventoryRecord(String groupId,
      String warehouseId, int count, String date) {
    final String _sql = "select i.inventory_record_id,c.commodity_id,c.name as commodity_name,im.image_name as cover,\n                    c.specification,cu.commodity_unit_id as unit_id,cu.name as unit_name,\n                    i.amount,i.date,i.trade_id,i.type,i.type_id,i.memo,i.same_group_id,w.warehouse_id,w.name as warehouse_name\n                from bk_inventory_record i \n                inner join bk_commodity as c on i.commodity_id = c.commodity_id\n                inner join bk_commodity_unit as cu on c.unit_id = cu.commodity_unit_id\n                inner join bk_warehouse w on i.warehouse_id = w.warehouse_id\n                left join bk_image im on c.commodity_id = im.foreign_id\n                INNER JOIN (\n                SELECT DISTINCT ti.date\n                            FROM bk_inventory_record ti\n                            WHERE ti.group_id = ?\n                                AND ti.date < ?\n                                AND ti.warehouse_id = ?\n                                AND ti.operator_type != 2\n                            ORDER BY ti.date DESC\n                            LIMIT ?\n                            ) t ON t.date = i.date \n                where i.group_id = ?\n                 and i.warehouse_id = ?\n                 and i.operator_type != 2\n                 order by i.date desc,i.add_time desc\n    ";
    // There are six placeholders, bound in this order: groupId, date, warehouseId and count for
    // the subquery, then groupId and warehouseId for the outer WHERE.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    if (groupId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, groupId);
    }
    if (date == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, date);
    }
    // A null warehouseId binds NULL in slots 3 and 6, which matches no row and yields an empty
    // list.
    if (warehouseId == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, warehouseId);
    }
    // count fills LIMIT (slot 4), so it counts distinct dates, not records. A page can hold many
    // more than `count` records.
    _statement.bindLong(4, count);
    if (groupId == null) {
      _statement.bindNull(5);
    } else {
      _statement.bindString(5, groupId);
    }
    if (warehouseId == null) {
      _statement.bindNull(6);
    } else {
      _statement.bindString(6, warehouseId);
    }
    // Deferred just as in queryAllInventoryRecord, and each subscription runs the query again.
    return RxRoom.createSingle(new Callable<List<InventoryRecordData>>() {
      @Override
      public List<InventoryRecordData> call() throws Exception {
        // The column aliases match those in queryAllInventoryRecord, so the mapping below is the
        // same.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfInventoryRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "inventory_record_id");
          final int _cursorIndexOfCommodityId = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity_id");
          final int _cursorIndexOfCommodityName = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity_name");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
          final int _cursorIndexOfSpecification = CursorUtil.getColumnIndexOrThrow(_cursor, "specification");
          final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
          final int _cursorIndexOfUnitName = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_name");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTradeId = CursorUtil.getColumnIndexOrThrow(_cursor, "trade_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
          final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
          final int _cursorIndexOfSameGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "same_group_id");
          final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_id");
          final int _cursorIndexOfWarehouseName = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_name");
          final List<InventoryRecordData> _result = new ArrayList<InventoryRecordData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpInventoryRecordId;
            _tmpInventoryRecordId = _cursor.getString(_cursorIndexOfInventoryRecordId);
            final String _tmpCommodityId;
            _tmpCommodityId = _cursor.getString(_cursorIndexOfCommodityId);
            final String _tmpCommodityName;
            _tmpCommodityName = _cursor.getString(_cursorIndexOfCommodityName);
            final String _tmpCover;
            _tmpCover = _cursor.getString(_cursorIndexOfCover);
            final String _tmpSpecification;
            _tmpSpecification = _cursor.getString(_cursorIndexOfSpecification);
            final String _tmpUnitId;
            _tmpUnitId = _cursor.getString(_cursorIndexOfUnitId);
            final String _tmpUnitName;
            _tmpUnitName = _cursor.getString(_cursorIndexOfUnitName);
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final String _tmpTradeId;
            _tmpTradeId = _cursor.getString(_cursorIndexOfTradeId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpTypeId;
            _tmpTypeId = _cursor.getString(_cursorIndexOfTypeId);
            final String _tmpMemo;
            _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
            final String _tmpSameGroupId;
            _tmpSameGroupId = _cursor.getString(_cursorIndexOfSameGroupId);
            final String _tmpWarehouseId;
            _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
            final String _tmpWarehouseName;
            _tmpWarehouseName = _cursor.getString(_cursorIndexOfWarehouseName);
            // The InventoryRecordData constructor takes its arguments by position, in the same
            // order as the other joined queries.
            _result.add(new InventoryRecordData(_tmpInventoryRecordId,_tmpCommodityId,_tmpCommodityName,_tmpCover,_tmpSpecification,_tmpUnitId,_tmpUnitName,_tmpAmount,_tmpDate,_tmpTradeId,_tmpType,_tmpTypeId,_tmpMemo,_tmpSameGroupId,_tmpWarehouseId,_tmpWarehouseName));
          }
          return _result;
        } finally {
          // Closing the cursor in finally frees it on both the success path and the error path.
          _cursor.close();
        }
      }

      // Releases this query's statement to the pool once the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Looks up one record by id, synchronously on the calling thread. Unlike the other reads, it
   * does not skip operator_type 2, so rows marked with that value are still returned. It returns
   * null when no row matches and reads only the first row if several do.
   */
  @Override
  public InventoryRecord queryForId(String id) {
    // select * is safe here because the columns are found by name below, so the table's column
    // order does not matter.
    final String _sql = "select * from bk_inventory_record where inventory_record_id = ?";
    // A null id binds NULL, which matches no row, so the method returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    // The guard runs before the cursor opens; if it throws, the statement is never released by
    // this method.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfInventoryRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "inventory_record_id");
      final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_id");
      final int _cursorIndexOfCommodityId = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity_id");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfTradeId = CursorUtil.getColumnIndexOrThrow(_cursor, "trade_id");
      final int _cursorIndexOfSameGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "same_group_id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
      final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
      final InventoryRecord _result;
      // moveToFirst returns false on an empty result, which selects the null branch below.
      if(_cursor.moveToFirst()) {
        final String _tmpInventoryRecordId;
        _tmpInventoryRecordId = _cursor.getString(_cursorIndexOfInventoryRecordId);
        final String _tmpWarehouseId;
        _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
        final String _tmpCommodityId;
        _tmpCommodityId = _cursor.getString(_cursorIndexOfCommodityId);
        final double _tmpAmount;
        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
        final String _tmpTradeId;
        _tmpTradeId = _cursor.getString(_cursorIndexOfTradeId);
        final String _tmpSameGroupId;
        _tmpSameGroupId = _cursor.getString(_cursorIndexOfSameGroupId);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpTypeId;
        _tmpTypeId = _cursor.getString(_cursorIndexOfTypeId);
        final String _tmpMemo;
        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final String _tmpAddTime;
        _tmpAddTime = _cursor.getString(_cursorIndexOfAddTime);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        final long _tmpVersion;
        // version is read as a long to match the long that the adapters bind for it.
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        final int _tmpOperatorType;
        _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
        // The InventoryRecord constructor order matches the insert column order, from
        // inventory_record_id through operator_type.
        _result = new InventoryRecord(_tmpInventoryRecordId,_tmpWarehouseId,_tmpCommodityId,_tmpAmount,_tmpTradeId,_tmpSameGroupId,_tmpDate,_tmpType,_tmpTypeId,_tmpMemo,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both the cursor and the statement are freed before returning, because nothing can reuse
      // them after this synchronous call.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the raw entity rows that share a same_group_id within a group. It uses no joins, so
   * records whose commodity, unit or warehouse row is missing are still returned, and it has no
   * ORDER BY, so the row order is whatever SQLite gives.
   */
  @Override
  public Single<List<InventoryRecord>> queryInventoryRecordBySameGroupId(String groupId,
      String sameGroupId) {
    // type_id is not filtered, unlike in queryInventoryRecordDataBySameGroupId, so both kinds of
    // rows are returned.
    final String _sql = "select * from bk_inventory_record where group_id = ? and same_group_id = ? and operator_type != 2";
    // Two placeholders, groupId then sameGroupId. A null in either one matches nothing and yields
    // an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (groupId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, groupId);
    }
    if (sameGroupId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, sameGroupId);
    }
    // Deferred until subscription, like the other list queries.
    return RxRoom.createSingle(new Callable<List<InventoryRecord>>() {
      @Override
      public List<InventoryRecord> call() throws Exception {
        // The cursor is opened inside the callable, so it is created and closed on the
        // subscriber's thread.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfInventoryRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "inventory_record_id");
          final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_id");
          final int _cursorIndexOfCommodityId = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity_id");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfTradeId = CursorUtil.getColumnIndexOrThrow(_cursor, "trade_id");
          final int _cursorIndexOfSameGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "same_group_id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
          final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
          // Each row becomes a full InventoryRecord, including user_id, group_id, timestamps and
          // version, which the joined views leave out.
          final List<InventoryRecord> _result = new ArrayList<InventoryRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final InventoryRecord _item;
            final String _tmpInventoryRecordId;
            _tmpInventoryRecordId = _cursor.getString(_cursorIndexOfInventoryRecordId);
            final String _tmpWarehouseId;
            _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
            final String _tmpCommodityId;
            _tmpCommodityId = _cursor.getString(_cursorIndexOfCommodityId);
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            final String _tmpTradeId;
            _tmpTradeId = _cursor.getString(_cursorIndexOfTradeId);
            final String _tmpSameGroupId;
            _tmpSameGroupId = _cursor.getString(_cursorIndexOfSameGroupId);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpTypeId;
            _tmpTypeId = _cursor.getString(_cursorIndexOfTypeId);
            final String _tmpMemo;
            _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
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
            // The columns are mapped in the same order as in queryForId, so both methods build
            // identical objects from the same row.
            _item = new InventoryRecord(_tmpInventoryRecordId,_tmpWarehouseId,_tmpCommodityId,_tmpAmount,_tmpTradeId,_tmpSameGroupId,_tmpDate,_tmpType,_tmpTypeId,_tmpMemo,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed here, but the statement is kept for later subscriptions until
          // finalize.
          _cursor.close();
        }
      }

      // Releases the statement when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * The joined view of one same_group_id in a group. It has no date paging, keeps only rows whose
   * type_id is null, and orders by add_time descending. It uses the same joins as the paged
   * queries, so a record that lacks its commodity, unit or warehouse row is dropped, and one with
   * several images appears more than once.
   */
  @Override
  public Single<List<InventoryRecordData>> queryInventoryRecordDataBySameGroupId(String groupId,
      String sameGroupId) {
    final String _sql = "select i.inventory_record_id,c.commodity_id,c.name as commodity_name,im.image_name as cover,\n                    c.specification,cu.commodity_unit_id as unit_id,cu.name as unit_name,i.amount,\n                    i.date,i.trade_id,i.type,i.type_id,i.memo,i.same_group_id,w.warehouse_id,w.name as warehouse_name\n                from bk_inventory_record i \n                inner join bk_commodity as c on i.commodity_id = c.commodity_id\n                inner join bk_commodity_unit as cu on c.unit_id = cu.commodity_unit_id\n                inner join bk_warehouse w on i.warehouse_id = w.warehouse_id\n                left join bk_image im on c.commodity_id = im.foreign_id\n                where i.group_id = ?\n                 and i.same_group_id = ?\n                 and i.type_id is null\n                 and i.operator_type != 2\n                 order by i.add_time desc\n    ";
    // Binds groupId to slot 1 and sameGroupId to slot 2; a null in either slot gives an empty
    // list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (groupId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, groupId);
    }
    if (sameGroupId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, sameGroupId);
    }
    return RxRoom.createSingle(new Callable<List<InventoryRecordData>>() {
      // The query runs on subscription. Its column aliases and mapping match the other
      // InventoryRecordData queries.
      @Override
      public List<InventoryRecordData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfInventoryRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "inventory_record_id");
          final int _cursorIndexOfCommodityId = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity_id");
          final int _cursorIndexOfCommodityName = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity_name");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
          final int _cursorIndexOfSpecification = CursorUtil.getColumnIndexOrThrow(_cursor, "specification");
          final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
          final int _cursorIndexOfUnitName = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_name");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTradeId = CursorUtil.getColumnIndexOrThrow(_cursor, "trade_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
          final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
          final int _cursorIndexOfSameGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "same_group_id");
          final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_id");
          final int _cursorIndexOfWarehouseName = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_name");
          // The capacity comes from getCount, which counts the joined rows, including rows
          // repeated by the image join.
          final List<InventoryRecordData> _result = new ArrayList<InventoryRecordData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpInventoryRecordId;
            _tmpInventoryRecordId = _cursor.getString(_cursorIndexOfInventoryRecordId);
            final String _tmpCommodityId;
            _tmpCommodityId = _cursor.getString(_cursorIndexOfCommodityId);
            final String _tmpCommodityName;
            _tmpCommodityName = _cursor.getString(_cursorIndexOfCommodityName);
            final String _tmpCover;
            _tmpCover = _cursor.getString(_cursorIndexOfCover);
            final String _tmpSpecification;
            _tmpSpecification = _cursor.getString(_cursorIndexOfSpecification);
            final String _tmpUnitId;
            _tmpUnitId = _cursor.getString(_cursorIndexOfUnitId);
            final String _tmpUnitName;
            _tmpUnitName = _cursor.getString(_cursorIndexOfUnitName);
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final String _tmpTradeId;
            _tmpTradeId = _cursor.getString(_cursorIndexOfTradeId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpTypeId;
            _tmpTypeId = _cursor.getString(_cursorIndexOfTypeId);
            final String _tmpMemo;
            _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
            final String _tmpSameGroupId;
            _tmpSameGroupId = _cursor.getString(_cursorIndexOfSameGroupId);
            final String _tmpWarehouseId;
            _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
            final String _tmpWarehouseName;
            _tmpWarehouseName = _cursor.getString(_cursorIndexOfWarehouseName);
            // The InventoryRecordData arguments are positional here, in the same order as in every
            // other joined query in this class.
            _result.add(new InventoryRecordData(_tmpInventoryRecordId,_tmpCommodityId,_tmpCommodityName,_tmpCover,_tmpSpecification,_tmpUnitId,_tmpUnitName,_tmpAmount,_tmpDate,_tmpTradeId,_tmpType,_tmpTypeId,_tmpMemo,_tmpSameGroupId,_tmpWarehouseId,_tmpWarehouseName));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is returned once the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns the full history of one commodity in one warehouse of a group, newest add_time first.
   * It has no date paging, and rows with a type_id are included.
   */
  @Override
  public Single<List<InventoryRecordData>> queryCommodityInventoryRecord(String groupId,
      String warehouseId, String commodityId) {
    // With no LIMIT, the result grows with the number of records for this commodity in this
    // warehouse.
    final String _sql = "select i.inventory_record_id,c.commodity_id,c.name as commodity_name,im.image_name as cover,\n                    c.specification,cu.commodity_unit_id as unit_id,cu.name as unit_name,\n                    i.amount,i.date,i.trade_id,i.type,i.type_id,i.memo,i.same_group_id,w.warehouse_id,w.name as warehouse_name\n                from bk_inventory_record i \n                inner join bk_commodity as c on i.commodity_id = c.commodity_id\n                inner join bk_commodity_unit as cu on c.unit_id = cu.commodity_unit_id \n                inner join bk_warehouse w on i.warehouse_id = w.warehouse_id\n                left join bk_image im on c.commodity_id = im.foreign_id        \n                where i.group_id = ?\n                 and i.warehouse_id = ?\n                 and i.commodity_id = ?\n                 and i.operator_type != 2\n                 order by i.add_time desc\n    ";
    // Three placeholders are filled in this order: groupId, warehouseId, commodityId. A null in
    // any of them matches no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    if (groupId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, groupId);
    }
    if (warehouseId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, warehouseId);
    }
    if (commodityId == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, commodityId);
    }
    // Deferred like the other Single queries, so each subscriber gets a fresh read.
    return RxRoom.createSingle(new Callable<List<InventoryRecordData>>() {
      @Override
      public List<InventoryRecordData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfInventoryRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "inventory_record_id");
          final int _cursorIndexOfCommodityId = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity_id");
          final int _cursorIndexOfCommodityName = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity_name");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
          final int _cursorIndexOfSpecification = CursorUtil.getColumnIndexOrThrow(_cursor, "specification");
          final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
          final int _cursorIndexOfUnitName = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_name");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTradeId = CursorUtil.getColumnIndexOrThrow(_cursor, "trade_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
          final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
          final int _cursorIndexOfSameGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "same_group_id");
          final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_id");
          final int _cursorIndexOfWarehouseName = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_name");
          // The rows are collected into a list that is presized from the cursor's row count.
          final List<InventoryRecordData> _result = new ArrayList<InventoryRecordData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpInventoryRecordId;
            _tmpInventoryRecordId = _cursor.getString(_cursorIndexOfInventoryRecordId);
            final String _tmpCommodityId;
            _tmpCommodityId = _cursor.getString(_cursorIndexOfCommodityId);
            final String _tmpCommodityName;
            _tmpCommodityName = _cursor.getString(_cursorIndexOfCommodityName);
            final String _tmpCover;
            _tmpCover = _cursor.getString(_cursorIndexOfCover);
            final String _tmpSpecification;
            _tmpSpecification = _cursor.getString(_cursorIndexOfSpecification);
            final String _tmpUnitId;
            _tmpUnitId = _cursor.getString(_cursorIndexOfUnitId);
            final String _tmpUnitName;
            _tmpUnitName = _cursor.getString(_cursorIndexOfUnitName);
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final String _tmpTradeId;
            _tmpTradeId = _cursor.getString(_cursorIndexOfTradeId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpTypeId;
            _tmpTypeId = _cursor.getString(_cursorIndexOfTypeId);
            final String _tmpMemo;
            _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
            final String _tmpSameGroupId;
            _tmpSameGroupId = _cursor.getString(_cursorIndexOfSameGroupId);
            final String _tmpWarehouseId;
            _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
            final String _tmpWarehouseName;
            _tmpWarehouseName = _cursor.getString(_cursorIndexOfWarehouseName);
            // The InventoryRecordData arguments use the same order as in the other joined queries.
            _result.add(new InventoryRecordData(_tmpInventoryRecordId,_tmpCommodityId,_tmpCommodityName,_tmpCover,_tmpSpecification,_tmpUnitId,_tmpUnitName,_tmpAmount,_tmpDate,_tmpTradeId,_tmpType,_tmpTypeId,_tmpMemo,_tmpSameGroupId,_tmpWarehouseId,_tmpWarehouseName));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement goes back to the pool when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Inserts the whole list in one transaction. If any row aborts on a conflict, no row from the
   * batch stays in the table. An empty list commits an empty transaction.
   */
  @Override
  public void insert(List<InventoryRecord> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter runs its single compiled statement once for each element, in list order.
      __insertionAdapterOfInventoryRecord.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates each record in one shared transaction. Records whose id matches no row are skipped
   * without error. An exception on any record rolls back every earlier update in the batch.
   */
  @Override
  public void update(List<InventoryRecord> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the UPDATE once per element; like handle, it returns a row
      // count that is ignored here.
      __updateAdapterOfInventoryRecord.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
