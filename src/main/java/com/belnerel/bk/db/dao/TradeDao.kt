/*
 * Stores and reads bookkeeping trades in the bk_trade table through Room. The concrete helpers
 * wrap the generated insert, update and query methods, either in BkDb.instance.runInTransaction,
 * so trade, image and recycle-bin rows are written together or not at all, or in Single.create, so
 * the blocking work runs only when the Single is subscribed. Nearly every read leaves out rows
 * whose operator_type is 2: deleteBookTrade and deleteProjectTrade set that value, and restore
 * turns it back to 1. Most list queries join each trade to its bill type, project and account to
 * build TradeItemData. Paged lists select whole days: a subquery picks the newest distinct dates
 * before an end date, at most queryDayCount of them, and then returns every trade on those days.
 */
package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.bean.db.MoneyType
import com.belnerel.bk.bean.db.PieViewListData
import com.belnerel.bk.bean.db.ProjectTotalData
import com.belnerel.bk.bean.db.TotalData
import com.belnerel.bk.bean.db.TotalOutInMoney
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.bean.net.MultiRpTradeSettleData
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.Image
import com.belnerel.bk.db.table.RecycleBin
import com.belnerel.bk.db.table.Trade
import com.belnerel.bk.view.curveView.CurveEntry
import io.reactivex.Single
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date

/**
 * Room generates the subclass that implements every abstract method below. Because this is an
 * abstract class, the concrete helpers can call the generated insert, update and query members
 * directly. They reach other DAOs and transactions through the BkDb.instance singleton, not
 * through anything passed in.
 */
@Dao
abstract class TradeDao {

    /**
     * 添加、更新记账
     */
    fun addModifyTrade(trade: Trade?, imageList: List<Image>? = null, isModify: Boolean = false) {
        // Everything in this block commits as one transaction. If an insert or update throws, the
        // trade change and any image writes made before it are rolled back, and the exception
        // reaches the caller.
        BkDb.instance.runInTransaction {
            trade?.let {
                // insert uses Room's default conflict strategy, which aborts. Passing isModify =
                // false for a trade that already exists therefore throws and rolls back the whole
                // block. update matches on the primary key and changes nothing when no row has
                // that key.
                if (isModify) update(it) else insert(it)
            }

            // The images are written even when trade is null, so a caller can save images alone.
            // They are always written after the trade, inside the same transaction.
            imageList?.let {
                val imageDao = BkDb.instance.imageDao()
                if (!isModify) {
                    // For a new trade, every image is passed to ImageDao in one insert call, with
                    // no check for existing rows.
                    imageDao.insert(it)
                }else {
                    // When editing, each image is looked up by imageName. An image already stored
                    // is updated and a new one is inserted. Stored images that are missing from
                    // imageList are left as they are, because this loop never deletes.
                    it.forEach { image ->
                        val oldImage = imageDao.queryImageByName(image.imageName)
                        if (oldImage == null) {
                            imageDao.insert(image)
                        }else {
                            imageDao.update(image)
                        }
                    }
                }
            }
        }

    }

    /**
     * 游客用户：更新交易（若有）并添加结清交易
     */
    fun addVisitorUserSettleTrade(trade: Trade? = null, settlementTrade: Trade): Single<Trade> {
        // Nothing runs until subscription. The update and the insert are two separate writes
        // without runInTransaction around them. An exception thrown by either one is passed to the
        // subscriber as an error by Single.create.
        return Single.create { emitter ->
            val time = DateUtils.formatNow()
            // version is the current epoch time in milliseconds. The same value is written to
            // every row touched by this call.
            val version = System.currentTimeMillis()
            trade?.let {
                it.updateTime = time
                it.version = version
                // Both trades get operatorType 0. The read queries exclude only operator_type 2,
                // and restore writes 1, so trades saved here stay visible.
                it.operatorType = 0
                update(it)
            }
            // Only the settlement trade gets addTime, because it is a new row. The existing trade
            // keeps its original addTime and receives only updateTime, version and operatorType.
            settlementTrade.addTime = time
            settlementTrade.updateTime = time
            settlementTrade.version = version
            settlementTrade.operatorType = 0
            // A plain insert with the default abort strategy. A settlement trade whose key already
            // exists makes the Single fail, while the update made just before it stays stored.
            insert(settlementTrade)
            // Success is reported only once the settlement trade is stored: the subscriber gets
            // the updated trade when there is one, otherwise the settlement trade.
            emitter.onSuccess(trade ?: settlementTrade)
        }
    }

    /**
     * 游客用户：添加交易
     */
    fun addVisitorUserTrade(trade: Trade): Single<Boolean> {
        // The body fills in addTime and updateTime from one shared timestamp, uses the current
        // millisecond time as version and sets operatorType to 0. It then inserts the trade when
        // the Single is subscribed.
        return Single.create { emitter ->
            try {
                val time = DateUtils.formatNow()
                val version = System.currentTimeMillis()
                trade.addTime = time
                trade.updateTime = time
                trade.version = version
                trade.operatorType = 0
                // Room's default insert conflict strategy aborts, so a duplicate trade key throws
                // here and control jumps to the catch block.
                insert(trade)
                emitter.onSuccess(true)
            } catch (e: Exception) {
                // Failure is reported to the subscriber as false rather than as an error.
                emitter.onSuccess(false)
                emitter.tryOnError(RuntimeException("addVisitorUserTrade failed->", e))
            }
        }
    }

    /**
     * 删除交易：更新交易及关联交易，并写入回收站，在事务中
     */
    fun deleteTrade(trade: Trade?, relatedTradeList: List<Trade>? = null, recycleBin: RecycleBin?) {
        // All three writes share one transaction, so the trades never change without their
        // recycle-bin record, and the reverse. This method sets no fields itself. Whatever marks
        // the trades as removed must already be set on the objects passed in.
        BkDb.instance.runInTransaction {
            trade?.let {
                update(it)
            }
            relatedTradeList?.let {
                // Calls the list overload of update, which matches each trade on its primary key.
                // An empty list writes nothing.
                update(it)
            }
            recycleBin?.let {
                // The recycle-bin row is inserted through RecycleBinDao inside the same
                // transaction, so a failure here also undoes the trade updates above.
                BkDb.instance.recycleBinDao().insert(it)
            }
        }
    }

    /**
     * 计算项目下的收入/支出总额
     * type -1：所有账本，1/2/3：对应账本类型的账本
     */
    fun getTotalMoneyInProject(
        groupId: String,
        projectId: String,
        bookSetId: String,
        type: Int
    ): Single<Pair<Double, Double>> {
        // First collects the ids of the books in the book set that match type. It then sums the
        // project's trades in those books for each trade_type and emits (sum for trade_type 0, sum
        // for other trade types).
        return Single.create { emitter ->
            val books: List<Book> = BkDb.instance.bookDao().queryAllBookInBookSet(groupId, bookSetId).blockingGet()
            // The list is sized for every book in the set, though the type filter may keep fewer
            // ids.
            val bookIds = ArrayList<String>(books.size)
            for (book in books) {
                // A type other than -1, 1, 2 or 3 adds no ids. An empty bookIds makes the IN (...)
                // condition match nothing, so the result is (0.0, 0.0).
                when (type) {
                    -1 -> bookIds.add(book.bookId)
                    // bookTypeId is compared as a string. Type 2, for example, keeps only books
                    // whose bookTypeId equals "2".
                    1 -> if (book.bookTypeId == "1") bookIds.add(book.bookId)
                    2 -> if (book.bookTypeId == "2") bookIds.add(book.bookId)
                    3 -> if (book.bookTypeId == "3") bookIds.add(book.bookId)
                }
            }
            var inMoney = 0.0
            var outMoney = 0.0
            // getAllTradeMoneyInProject groups by trade_type, so each row holds the full sum for
            // one type and a plain assignment is enough. For example, rows (0, 120.0) and (1,
            // 45.5) give Pair(120.0, 45.5). With no rows, both values stay 0.0.
            getAllTradeMoneyInProject(groupId, projectId, bookIds).forEach {
                if (it.tradeType == 0) {
                    inMoney = it.money
                } else {
                    outMoney = it.money
                }
            }
            emitter.onSuccess(Pair(inMoney, outMoney))
        }
    }

    /**
     * 查询项目下的交易列表
     * type -1：所有账本，1/2/3：对应账本类型的账本
     */
    fun getTradeListInProject(
        groupId: String,
        projectId: String,
        bookSetId: String,
        yearMonth: Date,
        type: Int,
        queryDayCount: Int,
        lastTradeDate: String
    ): Single<List<TradeItemData>> {
        // Applies the same book filter by type as getTotalMoneyInProject, then fetches one page of
        // the project's trades through the abstract overload of the same name. Kotlin picks that
        // overload because its parameters are a List<String> of book ids, an end date and a day
        // count.
        return Single.create { emitter ->
            val sEnd = lastTradeDate
            val books: List<Book> = BkDb.instance.bookDao().queryAllBookInBookSet(groupId, bookSetId).blockingGet()
            val bookIds = ArrayList<String>(books.size)
            for (book in books) {
                when (type) {
                    -1 -> bookIds.add(book.bookId)
                    1 -> if (book.bookTypeId == "1") bookIds.add(book.bookId)
                    2 -> if (book.bookTypeId == "2") bookIds.add(book.bookId)
                    3 -> if (book.bookTypeId == "3") bookIds.add(book.bookId)
                }
            }
            // Runs the query inside the subscription, blocking the thread that subscribed, and
            // emits the list, which may be empty.
            emitter.onSuccess(getTradeListInProject(groupId, projectId, bookIds, sEnd, queryDayCount))
        }
    }

    /**
     * Returns one page of a single book's trades. The start bound is the first of yearMonth's
     * month, or January 1 of its year when yearMonth falls on the 31st. The upper bound is
     * lastTradeDate, exclusive. moneyType decides whether trades are filtered by type or by
     * trade_type.
     */
    fun getYearMonthTradeList(
        groupId: String,
        bookId: String,
        yearMonth: Date,
        moneyType: MoneyType,
        queryDayCount: Int,
        lastTradeDate: String
    ): Single<List<TradeItemData>> {
        return Single.create { emitter ->
            val cal = DateUtils.getTodayCalendar()
            // The calendar is reset to yearMonth, so only its year, month and day are used below.
            cal.time = yearMonth
            val sStart: String
            // 日期为31号时按整年查询，否则按月查询
            if (cal.get(Calendar.DAY_OF_MONTH) == 31) {
                // The month is set to January before the day is set to 1, which gives the first
                // day of the year. For example, a yearMonth on the 31st of any month gives January
                // 1 of that year as sStart.
                cal.set(Calendar.MONTH, 0)
                cal.set(Calendar.DAY_OF_MONTH, 1)
                sStart = DateUtils.formatDate(cal.time)
            } else {
                // Only the day changes, so the 15th of any month gives the 1st of that month. No
                // end of month is computed, because paging stops at lastTradeDate instead.
                cal.set(Calendar.DAY_OF_MONTH, 1)
                sStart = DateUtils.formatDate(cal.time)
            }
            val sEnd = lastTradeDate
            val data: List<TradeItemData>
            // Any typeId other than -1 and 0 is used as t.type in getTypeTradeList, and in that
            // case trade_type is not filtered.
            if (moneyType.typeId != -1 && moneyType.typeId != 0) {
                data = getTypeTradeList(groupId, bookId, sStart, sEnd, queryDayCount, moneyType.typeId)
            } else {
                // typeId -1 asks for both trade types, 0 and 1. typeId 0 asks for one: trade_type
                // 0 when typeName contains "收入", otherwise trade_type 1.
                val tradeTypes = if (moneyType.typeId == -1) {
                    listOf(0, 1)
                } else {
                    listOf(if (!moneyType.typeName.contains("收入")) 1 else 0)
                }
                // Room expands tradeTypes into the IN (...) lists in both the day subquery and the
                // outer query.
                data = getAllTradeList(groupId, bookId, sStart, sEnd, queryDayCount, tradeTypes)
            }
            emitter.onSuccess(data)
        }
    }

    /**
     * Sums one book's trades over a whole month, or a whole year when yearMonth is on the 31st. It
     * emits (first value, second value), where trade_type 0 feeds the first and other types feed
     * the second, after moneyType has decided which of the two are shown.
     */
    fun getYearMonthTradeTotalMoney(
        groupId: String,
        bookId: String,
        yearMonth: Date,
        moneyType: MoneyType
    ): Single<Pair<Double, Double>> {
        return Single.create { emitter ->
            val cal = DateUtils.getTodayCalendar()
            cal.time = yearMonth
            val start: String
            val end: String
            // 日期为31号时按整年统计，否则按月统计
            if (cal.get(Calendar.DAY_OF_MONTH) == 31) {
                cal.set(Calendar.MONTH, 0)
                cal.set(Calendar.DAY_OF_MONTH, 1)
                start = DateUtils.formatDate(cal.time)
                // Starting from January 1, adding a year and then subtracting a day gives December
                // 31 of the same year. The range therefore covers the full year, both ends
                // inclusive.
                cal.add(Calendar.YEAR, 1)
                cal.add(Calendar.DAY_OF_MONTH, -1)
                end = DateUtils.formatDate(cal.time)
            } else {
                cal.set(Calendar.DAY_OF_MONTH, 1)
                start = DateUtils.formatDate(cal.time)
                // Adding one month to the 1st and subtracting a day gives the last day of that
                // month. For example, the 15th of a 30-day month gives the 1st through the 30th.
                // Calendar handles February and leap years.
                cal.add(Calendar.MONTH, 1)
                cal.add(Calendar.DAY_OF_MONTH, -1)
                end = DateUtils.formatDate(cal.time)
            }
            // totalIn holds the raw trade_type 0 sum, and inMoney is what gets emitted. Keeping
            // them apart lets the typeId 0 branch hide income by leaving inMoney at 0.0.
            var inMoney = 0.0
            var totalIn = 0.0
            var outMoney = 0.0
            // Both queries group by trade_type and return no row for a type that has no trades, so
            // a missing type leaves its value at 0.0.
            val moneyList = if (moneyType.typeId != -1 && moneyType.typeId != 0) {
                getTypeTradeMoney(groupId, bookId, start, end, moneyType.typeId)
            } else {
                getAllTradeMoney(groupId, bookId, start, end)
            }
            // There is at most one row per trade_type, so assignment rather than addition keeps
            // each sum. Any trade_type other than 0 is stored in outMoney.
            for (money in moneyList) {
                if (money.tradeType == 0) {
                    totalIn = money.money
                } else {
                    outMoney = money.money
                }
            }
            // With typeId 0, the name picks what is shown. A name with "收入" only gives (totalIn,
            // 0.0). A name with "支出" only gives (0.0, outMoney). A name with neither gives both
            // sums. A name with both gives (0.0, 0.0).
            if (moneyType.typeId == 0) {
                if (moneyType.typeName.contains("收入")) {
                    outMoney = 0.0
                }
                if (!moneyType.typeName.contains("支出")) {
                    inMoney = totalIn
                }
            } else {
                // For typeId -1 and for specific type ids, both sums are emitted as the query
                // returned them.
                inMoney = totalIn
            }
            emitter.onSuccess(Pair(inMoney, outMoney))
        }
    }

    /**
     * 搜索交易：关键字为数字时按金额精确匹配，否则模糊匹配
     */
    fun searchTrade(groupId: String, key: String): Single<List<TradeItemData>> {
        // isNumber is decided by whether BigDecimal can parse key. "12.50" and "1E3" count as
        // numbers. Text with spaces, thousands separators or currency signs does not, so it falls
        // back to the LIKE search.
        var isNumber = false
        try {
            // The parsed value is thrown away. Only the question of whether parsing threw matters,
            // and key itself is what gets passed on as the query argument.
            BigDecimal(key)
            isNumber = true
        } catch (e: Exception) {
        }
        // Numeric keys are compared to t.money for equality. Other keys are wrapped in % for a
        // substring match, so % or _ typed by the user also act as LIKE wildcards. SQLite LIKE
        // ignores case only for ASCII letters.
        return if (isNumber) searchTradeByEqual(groupId, key) else searchTradeByLike(groupId, "%$key%")
    }

    /**
     *  更新关联交易，子交易，以及结清交易，在事务中
     *  trade 父交易
     *  tradeSettlement 子交易
     *  isModify 是否是更新子交易
     */
    fun settlementTrade(
        trade: Trade?,
        tradeSettlement: Trade?,
        imageList: List<Image>?,
        isModify: Boolean
    ) {
        // The parent update, the child insert or update and the image writes commit together. A
        // failure in any of them rolls back all the others.
        BkDb.instance.runInTransaction {
            trade?.let {
                update(it)
            }

            // isModify applies to the child trade only. The parent, when given, is always updated
            // and never inserted.
            tradeSettlement?.let {
                if (isModify) {
                    update(it)
                } else {
                    insert(it)
                }
            }

            // The image handling is the same as in addModifyTrade and follows the same isModify
            // flag: a batch insert for a new child, and a lookup by imageName followed by insert
            // or update for an edited child.
            imageList?.let {
                val imageDao = BkDb.instance.imageDao()
                if (!isModify) {
                    imageDao.insert(it)
                }else {
                    it.forEach { image ->
                        val oldImage = imageDao.queryImageByName(image.imageName)
                        if (oldImage == null) {
                            imageDao.insert(image)
                        }else {
                            imageDao.update(image)
                        }
                    }
                }
            }

        }
    }

    // 根据最小日期查询数据
    @Query(
        """SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                           t.user_id,t.group_id,t.trader_id,t.trade_type,
                           t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                           bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name 
                    FROM bk_trade AS t 
                    INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id  
                    LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
                    LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
                    INNER JOIN (SELECT DISTINCT t1.date
                                    FROM bk_trade t1
                                    WHERE t1.group_id = :groupId
                                       AND t1.date < :sEnd
                                       AND t1.type = :type 
                                       AND t1.date >= :sStart
                                        AND t1.book_id = :bookId
                                        AND length(t1.bill_type_id) >= 4
                                        AND t1.operator_type != 2
                                    ORDER BY t1.date DESC
                                    LIMIT :queryDayCount
                                    ) d ON t.date = d.date 
                    WHERE t.group_id = :groupId 
                      AND t.book_id =:bookId 
                      AND t.type = :type 
                      AND t.operator_type != 2 
                      ORDER BY t.date DESC,t.add_time DESC"""
    )
    /**
     * Pages by whole days. The subquery picks up to queryDayCount distinct dates in [sStart, sEnd)
     * for this book and type, and the outer query returns every live trade of that book and type
     * on those dates. For example, with queryDayCount 3 and trades on days D5, D5, D4, D2 and D1
     * before sEnd, the days D5, D4 and D2 are chosen and four rows come back, newest first by date
     * and then by add_time. The length(bill_type_id) condition applies only to choosing the days.
     */
    abstract fun getTypeTradeList(groupId: String, bookId: String, sStart: String,sEnd:String,queryDayCount : Int,type :Int): List<TradeItemData>

    // 根据最小日期查询数据
    @Query(
        """SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name  
            FROM bk_trade AS t  
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id  
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            INNER JOIN (
            SELECT DISTINCT t1.date
                            FROM bk_trade t1
                            WHERE t1.group_id = :groupId
                                AND t1.date < :sEnd
                                AND t1.date >= :sStart
                                AND t1.book_id = :bookId
                                AND t1.trade_type in (:tradeTypes)
                                AND length(t1.bill_type_id) >= 4
                                AND t1.operator_type != 2 
                            ORDER BY t1.date DESC 
                            LIMIT :queryDayCount
                            ) d ON t.date = d.date 
            WHERE t.group_id = :groupId 
              AND t.book_id =:bookId 
              AND t.trade_type in (:tradeTypes)
              AND t.operator_type != 2 
              ORDER BY t.date DESC,t.add_time DESC
         """
    )
    /**
     * The same day paging as getTypeTradeList, but filtered on trade_type IN tradeTypes instead of
     * on type. An empty tradeTypes list matches no day and so returns an empty list.
     */
    abstract fun getAllTradeList(
        groupId: String,
        bookId: String,
        sStart: String,
        sEnd: String,
        queryDayCount: Int,
        tradeTypes: List<Int>
    ): List<TradeItemData>

    /**
     * Returns a trade only if it is deleted (operator_type 2), with its bill type, project and
     * account names. The result is null when no such row exists, or when the trade has no matching
     * bill type, because that join is INNER.
     */
    @Query(
        """SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name 
            FROM bk_trade AS t 
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id  
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id 
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id 
            WHERE t.trade_id = :tradeId AND t.operator_type = 2"""
    )
    abstract fun getDeleteTradeByTradeId(tradeId : String) : TradeItemData?

    @Query(
        """SELECT TOTAL(CASE t.trade_type WHEN 0 THEN t.money ELSE -t.money END) AS money,t.trade_type, bt.name, bt.icon, bt.color,bt.bill_id
             FROM bk_trade t
             INNER JOIN bk_bill_type bt ON t.bill_type_id = bt.bill_id AND t.group_id = bt.group_id AND t.book_id = bt.book_id
             WHERE t.group_id = :groupId
               AND t.operator_type != 2
               AND t.date <= :currDate
               AND t.book_id IN (:bookIds) 
               AND t.project_id IS NULL
               AND t.date BETWEEN  :dateStart AND :dateEnd 
               AND t.trade_type = :tradeType
               GROUP BY  bt.name"""
    )
    /**
     * Builds pie slices for trades without a project, grouped by bill type name. The CASE gives
     * trade_type 0 a positive sign and any other type a negative one, so expense slices are
     * negative. For example, expenses of 30 and 20 under one name give -50.0. The currDate bound
     * and the BETWEEN range both apply, so the earlier end wins. Bill types that share a name
     * across books merge into one slice, and icon, color and bill_id come from one of the grouped
     * rows.
     */
    abstract fun getFormPieDataWithProjectNull(
        groupId: String, currDate: String, bookIds: List<String>,
        dateStart: String, dateEnd: String, tradeType: Int
    ): Single<List<PieViewListData>>

    @Query(
        """SELECT TOTAL(CASE t.trade_type WHEN 0 THEN t.money ELSE -t.money END) AS money,t.trade_type, bt.name, bt.icon, bt.color,bt.bill_id
             FROM bk_trade t
             INNER JOIN bk_bill_type bt ON t.bill_type_id = bt.bill_id AND t.group_id = bt.group_id AND t.book_id = bt.book_id
             WHERE t.group_id = :groupId
               AND t.operator_type != 2
               AND t.date <= :currDate
               AND t.book_id IN (:bookIds) 
               AND t.project_id IN (:projectIds)
               AND t.date BETWEEN  :dateStart AND :dateEnd 
               AND t.trade_type = :tradeType
               GROUP BY  bt.name"""
    )
    /**
     * The same pie aggregation, limited to trades in projectIds. An empty projectIds matches
     * nothing, so trades without a project are covered only by getFormPieDataWithProjectNull.
     */
    abstract fun getFormPieData(
        groupId: String,
        currDate: String,
        bookIds: List<String>,
        projectIds: List<String>,
        dateStart: String,
        dateEnd: String,
        tradeType: Int
    ): Single<List<PieViewListData>>

    /**
     * Lists the live trades of one type and state in the given books and projects, dated on or
     * before currDate, newest first. There is no lower date bound, and an empty bookIds or
     * projectIds gives an empty list.
     */
    @Query(
        """SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                           t.user_id,t.group_id,t.trader_id,t.trade_type,
                           t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                           bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name 
                    FROM bk_trade AS t 
                    INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id  
                    LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id 
                    LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id 
                    WHERE t.group_id = :groupId 
                      AND t.book_id in (:bookIds)
                      AND t.project_id in (:projectIds)
                      AND t.date <= :currDate 
                      AND t.type = :type
                      AND t.state = :state 
                      AND t.operator_type != 2 
                      ORDER BY t.date DESC,t.add_time DESC"""
    )
    abstract fun getRPData(
        groupId: String,
        currDate: String,
        bookIds: List<String>,
        projectIds: List<String>,
        type: Int,
        state: Int
    ): Single<List<TradeItemData>>
    /**
     * A Single that Room completes with an error, not null, when no live trade matches tradeId or
     * when the trade has no matching bill type.
     */
    @Query(
        """SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            WHERE t.trade_id = :tradeId AND t.operator_type != 2"""
    )
    abstract fun getTradeDataByTradeId(tradeId: String): Single<TradeItemData>

    /**
     * Every live trade of one trader in the group, with no date bound. There is no ORDER BY, so
     * the row order is whatever SQLite produces.
     */
    @Query(
        """SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                           t.user_id,t.group_id,t.trader_id,t.trade_type,
                           t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                           bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name 
                    FROM bk_trade AS t 
                    INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id  
                    LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
                    LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
                    WHERE t.group_id = :groupId AND t.trader_id = :traderId AND t.operator_type != 2"""
    )
    abstract fun getTradeInTrader(groupId: String, traderId: String): Single<List<TradeItemData>>

    /**
     * Live trades on exactly one date string in the given books. Because every row has that same
     * date, only add_time decides the order, newest first.
     */
    @Query(
        """SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
             WHERE t.group_id = :groupId
               AND t.operator_type != 2
               AND t.date = :date
               AND t.book_id in (:bookIds)
               ORDER BY t.date DESC,t.add_time DESC"""
    )
    abstract fun getTradesInDate(groupId: String, bookIds: List<String>, date: String): Single<List<TradeItemData>>

    /**
     * The counterpart of getRPData for trades whose project_id is NULL. That case cannot be
     * written as an IN list, so it needs its own query.
     */
    @Query(
        """SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                           t.user_id,t.group_id,t.trader_id,t.trade_type,
                           t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                           bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name 
                    FROM bk_trade AS t 
                    INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id  
                    LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
                    LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
                    WHERE t.group_id = :groupId 
                      AND t.book_id in (:bookIds)
                      AND t.project_id IS NULL
                      AND t.date <= :currDate
                      AND t.type = :type
                      AND t.state = :state 
                      AND t.operator_type != 2 
                      ORDER BY t.date DESC,t.add_time DESC"""
    )
    abstract fun getRPDataWithProjectNull(
        groupId: String,
        currDate: String,
        bookIds: List<String>, type: Int,
        state: Int
    ): Single<List<TradeItemData>>

    /**
     * Full Trade rows that share type and type_id with the given trade, the trade itself left out.
     * No group_id condition applies, so the match rests on type and type_id alone.
     */
    @Query(
        """SELECT t.*
            FROM bk_trade AS t
            WHERE t.type = :type
              AND t.type_id = :typeId
              AND t.trade_id != :tradeId 
              AND t.operator_type != 2
              ORDER BY t.date DESC,t.add_time DESC"""
    )
    abstract fun getRelatedTradeList(
        type: Int,
        typeId: String,
        tradeId: String
    ): Single<List<Trade>>

    /**
     * Like getRelatedTradeList but returns TradeItemData. Because bk_bill_type is LEFT JOINed
     * here, a related trade without a matching bill type still appears, with null name, icon and
     * color, unlike the INNER JOIN lists.
     */
    @Query(
        """
            SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            LEFT JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            WHERE t.type = :type
              AND t.type_id = :typeId
              AND t.trade_id != :tradeId 
              AND t.operator_type != 2
              ORDER BY t.date DESC,t.add_time DESC"""
    )
    abstract fun getTradeRelatedList(
        type: Int,
        typeId: String,
        tradeId: String
    ): Single<List<TradeItemData>>

    // 结清列表，无需限定bill_type_id的长度
    @Query("select * from bk_trade where group_id = :groupId and type_id = :typeId and trade_id != :tradeId and operator_type != 2 order by date")
    abstract fun getSettlementTradeList(
        groupId: String,
        tradeId: String,
        typeId: String
    ): Single<List<Trade>>

    /**
     * Trades of one book whose bill_type_id is longer than four characters. No operator_type
     * condition applies, so deleted trades are included. It returns a plain List and runs on the
     * calling thread.
     */
    @Query("select * from bk_trade where group_id = :groupId and book_id = :bookId and length(bill_type_id)>4")
    abstract fun getTradeInBook(groupId : String,bookId : String): List<Trade>

    /**
     * The number of live trades in a book. Deleted rows (operator_type 2) are not counted, so a
     * book whose trades were all removed by deleteBookTrade counts 0.
     */
    @Query("select count(trade_id) from bk_trade where group_id =:groupId and book_id=:bookId and operator_type != 2")
    abstract fun getTradeCountInBook(groupId: String, bookId: String): Int

    /**
     * The same live-trade count, for one project.
     */
    @Query("select count(trade_id) from bk_trade where group_id =:groupId and project_id=:projectId and operator_type != 2")
    abstract fun getTradeCountInProject(groupId: String, projectId: String): Int

    /**
     * Room emits the first matching row. When several live trades share the type_id the result
     * depends on row order, and when none match the Single fails.
     */
    @Query("select * from bk_trade where group_id = :groupId and type_id = :typeId and length(bill_type_id) > 4 and operator_type != 2")
    abstract fun getTradeByTypeId(groupId: String, typeId: String): Single<Trade>

    /**
     * Every live trade with this type_id in the group, including those with short bill_type_id
     * values, which getTradeByTypeId leaves out.
     */
    @Query("select * from bk_trade where group_id = :groupId and type_id = :typeId and operator_type != 2")
    abstract fun getTradesByTypeId(groupId: String, typeId: String): Single<List<Trade>>

    /**
     * Fails instead of emitting when the trade is missing or deleted.
     * getTradeByTradeIdIgnoreDelete below also finds deleted rows.
     */
    @Query("select * from bk_trade where trade_id = :tradeId and operator_type != 2")
    abstract fun getTradeByTradeId(tradeId: String): Single<Trade>

    /**
     * Reads the row whatever its operator_type, blocking on the calling thread, so it can load a
     * deleted trade, for example to restore it.
     */
    @Query("select * from bk_trade where trade_id = :tradeId")
    abstract fun getTradeByTradeIdIgnoreDelete(tradeId: String): Trade

    /**
     * Room's default conflict strategy aborts, so a trade_id that already exists throws. Inside
     * runInTransaction that rolls back the whole block.
     */
    @Insert
    abstract fun insert(trade: Trade)

    /**
     * Each trade is matched on its primary key. Trades without a stored row are skipped without an
     * error.
     */
    @Update
    abstract fun update(trades: List<Trade>)

    @Update
    abstract fun update(trade: Trade)

    /**
     * ifnull makes the Single emit today's local date from SQLite's date('now', 'localtime') when
     * the group has no live trades, so subscribers always get a value and never an error.
     */
    @Query("select ifnull(min(date),date('now', 'localtime')) from bk_trade where group_id = :groupId and operator_type != 2")
    abstract fun getTradeMinDate(groupId: String): Single<String>

    /**
     * key is expected to already contain the LIKE wildcards, as searchTrade adds them. A trade
     * matches on its memo, its bill type name or the name of its trader. The trader subquery is
     * not limited to the group.
     */
    @Query(
        """SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                           t.user_id,t.group_id,t.trader_id,t.trade_type,
                           t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                           bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
                    FROM bk_trade AS t
                    INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
                    LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
                    LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
                    WHERE t.group_id = :groupId
                       AND (t.memo LIKE:key OR bt.name LIKE:key 
                            OR t.trader_id in (select trader_id from bk_trader where name Like :key))
                       AND t.operator_type !=2 ORDER BY t.date DESC,t.add_time DESC"""
    )
    abstract fun searchTradeByLike(groupId: String, key: String): Single<List<TradeItemData>>

    /**
     * An exact match on t.money against key, as searchTrade passes it when BigDecimal can parse
     * it. Only live trades of the group are returned, newest first.
     */
    @Query(
        """SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                           t.user_id,t.group_id,t.trader_id,t.trade_type,
                           t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                           bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
                    FROM bk_trade AS t
                    INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
                    LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
                    LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
                    WHERE t.group_id = :groupId
                       AND (t.money =:key)
                       AND t.operator_type !=2 ORDER BY t.date DESC,t.add_time DESC"""
    )
    abstract fun searchTradeByEqual(groupId: String, key: String): Single<List<TradeItemData>>

    /**
     * Always yields exactly two rows, because TOTAL returns 0.0 over no rows and UNION ALL keeps
     * both. Row type 0 is the positive sum of trade_type 0. Row type 1 keeps only trade_type 1, so
     * its CASE always negates. For example, expenses of 30 and 12.5 give -42.5. Both date bounds
     * are inclusive, and currDate further caps end.
     */
    @Query(
        """select TOTAL(t1.money) AS total_money,0 AS type
             FROM bk_trade t1
             WHERE t1.group_id =:groupId
               AND t1.book_id in (:bookIds)
               AND t1.date >= :start
               AND t1.date <= :end
               AND t1.date <= :currDate
               AND t1.project_id is NULL 
               AND t1.trade_type = 0
               AND length(t1.bill_type_id) > 4
               AND t1.operator_type != 2
             UNION ALL
             SELECT TOTAL(CASE t2.trade_type WHEN 0 THEN t2.money ELSE -t2.money END) AS total_money,1 AS type
             FROM bk_trade t2
             WHERE t2.group_id =:groupId
               AND t2.book_id in (:bookIds)
               AND t2.date >= :start
               AND t2.date <= :end
               AND t2.date <= :currDate
               AND t2.project_id is NULL
               AND t2.trade_type = 1
               AND length(t2.bill_type_id) > 4
               AND t2.operator_type != 2"""
    )
    abstract fun getTotalDataWithProjectNull(
        groupId: String,
        currDate: String,
        start: String,
        end: String,
        bookIds: List<String>
    ): Single<List<TotalData>>
    /**
     * 计算项目下相关的账本账目相关金额
     */
    @Query(
        """select TOTAL(t1.money) AS total_money,0 AS type
             FROM bk_trade t1
             WHERE t1.group_id =:groupId
               AND t1.book_id in (:bookIds)
               AND t1.date >= :start
               AND t1.date <= :end
               AND t1.date <= :currDate
               AND t1.project_id in (:projectIds) 
               AND t1.trade_type = 0
               AND length(t1.bill_type_id) > 4
               AND t1.operator_type != 2
             UNION ALL
             SELECT TOTAL(CASE t2.trade_type WHEN 0 THEN t2.money ELSE -t2.money END) AS total_money,1 AS type
             FROM bk_trade t2
             WHERE t2.group_id =:groupId
               AND t2.book_id in (:bookIds)
               AND t2.date >= :start
               AND t2.date <= :end
               AND t2.date <= :currDate
               AND t2.project_id in (:projectIds)
               AND t2.trade_type = 1
               AND length(t2.bill_type_id) > 4
               AND t2.operator_type != 2"""
    )
    /**
     * The same two-row result as getTotalDataWithProjectNull, for trades in projectIds. With an
     * empty projectIds, both rows are 0.0.
     */
    abstract fun getTotalData(
        groupId: String,
        currDate: String,
        start: String,
        end: String,
        bookIds: List<String>,
        projectIds: List<String>
    ): Single<List<TotalData>>

    /**
     * Brings back every deleted trade of the group whose update_time equals deleteTime.
     * deleteBookTrade and deleteProjectTrade write one updateTime to every row they mark, so
     * passing that time undoes one such batch. Other deleted trades of the group with the same
     * time come back too.
     */
    @Query("update bk_trade set operator_type = 1, version = :version,update_time = :updateTime\n" +
            "                    where operator_type = 2 and update_time =:deleteTime and group_id =:groupId")
    abstract fun restore(updateTime: String, version: Long,deleteTime: String,groupId: String)

    /**
     * One row per trade_type with TOTAL(money) as its sum. A trade_type with no matching trades
     * produces no row, not a zero row. Rows are limited to one book, one type and an inclusive
     * date range.
     */
    @Query(
        """select TOTAL(t.money) AS money,t.trade_type  as tradeType
             FROM bk_trade t
             WHERE t.group_id =:groupId
             AND t.book_id =:bookId
             AND t.date >= :start
             AND t.date <= :end
             AND t.type = :type
             AND length(t.bill_type_id) > 4
             AND t.operator_type != 2 
             GROUP BY trade_type"""
    )
    abstract fun getTypeTradeMoney(
        groupId: String,
        bookId: String,
        start: String,
        end: String,
        type: Int
    ): List<TotalOutInMoney>

    /**
     * The same per-trade_type sums as getTypeTradeMoney, without the type condition.
     */
    @Query(
        """select TOTAL(t.money) AS money,t.trade_type as tradeType
             FROM bk_trade t
             WHERE t.group_id =:groupId
             AND t.book_id =:bookId
             AND t.date >= :start
             AND t.date <= :end
             AND length(t.bill_type_id) > 4
             AND t.operator_type != 2 
             GROUP BY trade_type"""
    )
    abstract fun getAllTradeMoney(
        groupId: String,
        bookId: String,
        start: String,
        end: String
    ): List<TotalOutInMoney>

    /**
     * Per-trade_type sums for one project across the given books, with no date bound. Used by
     * getTotalMoneyInProject.
     */
    @Query(
        """select TOTAL(t.money) AS money,t.trade_type as tradeType
             FROM bk_trade t
             WHERE t.group_id =:groupId
                 AND t.project_id = :projectId
                 AND t.book_id IN (:bookIds)
                 AND length(t.bill_type_id) > 4
                 AND t.operator_type != 2 
                 GROUP BY t.trade_type"""
    )
    abstract fun getAllTradeMoneyInProject(
        groupId: String,
        projectId: String,
        bookIds: List<String>
    ): List<TotalOutInMoney>

    /**
     * The distinct dates, ascending, on which the given books have live trades between monthStart
     * and monthEnd, both inclusive. The length condition leaves out trades with short bill_type_id
     * values.
     */
    @Query("""
        select t.date from bk_trade as t 
        where t.group_id = :groupId 
            and t.book_id in (:bookIds)
            and t.date between :monthStart and :monthEnd
            and t.operator_type != 2
            and length(t.bill_type_id) > 4
            group by t.date order by t.date 
    """)
    abstract fun getMonthTradeDate(
        groupId: String,
        bookIds: List<String>,
        monthStart :String,
        monthEnd: String
    ): Single<List<String>>
    /**
     * Marks every live trade of the book as deleted, with one shared updateTime and version.
     * Returns the number of rows changed, which is 0 when the book has no live trades. restore can
     * match the batch later by that updateTime.
     */
    @Query("""
        update bk_trade set operator_type = 2, update_time =:updateTime,version =:version
                    WHERE group_id = :groupId AND book_id = :bookId AND operator_type != 2
    """)
    abstract fun deleteBookTrade(updateTime:String,groupId : String,bookId :String,version :Long):Int
    /**
     * The same marking for every live trade of a project, across all books. Returns the number of
     * rows changed.
     */
    @Query("""
        update bk_trade set operator_type = 2, update_time =:updateTime,version =:version
                    WHERE group_id = :groupId AND project_id = :projectId AND operator_type != 2
    """)
    abstract fun deleteProjectTrade(updateTime:String,groupId : String,projectId :String,version :Long):Int

    /**
     * Day paging over one project in every book. The subquery picks the newest queryDayCount dates
     * before sEnd, with no lower bound, and all live trades of the project on those dates are
     * returned.
     */
    @Query(
        """
        
            SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name 
            FROM bk_trade AS t  
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id  
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            INNER JOIN (
            SELECT DISTINCT t1.date
                            FROM bk_trade t1
                            WHERE t1.group_id = :groupId
                                AND t1.date < :sEnd
                                AND t1.project_id = :projectId
                                AND length(t1.bill_type_id) >= 4
                                AND t1.operator_type != 2 
                            ORDER BY t1.date DESC 
                            LIMIT :queryDayCount
                            ) d ON t.date = d.date
            WHERE t.group_id = :groupId 
              AND t.project_id =:projectId
              AND t.operator_type != 2 
              ORDER BY t.date DESC,t.add_time DESC
        """
    )
    abstract fun getProjectTradeData(
        groupId: String,
        projectId: String,
        sEnd: String,
        queryDayCount: Int
    ): Single<List<TradeItemData>>

    /**
     * The same day paging as getProjectTradeData, restricted to bookIds in both the subquery and
     * the outer query. An empty bookIds yields no rows.
     */
    @Query(
        """
            SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name 
            FROM bk_trade AS t  
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id  
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            INNER JOIN (
            SELECT DISTINCT t1.date
                            FROM bk_trade t1
                            WHERE t1.group_id = :groupId
                                AND t1.date < :sEnd
                                AND t1.project_id = :projectId
                                AND t1.book_id IN (:bookIds)
                                AND length(t1.bill_type_id) >= 4
                                AND t1.operator_type != 2
                            ORDER BY t1.date DESC
                            LIMIT :queryDayCount
                            ) d ON t.date = d.date 
            WHERE t.group_id = :groupId 
                  AND t.project_id = :projectId
                  AND t.book_id IN (:bookIds) 
                  AND t.operator_type != 2 
              ORDER BY t.date DESC,t.add_time DESC
        """
    )
    abstract fun getTradeListInProject(
        groupId: String, projectId: String, bookIds: List<String>,
        sEnd: String, queryDayCount: Int
    ): List<TradeItemData>

    /**
     * The net of a project per book_type_id up to end: trade_type 0 adds and any other type
     * subtracts. For example, income 100 and expense 40 in books of type "1" give 60.0 for that
     * type. Book types without trades produce no row.
     */
    @Query(
        """SELECT TOTAL(CASE t.trade_type WHEN 0 THEN t.money ELSE -t.money END) AS total_money,b.book_type_id 
             FROM bk_trade t
             INNER JOIN bk_book as b on t.book_id = b.book_id and t.group_id = b.group_id 
             WHERE t.group_id =:groupId 
             AND t.project_id =:projectId
             AND t.date <= :end 
             AND length(t.bill_type_id) > 4 
             AND t.operator_type != 2
             GROUP By b.book_type_id"""
    )
    abstract fun getProjectTotalMoney(
        groupId: String,
        projectId: String,
        end: String
    ): Single<List<ProjectTotalData>>

    /**
     * One CurveEntry per day, with the trade_type 0 sum minus the trade_type 1 sum, newest first,
     * for trades without a project. tradeType picks what enters. For example, [1] alone with
     * expenses of 20 and 5 on one day gives -25.0 for that day.
     */
    @Query("""
         SELECT TOTAL(case t.trade_type when 0 then t.money else 0 end) -
                     TOTAL(case t.trade_type when 1 then t.money else 0 end) as money, t.date as date
            FROM bk_trade t
                INNER JOIN bk_bill_type bt ON t.bill_type_id = bt.bill_id AND t.group_id = bt.group_id AND t.book_id = bt.book_id
             WHERE t.group_id = :groupId
               AND t.operator_type != 2
               AND t.book_id in (:bookIds)
               AND t.project_id is null
               AND t.date <= :currDate
               AND t.date BETWEEN  :dateStart AND :dateEnd
               AND t.trade_type in (:tradeType)
               group by t.date order by t.date desc
    """)
    abstract fun getCurveListDataByDayWithProjectNull(groupId: String, currDate :String,bookIds : List<String>,
                                                         dateStart :String,dateEnd : String,tradeType :List<Int>): Single<List<CurveEntry>>

    /**
     * The daily net curve for trades in projectIds. Days without trades produce no entry, so any
     * gap filling has to happen in the caller.
     */
    @Query(
        """
         SELECT TOTAL(case t.trade_type when 0 then t.money else 0 end) 
                -TOTAL(case t.trade_type when 1 then t.money else 0 end) as money, t.date as date
            FROM bk_trade t
                INNER JOIN bk_bill_type bt ON t.bill_type_id = bt.bill_id AND t.group_id = bt.group_id AND t.book_id = bt.book_id
             WHERE t.group_id = :groupId
               AND t.operator_type != 2
               AND t.book_id in (:bookIds)
               AND t.project_id in (:projectIds)
               AND t.date <= :currDate
               AND t.date BETWEEN  :dateStart AND :dateEnd
               AND t.trade_type in (:tradeType)
               group by t.date order by t.date desc
    """
    )
    abstract fun getCurveListDataByDay(
        groupId: String,
        currDate: String,
        bookIds: List<String>,
        projectIds : List<String>,
        dateStart: String,
        dateEnd: String,
        tradeType: List<Int>
    ): Single<List<CurveEntry>>

    /**
     * Groups by date(t.date, 'start of month'), so each entry is dated the 1st of its month and
     * holds that month's net, for trades without a project.
     */
    @Query("""
         SELECT TOTAL(case t.trade_type when 0 then t.money else 0 end) 
                -TOTAL(case t.trade_type when 1 then t.money else 0 end) as money, date(t.date, 'start of month') as date
            FROM bk_trade t
                INNER JOIN bk_bill_type bt ON t.bill_type_id = bt.bill_id AND t.group_id = bt.group_id AND t.book_id = bt.book_id
             WHERE t.group_id = :groupId
               AND t.operator_type != 2
               AND t.book_id in (:bookIds)
               AND t.project_id is null
               AND t.date <= :currDate
               AND t.date BETWEEN  :dateStart AND :dateEnd
               AND t.trade_type in (:tradeType)
               group by date(t.date, 'start of month') order by t.date desc
    """)
    abstract fun getCurveListDataByMonthWithProjectNUll(groupId: String, currDate: String,bookIds :List<String>,
                                                        dateStart:String,dateEnd :String,tradeType : List<Int>): Single<List<CurveEntry>>

    /**
     * The monthly net curve for trades in projectIds, with each entry dated the 1st of its month.
     */
    @Query(
        """
         SELECT TOTAL(case t.trade_type when 0 then t.money else 0 end) 
                -TOTAL(case t.trade_type when 1 then t.money else 0 end) as money, date(t.date, 'start of month') as date
            FROM bk_trade t
                INNER JOIN bk_bill_type bt ON t.bill_type_id = bt.bill_id AND t.group_id = bt.group_id AND t.book_id = bt.book_id
             WHERE t.group_id = :groupId
               AND t.operator_type != 2
               AND t.book_id in (:bookIds)
               AND t.project_id in (:projectIds)
               AND t.date <= :currDate
               AND t.date BETWEEN  :dateStart AND :dateEnd
               AND t.trade_type in (:tradeType)
               group by date(t.date, 'start of month') order by t.date desc"""
    )
    abstract fun getCurveListDataByMonth(
        groupId: String,
        currDate: String,
        bookIds: List<String>,
        projectIds : List<String>,
        dateStart: String,
        dateEnd: String,
        tradeType: List<Int>
    ): Single<List<CurveEntry>>

    /**
     * strftime('%Y-01-01') turns every date into January 1 of its year, so each entry holds one
     * year's net, for trades without a project.
     */
    @Query("""
         SELECT TOTAL(case t.trade_type when 0 then t.money else 0 end) 
                -TOTAL(case t.trade_type when 1 then t.money else 0 end) as money, strftime('%Y-01-01', t.date) as date
            FROM bk_trade t
                INNER JOIN bk_bill_type bt ON t.bill_type_id = bt.bill_id AND t.group_id = bt.group_id AND t.book_id = bt.book_id
             WHERE t.group_id = :groupId
               AND t.operator_type != 2
               AND t.book_id in (:bookIds)
               AND t.project_id is null
               AND t.date <= :currDate
               AND t.date BETWEEN  :dateStart AND :dateEnd
               AND t.trade_type in (:tradeType)
               group by strftime('%Y-01-01', t.date) order by t.date desc
    """)
    abstract fun getCurveListDataByYearWithProjectNull(groupId: String, currDate: String,bookIds :List<String>,
                                                       dateStart:String,dateEnd :String,tradeType : List<Int>): Single<List<CurveEntry>>
    /**
     * The yearly net curve for trades in projectIds. Both currDate and the BETWEEN range cap the
     * dates.
     */
    @Query(
    """
         SELECT TOTAL(case t.trade_type when 0 then t.money else 0 end) 
                -TOTAL(case t.trade_type when 1 then t.money else 0 end) as money, strftime('%Y-01-01', t.date) as date
            FROM bk_trade t
                INNER JOIN bk_bill_type bt ON t.bill_type_id = bt.bill_id AND t.group_id = bt.group_id AND t.book_id = bt.book_id
             WHERE t.group_id = :groupId
               AND t.operator_type != 2
               AND t.book_id in (:bookIds)
               AND t.project_id in (:projectIds)
               AND t.date <= :currDate
               AND t.date BETWEEN  :dateStart AND :dateEnd
               AND t.trade_type in (:tradeType)
               group by strftime('%Y-01-01', t.date) order by t.date desc
    """
    )
    abstract fun getCurveListDataByYear(
        groupId: String,
        currDate: String,
        bookIds: List<String>,
        projectIds : List<String>,
        dateStart: String,
        dateEnd: String,
        tradeType: List<Int>
    ): Single<List<CurveEntry>>

    /**
     * Every trade without a project in the books, between both dates inclusive and of the listed
     * trade types, without paging. Unlike the curve queries, it has no currDate cap.
     */
    @Query(
        """
        SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            WHERE t.group_id = :groupId
               AND t.operator_type != 2
               AND t.book_id in (:bookIds) 
               AND t.project_id IS NULL
               AND t.date BETWEEN  :dateStart AND :dateEnd
               AND t.trade_type in (:tradeType)
               ORDER BY t.date DESC,t.add_time DESC
    """
    )
    abstract fun getCvdTradeDataWithProjectNull(
        groupId: String,
        bookIds: List<String>,
        dateStart: String,
        dateEnd: String,
        tradeType: List<Int>
    ): Single<List<TradeItemData>>
    /**
     * The same unpaged list for trades in projectIds.
     */
    @Query(
        """SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            WHERE t.group_id = :groupId
               AND t.operator_type != 2
               AND t.book_id in (:bookIds) 
               AND t.project_id in (:projectIds) 
               AND t.date BETWEEN  :dateStart AND :dateEnd
               AND t.trade_type in (:tradeType)
               ORDER BY t.date DESC,t.add_time DESC"""
    )
    abstract fun getCvdTradeData(
        groupId: String,
        bookIds: List<String>,
        projectIds: List<String>,
        dateStart: String,
        dateEnd: String,
        tradeType: List<Int>
    ): Single<List<TradeItemData>>

    /**
     * Day paging for trades of the given bill types. The subquery's bound is strictly below
     * dateEnd while the outer BETWEEN is inclusive, so a trade dated exactly dateEnd is never
     * returned. An empty billIds gives an empty list.
     */
    @Query(
        """SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            INNER JOIN (
            SELECT DISTINCT t1.date
                            FROM bk_trade t1
                            WHERE t1.group_id = :groupId
                                AND t1.date < :dateEnd
                                AND t1.date >= :dateStart
                                AND t1.book_id in (:bookIds)
                                AND t1.project_id in (:projectIds)
                                AND t1.bill_type_id in (:billIds)
                                AND t1.trade_type = :tradeType
                                AND length(t1.bill_type_id) >= 4
                                AND t1.operator_type != 2 
                            ORDER BY t1.date DESC 
                            LIMIT :queryDayCount
                            ) d ON t.date = d.date
             WHERE t.group_id = :groupId
               AND t.operator_type != 2 
               AND t.bill_type_id in (:billIds)
               AND t.book_id in (:bookIds)
               AND t.project_id in (:projectIds)  
               AND t.date BETWEEN  :dateStart AND :dateEnd
               AND t.trade_type = :tradeType   
               ORDER BY t.date DESC,t.add_time DESC"""
    )
    abstract fun getPvdTradeBillTypeData(
        groupId: String,
        bookIds: List<String>,
        projectIds: List<String>,
        billIds: List<String>,
        dateStart: String,
        dateEnd: String,
        queryDayCount: Int,
        tradeType: Int
    ): Single<List<TradeItemData>>

    /**
     * The same bill-type paging for trades without a project.
     */
    @Query(
        """SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            INNER JOIN (
            SELECT DISTINCT t1.date
                            FROM bk_trade t1
                            WHERE t1.group_id = :groupId
                                AND t1.date < :dateEnd
                                AND t1.date >= :dateStart
                                AND t1.book_id in (:bookIds)
                                AND t1.project_id IS NULL
                                AND t1.bill_type_id in (:billIds)
                                AND t1.trade_type = :tradeType
                                AND length(t1.bill_type_id) >= 4
                                AND t1.operator_type != 2 
                            ORDER BY t1.date DESC 
                            LIMIT :queryDayCount
                            ) d ON t.date = d.date
             WHERE t.group_id = :groupId
               AND t.operator_type != 2 
               AND t.bill_type_id in (:billIds)
               AND t.book_id in (:bookIds) 
               AND t.project_id IS NULL 
               AND t.date BETWEEN  :dateStart AND :dateEnd
               AND t.trade_type = :tradeType   
               ORDER BY t.date DESC,t.add_time DESC"""
    )
    abstract fun getPvdTradeBillTypeDataWithProjectNull(
        groupId: String,
        bookIds: List<String>,
        billIds: List<String>,
        dateStart: String,
        dateEnd: String,
        queryDayCount: Int,
        tradeType: Int
    ): Single<List<TradeItemData>>

    /**
     * Day paging over one trade_type in the books and projects, with no bill type filter. Trades
     * dated exactly dateEnd are left out by the strict subquery bound.
     */
    @Query("""
        SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            INNER JOIN (
            SELECT DISTINCT t1.date
                            FROM bk_trade t1
                            WHERE t1.group_id = :groupId
                                AND t1.date < :dateEnd
                                AND t1.date >= :dateStart
                                AND t1.book_id in (:bookIds)
                                AND t1.project_id in (:projectIds)
                                AND t1.trade_type = :tradeType
                                AND length(t1.bill_type_id) >= 4
                                AND t1.operator_type != 2 
                            ORDER BY t1.date DESC 
                            LIMIT :queryDayCount
                            ) d ON t.date = d.date
             WHERE t.group_id = :groupId
               AND t.operator_type != 2 
               AND t.book_id in (:bookIds)
               AND t.project_id in (:projectIds) 
               AND t.date BETWEEN  :dateStart AND :dateEnd
               AND t.trade_type = :tradeType   
               ORDER BY t.date DESC,t.add_time DESC
    """)
    abstract fun getPvdTradeTotalData(
        groupId: String,
        bookIds: List<String>,
        projectIds: List<String>,
        dateStart: String,
        dateEnd: String,
        queryDayCount: Int,
        tradeType: Int
    ): Single<List<TradeItemData>>

    /**
     * The same paging over one trade_type for trades without a project.
     */
    @Query("""
        SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            INNER JOIN (
            SELECT DISTINCT t1.date
                            FROM bk_trade t1
                            WHERE t1.group_id = :groupId
                                AND t1.date < :dateEnd
                                AND t1.date >= :dateStart
                                AND t1.book_id in (:bookIds)
                                AND t1.trade_type = :tradeType
                                AND t1.project_id IS NULL
                                AND length(t1.bill_type_id) >= 4
                                AND t1.operator_type != 2 
                            ORDER BY t1.date DESC 
                            LIMIT :queryDayCount
                            ) d ON t.date = d.date
             WHERE t.group_id = :groupId
               AND t.operator_type != 2 
               AND t.book_id in (:bookIds) 
               AND t.project_id IS NULL
               AND t.date BETWEEN  :dateStart AND :dateEnd
               AND t.trade_type = :tradeType   
               ORDER BY t.date DESC,t.add_time DESC
    """)
    abstract fun getPvdTradeTotalDataWithProjectNull(
        groupId: String,
        bookIds: List<String>,
        dateStart: String,
        dateEnd: String,
        queryDayCount: Int,
        tradeType: Int
    ): Single<List<TradeItemData>>

    /**
     * Whole-day paging like getPvdTradeTotalData, for the given projects and traders.
     */
    @Query("""
        SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            INNER JOIN (
            SELECT DISTINCT t1.date
                            FROM bk_trade t1
                            WHERE t1.group_id = :groupId
                                AND t1.date < :dateEnd
                                AND t1.date >= :dateStart
                                AND t1.book_id in (:bookIds)
                                AND t1.project_id in (:projectIds)
                                AND t1.trader_id in (:traderIds)
                                AND t1.trade_type = :tradeType
                                AND length(t1.bill_type_id) >= 4
                                AND t1.operator_type != 2 
                            ORDER BY t1.date DESC 
                            LIMIT :queryDayCount
                            ) d ON t.date = d.date
             WHERE t.group_id = :groupId
               AND t.operator_type != 2 
               AND t.book_id in (:bookIds)
               AND t.project_id in (:projectIds)
               AND t.trader_id in (:traderIds)
               AND t.date BETWEEN  :dateStart AND :dateEnd
               AND t.trade_type = :tradeType   
               ORDER BY t.date DESC,t.add_time DESC
    """)
    /**
     * An empty projectIds or traderIds matches nothing. Trades lacking a project or trader are
     * reached only through the three variants below.
     */
    abstract fun getBvdTradeData(
        groupId: String,
        bookIds: List<String>,
        projectIds: List<String>,
        traderIds: List<String>,
        dateStart: String,
        dateEnd: String,
        queryDayCount: Int,
        tradeType: Int
    ): Single<List<TradeItemData>>

    /**
     * The same paging for trades with neither project nor trader.
     */
    @Query("""
        SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            INNER JOIN (
            SELECT DISTINCT t1.date
                            FROM bk_trade t1
                            WHERE t1.group_id = :groupId
                                AND t1.date < :dateEnd
                                AND t1.date >= :dateStart
                                AND t1.book_id in (:bookIds)
                                AND t1.project_id IS NULL
                                AND t1.trader_id IS NULL
                                AND t1.trade_type = :tradeType
                                AND length(t1.bill_type_id) >= 4
                                AND t1.operator_type != 2 
                            ORDER BY t1.date DESC 
                            LIMIT :queryDayCount
                            ) d ON t.date = d.date
             WHERE t.group_id = :groupId
               AND t.operator_type != 2 
               AND t.book_id in (:bookIds)
               AND t.project_id IS NULL
               AND t.trader_id IS NULL
               AND t.date BETWEEN  :dateStart AND :dateEnd
               AND t.trade_type = :tradeType   
               ORDER BY t.date DESC,t.add_time DESC
    """)
    /**
     * Both conditions use IS NULL, so only trades with neither a project nor a trader are paged.
     */
    abstract fun getBvdTradeDataWithProjectNullTraderNull(
        groupId: String,
        bookIds: List<String>,
        dateStart: String,
        dateEnd: String,
        queryDayCount: Int,
        tradeType: Int
    ): Single<List<TradeItemData>>

    /**
     * The same paging for trades without project, of the given traders.
     */
    @Query("""
        SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            INNER JOIN (
            SELECT DISTINCT t1.date
                            FROM bk_trade t1
                            WHERE t1.group_id = :groupId
                                AND t1.date < :dateEnd
                                AND t1.date >= :dateStart
                                AND t1.book_id in (:bookIds)
                                AND t1.project_id IS NULL
                                AND t1.trader_id in (:traderIds)
                                AND t1.trade_type = :tradeType
                                AND length(t1.bill_type_id) >= 4
                                AND t1.operator_type != 2 
                            ORDER BY t1.date DESC 
                            LIMIT :queryDayCount
                            ) d ON t.date = d.date
             WHERE t.group_id = :groupId
               AND t.operator_type != 2 
               AND t.book_id in (:bookIds)
               AND t.project_id IS NULL
               AND t.trader_id in (:traderIds)
               AND t.date BETWEEN  :dateStart AND :dateEnd
               AND t.trade_type = :tradeType   
               ORDER BY t.date DESC,t.add_time DESC
    """)
    /**
     * Combines project_id IS NULL with an IN list of traders. The dateStart and dateEnd bounds
     * behave as in getBvdTradeData.
     */
    abstract fun getBvdTradeDataWithProjectNullTraderNotNull(
        groupId: String,
        bookIds: List<String>,
        traderIds: List<String>,
        dateStart: String,
        dateEnd: String,
        queryDayCount: Int,
        tradeType: Int
    ): Single<List<TradeItemData>>

    /**
     * The same paging for trades of the given projects without trader.
     */
    @Query("""
        SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            INNER JOIN (
            SELECT DISTINCT t1.date
                            FROM bk_trade t1
                            WHERE t1.group_id = :groupId
                                AND t1.date < :dateEnd
                                AND t1.date >= :dateStart
                                AND t1.book_id in (:bookIds)
                                AND t1.project_id in (:projectIds)
                                AND t1.trader_id IS NULL
                                AND t1.trade_type = :tradeType
                                AND length(t1.bill_type_id) >= 4
                                AND t1.operator_type != 2 
                            ORDER BY t1.date DESC 
                            LIMIT :queryDayCount
                            ) d ON t.date = d.date
             WHERE t.group_id = :groupId
               AND t.operator_type != 2 
               AND t.book_id in (:bookIds)
               AND t.project_id in (:projectIds)
               AND t.trader_id IS NULL
               AND t.date BETWEEN  :dateStart AND :dateEnd
               AND t.trade_type = :tradeType   
               ORDER BY t.date DESC,t.add_time DESC
    """)
    /**
     * Combines an IN list of projects with trader_id IS NULL.
     */
    abstract fun getBvdTradeDataWithProjectNotNullTraderNull(
        groupId: String,
        bookIds: List<String>,
        projectIds: List<String>,
        dateStart: String,
        dateEnd: String,
        queryDayCount: Int,
        tradeType: Int
    ): Single<List<TradeItemData>>

    /**
     * Open receivables or payables (state 0) of one type in the books, without project and trader.
     */
    @Query("""
        SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            WHERE t.group_id = :groupId
              AND t.type = :type
              AND t.state = 0
              AND length(t.bill_type_id) >= 4
              AND t.operator_type != 2
              AND t.book_id in (:bookIds)
              AND t.project_id IS NULL
              AND t.trader_id IS NULL
              ORDER BY t.date DESC,t.add_time DESC""")
    /**
     * A plain blocking List with no date bound and no paging. Every open trade of this type in the
     * books that has neither a project nor a trader is returned at once.
     */
    abstract fun getTypeTradeUnFinishListProjectNullTraderNull(groupId: String, bookIds: List<String>, type: Int): List<TradeItemData>

    /**
     * Open receivables or payables of one type in the books, without project, of one trader.
     */
    @Query("""
        SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            WHERE t.group_id = :groupId
              AND t.type = :type
              AND t.state = 0
              AND length(t.bill_type_id) >= 4
              AND t.operator_type != 2
              AND t.book_id in (:bookIds)
              AND t.project_id IS NULL
              AND t.trader_id = :traderId
              ORDER BY t.date DESC,t.add_time DESC""")
    /**
     * Matches a single traderId by equality, unlike the IN lists used in the paging queries.
     */
    abstract fun getTypeTradeUnFinishListProjectNullTraderNotNull(groupId: String, bookIds: List<String>, traderId: String, type: Int): List<TradeItemData>

    /**
     * Open receivables or payables of one type in the books and projects, without trader.
     */
    @Query("""
        SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            WHERE t.group_id = :groupId
              AND t.type = :type
              AND t.state = 0
              AND length(t.bill_type_id) >= 4
              AND t.operator_type != 2
              AND t.book_id in (:bookIds)
              AND t.project_id in (:projectIds)
              AND t.trader_id IS NULL
              ORDER BY t.date DESC,t.add_time DESC""")
    /**
     * An empty projectIds gives an empty list, as with every IN condition here.
     */
    abstract fun getTypeTradeUnFinishListProjectNotNullTraderNull(groupId: String, bookIds: List<String>, projectIds: List<String>, type: Int): List<TradeItemData>

    /**
     * Open receivables or payables of one type in the books and projects, of one trader.
     */
    @Query("""
        SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            WHERE t.group_id = :groupId
              AND t.type = :type
              AND t.state = 0
              AND length(t.bill_type_id) >= 4
              AND t.operator_type != 2
              AND t.book_id in (:bookIds)
              AND t.project_id in (:projectIds)
              AND t.trader_id = :traderId
              ORDER BY t.date DESC,t.add_time DESC""")
    /**
     * Requires all three filters at once: book, project and trader.
     */
    abstract fun getTypeTradeUnFinishListProjectNotNullTraderNotNull(groupId: String, bookIds: List<String>, projectIds: List<String>, traderId: String, type: Int): List<TradeItemData>

    /**
     * Open receivables or payables of one type of one trader.
     */
    @Query("""
        SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            WHERE t.group_id = :groupId
              AND t.type = :type
              AND t.state = 0
              AND length(t.bill_type_id) >= 4
              AND t.operator_type != 2
              AND t.trader_id = :traderId
              ORDER BY t.date DESC,t.add_time DESC""")
    /**
     * Covers every book and project of the group. Only the trader, the type and the open state
     * filter the rows.
     */
    abstract fun getTypeTradeUnFinishListInTrader(groupId: String, traderId: String, type: Int): List<TradeItemData>

    /**
     * Open receivables or payables of one type in one book, dated between startDate and endDate.
     */
    @Query("""
        SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            WHERE t.group_id = :groupId
              AND t.type = :type
              AND t.state = 0
              AND length(t.bill_type_id) >= 4
              AND t.operator_type != 2
              AND t.book_id = :bookId
              AND t.date BETWEEN :startDate AND :endDate
              ORDER BY t.date DESC,t.add_time DESC""")
    /**
     * BETWEEN includes both startDate and endDate, unlike the paging queries, whose upper bound is
     * strict.
     */
    abstract fun getTypeTradeUnFinishListInBook(groupId: String, bookId: String, startDate: String, endDate: String, type: Int): List<TradeItemData>

    /**
     * Open receivables or payables of one type in one project.
     */
    @Query("""
        SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,
                  t.user_id,t.group_id,t.trader_id,t.trade_type,
                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,
                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name
            FROM bk_trade AS t
            INNER JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id
            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id
            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id
            WHERE t.group_id = :groupId
              AND t.type = :type
              AND t.state = 0
              AND length(t.bill_type_id) >= 4
              AND t.operator_type != 2
              AND t.project_id = :projectId
              ORDER BY t.date DESC,t.add_time DESC""")
    /**
     * Covers every book of the project, with no date bound.
     */
    abstract fun getTypeTradeUnFinishListInProject(groupId: String, projectId: String, type: Int): List<TradeItemData>

    /**
     * What has been settled on a receivable or payable: the money of the live trades that share
     * its type and type_id, the trade itself left out. 0.0 when nothing is settled.
     */
    @Query("select total(money) from bk_trade where group_id = :groupId and type = :type and type_id = :typeId and trade_id != :tradeId and operator_type != 2")
    abstract fun getTradeTotalBackMoney(groupId: String, tradeId: String, type: Int, typeId: String): Double

    /**
     * Ids that match no row, or only a deleted row, are simply absent from the result. Without
     * ORDER BY, the order need not follow tradeIds.
     */
    @Query("select * from bk_trade where trade_id in (:tradeIds) and operator_type != 2")
    abstract fun getTradesByTradeIds(tradeIds: List<String>): List<Trade>

    /**
     * Stores a settlement the server accepted: the settled trades are updated and their settlement
     * trades inserted, in one transaction.
     */
    fun multiRpTradeSettle(data: MultiRpTradeSettleData) {
        // All updates come before the inserts, in one transaction. If any settlement insert fails,
        // for example on a duplicate key under the default abort strategy, the updates to the
        // settled trades roll back too.
        BkDb.instance.runInTransaction {
            update(data.tradeList)
            data.settleTradeList.forEach {
                insert(it)
            }
        }
    }
}
