/*
 * Implements the Room database for the bookkeeping schema: it builds the SQLite open helper,
 * creates, drops, validates and clears 22 `bk_*` tables, and hands out one lazily built DAO per
 * access method. RoomOpenHelper drives the lifecycle. A fresh file gets createAllTables and then
 * onCreate, a version change runs migrations framed by onPreMigrate and onPostMigrate and then
 * onValidateSchema, and every open ends in onOpen. Table names are repeated in createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables, so adding,
 * renaming or removing a table means editing all five in step. The DAO getters share only the
 * volatile fields and the monitor of this instance.
 */
package com.belnerel.bk.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.belnerel.bk.db.dao.AccountDao;
import com.belnerel.bk.db.dao.AccountDao_Impl;
import com.belnerel.bk.db.dao.BillTypeDao;
import com.belnerel.bk.db.dao.BillTypeDao_Impl;
import com.belnerel.bk.db.dao.BookDao;
import com.belnerel.bk.db.dao.BookDao_Impl;
import com.belnerel.bk.db.dao.BookSetDao;
import com.belnerel.bk.db.dao.BookSetDao_Impl;
import com.belnerel.bk.db.dao.CommodityDao;
import com.belnerel.bk.db.dao.CommodityDao_Impl;
import com.belnerel.bk.db.dao.CommodityTypeDao;
import com.belnerel.bk.db.dao.CommodityTypeDao_Impl;
import com.belnerel.bk.db.dao.CommodityUnitDao;
import com.belnerel.bk.db.dao.CommodityUnitDao_Impl;
import com.belnerel.bk.db.dao.DataSyncDao;
import com.belnerel.bk.db.dao.DataSyncDao_Impl;
import com.belnerel.bk.db.dao.GroupDao;
import com.belnerel.bk.db.dao.GroupDao_Impl;
import com.belnerel.bk.db.dao.GroupMemberDao;
import com.belnerel.bk.db.dao.GroupMemberDao_Impl;
import com.belnerel.bk.db.dao.ImageDao;
import com.belnerel.bk.db.dao.ImageDao_Impl;
import com.belnerel.bk.db.dao.InventoryRecordDao;
import com.belnerel.bk.db.dao.InventoryRecordDao_Impl;
import com.belnerel.bk.db.dao.LoanDao;
import com.belnerel.bk.db.dao.LoanDao_Impl;
import com.belnerel.bk.db.dao.ProjectDao;
import com.belnerel.bk.db.dao.ProjectDao_Impl;
import com.belnerel.bk.db.dao.RecycleBinDao;
import com.belnerel.bk.db.dao.RecycleBinDao_Impl;
import com.belnerel.bk.db.dao.SyncDao;
import com.belnerel.bk.db.dao.SyncDao_Impl;
import com.belnerel.bk.db.dao.TradeDao;
import com.belnerel.bk.db.dao.TradeDao_Impl;
import com.belnerel.bk.db.dao.TraderDao;
import com.belnerel.bk.db.dao.TraderDao_Impl;
import com.belnerel.bk.db.dao.TransferDao;
import com.belnerel.bk.db.dao.TransferDao_Impl;
import com.belnerel.bk.db.dao.UserDao;
import com.belnerel.bk.db.dao.UserDao_Impl;
import com.belnerel.bk.db.dao.UserExtraDao;
import com.belnerel.bk.db.dao.UserExtraDao_Impl;
import com.belnerel.bk.db.dao.UserVipDao;
import com.belnerel.bk.db.dao.UserVipDao_Impl;
import com.belnerel.bk.db.dao.WarehouseDao;
import com.belnerel.bk.db.dao.WarehouseDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete subclass of BkDb that Room instantiates as the database object. It owns the schema
 * definition used at open time and caches exactly one DAO instance per getter for the lifetime of
 * the database object; the DAO implementations receive this object and run their queries through
 * it.
 */
@SuppressWarnings("deprecation")
public final class BkDb_Impl extends BkDb {
  /**
   * Cached BookDao. It stays null until the first bookDao() call. It is volatile so that the
   * unsynchronised null check in the getter sees a fully constructed instance published by another
   * thread.
   */
  private volatile BookDao _bookDao;

  /**
   * Cached BookSetDao, written once under the instance lock by bookSetDao() and read without
   * locking afterwards.
   */
  private volatile BookSetDao _bookSetDao;

  /**
   * Cached TradeDao. The volatile write in tradeDao() is what makes the lock-free fast path in
   * that getter correct.
   */
  private volatile TradeDao _tradeDao;

  /**
   * Cached TraderDao, filled on first use by traderDao().
   */
  private volatile TraderDao _traderDao;

  /**
   * Cached BillTypeDao, filled on first use by billTypeDao().
   */
  private volatile BillTypeDao _billTypeDao;

  /**
   * Cached ImageDao, filled on first use by imageDao().
   */
  private volatile ImageDao _imageDao;

  /**
   * Cached SyncDao, filled on first use by syncDao().
   */
  private volatile SyncDao _syncDao;

  /**
   * Cached RecycleBinDao, filled on first use by recycleBinDao().
   */
  private volatile RecycleBinDao _recycleBinDao;

  /**
   * Cached UserDao, filled on first use by userDao().
   */
  private volatile UserDao _userDao;

  /**
   * Cached GroupDao, filled on first use by groupDao().
   */
  private volatile GroupDao _groupDao;

  /**
   * Cached GroupMemberDao, filled on first use by groupMemberDao().
   */
  private volatile GroupMemberDao _groupMemberDao;

  /**
   * Cached UserExtraDao, filled on first use by userExtraDao().
   */
  private volatile UserExtraDao _userExtraDao;

  /**
   * Cached ProjectDao, filled on first use by projectDao().
   */
  private volatile ProjectDao _projectDao;

  /**
   * Cached UserVipDao, filled on first use by userVipDao().
   */
  private volatile UserVipDao _userVipDao;

  /**
   * Cached AccountDao, filled on first use by accountDao().
   */
  private volatile AccountDao _accountDao;

  /**
   * Cached TransferDao, filled on first use by transferDao().
   */
  private volatile TransferDao _transferDao;

  /**
   * Cached LoanDao, filled on first use by loanDao().
   */
  private volatile LoanDao _loanDao;

  /**
   * Cached WarehouseDao, filled on first use by warehouseDao().
   */
  private volatile WarehouseDao _warehouseDao;

  /**
   * Cached CommodityDao, filled on first use by commodityDao().
   */
  private volatile CommodityDao _commodityDao;

  /**
   * Cached CommodityTypeDao, filled on first use by commodityTypeDao().
   */
  private volatile CommodityTypeDao _commodityTypeDao;

  /**
   * Cached CommodityUnitDao, filled on first use by commodityUnitDao().
   */
  private volatile CommodityUnitDao _commodityUnitDao;

  /**
   * Cached InventoryRecordDao, filled on first use by inventoryRecordDao().
   */
  private volatile InventoryRecordDao _inventoryRecordDao;

  /**
   * Cached DataSyncDao, filled on first use by dataSyncDao(). No table in this class is named
   * after it, so it is built the same way as the others and only bound to this database object.
   */
  private volatile DataSyncDao _dataSyncDao;

  /**
   * Room calls this while the database object is being initialised. It wraps the schema delegate
   * below in a RoomOpenHelper callback, then asks the configured factory for the real
   * SupportSQLiteOpenHelper. Nothing is opened here; the file is only created or upgraded when the
   * helper first hands out a database.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 7 is the schema version the helper reports to SQLite. When a stored file has a lower
    // version, RoomOpenHelper looks for migrations from the builder and runs them inside the
    // onPreMigrate/onPostMigrate frame before validating. Raising this number without a matching
    // migration path sends Room to its destructive fallback or an error, depending on the builder
    // setup.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      // Runs only when SQLite reports a brand-new file, or after dropAllTables during a
      // destructive migration. Every statement uses IF NOT EXISTS, so re-running it against tables
      // that already exist adds nothing and does not fail. Column order, types, NOT NULL flags and
      // indices here must match what onValidateSchema expects, or the first migration followed by
      // validation will reject the file.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // User table keyed by the text user_id. nickname, mobile and icon are the only nullable
        // columns. Integer columns such as register_type and user_is_visitor are NOT NULL, so
        // inserts must always supply them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_user` (`user_id` TEXT NOT NULL, `nickname` TEXT, `mobile` TEXT, `gender` TEXT NOT NULL, `icon` TEXT, `location` TEXT NOT NULL, `birthday` TEXT NOT NULL, `register_type` INTEGER NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `operator_type` INTEGER NOT NULL, `user_is_visitor` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
        // Unique index on the same column that is already the primary key. onValidateSchema lists
        // it too, so dropping it here without also removing it there makes validation fail after a
        // migration.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_bk_user_user_id` ON `bk_user` (`user_id`)");
        // Group table keyed by group_id with no extra indices, matching the empty index set built
        // for bk_group in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_group` (`group_id` TEXT NOT NULL, `group_name` TEXT NOT NULL, `admin_id` TEXT NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `version` INTEGER NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`group_id`))");
        // Group member rows. The primary key is group_id alone, so SQLite rejects a second row
        // with an equal group_id no matter what member_id it carries, and an INSERT OR REPLACE
        // overwrites the earlier one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_group_member` (`group_id` TEXT NOT NULL, `member_id` TEXT NOT NULL, `member_icon` TEXT, `member_name` TEXT, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `version` INTEGER NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`group_id`))");
        // Book table. book_set_id, user_id and group_id are plain NOT NULL text columns with no
        // foreign key constraints, so SQLite does not check that the referenced rows exist.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_book` (`book_id` TEXT NOT NULL, `name` TEXT NOT NULL, `memo` TEXT, `cover` TEXT NOT NULL, `order_num` INTEGER NOT NULL, `book_type_id` TEXT NOT NULL, `book_set_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `group_id` TEXT NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `version` INTEGER NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`book_id`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_bk_book_book_id` ON `bk_book` (`book_id`)");
        // Book set table, keyed and uniquely indexed on book_set_id in the same pattern as
        // bk_book.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_book_set` (`book_set_id` TEXT NOT NULL, `name` TEXT NOT NULL, `user_id` TEXT NOT NULL, `group_id` TEXT NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `version` INTEGER NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`book_set_id`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_bk_book_set_book_set_id` ON `bk_book_set` (`book_set_id`)");
        // Trade table with 19 columns. money is REAL and stored as a floating-point value.
        // pay_type_id, type_id, trader_id, project_id and memo are nullable; every other column
        // must be set on insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_trade` (`trade_id` TEXT NOT NULL, `money` REAL NOT NULL, `trade_type` INTEGER NOT NULL, `pay_type_id` TEXT, `date` TEXT NOT NULL, `memo` TEXT, `book_id` TEXT NOT NULL, `group_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `type` INTEGER NOT NULL, `type_id` TEXT, `bill_type_id` TEXT NOT NULL, `trader_id` TEXT, `state` INTEGER NOT NULL, `project_id` TEXT, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `version` INTEGER NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`trade_id`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_bk_trade_trade_id` ON `bk_trade` (`trade_id`)");
        // Non-unique index on money, so many trades may share an amount. It helps range and
        // ordering queries on money.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_bk_trade_money` ON `bk_trade` (`money`)");
        // Non-unique index on the text date column. Range queries on it compare strings, so they
        // follow the stored format.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_bk_trade_date` ON `bk_trade` (`date`)");
        // Composite index with type first. SQLite can use it for a filter on type alone or on type
        // and type_id together, but not for a filter on type_id alone. For example, WHERE type = 2
        // AND type_id = 'x' uses both columns, while WHERE type_id = 'x' does not use the index.
        // Validation expects exactly this column order.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_bk_trade_type_type_id` ON `bk_trade` (`type`, `type_id`)");
        // Trader table. gender is INTEGER here, while bk_user stores gender as TEXT, so values are
        // not interchangeable between the two tables without conversion.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_trader` (`trader_id` TEXT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT, `gender` INTEGER NOT NULL, `trader_type` INTEGER NOT NULL, `birthday` TEXT, `wei_xin` TEXT, `user_id` TEXT NOT NULL, `group_id` TEXT NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `version` INTEGER NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`trader_id`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_bk_trader_trader_id` ON `bk_trader` (`trader_id`)");
        // Bill type table keyed by bill_id. Every column is NOT NULL, including icon and color, so
        // a row cannot be inserted without them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_bill_type` (`bill_id` TEXT NOT NULL, `name` TEXT NOT NULL, `icon` TEXT NOT NULL, `color` TEXT NOT NULL, `type` INTEGER NOT NULL, `order_num` INTEGER NOT NULL, `group_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `book_id` TEXT NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `version` INTEGER NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`bill_id`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_bk_bill_type_bill_id` ON `bk_bill_type` (`bill_id`)");
        // Image table keyed by image_name rather than a generated id, so two rows with the same
        // file name collide on the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_image` (`image_name` TEXT NOT NULL, `foreign_id` TEXT NOT NULL, `upload_state` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `group_id` TEXT NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `version` INTEGER NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`image_name`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_bk_image_image_name` ON `bk_image` (`image_name`)");
        // Sync bookkeeping table with four NOT NULL columns and no secondary index. sync_time is
        // an INTEGER, unlike the text add_time/update_time columns used elsewhere.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_sync` (`sync_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `group_id` TEXT NOT NULL, `sync_time` INTEGER NOT NULL, PRIMARY KEY(`sync_id`))");
        // Recycle bin rows. Each row stores an integer type plus a text type_id identifying the
        // item, with a unique index on recycle_bin_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_recycle_bin` (`recycle_bin_id` TEXT NOT NULL, `type` INTEGER NOT NULL, `type_id` TEXT NOT NULL, `group_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `version` INTEGER NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`recycle_bin_id`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_bk_recycle_bin_recycle_bin_id` ON `bk_recycle_bin` (`recycle_bin_id`)");
        // Project table keyed and uniquely indexed on project_id. memo is its only nullable
        // column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_project` (`project_id` TEXT NOT NULL, `project_name` TEXT NOT NULL, `project_state` INTEGER NOT NULL, `cover` TEXT NOT NULL, `memo` TEXT, `order_num` INTEGER NOT NULL, `book_set_id` TEXT NOT NULL, `group_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `version` INTEGER NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`project_id`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_bk_project_project_id` ON `bk_project` (`project_id`)");
        // Per-user settings keyed by user_id. curr_type and use_commodity carry DEFAULT 1, so an
        // INSERT that omits them stores 1. These are the only two columns in the schema with
        // defaults, and onValidateSchema declares the same "1" for them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_user_extra` (`user_id` TEXT NOT NULL, `curr_group_id` TEXT NOT NULL, `curr_book_set_id` TEXT NOT NULL, `curr_book_id` TEXT NOT NULL, `curr_project_id` TEXT, `curr_type` INTEGER NOT NULL DEFAULT 1, `use_commodity` INTEGER NOT NULL DEFAULT 1, `digital_pwd` TEXT, `open_fingerprint_pwd` INTEGER NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
        // VIP state, one row per user_id, with start_time and end_time stored as NOT NULL text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_user_vip` (`user_id` TEXT NOT NULL, `vip_type` INTEGER NOT NULL, `start_time` TEXT NOT NULL, `end_time` TEXT NOT NULL, `has_receive` INTEGER NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
        // Account table whose primary key is the separate id column. account_id is NOT NULL but
        // neither unique nor indexed, so several rows may share the same account_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_account` (`id` TEXT NOT NULL, `account_id` TEXT NOT NULL, `name` TEXT NOT NULL, `memo` TEXT, `account_type_id` TEXT NOT NULL, `account_type_icon` TEXT NOT NULL, `account_type_name` TEXT NOT NULL, `order_num` INTEGER NOT NULL, `type` INTEGER NOT NULL, `bill_day` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `group_id` TEXT NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `version` INTEGER NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Transfer table. fee and fee_type are nullable, so a transfer can be stored without any
        // fee information, while money stays NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_transfer` (`transfer_id` TEXT NOT NULL, `account_out_id` TEXT NOT NULL, `account_in_id` TEXT NOT NULL, `money` REAL NOT NULL, `fee` REAL, `fee_type` INTEGER, `date` TEXT NOT NULL, `memo` TEXT, `user_id` TEXT NOT NULL, `group_id` TEXT NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `version` INTEGER NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`transfer_id`))");
        // Loan table. time, time_type, end_time, rate and rate_type are all nullable. rate is TEXT
        // while money is REAL, so rate values come back as strings.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_loan` (`loan_id` TEXT NOT NULL, `trader_id` TEXT NOT NULL, `money` REAL NOT NULL, `account_id` TEXT NOT NULL, `type` INTEGER NOT NULL, `start_time` TEXT NOT NULL, `time` INTEGER, `time_type` INTEGER, `end_time` TEXT, `state` INTEGER NOT NULL, `memo` TEXT, `rate` TEXT, `rate_type` INTEGER, `user_id` TEXT NOT NULL, `group_id` TEXT NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `version` INTEGER NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`loan_id`))");
        // Warehouse table with an order_num column and no secondary index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_warehouse` (`warehouse_id` TEXT NOT NULL, `name` TEXT NOT NULL, `order_num` INTEGER NOT NULL, `group_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `version` INTEGER NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`warehouse_id`))");
        // Commodity table. price_in is NOT NULL and price_out nullable. commodity_type_id, unit_id
        // and warehouse_id are plain text columns with no foreign key constraints.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_commodity` (`commodity_id` TEXT NOT NULL, `name` TEXT NOT NULL, `price_in` REAL NOT NULL, `price_out` REAL, `commodity_type_id` TEXT NOT NULL, `unit_id` TEXT NOT NULL, `warehouse_id` TEXT NOT NULL, `state` INTEGER NOT NULL, `is_common_use` INTEGER NOT NULL, `specification` TEXT, `memo` TEXT, `user_id` TEXT NOT NULL, `group_id` TEXT NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `version` INTEGER NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`commodity_id`))");
        // Commodity type table. Each type row carries a warehouse_id, which is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_commodity_type` (`commodity_type_id` TEXT NOT NULL, `name` TEXT NOT NULL, `warehouse_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `group_id` TEXT NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `version` INTEGER NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`commodity_type_id`))");
        // Commodity unit table: id, name and the common ownership, time and version columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_commodity_unit` (`commodity_unit_id` TEXT NOT NULL, `name` TEXT NOT NULL, `group_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `version` INTEGER NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`commodity_unit_id`))");
        // Inventory record table. amount is REAL and NOT NULL. trade_id, same_group_id, date and
        // type_id are nullable, so a record need not be tied to a trade.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bk_inventory_record` (`inventory_record_id` TEXT NOT NULL, `warehouse_id` TEXT NOT NULL, `commodity_id` TEXT NOT NULL, `amount` REAL NOT NULL, `trade_id` TEXT, `same_group_id` TEXT, `date` TEXT, `type` INTEGER NOT NULL, `type_id` TEXT, `memo` TEXT, `user_id` TEXT NOT NULL, `group_id` TEXT NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `version` INTEGER NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`inventory_record_id`))");
        // Room's own bookkeeping table. RoomOpenHelper reads it on open to compare the stored
        // identity hash with the one this class was built with.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash under the fixed row id 42. INSERT OR REPLACE keeps one row even
        // if this runs twice. The literal must equal the first hash string passed to
        // RoomOpenHelper at the end of createOpenHelper; if they differ, Room refuses the file on
        // open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd4f136e6946e50362aa19fa4db4b9cdd')");
      }

      // Used by Room's destructive path when no migration covers a version change. It removes the
      // 22 app tables, and createAllTables then rebuilds them empty. room_master_table is not
      // dropped here; createAllTables overwrites its row afterwards.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Each DROP uses IF EXISTS, so a file missing some tables, for example a partly built
        // older schema, does not make the whole drop fail.
        _db.execSQL("DROP TABLE IF EXISTS `bk_user`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_group`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_group_member`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_book`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_book_set`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_trade`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_trader`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_bill_type`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_image`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_sync`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_recycle_bin`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_project`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_user_extra`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_user_vip`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_account`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_transfer`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_loan`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_warehouse`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_commodity`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_commodity_type`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_commodity_unit`");
        _db.execSQL("DROP TABLE IF EXISTS `bk_inventory_record`");
        // mCallbacks holds the RoomDatabase.Callback instances from the builder and is null when
        // none were added. Callbacks learn about the wipe only after every table is gone, so they
        // see an empty schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called by RoomOpenHelper after createAllTables on a brand-new database. It only forwards
      // to the builder callbacks, in registration order, which makes those callbacks the place for
      // seeding initial rows.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migrate step. mDatabase must be set first because
      // RoomDatabase uses it for its own queries. The invalidation tracker is then wired to this
      // connection so DAO observers get change notifications, and only after that do the builder
      // callbacks run, so queries they issue are already tracked.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before migrations. Dropping full-text-search sync triggers here stops old triggers
      // from firing during migration. This schema declares no FTS tables and the shadow table map
      // in createInvalidationTracker is empty, so there is normally nothing to drop.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Hook after migrations. It is left empty because there are no FTS triggers to recreate.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The 12 is only an initial HashMap size matching the column count. Adding a column needs
        // no change to it for correctness. Keys are column names, so the order of the puts does
        // not matter to the comparison.
        final HashMap<String, TableInfo.Column> _columnsBkUser = new HashMap<String, TableInfo.Column>(12);
        // Column arguments are name, declared type, notNull, primary-key position and default
        // value. A position of 1 means first (and only) primary-key column; 0 means not part of
        // the key. A notNull flag that disagrees with createAllTables, for example false for
        // user_id, would make equals fail.
        _columnsBkUser.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUser.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUser.put("mobile", new TableInfo.Column("mobile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUser.put("gender", new TableInfo.Column("gender", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUser.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUser.put("location", new TableInfo.Column("location", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUser.put("birthday", new TableInfo.Column("birthday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUser.put("register_type", new TableInfo.Column("register_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUser.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUser.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUser.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUser.put("user_is_visitor", new TableInfo.Column("user_is_visitor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty because no table in this schema declares foreign keys. Adding a FOREIGN KEY clause
        // to a CREATE statement without listing it here would fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkUser = new HashSet<TableInfo.Index>(1);
        // The unique flag and the column list must match the CREATE UNIQUE INDEX in
        // createAllTables. A plain non-unique index with the same name would not compare equal.
        _indicesBkUser.add(new TableInfo.Index("index_bk_user_user_id", true, Arrays.asList("user_id")));
        final TableInfo _infoBkUser = new TableInfo("bk_user", _columnsBkUser, _foreignKeysBkUser, _indicesBkUser);
        // Reads the live description of bk_user from the opened file. If a migration dropped or
        // never created the table, the description has no columns and will not equal the expected
        // one.
        final TableInfo _existingBkUser = TableInfo.read(_db, "bk_user");
        // TableInfo.equals compares the table name, columns and foreign keys, and the index sets
        // as well, so any drift in these between migration SQL and createAllTables shows up here.
        if (!_infoBkUser.equals(_existingBkUser)) {
          // The message names the table, the entity class in parentheses, then both descriptions.
          // It is the text a developer sees in the failure when a migration leaves bk_user in the
          // wrong shape.
          return new RoomOpenHelper.ValidationResult(false, "bk_user(com.belnerel.bk.db.table.User).\n"
                  + " Expected:\n" + _infoBkUser + "\n"
                  + " Found:\n" + _existingBkUser);
        }
        // bk_group has seven columns, no primary-key index and an empty index set, matching its
        // CREATE TABLE, which declares no separate index.
        final HashMap<String, TableInfo.Column> _columnsBkGroup = new HashMap<String, TableInfo.Column>(7);
        _columnsBkGroup.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkGroup.put("group_name", new TableInfo.Column("group_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkGroup.put("admin_id", new TableInfo.Column("admin_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkGroup.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkGroup.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkGroup.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkGroup.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBkGroup = new TableInfo("bk_group", _columnsBkGroup, _foreignKeysBkGroup, _indicesBkGroup);
        final TableInfo _existingBkGroup = TableInfo.read(_db, "bk_group");
        if (!_infoBkGroup.equals(_existingBkGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_group(com.belnerel.bk.db.table.Group).\n"
                  + " Expected:\n" + _infoBkGroup + "\n"
                  + " Found:\n" + _existingBkGroup);
        }
        // bk_group_member expects group_id as its sole primary-key column (position 1) and
        // member_id as an ordinary NOT NULL column, mirroring the key declared in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsBkGroupMember = new HashMap<String, TableInfo.Column>(8);
        _columnsBkGroupMember.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkGroupMember.put("member_id", new TableInfo.Column("member_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkGroupMember.put("member_icon", new TableInfo.Column("member_icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkGroupMember.put("member_name", new TableInfo.Column("member_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkGroupMember.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkGroupMember.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkGroupMember.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkGroupMember.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkGroupMember = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkGroupMember = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBkGroupMember = new TableInfo("bk_group_member", _columnsBkGroupMember, _foreignKeysBkGroupMember, _indicesBkGroupMember);
        final TableInfo _existingBkGroupMember = TableInfo.read(_db, "bk_group_member");
        if (!_infoBkGroupMember.equals(_existingBkGroupMember)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_group_member(com.belnerel.bk.db.table.GroupMember).\n"
                  + " Expected:\n" + _infoBkGroupMember + "\n"
                  + " Found:\n" + _existingBkGroupMember);
        }
        // bk_book expects 13 columns and one unique index on book_id. A migration that recreates
        // the table must also recreate index_bk_book_book_id, or this check fails.
        final HashMap<String, TableInfo.Column> _columnsBkBook = new HashMap<String, TableInfo.Column>(13);
        _columnsBkBook.put("book_id", new TableInfo.Column("book_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBook.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBook.put("memo", new TableInfo.Column("memo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBook.put("cover", new TableInfo.Column("cover", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBook.put("order_num", new TableInfo.Column("order_num", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBook.put("book_type_id", new TableInfo.Column("book_type_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBook.put("book_set_id", new TableInfo.Column("book_set_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBook.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBook.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBook.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBook.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBook.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBook.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkBook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkBook = new HashSet<TableInfo.Index>(1);
        _indicesBkBook.add(new TableInfo.Index("index_bk_book_book_id", true, Arrays.asList("book_id")));
        final TableInfo _infoBkBook = new TableInfo("bk_book", _columnsBkBook, _foreignKeysBkBook, _indicesBkBook);
        final TableInfo _existingBkBook = TableInfo.read(_db, "bk_book");
        if (!_infoBkBook.equals(_existingBkBook)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_book(com.belnerel.bk.db.table.Book).\n"
                  + " Expected:\n" + _infoBkBook + "\n"
                  + " Found:\n" + _existingBkBook);
        }
        // bk_book_set follows the same pattern with eight columns and a unique index on
        // book_set_id.
        final HashMap<String, TableInfo.Column> _columnsBkBookSet = new HashMap<String, TableInfo.Column>(8);
        _columnsBkBookSet.put("book_set_id", new TableInfo.Column("book_set_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBookSet.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBookSet.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBookSet.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBookSet.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBookSet.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBookSet.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBookSet.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkBookSet = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkBookSet = new HashSet<TableInfo.Index>(1);
        _indicesBkBookSet.add(new TableInfo.Index("index_bk_book_set_book_set_id", true, Arrays.asList("book_set_id")));
        final TableInfo _infoBkBookSet = new TableInfo("bk_book_set", _columnsBkBookSet, _foreignKeysBkBookSet, _indicesBkBookSet);
        final TableInfo _existingBkBookSet = TableInfo.read(_db, "bk_book_set");
        if (!_infoBkBookSet.equals(_existingBkBookSet)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_book_set(com.belnerel.bk.db.table.BookSet).\n"
                  + " Expected:\n" + _infoBkBookSet + "\n"
                  + " Found:\n" + _existingBkBookSet);
        }
        // bk_trade has the widest check: 19 columns, with nullable pay_type_id, memo, type_id,
        // trader_id and project_id.
        final HashMap<String, TableInfo.Column> _columnsBkTrade = new HashMap<String, TableInfo.Column>(19);
        _columnsBkTrade.put("trade_id", new TableInfo.Column("trade_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrade.put("money", new TableInfo.Column("money", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrade.put("trade_type", new TableInfo.Column("trade_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrade.put("pay_type_id", new TableInfo.Column("pay_type_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrade.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrade.put("memo", new TableInfo.Column("memo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrade.put("book_id", new TableInfo.Column("book_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrade.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrade.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrade.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrade.put("type_id", new TableInfo.Column("type_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrade.put("bill_type_id", new TableInfo.Column("bill_type_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrade.put("trader_id", new TableInfo.Column("trader_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrade.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrade.put("project_id", new TableInfo.Column("project_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrade.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrade.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrade.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrade.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkTrade = new HashSet<TableInfo.ForeignKey>(0);
        // Four indices are expected on bk_trade. Only the trade_id index is unique; money, date
        // and the type pair are non-unique, and each uniqueness flag must match the SQL.
        final HashSet<TableInfo.Index> _indicesBkTrade = new HashSet<TableInfo.Index>(4);
        _indicesBkTrade.add(new TableInfo.Index("index_bk_trade_trade_id", true, Arrays.asList("trade_id")));
        _indicesBkTrade.add(new TableInfo.Index("index_bk_trade_money", false, Arrays.asList("money")));
        _indicesBkTrade.add(new TableInfo.Index("index_bk_trade_date", false, Arrays.asList("date")));
        // The column list order type, type_id is part of the expected index. An index on type_id,
        // type would not compare equal even though it covers the same columns.
        _indicesBkTrade.add(new TableInfo.Index("index_bk_trade_type_type_id", false, Arrays.asList("type", "type_id")));
        final TableInfo _infoBkTrade = new TableInfo("bk_trade", _columnsBkTrade, _foreignKeysBkTrade, _indicesBkTrade);
        final TableInfo _existingBkTrade = TableInfo.read(_db, "bk_trade");
        if (!_infoBkTrade.equals(_existingBkTrade)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_trade(com.belnerel.bk.db.table.Trade).\n"
                  + " Expected:\n" + _infoBkTrade + "\n"
                  + " Found:\n" + _existingBkTrade);
        }
        // bk_trader expects gender as INTEGER, unlike the TEXT gender column checked for bk_user
        // above.
        final HashMap<String, TableInfo.Column> _columnsBkTrader = new HashMap<String, TableInfo.Column>(13);
        _columnsBkTrader.put("trader_id", new TableInfo.Column("trader_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrader.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrader.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrader.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrader.put("trader_type", new TableInfo.Column("trader_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrader.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrader.put("wei_xin", new TableInfo.Column("wei_xin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrader.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrader.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrader.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrader.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrader.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTrader.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkTrader = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkTrader = new HashSet<TableInfo.Index>(1);
        _indicesBkTrader.add(new TableInfo.Index("index_bk_trader_trader_id", true, Arrays.asList("trader_id")));
        final TableInfo _infoBkTrader = new TableInfo("bk_trader", _columnsBkTrader, _foreignKeysBkTrader, _indicesBkTrader);
        final TableInfo _existingBkTrader = TableInfo.read(_db, "bk_trader");
        if (!_infoBkTrader.equals(_existingBkTrader)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_trader(com.belnerel.bk.db.table.Trader).\n"
                  + " Expected:\n" + _infoBkTrader + "\n"
                  + " Found:\n" + _existingBkTrader);
        }
        // bk_bill_type's key column is bill_id, not bill_type_id. A migration has to keep that
        // name for this check to pass.
        final HashMap<String, TableInfo.Column> _columnsBkBillType = new HashMap<String, TableInfo.Column>(13);
        _columnsBkBillType.put("bill_id", new TableInfo.Column("bill_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBillType.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBillType.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBillType.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBillType.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBillType.put("order_num", new TableInfo.Column("order_num", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBillType.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBillType.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBillType.put("book_id", new TableInfo.Column("book_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBillType.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBillType.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBillType.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkBillType.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkBillType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkBillType = new HashSet<TableInfo.Index>(1);
        _indicesBkBillType.add(new TableInfo.Index("index_bk_bill_type_bill_id", true, Arrays.asList("bill_id")));
        final TableInfo _infoBkBillType = new TableInfo("bk_bill_type", _columnsBkBillType, _foreignKeysBkBillType, _indicesBkBillType);
        final TableInfo _existingBkBillType = TableInfo.read(_db, "bk_bill_type");
        if (!_infoBkBillType.equals(_existingBkBillType)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_bill_type(com.belnerel.bk.db.table.BillType).\n"
                  + " Expected:\n" + _infoBkBillType + "\n"
                  + " Found:\n" + _existingBkBillType);
        }
        // bk_image is keyed by image_name at position 1 and has a matching unique index.
        final HashMap<String, TableInfo.Column> _columnsBkImage = new HashMap<String, TableInfo.Column>(9);
        _columnsBkImage.put("image_name", new TableInfo.Column("image_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkImage.put("foreign_id", new TableInfo.Column("foreign_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkImage.put("upload_state", new TableInfo.Column("upload_state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkImage.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkImage.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkImage.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkImage.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkImage.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkImage.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkImage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkImage = new HashSet<TableInfo.Index>(1);
        _indicesBkImage.add(new TableInfo.Index("index_bk_image_image_name", true, Arrays.asList("image_name")));
        final TableInfo _infoBkImage = new TableInfo("bk_image", _columnsBkImage, _foreignKeysBkImage, _indicesBkImage);
        final TableInfo _existingBkImage = TableInfo.read(_db, "bk_image");
        if (!_infoBkImage.equals(_existingBkImage)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_image(com.belnerel.bk.db.table.Image).\n"
                  + " Expected:\n" + _infoBkImage + "\n"
                  + " Found:\n" + _existingBkImage);
        }
        // bk_sync expects four NOT NULL columns and neither indices nor foreign keys.
        final HashMap<String, TableInfo.Column> _columnsBkSync = new HashMap<String, TableInfo.Column>(4);
        _columnsBkSync.put("sync_id", new TableInfo.Column("sync_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkSync.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkSync.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkSync.put("sync_time", new TableInfo.Column("sync_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkSync = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkSync = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBkSync = new TableInfo("bk_sync", _columnsBkSync, _foreignKeysBkSync, _indicesBkSync);
        final TableInfo _existingBkSync = TableInfo.read(_db, "bk_sync");
        if (!_infoBkSync.equals(_existingBkSync)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_sync(com.belnerel.bk.db.table.Sync).\n"
                  + " Expected:\n" + _infoBkSync + "\n"
                  + " Found:\n" + _existingBkSync);
        }
        // bk_recycle_bin expects type_id NOT NULL here, while the type_id columns of bk_trade and
        // bk_inventory_record are nullable.
        final HashMap<String, TableInfo.Column> _columnsBkRecycleBin = new HashMap<String, TableInfo.Column>(9);
        _columnsBkRecycleBin.put("recycle_bin_id", new TableInfo.Column("recycle_bin_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkRecycleBin.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkRecycleBin.put("type_id", new TableInfo.Column("type_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkRecycleBin.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkRecycleBin.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkRecycleBin.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkRecycleBin.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkRecycleBin.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkRecycleBin.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkRecycleBin = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkRecycleBin = new HashSet<TableInfo.Index>(1);
        _indicesBkRecycleBin.add(new TableInfo.Index("index_bk_recycle_bin_recycle_bin_id", true, Arrays.asList("recycle_bin_id")));
        final TableInfo _infoBkRecycleBin = new TableInfo("bk_recycle_bin", _columnsBkRecycleBin, _foreignKeysBkRecycleBin, _indicesBkRecycleBin);
        final TableInfo _existingBkRecycleBin = TableInfo.read(_db, "bk_recycle_bin");
        if (!_infoBkRecycleBin.equals(_existingBkRecycleBin)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_recycle_bin(com.belnerel.bk.db.table.RecycleBin).\n"
                  + " Expected:\n" + _infoBkRecycleBin + "\n"
                  + " Found:\n" + _existingBkRecycleBin);
        }
        // bk_project expects project_name and project_state rather than plain name and state
        // columns, plus a unique index on project_id.
        final HashMap<String, TableInfo.Column> _columnsBkProject = new HashMap<String, TableInfo.Column>(13);
        _columnsBkProject.put("project_id", new TableInfo.Column("project_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkProject.put("project_name", new TableInfo.Column("project_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkProject.put("project_state", new TableInfo.Column("project_state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkProject.put("cover", new TableInfo.Column("cover", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkProject.put("memo", new TableInfo.Column("memo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkProject.put("order_num", new TableInfo.Column("order_num", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkProject.put("book_set_id", new TableInfo.Column("book_set_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkProject.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkProject.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkProject.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkProject.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkProject.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkProject.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkProject = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkProject = new HashSet<TableInfo.Index>(1);
        _indicesBkProject.add(new TableInfo.Index("index_bk_project_project_id", true, Arrays.asList("project_id")));
        final TableInfo _infoBkProject = new TableInfo("bk_project", _columnsBkProject, _foreignKeysBkProject, _indicesBkProject);
        final TableInfo _existingBkProject = TableInfo.read(_db, "bk_project");
        if (!_infoBkProject.equals(_existingBkProject)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_project(com.belnerel.bk.db.table.Project).\n"
                  + " Expected:\n" + _infoBkProject + "\n"
                  + " Found:\n" + _existingBkProject);
        }
        // bk_user_extra has no indices beyond its primary key on user_id, and two columns carry
        // default values.
        final HashMap<String, TableInfo.Column> _columnsBkUserExtra = new HashMap<String, TableInfo.Column>(12);
        _columnsBkUserExtra.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUserExtra.put("curr_group_id", new TableInfo.Column("curr_group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUserExtra.put("curr_book_set_id", new TableInfo.Column("curr_book_set_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUserExtra.put("curr_book_id", new TableInfo.Column("curr_book_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUserExtra.put("curr_project_id", new TableInfo.Column("curr_project_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The "1" default is given as a string because SQLite reports defaults as SQL text. It
        // mirrors DEFAULT 1 on curr_type and use_commodity in createAllTables, so a migration
        // adding these columns should use the same default clause.
        _columnsBkUserExtra.put("curr_type", new TableInfo.Column("curr_type", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUserExtra.put("use_commodity", new TableInfo.Column("use_commodity", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUserExtra.put("digital_pwd", new TableInfo.Column("digital_pwd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUserExtra.put("open_fingerprint_pwd", new TableInfo.Column("open_fingerprint_pwd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUserExtra.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUserExtra.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUserExtra.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkUserExtra = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkUserExtra = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBkUserExtra = new TableInfo("bk_user_extra", _columnsBkUserExtra, _foreignKeysBkUserExtra, _indicesBkUserExtra);
        final TableInfo _existingBkUserExtra = TableInfo.read(_db, "bk_user_extra");
        if (!_infoBkUserExtra.equals(_existingBkUserExtra)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_user_extra(com.belnerel.bk.db.table.UserExtra).\n"
                  + " Expected:\n" + _infoBkUserExtra + "\n"
                  + " Found:\n" + _existingBkUserExtra);
        }
        // bk_user_vip expects user_id as primary key with NOT NULL start_time and end_time text
        // columns.
        final HashMap<String, TableInfo.Column> _columnsBkUserVip = new HashMap<String, TableInfo.Column>(8);
        _columnsBkUserVip.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUserVip.put("vip_type", new TableInfo.Column("vip_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUserVip.put("start_time", new TableInfo.Column("start_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUserVip.put("end_time", new TableInfo.Column("end_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUserVip.put("has_receive", new TableInfo.Column("has_receive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUserVip.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUserVip.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkUserVip.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkUserVip = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkUserVip = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBkUserVip = new TableInfo("bk_user_vip", _columnsBkUserVip, _foreignKeysBkUserVip, _indicesBkUserVip);
        final TableInfo _existingBkUserVip = TableInfo.read(_db, "bk_user_vip");
        if (!_infoBkUserVip.equals(_existingBkUserVip)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_user_vip(com.belnerel.bk.db.table.UserVip).\n"
                  + " Expected:\n" + _infoBkUserVip + "\n"
                  + " Found:\n" + _existingBkUserVip);
        }
        // bk_account expects id at primary-key position 1 and account_id at position 0, that is,
        // not part of the key.
        final HashMap<String, TableInfo.Column> _columnsBkAccount = new HashMap<String, TableInfo.Column>(16);
        _columnsBkAccount.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkAccount.put("account_id", new TableInfo.Column("account_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkAccount.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkAccount.put("memo", new TableInfo.Column("memo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkAccount.put("account_type_id", new TableInfo.Column("account_type_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkAccount.put("account_type_icon", new TableInfo.Column("account_type_icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkAccount.put("account_type_name", new TableInfo.Column("account_type_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkAccount.put("order_num", new TableInfo.Column("order_num", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkAccount.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkAccount.put("bill_day", new TableInfo.Column("bill_day", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkAccount.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkAccount.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkAccount.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkAccount.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkAccount.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkAccount.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkAccount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkAccount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBkAccount = new TableInfo("bk_account", _columnsBkAccount, _foreignKeysBkAccount, _indicesBkAccount);
        final TableInfo _existingBkAccount = TableInfo.read(_db, "bk_account");
        if (!_infoBkAccount.equals(_existingBkAccount)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_account(com.belnerel.bk.db.table.Account).\n"
                  + " Expected:\n" + _infoBkAccount + "\n"
                  + " Found:\n" + _existingBkAccount);
        }
        // bk_transfer expects 14 columns, with no index beyond its primary key.
        final HashMap<String, TableInfo.Column> _columnsBkTransfer = new HashMap<String, TableInfo.Column>(14);
        _columnsBkTransfer.put("transfer_id", new TableInfo.Column("transfer_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTransfer.put("account_out_id", new TableInfo.Column("account_out_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTransfer.put("account_in_id", new TableInfo.Column("account_in_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTransfer.put("money", new TableInfo.Column("money", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // fee is REAL and nullable, unlike money, so a migration must not add it with NOT NULL.
        _columnsBkTransfer.put("fee", new TableInfo.Column("fee", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTransfer.put("fee_type", new TableInfo.Column("fee_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTransfer.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTransfer.put("memo", new TableInfo.Column("memo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTransfer.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTransfer.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTransfer.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTransfer.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTransfer.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkTransfer.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkTransfer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkTransfer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBkTransfer = new TableInfo("bk_transfer", _columnsBkTransfer, _foreignKeysBkTransfer, _indicesBkTransfer);
        final TableInfo _existingBkTransfer = TableInfo.read(_db, "bk_transfer");
        if (!_infoBkTransfer.equals(_existingBkTransfer)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_transfer(com.belnerel.bk.db.table.Transfer).\n"
                  + " Expected:\n" + _infoBkTransfer + "\n"
                  + " Found:\n" + _existingBkTransfer);
        }
        // bk_loan expects 19 columns. Six of them are nullable: time, time_type, end_time, memo,
        // rate and rate_type.
        final HashMap<String, TableInfo.Column> _columnsBkLoan = new HashMap<String, TableInfo.Column>(19);
        _columnsBkLoan.put("loan_id", new TableInfo.Column("loan_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkLoan.put("trader_id", new TableInfo.Column("trader_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkLoan.put("money", new TableInfo.Column("money", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkLoan.put("account_id", new TableInfo.Column("account_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkLoan.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkLoan.put("start_time", new TableInfo.Column("start_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // time is checked as a nullable INTEGER. It holds a number, while end_time next to it is
        // nullable TEXT.
        _columnsBkLoan.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkLoan.put("time_type", new TableInfo.Column("time_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkLoan.put("end_time", new TableInfo.Column("end_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkLoan.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkLoan.put("memo", new TableInfo.Column("memo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkLoan.put("rate", new TableInfo.Column("rate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkLoan.put("rate_type", new TableInfo.Column("rate_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkLoan.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkLoan.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkLoan.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkLoan.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkLoan.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkLoan.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkLoan = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkLoan = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBkLoan = new TableInfo("bk_loan", _columnsBkLoan, _foreignKeysBkLoan, _indicesBkLoan);
        final TableInfo _existingBkLoan = TableInfo.read(_db, "bk_loan");
        if (!_infoBkLoan.equals(_existingBkLoan)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_loan(com.belnerel.bk.db.table.Loan).\n"
                  + " Expected:\n" + _infoBkLoan + "\n"
                  + " Found:\n" + _existingBkLoan);
        }
        // bk_warehouse expects nine columns and no secondary indices.
        final HashMap<String, TableInfo.Column> _columnsBkWarehouse = new HashMap<String, TableInfo.Column>(9);
        _columnsBkWarehouse.put("warehouse_id", new TableInfo.Column("warehouse_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkWarehouse.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkWarehouse.put("order_num", new TableInfo.Column("order_num", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkWarehouse.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkWarehouse.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkWarehouse.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkWarehouse.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkWarehouse.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkWarehouse.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkWarehouse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkWarehouse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBkWarehouse = new TableInfo("bk_warehouse", _columnsBkWarehouse, _foreignKeysBkWarehouse, _indicesBkWarehouse);
        final TableInfo _existingBkWarehouse = TableInfo.read(_db, "bk_warehouse");
        if (!_infoBkWarehouse.equals(_existingBkWarehouse)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_warehouse(com.belnerel.bk.db.table.Warehouse).\n"
                  + " Expected:\n" + _infoBkWarehouse + "\n"
                  + " Found:\n" + _existingBkWarehouse);
        }
        // bk_commodity expects 17 columns. price_out, specification and memo are the nullable
        // ones.
        final HashMap<String, TableInfo.Column> _columnsBkCommodity = new HashMap<String, TableInfo.Column>(17);
        _columnsBkCommodity.put("commodity_id", new TableInfo.Column("commodity_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodity.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodity.put("price_in", new TableInfo.Column("price_in", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodity.put("price_out", new TableInfo.Column("price_out", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodity.put("commodity_type_id", new TableInfo.Column("commodity_type_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodity.put("unit_id", new TableInfo.Column("unit_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodity.put("warehouse_id", new TableInfo.Column("warehouse_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodity.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodity.put("is_common_use", new TableInfo.Column("is_common_use", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodity.put("specification", new TableInfo.Column("specification", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodity.put("memo", new TableInfo.Column("memo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodity.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodity.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodity.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodity.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodity.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodity.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkCommodity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkCommodity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBkCommodity = new TableInfo("bk_commodity", _columnsBkCommodity, _foreignKeysBkCommodity, _indicesBkCommodity);
        final TableInfo _existingBkCommodity = TableInfo.read(_db, "bk_commodity");
        if (!_infoBkCommodity.equals(_existingBkCommodity)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_commodity(com.belnerel.bk.db.table.Commodity).\n"
                  + " Expected:\n" + _infoBkCommodity + "\n"
                  + " Found:\n" + _existingBkCommodity);
        }
        // bk_commodity_type expects nine columns including a NOT NULL warehouse_id.
        final HashMap<String, TableInfo.Column> _columnsBkCommodityType = new HashMap<String, TableInfo.Column>(9);
        _columnsBkCommodityType.put("commodity_type_id", new TableInfo.Column("commodity_type_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodityType.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodityType.put("warehouse_id", new TableInfo.Column("warehouse_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodityType.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodityType.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodityType.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodityType.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodityType.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodityType.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkCommodityType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkCommodityType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBkCommodityType = new TableInfo("bk_commodity_type", _columnsBkCommodityType, _foreignKeysBkCommodityType, _indicesBkCommodityType);
        final TableInfo _existingBkCommodityType = TableInfo.read(_db, "bk_commodity_type");
        if (!_infoBkCommodityType.equals(_existingBkCommodityType)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_commodity_type(com.belnerel.bk.db.table.CommodityType).\n"
                  + " Expected:\n" + _infoBkCommodityType + "\n"
                  + " Found:\n" + _existingBkCommodityType);
        }
        // bk_commodity_unit expects eight columns keyed by commodity_unit_id.
        final HashMap<String, TableInfo.Column> _columnsBkCommodityUnit = new HashMap<String, TableInfo.Column>(8);
        _columnsBkCommodityUnit.put("commodity_unit_id", new TableInfo.Column("commodity_unit_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodityUnit.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodityUnit.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodityUnit.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodityUnit.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodityUnit.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodityUnit.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkCommodityUnit.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkCommodityUnit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkCommodityUnit = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBkCommodityUnit = new TableInfo("bk_commodity_unit", _columnsBkCommodityUnit, _foreignKeysBkCommodityUnit, _indicesBkCommodityUnit);
        final TableInfo _existingBkCommodityUnit = TableInfo.read(_db, "bk_commodity_unit");
        if (!_infoBkCommodityUnit.equals(_existingBkCommodityUnit)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_commodity_unit(com.belnerel.bk.db.table.CommodityUnit).\n"
                  + " Expected:\n" + _infoBkCommodityUnit + "\n"
                  + " Found:\n" + _existingBkCommodityUnit);
        }
        // bk_inventory_record is the last check. Its 16 columns include nullable trade_id,
        // same_group_id, date, type_id and memo.
        final HashMap<String, TableInfo.Column> _columnsBkInventoryRecord = new HashMap<String, TableInfo.Column>(16);
        _columnsBkInventoryRecord.put("inventory_record_id", new TableInfo.Column("inventory_record_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkInventoryRecord.put("warehouse_id", new TableInfo.Column("warehouse_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkInventoryRecord.put("commodity_id", new TableInfo.Column("commodity_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkInventoryRecord.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkInventoryRecord.put("trade_id", new TableInfo.Column("trade_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkInventoryRecord.put("same_group_id", new TableInfo.Column("same_group_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkInventoryRecord.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkInventoryRecord.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkInventoryRecord.put("type_id", new TableInfo.Column("type_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkInventoryRecord.put("memo", new TableInfo.Column("memo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkInventoryRecord.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkInventoryRecord.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkInventoryRecord.put("add_time", new TableInfo.Column("add_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkInventoryRecord.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkInventoryRecord.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBkInventoryRecord.put("operator_type", new TableInfo.Column("operator_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBkInventoryRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBkInventoryRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBkInventoryRecord = new TableInfo("bk_inventory_record", _columnsBkInventoryRecord, _foreignKeysBkInventoryRecord, _indicesBkInventoryRecord);
        final TableInfo _existingBkInventoryRecord = TableInfo.read(_db, "bk_inventory_record");
        if (!_infoBkInventoryRecord.equals(_existingBkInventoryRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "bk_inventory_record(com.belnerel.bk.db.table.InventoryRecord).\n"
                  + " Expected:\n" + _infoBkInventoryRecord + "\n"
                  + " Found:\n" + _existingBkInventoryRecord);
        }
        // Reached only when all 22 tables compared equal. The null message is unused on success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d4f136e6946e50362aa19fa4db4b9cdd", "d3dee463b0acc045b81fad6431c33034");
    // The helper configuration carries the app context, the file name from Room's configuration (a
    // null name gives an in-memory database) and the RoomOpenHelper callback that runs the
    // delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room builder configuration, so the SQLite implementation behind
    // the helper is chosen there, not here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Builds the tracker that lets DAO queries observe table changes. Only tables named here are
   * watched, so a table added to createAllTables but left out of this list would never notify
   * observers.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views. Views would
    // otherwise map to the tables they read from.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The table names are varargs. They must match the CREATE TABLE names exactly, including the
    // bk_ prefix, or the tracker fails to set up its triggers for that name.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "bk_user","bk_group","bk_group_member","bk_book","bk_book_set","bk_trade","bk_trader","bk_bill_type","bk_image","bk_sync","bk_recycle_bin","bk_project","bk_user_extra","bk_user_vip","bk_account","bk_transfer","bk_loan","bk_warehouse","bk_commodity","bk_commodity_type","bk_commodity_unit","bk_inventory_record");
  }

  /**
   * Deletes every row from every app table but keeps the schema and room_master_table. It runs
   * under one transaction, so if any DELETE throws, none of the deletes are kept.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries,
    // because the deletes and the VACUUM below can take a long time.
    super.assertNotMainThread();
    // Takes the writable connection before the transaction starts, because the finally block needs
    // the same connection for its checkpoint and VACUUM.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses RoomDatabase's transaction methods rather than the raw connection, so the
      // invalidation tracker is involved and observers of these tables are told about the deletes
      // when the transaction ends.
      super.beginTransaction();
      // Plain DELETE without WHERE removes all rows. The order of the statements does not matter
      // because no table declares foreign keys.
      _db.execSQL("DELETE FROM `bk_user`");
      _db.execSQL("DELETE FROM `bk_group`");
      _db.execSQL("DELETE FROM `bk_group_member`");
      _db.execSQL("DELETE FROM `bk_book`");
      _db.execSQL("DELETE FROM `bk_book_set`");
      _db.execSQL("DELETE FROM `bk_trade`");
      _db.execSQL("DELETE FROM `bk_trader`");
      _db.execSQL("DELETE FROM `bk_bill_type`");
      _db.execSQL("DELETE FROM `bk_image`");
      _db.execSQL("DELETE FROM `bk_sync`");
      _db.execSQL("DELETE FROM `bk_recycle_bin`");
      _db.execSQL("DELETE FROM `bk_project`");
      _db.execSQL("DELETE FROM `bk_user_extra`");
      _db.execSQL("DELETE FROM `bk_user_vip`");
      _db.execSQL("DELETE FROM `bk_account`");
      _db.execSQL("DELETE FROM `bk_transfer`");
      _db.execSQL("DELETE FROM `bk_loan`");
      _db.execSQL("DELETE FROM `bk_warehouse`");
      _db.execSQL("DELETE FROM `bk_commodity`");
      _db.execSQL("DELETE FROM `bk_commodity_type`");
      _db.execSQL("DELETE FROM `bk_commodity_unit`");
      _db.execSQL("DELETE FROM `bk_inventory_record`");
      // Skipped if any DELETE throws, in which case endTransaction rolls all of them back.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction in the finally block, so a failed delete still releases the
      // transaction before the cleanup below runs.
      super.endTransaction();
      // A FULL WAL checkpoint copies the write-ahead log back into the main file. The returned
      // cursor is closed at once because only the side effect is wanted. The checkpoint runs even
      // after a rollback, as it sits in the finally block.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had an outer transaction open, this
      // level's endTransaction leaves it active, so the VACUUM that would shrink the file is
      // skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Returns the shared BookDao, building it at most once. The first, unsynchronised check serves
   * the common case without locking. The second check inside the lock stops two threads that both
   * saw null from creating two instances; the second thread returns the one the first stored.
   */
  @Override
  public BookDao bookDao() {
    if (_bookDao != null) {
      return _bookDao;
    } else {
      synchronized(this) {
        if(_bookDao == null) {
          _bookDao = new BookDao_Impl(this);
        }
        return _bookDao;
      }
    }
  }

  /**
   * Same double-checked pattern for BookSetDao. The lock is the database object itself, so all DAO
   * getters take the same monitor, and only during first creation.
   */
  @Override
  public BookSetDao bookSetDao() {
    if (_bookSetDao != null) {
      return _bookSetDao;
    } else {
      synchronized(this) {
        if(_bookSetDao == null) {
          _bookSetDao = new BookSetDao_Impl(this);
        }
        return _bookSetDao;
      }
    }
  }

  /**
   * Lazily builds the TradeDao. After the first call every caller gets the same instance, which
   * holds this database as its connection source.
   */
  @Override
  public TradeDao tradeDao() {
    if (_tradeDao != null) {
      return _tradeDao;
    } else {
      synchronized(this) {
        if(_tradeDao == null) {
          _tradeDao = new TradeDao_Impl(this);
        }
        return _tradeDao;
      }
    }
  }

  /**
   * Lazily builds the TraderDao with the same check, lock, check sequence. Only a thread that sees
   * null ever enters the synchronized block.
   */
  @Override
  public TraderDao traderDao() {
    if (_traderDao != null) {
      return _traderDao;
    } else {
      synchronized(this) {
        if(_traderDao == null) {
          _traderDao = new TraderDao_Impl(this);
        }
        return _traderDao;
      }
    }
  }

  /**
   * Lazily builds the BillTypeDao. Removing the inner null check would let racing first callers
   * each construct their own instance, which defeats the cache.
   */
  @Override
  public BillTypeDao billTypeDao() {
    if (_billTypeDao != null) {
      return _billTypeDao;
    } else {
      synchronized(this) {
        if(_billTypeDao == null) {
          _billTypeDao = new BillTypeDao_Impl(this);
        }
        return _billTypeDao;
      }
    }
  }

  /**
   * Lazily builds the ImageDao. The volatile field guarantees that a thread taking the fast path
   * never sees a partly constructed object.
   */
  @Override
  public ImageDao imageDao() {
    if (_imageDao != null) {
      return _imageDao;
    } else {
      synchronized(this) {
        if(_imageDao == null) {
          _imageDao = new ImageDao_Impl(this);
        }
        return _imageDao;
      }
    }
  }

  /**
   * Lazily builds the SyncDao and returns the cached instance on later calls.
   */
  @Override
  public SyncDao syncDao() {
    if (_syncDao != null) {
      return _syncDao;
    } else {
      synchronized(this) {
        if(_syncDao == null) {
          _syncDao = new SyncDao_Impl(this);
        }
        return _syncDao;
      }
    }
  }

  /**
   * Lazily builds the RecycleBinDao. The return inside the synchronized block reads the field
   * again, so a thread that lost the race returns the winner's instance.
   */
  @Override
  public RecycleBinDao recycleBinDao() {
    if (_recycleBinDao != null) {
      return _recycleBinDao;
    } else {
      synchronized(this) {
        if(_recycleBinDao == null) {
          _recycleBinDao = new RecycleBinDao_Impl(this);
        }
        return _recycleBinDao;
      }
    }
  }

  /**
   * Lazily builds the UserDao under the shared instance lock on first use.
   */
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  /**
   * Lazily builds the GroupDao. Once the field is set, this getter never locks again.
   */
  @Override
  public GroupDao groupDao() {
    if (_groupDao != null) {
      return _groupDao;
    } else {
      synchronized(this) {
        if(_groupDao == null) {
          _groupDao = new GroupDao_Impl(this);
        }
        return _groupDao;
      }
    }
  }

  /**
   * Lazily builds the GroupMemberDao with the same once-only construction.
   */
  @Override
  public GroupMemberDao groupMemberDao() {
    if (_groupMemberDao != null) {
      return _groupMemberDao;
    } else {
      synchronized(this) {
        if(_groupMemberDao == null) {
          _groupMemberDao = new GroupMemberDao_Impl(this);
        }
        return _groupMemberDao;
      }
    }
  }

  /**
   * Lazily builds the UserExtraDao and caches it in its volatile field.
   */
  @Override
  public UserExtraDao userExtraDao() {
    if (_userExtraDao != null) {
      return _userExtraDao;
    } else {
      synchronized(this) {
        if(_userExtraDao == null) {
          _userExtraDao = new UserExtraDao_Impl(this);
        }
        return _userExtraDao;
      }
    }
  }

  /**
   * Lazily builds the ProjectDao. Concurrent first callers serialise on the database object's
   * monitor.
   */
  @Override
  public ProjectDao projectDao() {
    if (_projectDao != null) {
      return _projectDao;
    } else {
      synchronized(this) {
        if(_projectDao == null) {
          _projectDao = new ProjectDao_Impl(this);
        }
        return _projectDao;
      }
    }
  }

  /**
   * Lazily builds the UserVipDao and hands back the single cached instance afterwards.
   */
  @Override
  public UserVipDao userVipDao() {
    if (_userVipDao != null) {
      return _userVipDao;
    } else {
      synchronized(this) {
        if(_userVipDao == null) {
          _userVipDao = new UserVipDao_Impl(this);
        }
        return _userVipDao;
      }
    }
  }

  /**
   * Lazily builds the AccountDao with the double-checked pattern used by every getter here.
   */
  @Override
  public AccountDao accountDao() {
    if (_accountDao != null) {
      return _accountDao;
    } else {
      synchronized(this) {
        if(_accountDao == null) {
          _accountDao = new AccountDao_Impl(this);
        }
        return _accountDao;
      }
    }
  }

  /**
   * Lazily builds the TransferDao. A thread blocked on the lock finds the field already set and
   * skips construction.
   */
  @Override
  public TransferDao transferDao() {
    if (_transferDao != null) {
      return _transferDao;
    } else {
      synchronized(this) {
        if(_transferDao == null) {
          _transferDao = new TransferDao_Impl(this);
        }
        return _transferDao;
      }
    }
  }

  /**
   * Lazily builds the LoanDao on first request and reuses it on every later one.
   */
  @Override
  public LoanDao loanDao() {
    if (_loanDao != null) {
      return _loanDao;
    } else {
      synchronized(this) {
        if(_loanDao == null) {
          _loanDao = new LoanDao_Impl(this);
        }
        return _loanDao;
      }
    }
  }

  /**
   * Lazily builds the WarehouseDao. The instance lives as long as this database object; nothing
   * here clears the field.
   */
  @Override
  public WarehouseDao warehouseDao() {
    if (_warehouseDao != null) {
      return _warehouseDao;
    } else {
      synchronized(this) {
        if(_warehouseDao == null) {
          _warehouseDao = new WarehouseDao_Impl(this);
        }
        return _warehouseDao;
      }
    }
  }

  /**
   * Lazily builds the CommodityDao under the shared monitor, once.
   */
  @Override
  public CommodityDao commodityDao() {
    if (_commodityDao != null) {
      return _commodityDao;
    } else {
      synchronized(this) {
        if(_commodityDao == null) {
          _commodityDao = new CommodityDao_Impl(this);
        }
        return _commodityDao;
      }
    }
  }

  /**
   * Lazily builds the CommodityTypeDao and caches it for all later callers.
   */
  @Override
  public CommodityTypeDao commodityTypeDao() {
    if (_commodityTypeDao != null) {
      return _commodityTypeDao;
    } else {
      synchronized(this) {
        if(_commodityTypeDao == null) {
          _commodityTypeDao = new CommodityTypeDao_Impl(this);
        }
        return _commodityTypeDao;
      }
    }
  }

  /**
   * Lazily builds the CommodityUnitDao with the same check, lock, check steps.
   */
  @Override
  public CommodityUnitDao commodityUnitDao() {
    if (_commodityUnitDao != null) {
      return _commodityUnitDao;
    } else {
      synchronized(this) {
        if(_commodityUnitDao == null) {
          _commodityUnitDao = new CommodityUnitDao_Impl(this);
        }
        return _commodityUnitDao;
      }
    }
  }

  /**
   * Lazily builds the InventoryRecordDao, passing this database so its queries run on the
   * connection opened by createOpenHelper.
   */
  @Override
  public InventoryRecordDao inventoryRecordDao() {
    if (_inventoryRecordDao != null) {
      return _inventoryRecordDao;
    } else {
      synchronized(this) {
        if(_inventoryRecordDao == null) {
          _inventoryRecordDao = new InventoryRecordDao_Impl(this);
        }
        return _inventoryRecordDao;
      }
    }
  }

  /**
   * Lazily builds the DataSyncDao. Like the other getters, it constructs the implementation with
   * this database and caches it in the volatile field for every later call.
   */
  @Override
  public DataSyncDao dataSyncDao() {
    if (_dataSyncDao != null) {
      return _dataSyncDao;
    } else {
      synchronized(this) {
        if(_dataSyncDao == null) {
          _dataSyncDao = new DataSyncDao_Impl(this);
        }
        return _dataSyncDao;
      }
    }
  }
}
