/*
 * Keeps one Room database per running application: the instance getter builds it on first use
 * under a lock, and rebuilds it only when Utils.getApp returns a different application object. The
 * abstract accessors return DAOs from the generated implementation, while groupMemberNewDao builds
 * its own DAO once per database. Each open runs a callback that creates bk_group_member_new if it
 * is missing, so that DAO finds its table before its first query.
 */
package com.belnerel.bk.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.belnerel.bk.db.dao.AccountDao
import com.belnerel.bk.db.dao.BillTypeDao
import com.belnerel.bk.db.dao.BookDao
import com.belnerel.bk.db.dao.BookSetDao
import com.belnerel.bk.db.dao.CommodityDao
import com.belnerel.bk.db.dao.CommodityTypeDao
import com.belnerel.bk.db.dao.CommodityUnitDao
import com.belnerel.bk.db.dao.DataSyncDao
import com.belnerel.bk.db.dao.GroupDao
import com.belnerel.bk.db.dao.GroupMemberDao
import com.belnerel.bk.db.dao.GroupMemberNewDao
import com.belnerel.bk.db.dao.GroupMemberNewDao_Impl
import com.belnerel.bk.db.dao.ImageDao
import com.belnerel.bk.db.dao.InventoryRecordDao
import com.belnerel.bk.db.dao.LoanDao
import com.belnerel.bk.db.dao.ProjectDao
import com.belnerel.bk.db.dao.RecycleBinDao
import com.belnerel.bk.db.dao.SyncDao
import com.belnerel.bk.db.dao.TradeDao
import com.belnerel.bk.db.dao.TraderDao
import com.belnerel.bk.db.dao.TransferDao
import com.belnerel.bk.db.dao.UserDao
import com.belnerel.bk.db.dao.UserExtraDao
import com.belnerel.bk.db.dao.UserVipDao
import com.belnerel.bk.db.dao.WarehouseDao
import com.blankj.utilcode.util.Utils

/**
 * The app's database, schema version 7. BkDb_Impl implements it; it carries no @Database so that
 * Room generates no second implementation. Screens read some rows on the main thread (the current
 * user and group), so main-thread queries are allowed.
 */
abstract class BkDb : RoomDatabase() {

    /**
     * Room's generated BkDb_Impl supplies this and each accessor below; reach them through
     * instance so all callers share one open database.
     */
    abstract fun bookDao(): BookDao

    abstract fun bookSetDao(): BookSetDao

    abstract fun tradeDao(): TradeDao

    abstract fun traderDao(): TraderDao

    abstract fun billTypeDao(): BillTypeDao

    abstract fun imageDao(): ImageDao

    abstract fun syncDao(): SyncDao

    abstract fun recycleBinDao(): RecycleBinDao

    abstract fun userDao(): UserDao

    abstract fun groupDao(): GroupDao

    abstract fun groupMemberDao(): GroupMemberDao

    abstract fun userExtraDao(): UserExtraDao

    abstract fun projectDao(): ProjectDao

    abstract fun userVipDao(): UserVipDao

    abstract fun accountDao(): AccountDao

    abstract fun transferDao(): TransferDao

    abstract fun loanDao(): LoanDao

    abstract fun warehouseDao(): WarehouseDao

    abstract fun commodityDao(): CommodityDao

    abstract fun commodityTypeDao(): CommodityTypeDao

    abstract fun commodityUnitDao(): CommodityUnitDao

    abstract fun inventoryRecordDao(): InventoryRecordDao

    abstract fun dataSyncDao(): DataSyncDao

    /**
     * Built on the first groupMemberNewDao call and then reused by every later call on this
     * database object.
     */
    private val mGroupMemberNewDao: GroupMemberNewDao by lazy { GroupMemberNewDao_Impl(this) }

    /**
     * bk_group_member_new lies outside schema version 7; the open callback below creates it.
     */
    fun groupMemberNewDao(): GroupMemberNewDao = mGroupMemberNewDao

    companion object {
        /**
         * File name inside the app's database directory; a new name would open a different, empty
         * database.
         */
        private const val DB_NAME = "bk.db"

        /**
         * Both fields are read and written only inside the synchronized getter, and they always
         * change together.
         */
        private var db: BkDb? = null
        private var dbApp: Context? = null

        /**
         * The database of the running application, opened on first use.
         */
        @get:JvmName("instance")
        @JvmStatic
        val instance: BkDb
            get() = synchronized(this) {
                val app = Utils.getApp()
                val opened = db
                // Example: a second call with the same application returns the cached database at
                // once; a call made after Utils.getApp returns another object falls through and
                // opens again.
                if (opened != null && dbApp === app) {
                    return@synchronized opened
                }
                open(app).also { db = it; dbApp = app }
            }

        /**
         * Configures and builds the database; Room opens the file and runs the callback only on
         * first real access.
         */
        private fun open(app: Context): BkDb =
            Room.databaseBuilder(app, BkDb::class.java, DB_NAME)
                .allowMainThreadQueries()
                .addCallback(object : RoomDatabase.Callback() {
                    // Runs on every open, not only on creation, so a file made before this table
                    // existed gains it too; IF NOT EXISTS makes the repeats harmless.
                    override fun onOpen(db: SupportSQLiteDatabase) {
                        db.execSQL("CREATE TABLE IF NOT EXISTS `bk_group_member_new` (`group_member_id` TEXT NOT NULL, `group_id` TEXT NOT NULL, `member_id` TEXT NOT NULL, `member_icon` TEXT, `member_name` TEXT, `has_bk_authority` INTEGER NOT NULL, `add_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `version` INTEGER NOT NULL, `operator_type` INTEGER NOT NULL, PRIMARY KEY(`group_member_id`))")
                    }
                })
                .build()

        /**
         * Returns the same cached database as instance; BillTypeDao and the restore transactions
         * call it this way.
         */
        @JvmStatic
        fun getInstance(): BkDb = instance
    }
}
