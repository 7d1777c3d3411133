/*
 * Reads and writes commodity rows in a Room database. Reads turn bk_commodity rows, joined with
 * unit, warehouse, image and inventory-record totals, into CommodityData views, and writes save
 * Commodity entities through insert and update statements. Writes go through two statement
 * adapters built once in the constructor, and each write runs inside a transaction on the shared
 * RoomDatabase. Most reads bind their arguments up front and hand a Callable to RxRoom, so the
 * query runs only when the returned Single is subscribed; queryForId instead runs at once on the
 * calling thread. Every joined read computes stock as a signed sum of the inventory records whose
 * operator_type is not 2.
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

import com.belnerel.bk.bean.db.CommodityData;
import com.belnerel.bk.db.table.Commodity;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Concrete CommodityDao that binds each query's arguments by position, so the placeholder order in
 * each SQL string and the bind calls that follow it must be kept in step.
 */
public final class CommodityDao_Impl extends CommodityDao {
    /**
     * Database that every query and transaction here runs against; it is also passed to both
     * adapters, so their statements share the same database and transaction state.
     */
    private final RoomDatabase __db;

    /**
     * Insert adapter for bk_commodity, built once; insert(Commodity) and insert(List) both use it,
     * so a change to its column list or binding affects both.
     */
    private final EntityInsertionAdapter<Commodity> __insertionAdapterOfCommodity;

    /**
     * Update adapter keyed on commodity_id, shared by update(Commodity) and update(List).
     */
    private final EntityDeletionOrUpdateAdapter<Commodity> __updateAdapterOfCommodity;

    /**
     * The constructor only builds the adapters, which hold the SQL text and the binding logic; no
     * statement runs until a write method is called.
     */
    public CommodityDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCommodity = new EntityInsertionAdapter<Commodity>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT means a constraint conflict, such as a duplicate key, fails the
                // statement with an exception; the surrounding transaction is then never marked
                // successful and nothing from that call is kept. The seventeen placeholders match
                // the seventeen bind positions below.
                return "INSERT OR ABORT INTO `bk_commodity` (`commodity_id`,`name`,`price_in`,`price_out`,`commodity_type_id`,`unit_id`,`warehouse_id`,`state`,`is_common_use`,`specification`,`memo`,`user_id`,`group_id`,`add_time`,`update_time`,`version`,`operator_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills the seventeen placeholders in column order. Nullable object fields go through
            // a null check so that a missing value becomes SQL NULL, since bindString does not
            // accept null; the numeric fields bound directly with bindLong or bindDouble have no
            // null branch.
            @Override
            public void bind(SupportSQLiteStatement stmt, Commodity value) {
                // Position 1 is commodity_id. A null id is bound as NULL rather than rejected
                // here, so whether such a row is accepted is left to the table's constraints.
                if (value.getCommodityId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCommodityId());
                }
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                // price_in has no null branch and is always stored as a number. price_out at
                // position 4 may be stored as NULL, which is why the read methods check it with
                // isNull.
                stmt.bindDouble(3, value.getPriceIn());
                // priceOut is a boxed Double, so an unset price is stored as NULL, and every read
                // method here maps it back to null.
                if (value.getPriceOut() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindDouble(4, value.getPriceOut());
                }
                if (value.getCommodityTypeId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCommodityTypeId());
                }
                if (value.getUnitId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getUnitId());
                }
                if (value.getWarehouseId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getWarehouseId());
                }
                // state and is_common_use are bound with bindLong, and queryForId reads them back
                // with getInt.
                stmt.bindLong(8, value.getState());
                stmt.bindLong(9, value.isCommonUse());
                if (value.getSpecification() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getSpecification());
                }
                if (value.getMemo() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getMemo());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getUserId());
                }
                if (value.getGroupId() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getGroupId());
                }
                if (value.getAddTime() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getAddTime());
                }
                if (value.getUpdateTime() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getUpdateTime());
                }
                // operator_type 2 is the value most read methods here filter out, so writing 2
                // hides the row from them while the row stays in the table.
                stmt.bindLong(16, value.getVersion());
                stmt.bindLong(17, value.getOperatorType());
            }
        };
        // Update adapter that writes all seventeen columns, including commodity_id itself, and
        // finds the row through the commodity id held by the entity.
        this.__updateAdapterOfCommodity = new EntityDeletionOrUpdateAdapter<Commodity>(__db) {
            @Override
            public String createQuery() {
                // The WHERE placeholder is an eighteenth position, filled with the same commodity
                // id as position 1, so the row is found and rewritten by that id. No matching row
                // means no change and no error, and OR ABORT turns a constraint conflict into an
                // exception.
                return "UPDATE OR ABORT `bk_commodity` SET `commodity_id` = ?,`name` = ?,`price_in` = ?,`price_out` = ?,`commodity_type_id` = ?,`unit_id` = ?,`warehouse_id` = ?,`state` = ?,`is_common_use` = ?,`specification` = ?,`memo` = ?,`user_id` = ?,`group_id` = ?,`add_time` = ?,`update_time` = ?,`version` = ?,`operator_type` = ? WHERE `commodity_id` = ?";
            }

            // Positions 1 to 17 follow the same order as the insert binding; the extra position at
            // the end is the WHERE key.
            @Override
            public void bind(SupportSQLiteStatement stmt, Commodity value) {
                if (value.getCommodityId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCommodityId());
                }
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                stmt.bindDouble(3, value.getPriceIn());
                if (value.getPriceOut() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindDouble(4, value.getPriceOut());
                }
                if (value.getCommodityTypeId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCommodityTypeId());
                }
                if (value.getUnitId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getUnitId());
                }
                if (value.getWarehouseId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getWarehouseId());
                }
                stmt.bindLong(8, value.getState());
                stmt.bindLong(9, value.isCommonUse());
                if (value.getSpecification() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getSpecification());
                }
                if (value.getMemo() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getMemo());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getUserId());
                }
                if (value.getGroupId() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getGroupId());
                }
                if (value.getAddTime() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getAddTime());
                }
                if (value.getUpdateTime() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getUpdateTime());
                }
                stmt.bindLong(16, value.getVersion());
                stmt.bindLong(17, value.getOperatorType());
                // Position 18 feeds the WHERE clause. A null id binds NULL, and `commodity_id =
                // NULL` matches no row, so the update changes nothing.
                if (value.getCommodityId() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getCommodityId());
                }
            }
        };
    }

    /**
     * Loads the view of one commodity, with its stock counted in one warehouse. When no row
     * qualifies, the Single fails with EmptyResultSetException instead of emitting null, since an
     * RxJava Single cannot emit null.
     */
    @Override
    public Single<CommodityData> getCommodityDataById(final String groupId,
            final String warehouseId, final String commodityId) {
        // The subquery and the outer WHERE each take the group, warehouse and commodity id, so the
        // same three values are bound twice, at positions 1 to 3 and 4 to 6. Stock is TOTAL over
        // the matching inventory records, with type 1 counted as positive and any other type as
        // negative: records of type 1 amount 10, type 1 amount 5 and type 3 amount 4 give 11.0.
        // Units and warehouses are inner joined, so a commodity whose unit or warehouse row is
        // missing is not found.
        final String _sql = "select c.commodity_id,c.name,ifnull(i.commodity_amount,0) as amount,im.image_name as cover,\n                    c.specification,c.memo,c.price_in,c.price_out,c.state,\n                    u.commodity_unit_id as unit_id,u.name as unit_name,w.warehouse_id,w.name as warehouse_name\n                    from bk_commodity as c \n                    inner join bk_commodity_unit as u on c.unit_id = u.commodity_unit_id\n                    inner join bk_warehouse w on c.warehouse_id = w.warehouse_id\n                    left join bk_image im on c.commodity_id = im.foreign_id \n                    left join (select TOTAL(CASE ir.type WHEN 1 THEN amount ELSE -amount END) as commodity_amount, commodity_id\n                        from bk_inventory_record ir \n                        where ir.group_id = ?\n                        and ir.warehouse_id = ?\n                        and ir.commodity_id = ?\n                        and ir.operator_type != 2\n                        group by commodity_id) as i on c.commodity_id = i.commodity_id\n                   where c.group_id = ?\n                    and c.warehouse_id = ?\n                    and c.commodity_id = ?\n                    and c.operator_type != 2\n                    group by c.commodity_id\n                    order by c.state desc,c.add_time desc\n    ";
        // Borrows a pooled statement sized for six arguments. Only the finalize below hands it
        // back to Room's pool, so it stays bound for as long as the Callable, and with it the
        // returned Single, is reachable.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
        int _argIndex = 1;
        // A null argument binds SQL NULL. Since `= NULL` is never true, a null groupId,
        // warehouseId or commodityId makes the query return nothing, and the Single then fails
        // with EmptyResultSetException.
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }
        _argIndex = 2;
        if (warehouseId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, warehouseId);
        }
        _argIndex = 3;
        if (commodityId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, commodityId);
        }
        // Positions 4 to 6 repeat the first three values for the outer WHERE on bk_commodity. The
        // binding order must follow the placeholders in the SQL text, with the subquery first.
        _argIndex = 4;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }
        _argIndex = 5;
        if (warehouseId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, warehouseId);
        }
        _argIndex = 6;
        if (commodityId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, commodityId);
        }
        // RxRoom wraps the Callable so that the query runs each time the Single is subscribed, on
        // the thread that subscribes, and every run reuses the same bound statement.
        return RxRoom.createSingle(new Callable<CommodityData>() {

            // Release is tied to garbage collection of the Callable rather than to the end of
            // call(), because the Single may be subscribed again and each run needs the statement
            // still bound.
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public CommodityData call() throws Exception {
                // The query runs inside call(). Passing false means the cursor is not copied into
                // memory first, and null means no cancellation signal is used.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are looked up by alias once per run. getColumnIndexOrThrow throws if
                    // an alias in the SQL is renamed without the matching change to these names.
                    final int _cursorIndexOfCommodityId = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity_id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSpecification = CursorUtil.getColumnIndexOrThrow(_cursor, "specification");
                    final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
                    final int _cursorIndexOfPriceIn = CursorUtil.getColumnIndexOrThrow(_cursor, "price_in");
                    final int _cursorIndexOfPriceOut = CursorUtil.getColumnIndexOrThrow(_cursor, "price_out");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
                    final int _cursorIndexOfUnitName = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_name");
                    final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_id");
                    final int _cursorIndexOfWarehouseName = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_name");
                    // The result is assigned on both branches below, so the null check after them
                    // covers exactly the case where no row was found.
                    final CommodityData _result;
                    // Only the first row is read. The query groups by commodity, so several
                    // bk_image rows for this foreign_id still give one row.
                    if(_cursor.moveToFirst()) {
                        _result = new CommodityData();
                        final String _tmpCommodityId;
                        _tmpCommodityId = _cursor.getString(_cursorIndexOfCommodityId);
                        _result.setCommodityId(_tmpCommodityId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _result.setName(_tmpName);
                        final double _tmpAmount;
                        // amount is a REAL from TOTAL when records matched, or the integer 0 from
                        // ifnull when the left join found no totals row. getDouble reads both,
                        // giving 0.0 in the second case.
                        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
                        _result.setAmount(_tmpAmount);
                        final String _tmpCover;
                        // cover comes from a left join, so it is null when the commodity has no
                        // image row. With several images, the grouped row carries the name of only
                        // one of them, not a list.
                        _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        _result.setCover(_tmpCover);
                        final String _tmpSpecification;
                        _tmpSpecification = _cursor.getString(_cursorIndexOfSpecification);
                        _result.setSpecification(_tmpSpecification);
                        final String _tmpMemo;
                        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
                        _result.setMemo(_tmpMemo);
                        final double _tmpPriceIn;
                        _tmpPriceIn = _cursor.getDouble(_cursorIndexOfPriceIn);
                        _result.setPriceIn(_tmpPriceIn);
                        final Double _tmpPriceOut;
                        // price_out is the only nullable numeric column mapped here, so it is
                        // checked with isNull and kept as a boxed null; getDouble would otherwise
                        // turn NULL into 0.0.
                        if (_cursor.isNull(_cursorIndexOfPriceOut)) {
                            _tmpPriceOut = null;
                        } else {
                            _tmpPriceOut = _cursor.getDouble(_cursorIndexOfPriceOut);
                        }
                        _result.setPriceOut(_tmpPriceOut);
                        // state is read with getInt, so a NULL in that column would come through
                        // as 0.
                        final int _tmpState;
                        _tmpState = _cursor.getInt(_cursorIndexOfState);
                        _result.setState(_tmpState);
                        final String _tmpUnitId;
                        _tmpUnitId = _cursor.getString(_cursorIndexOfUnitId);
                        _result.setUnitId(_tmpUnitId);
                        final String _tmpUnitName;
                        _tmpUnitName = _cursor.getString(_cursorIndexOfUnitName);
                        _result.setUnitName(_tmpUnitName);
                        final String _tmpWarehouseId;
                        _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
                        _result.setWarehouseId(_tmpWarehouseId);
                        final String _tmpWarehouseName;
                        _tmpWarehouseName = _cursor.getString(_cursorIndexOfWarehouseName);
                        _result.setWarehouseName(_tmpWarehouseName);
                    } else {
                        _result = null;
                    }
                    // Having no row, including the null-argument case above, ends in an
                    // EmptyResultSetException that carries the SQL text and reaches the subscriber
                    // through onError.
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    // The cursor is closed on every path, including the throw above. The statement
                    // is not released here, so the Single can run again.
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Lists each commodity in a group that is linked to inventory records sharing one
     * same_group_id, each with its group-wide stock. When nothing matches, the Single emits an
     * empty list rather than an error.
     */
    @Override
    public Single<List<CommodityData>> getCommodityDataBySameGroupId(final String groupId,
            final String sameGroupId) {
        // The inner join on bk_inventory_record bi keeps the commodities with a record that
        // carries the given same_group_id; grouping by commodity gives each of them once, however
        // many such records or images it has. The inner join on the totals drops any commodity
        // with no counted record in the group. The totals subquery has no warehouse filter, so
        // amount sums records from every warehouse in the group. Commodity rows are filtered on
        // group and same_group_id only, not on operator_type.
        final String _sql = "select c.commodity_id,c.name,ifnull(i.commodity_amount,0) as amount,im.image_name as cover,\n                    c.specification,c.memo,c.price_in,c.price_out,c.state,\n                    u.commodity_unit_id as unit_id,u.name as unit_name,w.warehouse_id,w.name as warehouse_name\n                    from bk_commodity as c \n                    inner join bk_inventory_record bi on c.commodity_id = bi.commodity_id\n                    inner join bk_commodity_unit as u on c.unit_id = u.commodity_unit_id\n                    inner join bk_warehouse w on c.warehouse_id = w.warehouse_id\n                    left join bk_image im on c.commodity_id = im.foreign_id \n                    inner join (select TOTAL(CASE ir.type WHEN 1 THEN amount ELSE -amount END) as commodity_amount, commodity_id\n                        from bk_inventory_record ir \n                        where ir.group_id = ?\n                        and ir.operator_type != 2\n                        group by commodity_id) as i on c.commodity_id = i.commodity_id\n                   where c.group_id = ?\n                        and bi.same_group_id = ?\n                    group by c.commodity_id\n                    order by c.state desc,c.add_time desc\n    ";
        // There are three placeholders: groupId for the totals subquery, groupId again for the
        // outer WHERE, then sameGroupId. The binds below follow that order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }
        _argIndex = 2;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }
        _argIndex = 3;
        // A null sameGroupId binds NULL, which never satisfies `bi.same_group_id = ?`, so the list
        // comes back empty.
        if (sameGroupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sameGroupId);
        }
        // As with the other list reads, the query reruns on each subscription, and the statement
        // is released only when the Callable is collected.
        return RxRoom.createSingle(new Callable<List<CommodityData>>() {

            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<CommodityData> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfCommodityId = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity_id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSpecification = CursorUtil.getColumnIndexOrThrow(_cursor, "specification");
                    final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
                    final int _cursorIndexOfPriceIn = CursorUtil.getColumnIndexOrThrow(_cursor, "price_in");
                    final int _cursorIndexOfPriceOut = CursorUtil.getColumnIndexOrThrow(_cursor, "price_out");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
                    final int _cursorIndexOfUnitName = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_name");
                    final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_id");
                    final int _cursorIndexOfWarehouseName = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_name");
                    // getCount sizes the list to the row count, which gives one CommodityData per
                    // grouped row.
                    final List<CommodityData> _result = new ArrayList<CommodityData>(_cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits every row in
                    // the SQL's order (state descending, then add_time descending) and leaves the
                    // list empty for an empty cursor.
                    while(_cursor.moveToNext()) {
                        final CommodityData _item;
                        _item = new CommodityData();
                        final String _tmpCommodityId;
                        _tmpCommodityId = _cursor.getString(_cursorIndexOfCommodityId);
                        _item.setCommodityId(_tmpCommodityId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final double _tmpAmount;
                        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
                        _item.setAmount(_tmpAmount);
                        final String _tmpCover;
                        _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        _item.setCover(_tmpCover);
                        final String _tmpSpecification;
                        _tmpSpecification = _cursor.getString(_cursorIndexOfSpecification);
                        _item.setSpecification(_tmpSpecification);
                        final String _tmpMemo;
                        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
                        _item.setMemo(_tmpMemo);
                        final double _tmpPriceIn;
                        _tmpPriceIn = _cursor.getDouble(_cursorIndexOfPriceIn);
                        _item.setPriceIn(_tmpPriceIn);
                        final Double _tmpPriceOut;
                        if (_cursor.isNull(_cursorIndexOfPriceOut)) {
                            _tmpPriceOut = null;
                        } else {
                            _tmpPriceOut = _cursor.getDouble(_cursorIndexOfPriceOut);
                        }
                        _item.setPriceOut(_tmpPriceOut);
                        final int _tmpState;
                        _tmpState = _cursor.getInt(_cursorIndexOfState);
                        _item.setState(_tmpState);
                        final String _tmpUnitId;
                        _tmpUnitId = _cursor.getString(_cursorIndexOfUnitId);
                        _item.setUnitId(_tmpUnitId);
                        final String _tmpUnitName;
                        _tmpUnitName = _cursor.getString(_cursorIndexOfUnitName);
                        _item.setUnitName(_tmpUnitName);
                        final String _tmpWarehouseId;
                        _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
                        _item.setWarehouseId(_tmpWarehouseId);
                        final String _tmpWarehouseName;
                        _tmpWarehouseName = _cursor.getString(_cursorIndexOfWarehouseName);
                        _item.setWarehouseName(_tmpWarehouseName);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Pages through the commodities of one warehouse, leaving out rows with operator_type 2. Each
     * commodity's stock is counted only from that warehouse's inventory records.
     */
    @Override
    public Single<List<CommodityData>> getWarehouseCommodityData(final String groupId,
            final String warehouseId, final int limit, final int offset) {
        // The filter values are bound as group, warehouse, group, warehouse, then limit and
        // offset. Rows with higher state values come first, then newer add_time. add_time is bound
        // as a string on write, so it is ordered as text.
        final String _sql = "select c.commodity_id,c.name,ifnull(i.commodity_amount,0) as amount,im.image_name as cover,\n                    c.specification,c.memo,c.price_in,c.price_out,c.state,\n                    u.commodity_unit_id as unit_id,u.name as unit_name,w.warehouse_id,w.name as warehouse_name\n                    from bk_commodity as c \n                    inner join bk_commodity_unit as u on c.unit_id = u.commodity_unit_id\n                    inner join bk_warehouse w on c.warehouse_id = w.warehouse_id\n                    left join bk_image im on c.commodity_id = im.foreign_id \n                    left join (select TOTAL(CASE ir.type WHEN 1 THEN amount ELSE -amount END) as commodity_amount, commodity_id\n                        from bk_inventory_record ir \n                        where ir.group_id = ?\n                        and ir.warehouse_id = ?\n                        and ir.operator_type != 2\n                        group by commodity_id) as i on c.commodity_id = i.commodity_id\n                   where c.group_id = ?\n                    and c.warehouse_id = ?\n                    and c.operator_type != 2\n                    group by c.commodity_id\n                    order by c.state desc,c.add_time desc limit ? offset ?\n    ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
        int _argIndex = 1;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }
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
        _argIndex = 5;
        // limit and offset go in as integers. For example, limit 20 with offset 40 skips 40 sorted
        // rows and returns the next 20, which is the third page of 20. In SQLite, a negative limit
        // removes the cap.
        _statement.bindLong(_argIndex, limit);
        _argIndex = 6;
        _statement.bindLong(_argIndex, offset);
        return RxRoom.createSingle(new Callable<List<CommodityData>>() {

            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<CommodityData> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfCommodityId = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity_id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSpecification = CursorUtil.getColumnIndexOrThrow(_cursor, "specification");
                    final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
                    final int _cursorIndexOfPriceIn = CursorUtil.getColumnIndexOrThrow(_cursor, "price_in");
                    final int _cursorIndexOfPriceOut = CursorUtil.getColumnIndexOrThrow(_cursor, "price_out");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
                    final int _cursorIndexOfUnitName = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_name");
                    final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_id");
                    final int _cursorIndexOfWarehouseName = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_name");
                    // An offset past the last row leaves the cursor empty, so the Single emits an
                    // empty list rather than an error.
                    final List<CommodityData> _result = new ArrayList<CommodityData>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final CommodityData _item;
                        _item = new CommodityData();
                        final String _tmpCommodityId;
                        _tmpCommodityId = _cursor.getString(_cursorIndexOfCommodityId);
                        _item.setCommodityId(_tmpCommodityId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final double _tmpAmount;
                        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
                        _item.setAmount(_tmpAmount);
                        final String _tmpCover;
                        _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        _item.setCover(_tmpCover);
                        final String _tmpSpecification;
                        _tmpSpecification = _cursor.getString(_cursorIndexOfSpecification);
                        _item.setSpecification(_tmpSpecification);
                        final String _tmpMemo;
                        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
                        _item.setMemo(_tmpMemo);
                        final double _tmpPriceIn;
                        _tmpPriceIn = _cursor.getDouble(_cursorIndexOfPriceIn);
                        _item.setPriceIn(_tmpPriceIn);
                        final Double _tmpPriceOut;
                        if (_cursor.isNull(_cursorIndexOfPriceOut)) {
                            _tmpPriceOut = null;
                        } else {
                            _tmpPriceOut = _cursor.getDouble(_cursorIndexOfPriceOut);
                        }
                        _item.setPriceOut(_tmpPriceOut);
                        final int _tmpState;
                        _tmpState = _cursor.getInt(_cursorIndexOfState);
                        _item.setState(_tmpState);
                        final String _tmpUnitId;
                        _tmpUnitId = _cursor.getString(_cursorIndexOfUnitId);
                        _item.setUnitId(_tmpUnitId);
                        final String _tmpUnitName;
                        _tmpUnitName = _cursor.getString(_cursorIndexOfUnitName);
                        _item.setUnitName(_tmpUnitName);
                        final String _tmpWarehouseId;
                        _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
                        _item.setWarehouseId(_tmpWarehouseId);
                        final String _tmpWarehouseName;
                        _tmpWarehouseName = _cursor.getString(_cursorIndexOfWarehouseName);
                        _item.setWarehouseName(_tmpWarehouseName);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * The same paging read as getWarehouseCommodityData, narrowed to commodities whose state is 1.
     */
    @Override
    public Single<List<CommodityData>> getWarehouseCommodityDataOpen(final String groupId,
            final String warehouseId, final int limit, final int offset) {
        // The condition c.state = 1 gives every row the same state, so the state part of the ORDER
        // BY no longer separates rows and add_time alone decides the order of each page.
        // Placeholders and binding order match getWarehouseCommodityData.
        final String _sql = "select c.commodity_id,c.name,ifnull(i.commodity_amount,0) as amount,im.image_name as cover,\n                    c.specification,c.memo,c.price_in,c.price_out,c.state,\n                    u.commodity_unit_id as unit_id,u.name as unit_name,w.warehouse_id,w.name as warehouse_name\n                    from bk_commodity as c \n                    inner join bk_commodity_unit as u on c.unit_id = u.commodity_unit_id\n                    inner join bk_warehouse w on c.warehouse_id = w.warehouse_id\n                    left join bk_image im on c.commodity_id = im.foreign_id \n                    left join (select TOTAL(CASE ir.type WHEN 1 THEN amount ELSE -amount END) as commodity_amount, commodity_id\n                        from bk_inventory_record ir \n                        where ir.group_id = ?\n                        and ir.warehouse_id = ?\n                        and ir.operator_type != 2\n                        group by commodity_id) as i on c.commodity_id = i.commodity_id\n                   where c.group_id = ?\n                    and c.warehouse_id = ?\n                    and c.operator_type != 2\n                    and c.state = 1\n                    group by c.commodity_id\n                    order by c.state desc,c.add_time desc limit ? offset ?\n    ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
        int _argIndex = 1;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }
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
        _argIndex = 5;
        // Offsets here count only rows with state 1, so they do not line up with pages from
        // getWarehouseCommodityData for the same warehouse.
        _statement.bindLong(_argIndex, limit);
        _argIndex = 6;
        _statement.bindLong(_argIndex, offset);
        return RxRoom.createSingle(new Callable<List<CommodityData>>() {

            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<CommodityData> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfCommodityId = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity_id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSpecification = CursorUtil.getColumnIndexOrThrow(_cursor, "specification");
                    final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
                    final int _cursorIndexOfPriceIn = CursorUtil.getColumnIndexOrThrow(_cursor, "price_in");
                    final int _cursorIndexOfPriceOut = CursorUtil.getColumnIndexOrThrow(_cursor, "price_out");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
                    final int _cursorIndexOfUnitName = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_name");
                    final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_id");
                    final int _cursorIndexOfWarehouseName = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_name");
                    // Rows are mapped exactly as in getWarehouseCommodityData; only the SQL
                    // differs.
                    final List<CommodityData> _result = new ArrayList<CommodityData>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final CommodityData _item;
                        _item = new CommodityData();
                        final String _tmpCommodityId;
                        _tmpCommodityId = _cursor.getString(_cursorIndexOfCommodityId);
                        _item.setCommodityId(_tmpCommodityId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final double _tmpAmount;
                        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
                        _item.setAmount(_tmpAmount);
                        final String _tmpCover;
                        _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        _item.setCover(_tmpCover);
                        final String _tmpSpecification;
                        _tmpSpecification = _cursor.getString(_cursorIndexOfSpecification);
                        _item.setSpecification(_tmpSpecification);
                        final String _tmpMemo;
                        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
                        _item.setMemo(_tmpMemo);
                        final double _tmpPriceIn;
                        _tmpPriceIn = _cursor.getDouble(_cursorIndexOfPriceIn);
                        _item.setPriceIn(_tmpPriceIn);
                        final Double _tmpPriceOut;
                        if (_cursor.isNull(_cursorIndexOfPriceOut)) {
                            _tmpPriceOut = null;
                        } else {
                            _tmpPriceOut = _cursor.getDouble(_cursorIndexOfPriceOut);
                        }
                        _item.setPriceOut(_tmpPriceOut);
                        final int _tmpState;
                        _tmpState = _cursor.getInt(_cursorIndexOfState);
                        _item.setState(_tmpState);
                        final String _tmpUnitId;
                        _tmpUnitId = _cursor.getString(_cursorIndexOfUnitId);
                        _item.setUnitId(_tmpUnitId);
                        final String _tmpUnitName;
                        _tmpUnitName = _cursor.getString(_cursorIndexOfUnitName);
                        _item.setUnitName(_tmpUnitName);
                        final String _tmpWarehouseId;
                        _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
                        _item.setWarehouseId(_tmpWarehouseId);
                        final String _tmpWarehouseName;
                        _tmpWarehouseName = _cursor.getString(_cursorIndexOfWarehouseName);
                        _item.setWarehouseName(_tmpWarehouseName);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Inserts one commodity in its own transaction. If the insert throws, setTransactionSuccessful
     * is skipped and endTransaction rolls the write back before the exception reaches the caller.
     */
    @Override
    public void insert(Commodity entity) {
        // Room's guard against starting this blocking transaction while a suspending transaction
        // is active on the same thread; it throws instead of nesting.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCommodity.insert(entity);
            // Marking success before endTransaction is what makes endTransaction commit; without
            // it, the insert would be rolled back even when nothing failed.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the full bk_commodity entity for one id in a group, or null when the row is missing
     * or has operator_type 2. Unlike the Single reads, it runs and blocks on the calling thread.
     */
    @Override
    public Commodity queryForId(final String groupId, final String commodityId) {
        // select * is mapped by column name, so the column order in the table does not matter, but
        // each of the seventeen names below must exist or getColumnIndexOrThrow throws.
        final String _sql = "select * from bk_commodity where group_id = ? and commodity_id = ? and operator_type != 2";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }
        _argIndex = 2;
        if (commodityId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, commodityId);
        }
        // The same guard as in the write methods; this read runs with no transaction of its own.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfCommodityId = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPriceIn = CursorUtil.getColumnIndexOrThrow(_cursor, "price_in");
            final int _cursorIndexOfPriceOut = CursorUtil.getColumnIndexOrThrow(_cursor, "price_out");
            final int _cursorIndexOfCommodityTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity_type_id");
            final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
            final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_id");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfIsCommonUse = CursorUtil.getColumnIndexOrThrow(_cursor, "is_common_use");
            final int _cursorIndexOfSpecification = CursorUtil.getColumnIndexOrThrow(_cursor, "specification");
            final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfOperatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_type");
            final Commodity _result;
            // Only the first row is used; if more than one row matches, the rest are ignored.
            if(_cursor.moveToFirst()) {
                final String _tmpCommodityId;
                _tmpCommodityId = _cursor.getString(_cursorIndexOfCommodityId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final double _tmpPriceIn;
                // price_in is read with getDouble and no null check, so a NULL there would come
                // through as 0.0, while price_out below stays nullable.
                _tmpPriceIn = _cursor.getDouble(_cursorIndexOfPriceIn);
                final Double _tmpPriceOut;
                if (_cursor.isNull(_cursorIndexOfPriceOut)) {
                    _tmpPriceOut = null;
                } else {
                    _tmpPriceOut = _cursor.getDouble(_cursorIndexOfPriceOut);
                }
                final String _tmpCommodityTypeId;
                _tmpCommodityTypeId = _cursor.getString(_cursorIndexOfCommodityTypeId);
                final String _tmpUnitId;
                _tmpUnitId = _cursor.getString(_cursorIndexOfUnitId);
                final String _tmpWarehouseId;
                _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                final int _tmpIsCommonUse;
                _tmpIsCommonUse = _cursor.getInt(_cursorIndexOfIsCommonUse);
                final String _tmpSpecification;
                _tmpSpecification = _cursor.getString(_cursorIndexOfSpecification);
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
                // version is read as a long, matching the bindLong used for it on write.
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                final int _tmpOperatorType;
                _tmpOperatorType = _cursor.getInt(_cursorIndexOfOperatorType);
                // The constructor arguments follow the INSERT column order. Swapping two String
                // arguments, for example unit_id and warehouse_id, would still compile and mix up
                // the two fields without any error.
                _result = new Commodity(_tmpCommodityId,_tmpName,_tmpPriceIn,_tmpPriceOut,_tmpCommodityTypeId,_tmpUnitId,_tmpWarehouseId,_tmpState,_tmpIsCommonUse,_tmpSpecification,_tmpMemo,_tmpUserId,_tmpGroupId,_tmpAddTime,_tmpUpdateTime,_tmpVersion,_tmpOperatorType);
            } else {
                // Having no row gives null, not an exception, so callers have to check the result.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // The statement is released here rather than in a finalize, because this one is used
            // once and never handed to a Single.
            _statement.release();
        }
    }

    /**
     * Searches all warehouses of a group by name and returns only commodities with state 1. Each
     * commodity's stock is summed over the group's records in every warehouse.
     */
    @Override
    public Single<List<CommodityData>> searchCommodityData(final String groupId, final String name) {
        // The name is compared with LIKE exactly as passed, so the caller supplies any % or _
        // wildcards. For example, "tea" matches only names equal to "tea" (ignoring ASCII case),
        // while "%tea%" matches any name containing it.
        final String _sql = "select c.commodity_id,c.name,ifnull(i.commodity_amount,0) as amount,im.image_name as cover,\n                    c.specification,c.memo,c.price_in,c.price_out,c.state,\n                    u.commodity_unit_id as unit_id,u.name as unit_name,w.warehouse_id,w.name as warehouse_name\n                    from bk_commodity as c \n                    inner join bk_commodity_unit as u on c.unit_id = u.commodity_unit_id\n                    inner join bk_warehouse w on c.warehouse_id = w.warehouse_id\n                    left join bk_image im on c.commodity_id = im.foreign_id \n                    left join (select TOTAL(CASE ir.type WHEN 1 THEN amount ELSE -amount END) as commodity_amount, commodity_id\n                        from bk_inventory_record ir \n                        where ir.group_id = ?\n                        and ir.operator_type != 2\n                        group by commodity_id) as i on c.commodity_id = i.commodity_id\n                   where c.group_id = ?\n                    and c.name like (?)\n                    and c.operator_type != 2\n                    and c.state = 1\n                    group by c.commodity_id\n                    order by c.state desc,c.add_time desc\n    ";
        // There are three placeholders: groupId for the subquery, groupId again for the outer
        // WHERE, then the name pattern.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }
        _argIndex = 2;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }
        _argIndex = 3;
        // A null name binds NULL, and `LIKE NULL` is never true, so the list is empty.
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        return RxRoom.createSingle(new Callable<List<CommodityData>>() {

            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<CommodityData> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfCommodityId = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity_id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSpecification = CursorUtil.getColumnIndexOrThrow(_cursor, "specification");
                    final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
                    final int _cursorIndexOfPriceIn = CursorUtil.getColumnIndexOrThrow(_cursor, "price_in");
                    final int _cursorIndexOfPriceOut = CursorUtil.getColumnIndexOrThrow(_cursor, "price_out");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
                    final int _cursorIndexOfUnitName = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_name");
                    final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_id");
                    final int _cursorIndexOfWarehouseName = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_name");
                    final List<CommodityData> _result = new ArrayList<CommodityData>(_cursor.getCount());
                    // Every row has state 1, so rows arrive ordered by add_time alone, newest text
                    // value first.
                    while(_cursor.moveToNext()) {
                        final CommodityData _item;
                        _item = new CommodityData();
                        final String _tmpCommodityId;
                        _tmpCommodityId = _cursor.getString(_cursorIndexOfCommodityId);
                        _item.setCommodityId(_tmpCommodityId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final double _tmpAmount;
                        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
                        _item.setAmount(_tmpAmount);
                        final String _tmpCover;
                        _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        _item.setCover(_tmpCover);
                        final String _tmpSpecification;
                        _tmpSpecification = _cursor.getString(_cursorIndexOfSpecification);
                        _item.setSpecification(_tmpSpecification);
                        final String _tmpMemo;
                        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
                        _item.setMemo(_tmpMemo);
                        final double _tmpPriceIn;
                        _tmpPriceIn = _cursor.getDouble(_cursorIndexOfPriceIn);
                        _item.setPriceIn(_tmpPriceIn);
                        final Double _tmpPriceOut;
                        if (_cursor.isNull(_cursorIndexOfPriceOut)) {
                            _tmpPriceOut = null;
                        } else {
                            _tmpPriceOut = _cursor.getDouble(_cursorIndexOfPriceOut);
                        }
                        _item.setPriceOut(_tmpPriceOut);
                        final int _tmpState;
                        _tmpState = _cursor.getInt(_cursorIndexOfState);
                        _item.setState(_tmpState);
                        final String _tmpUnitId;
                        _tmpUnitId = _cursor.getString(_cursorIndexOfUnitId);
                        _item.setUnitId(_tmpUnitId);
                        final String _tmpUnitName;
                        _tmpUnitName = _cursor.getString(_cursorIndexOfUnitName);
                        _item.setUnitName(_tmpUnitName);
                        final String _tmpWarehouseId;
                        _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
                        _item.setWarehouseId(_tmpWarehouseId);
                        final String _tmpWarehouseName;
                        _tmpWarehouseName = _cursor.getString(_cursorIndexOfWarehouseName);
                        _item.setWarehouseName(_tmpWarehouseName);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Searches by name within one warehouse, returning commodities of any state apart from rows
     * with operator_type 2. Each commodity's stock is counted from that warehouse's records only.
     */
    @Override
    public Single<List<CommodityData>> searchWarehouseCommodityData(final String groupId,
            final String warehouseId, final String name) {
        // There are five placeholders: group and warehouse for the subquery, group and warehouse
        // again for the outer WHERE, then the LIKE pattern. Unlike searchCommodityData there is no
        // state filter, so rows with higher state come first. There is no limit either, so every
        // match is returned at once.
        final String _sql = "select c.commodity_id,c.name,ifnull(i.commodity_amount,0) as amount,im.image_name as cover,\n                    c.specification,c.memo,c.price_in,c.price_out,c.state,\n                    u.commodity_unit_id as unit_id,u.name as unit_name,w.warehouse_id,w.name as warehouse_name\n                    from bk_commodity as c \n                    inner join bk_commodity_unit as u on c.unit_id = u.commodity_unit_id\n                    inner join bk_warehouse w on c.warehouse_id = w.warehouse_id\n                    left join bk_image im on c.commodity_id = im.foreign_id \n                    left join (select TOTAL(CASE ir.type WHEN 1 THEN amount ELSE -amount END) as commodity_amount, commodity_id\n                        from bk_inventory_record ir \n                        where ir.group_id = ?\n                        and ir.warehouse_id = ?\n                        and ir.operator_type != 2\n                        group by commodity_id) as i on c.commodity_id = i.commodity_id\n                   where c.group_id = ?\n                    and c.warehouse_id = ?\n                    and c.name like (?)\n                    and c.operator_type != 2\n                    group by c.commodity_id\n                    order by c.state desc,c.add_time desc\n    ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        int _argIndex = 1;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }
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
        _argIndex = 5;
        // As in searchCommodityData, a null pattern matches nothing, and any wildcards must be
        // part of the string passed in.
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        return RxRoom.createSingle(new Callable<List<CommodityData>>() {

            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<CommodityData> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfCommodityId = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity_id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSpecification = CursorUtil.getColumnIndexOrThrow(_cursor, "specification");
                    final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
                    final int _cursorIndexOfPriceIn = CursorUtil.getColumnIndexOrThrow(_cursor, "price_in");
                    final int _cursorIndexOfPriceOut = CursorUtil.getColumnIndexOrThrow(_cursor, "price_out");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
                    final int _cursorIndexOfUnitName = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_name");
                    final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_id");
                    final int _cursorIndexOfWarehouseName = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouse_name");
                    // Each match becomes one CommodityData, and an empty cursor yields an empty
                    // list.
                    final List<CommodityData> _result = new ArrayList<CommodityData>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final CommodityData _item;
                        _item = new CommodityData();
                        final String _tmpCommodityId;
                        _tmpCommodityId = _cursor.getString(_cursorIndexOfCommodityId);
                        _item.setCommodityId(_tmpCommodityId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final double _tmpAmount;
                        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
                        _item.setAmount(_tmpAmount);
                        final String _tmpCover;
                        _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        _item.setCover(_tmpCover);
                        final String _tmpSpecification;
                        _tmpSpecification = _cursor.getString(_cursorIndexOfSpecification);
                        _item.setSpecification(_tmpSpecification);
                        final String _tmpMemo;
                        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
                        _item.setMemo(_tmpMemo);
                        final double _tmpPriceIn;
                        _tmpPriceIn = _cursor.getDouble(_cursorIndexOfPriceIn);
                        _item.setPriceIn(_tmpPriceIn);
                        final Double _tmpPriceOut;
                        if (_cursor.isNull(_cursorIndexOfPriceOut)) {
                            _tmpPriceOut = null;
                        } else {
                            _tmpPriceOut = _cursor.getDouble(_cursorIndexOfPriceOut);
                        }
                        _item.setPriceOut(_tmpPriceOut);
                        final int _tmpState;
                        _tmpState = _cursor.getInt(_cursorIndexOfState);
                        _item.setState(_tmpState);
                        final String _tmpUnitId;
                        _tmpUnitId = _cursor.getString(_cursorIndexOfUnitId);
                        _item.setUnitId(_tmpUnitId);
                        final String _tmpUnitName;
                        _tmpUnitName = _cursor.getString(_cursorIndexOfUnitName);
                        _item.setUnitName(_tmpUnitName);
                        final String _tmpWarehouseId;
                        _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
                        _item.setWarehouseId(_tmpWarehouseId);
                        final String _tmpWarehouseName;
                        _tmpWarehouseName = _cursor.getString(_cursorIndexOfWarehouseName);
                        _item.setWarehouseName(_tmpWarehouseName);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Rewrites one commodity by its commodity_id inside a transaction. An id with no matching row
     * changes nothing and raises no error.
     */
    @Override
    public void update(Commodity entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of changed rows, but that count is dropped here, so the
            // caller gets nothing back either way.
            __updateAdapterOfCommodity.handle(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Inserts the whole list in one transaction. If any element fails, for example on an OR ABORT
     * conflict, the exception escapes before setTransactionSuccessful, and the rows already
     * inserted from this list are rolled back too. An empty list commits with no writes.
     */
    @Override
    public void insert(List<Commodity> commodities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The adapter binds and runs its insert once per element, in list order.
            __insertionAdapterOfCommodity.insert(commodities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Updates every element in one transaction, each matched on its own commodity_id. Elements
     * with no matching row are skipped without error, and any exception rolls back the whole
     * batch.
     */
    @Override
    public void update(List<Commodity> commodities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the update once per element in list order, so when two elements
            // share an id, the later element's values are the ones left in the row.
            __updateAdapterOfCommodity.handleMultiple(commodities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
