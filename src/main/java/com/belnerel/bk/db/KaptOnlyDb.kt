package com.belnerel.bk.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.belnerel.bk.db.dao.BillTypeDao
import com.belnerel.bk.db.dao.CommodityExtraDao
import com.belnerel.bk.db.dao.CommodityUnitDao
import com.belnerel.bk.db.dao.DataSyncDao
import com.belnerel.bk.db.dao.GroupDao
import com.belnerel.bk.db.dao.TradeDao
import com.belnerel.bk.db.dao.TransferDao
import com.belnerel.bk.db.dao.UserVipDao
import com.belnerel.bk.db.table.Account
import com.belnerel.bk.db.table.BillType
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.BookSet
import com.belnerel.bk.db.table.Commodity
import com.belnerel.bk.db.table.CommodityType
import com.belnerel.bk.db.table.CommodityUnit
import com.belnerel.bk.db.table.Group
import com.belnerel.bk.db.table.GroupMember
import com.belnerel.bk.db.table.GroupMemberNew
import com.belnerel.bk.db.table.Image
import com.belnerel.bk.db.table.InventoryRecord
import com.belnerel.bk.db.table.Loan
import com.belnerel.bk.db.table.Project
import com.belnerel.bk.db.table.RecycleBin
import com.belnerel.bk.db.table.Sync
import com.belnerel.bk.db.table.Trade
import com.belnerel.bk.db.table.Trader
import com.belnerel.bk.db.table.Transfer
import com.belnerel.bk.db.table.User
import com.belnerel.bk.db.table.UserExtra
import com.belnerel.bk.db.table.UserVip
import com.belnerel.bk.db.table.Warehouse

/**
 * Never opened. It names BkDb's 22 tables at schema version 7 (and bk_group_member_new, which BkDb
 * creates when it opens, for GroupDao's join) and only the DAOs whose _Impl is
 * not in the sources, so that the build's Room compiler writes just those _Impl classes (plus an
 * unused KaptOnlyDb_Impl). BkDb_Impl serves the app; CommodityExtraDao serves CommodityDao and
 * CommodityTypeDao.
 */
@Database(
    entities = [User::class, Group::class, GroupMember::class, Book::class, BookSet::class, Trade::class,
        Trader::class, BillType::class, Image::class, Sync::class, RecycleBin::class, Project::class,
        UserExtra::class, UserVip::class, Account::class, Transfer::class, Loan::class, Warehouse::class,
        Commodity::class, CommodityType::class, CommodityUnit::class, InventoryRecord::class, GroupMemberNew::class],
    version = 7,
    exportSchema = false
)
abstract class KaptOnlyDb : RoomDatabase() {

    abstract fun tradeDao(): TradeDao

    abstract fun transferDao(): TransferDao

    abstract fun groupDao(): GroupDao

    abstract fun userVipDao(): UserVipDao

    abstract fun commodityUnitDao(): CommodityUnitDao

    abstract fun billTypeDao(): BillTypeDao

    abstract fun dataSyncDao(): DataSyncDao

    abstract fun commodityExtraDao(): CommodityExtraDao
}
