/*
 * Writes CommodityType objects into bk_commodity_type with Room. One adapter inserts a row and
 * another rewrites every column of the row matched by commodity_type_id. Each public method wraps
 * its adapter call in its own transaction, committed only when the call returns normally, so a
 * failure leaves the table as it was.
 */
package com.belnerel.bk.db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belnerel.bk.db.table.CommodityType;

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CommodityTypeDao_Impl extends CommodityTypeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CommodityType> __insertionAdapterOfCommodityType;

  // Binds ten placeholders: nine column values, then the id again for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<CommodityType> __updateAdapterOfCommodityType;

  public CommodityTypeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCommodityType = new EntityInsertionAdapter<CommodityType>(__db) {
      @Override
      public String createQuery() {
        // Nine columns and nine placeholders, so adding a column means changing this text and the
        // bind order together. OR ABORT raises an error on a constraint conflict such as a
        // repeated key.
        return "INSERT OR ABORT INTO `bk_commodity_type` (`commodity_type_id`,`name`,`warehouse_id`,`user_id`,`group_id`,`add_time`,`update_time`,`version`,`operator_type`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommodityType value) {
        if (value.getCommodityTypeId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCommodityTypeId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // warehouse_id sits at position 3, so user_id through operator_type bind at positions 4 to
        // 9.
        if (value.getWarehouseId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWarehouseId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGroupId());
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
        // Bound with bindLong and no null check, so these two always reach the row as integers.
        stmt.bindLong(8, value.getVersion());
        stmt.bindLong(9, value.getOperatorType());
      }
    };
    this.__updateAdapterOfCommodityType = new EntityDeletionOrUpdateAdapter<CommodityType>(__db) {
      @Override
      public String createQuery() {
        // commodity_type_id is both set and matched from the same getter, so an update never moves
        // a row to another key.
        return "UPDATE OR ABORT `bk_commodity_type` SET `commodity_type_id` = ?,`name` = ?,`warehouse_id` = ?,`user_id` = ?,`group_id` = ?,`add_time` = ?,`update_time` = ?,`version` = ?,`operator_type` = ? WHERE `commodity_type_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommodityType value) {
        if (value.getCommodityTypeId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCommodityTypeId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getWarehouseId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWarehouseId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGroupId());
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
        // Placeholder 10 picks the row; a null id matches no row, because = NULL is never true in
        // SQL.
        if (value.getCommodityTypeId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCommodityTypeId());
        }
      }
    };
  }

  @Override
  public void insert(final CommodityType commodityType) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCommodityType.insert(commodityType);
      // Committing needs this flag before endTransaction; if insert throws, the flag is never set
      // and the row is rolled back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final CommodityType commodityType) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The changed-row count returned by handle is dropped, so an id with no matching row is not
      // reported.
      __updateAdapterOfCommodityType.handle(commodityType);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<CommodityType> commodityTypeList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items are updated in one transaction, so if any one throws, none of the earlier
      // updates in the list are kept. An empty list runs no statement.
      __updateAdapterOfCommodityType.handleMultiple(commodityTypeList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
