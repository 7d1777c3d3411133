/*
 * Reads and writes the accounts of one group in bk_account, and derives balances and statistics
 * from the bk_trade rows whose pay_type_id is the account id. Every query except getAccountById
 * leaves out rows with operator_type 2; getAccountById returns those rows too. A balance counts a
 * trade_type 0 trade as plus money and any other trade_type as minus money, so 100 in and 30 out
 * give 70. The Single-returning queries run in Room when they are subscribed, while the plain
 * methods run on the caller's thread. addVisitorUserAccount checks the name with
 * querySameNameAccountId before it calls insert, and addModifyAccount passes its account to the
 * annotated insert or update.
 */
package com.belnerel.bk.db.dao

import android.text.TextUtils
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.bean.db.AccountItem
import com.belnerel.bk.bean.db.DayTotalData
import com.belnerel.bk.bean.db.MonthTotalData
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.db.table.Account
import com.belnerel.bk.util.DateUtils
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * 账户
 */

@Dao
abstract class AccountDao {

    /**
     * 获取所有账户列表
     */
    @Query("select * from bk_account where  group_id = :groupId and operator_type != 2 order by order_num")
    abstract fun getAllAccount(groupId: String): List<Account>

    /**
     * 根据accountId 获取账户（包含已删除的）
     * @param groupId String ：账本组id
     * @param accountId String ：账户id
     * @return Account?
     */
    @Query("select * from bk_account where group_id = :groupId and account_id = :accountId ")
    abstract fun getAccountById(groupId: String, accountId: String): Account?

    /**
     * 获取多个账户当前资产
     * @param groupId String 账本组id
     * @param accountIds List<String> 账户id列表
     * @return Single<List<AccountItem>>
     */
    @Query("select ifnull(tf.account_money,0) as account_money,a.account_id,a.name,a.account_type_id,a.account_type_name,a.account_type_icon,a.memo \n" +
            "                    from bk_account as a \n" +
            "                    left join \n" +
            "                    (select TOTAL(CASE t.trade_type WHEN 0 THEN money ELSE -money END) as account_money,t.pay_type_id as account_id \n" +
            "                    from bk_trade as t \n" +
            "                    where t.group_id =:groupId \n" +
            "                        and t.pay_type_id in(:accountIds) \n" +
            "                        and t.operator_type != 2 \n" +
            "                        group by account_id) tf \n" +
            "                    on a.account_id = tf.account_id\n" +
            "                    where a.group_id = :groupId\n" +
            "                    and a.account_id in (:accountIds)\n" +
            "                    and a.operator_type != 2\n" +
            "                    order by a.order_num\n" +
            "    ")
    /**
     * The inner query sums each listed account's signed trades. The left join keeps accounts that
     * have no trades, and ifnull turns their missing sum into 0. An id in accountIds with no live
     * account row is dropped, and the rows follow order_num rather than the order of the list.
     */
    abstract fun getAccountListMoney(groupId: String, accountIds: List<String>): Single<List<AccountItem>>

    /**
     *  获取当前账户当前资产
     * @param groupId String 账本组id
     * @param accountId String 当前账户id
     * @return Single<Double>
     */
    @Query("select ifnull(TOTAL(CASE t.trade_type WHEN 0 THEN money ELSE -money END),0.0) \n" +
            "                    from bk_trade as t \n" +
            "                    where t.group_id =:groupId \n" +
            "                        and t.pay_type_id  = :accountId \n" +
            "                        and t.operator_type != 2 \n" +
            "    ")
    /**
     * TOTAL gives 0.0 rather than null when no trade matches, so an account without trades reports
     * 0.0; the ifnull only guards the same case again.
     */
    abstract fun getAccountLeftMoney(groupId: String, accountId: String): Single<Double>

    /**
     * 获取一般账户月份统计
     * @param groupId String 账本组id
     * @param accountId String 当前账户id
     * @param date String 往前统计日期
     * @return Single<List<MonthTotalData>>
     */
    @Query("SELECT date(t.date, 'start of month') AS trade_month,\n" +
            "                        TOTAL(CASE t.trade_type WHEN 0 THEN t.money ELSE 0 END) AS trade_in,\n" +
            "                        TOTAL(CASE t.trade_type WHEN 1 THEN t.money ELSE 0 END) AS trade_out,\n" +
            "                        COUNT(t.trade_id) AS trade_count, COUNT(DISTINCT t.date) AS day_count\n" +
            "                    FROM bk_trade t\n" +
            "                    WHERE t.operator_type != 2\n" +
            "                        AND t.group_id= :groupId\n" +
            "                        AND t.pay_type_id = :accountId\n" +
            "                        AND t.date <= :date\n" +
            "                    GROUP BY date(t.date, 'start of month')\n" +
            "                    ORDER BY t.date DESC\n" +
            "    ")
    /**
     * Buckets trades up to and including date by calendar month. trade_in sums only trade_type 0
     * and trade_out only trade_type 1, so any other type counts in trade_count but in neither sum.
     * day_count is the number of distinct trade dates within that month.
     */
    abstract fun getNormalAccountMonthTotalData(groupId: String, accountId: String, date: String): Single<List<MonthTotalData>>

    /**
     * 获取信用账户月份统计
     * @param bllDay String
     * @param groupId String ：账本组id
     * @param accountId String ：当前账户id
     * @param date String ：公式，日期往前统计
     * @return Single<List<MonthTotalData>>
     */
    @Query("SELECT t2.trade_month,\n" +
            "                        TOTAL(CASE t.trade_type WHEN 0 THEN t.money ELSE 0 END) AS trade_in,\n" +
            "                        TOTAL(CASE t.trade_type WHEN 1 THEN t.money ELSE 0 END) AS trade_out\n" +
            "                    FROM bk_trade t\n" +
            "                    INNER JOIN (SELECT t1.trade_id,\n" +
            "                                CASE WHEN strftime('%d', t1.date) < :bllDay\n" +
            "                                     THEN strftime('%Y-%m', t1.date) \n" +
            "                                     ELSE strftime('%Y-%m', date(t1.date,'start of month', '+1 months')) END ||('-') ||:bllDay as trade_month\n" +
            "                                from bk_trade as t1 \n" +
            "                                WHERE t1.operator_type != 2\n" +
            "                                    AND t1.group_id= :groupId\n" +
            "                                    AND t1.pay_type_id = :accountId\n" +
            "                                    AND t1.date <= :date) as t2 on t.trade_id = t2.trade_id\n" +
            "                    GROUP BY t2.trade_month\n" +
            "                    ORDER BY t2.trade_month DESC\n" +
            "    ")
    /**
     * Puts each trade into a billing period keyed by year-month plus bllDay. A trade whose day of
     * month is below bllDay belongs to that month's key, and any other trade belongs to the next
     * month's. The comparison is between strings, so bllDay must be two digits: with bllDay '15',
     * a trade on the 10th lands in the same month's '-15' key and a trade on the 20th in the next
     * month's. The keys sort descending as text.
     */
    abstract fun getCreditAccountMonthTotalData(bllDay: String, groupId: String, accountId: String, date: String): Single<List<MonthTotalData>>

    /**
     * 获取账户交易流水
     * @param groupId String ：账本组id
     * @param sEnd String ：结束日期
     * @param sStart String ：起始日期
     * @param accountId String ：当前账户id
     * @return Single<List<TradeItemData>>
     */
    @Query("SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,\n" +
            "                  t.user_id,t.group_id,t.trader_id,t.trade_type,\n" +
            "                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,\n" +
            "                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name \n" +
            "            FROM bk_trade AS t  \n" +
            "            LEFT JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id  \n" +
            "            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id\n" +
            "            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id\n" +
            "            WHERE t.group_id = :groupId\n" +
            "                AND t.date <= :sEnd\n" +
            "                AND t.date >= :sStart\n" +
            "                AND t.pay_type_id = :accountId\n" +
            "                AND t.operator_type != 2\n" +
            "              ORDER BY t.date DESC,t.add_time DESC")
    /**
     * Both date bounds are inclusive and compared as stored strings, and sEnd comes before sStart
     * in the parameter list. Bill type, project and account name come from left joins, so a trade
     * with no match still appears, with those columns null. Trades on the same day are ordered
     * newest add_time first.
     */
    abstract fun getAccountTradeData(groupId: String, sEnd: String, sStart: String, accountId: String): Single<List<TradeItemData>>

    /**
     * 获取账户每日统计
     * @param groupId String ：账本组id
     * @param accountId String ：当前账户id
     * @param monthStart String ：月份起始日期
     * @param monthEnd String ：月份结束日期
     * @return Single<List<DayTotalData>>
     */
    @Query("SELECT t.date, TOTAL(CASE t.trade_type WHEN 0 THEN t.money ELSE -t.money END) AS day_money,\n" +
            "                   COUNT(t.trade_id) AS trade_count\n" +
            "                    FROM bk_trade t\n" +
            "                    WHERE t.group_id= :groupId\n" +
            "                        AND t.pay_type_id = :accountId\n" +
            "                        AND t.operator_type != 2\n" +
            "                        AND t.date >= :monthStart\n" +
            "                        AND t.date <= :monthEnd\n" +
            "                    GROUP BY t.date\n" +
            "                    ORDER BY t.date DESC\n" +
            "    ")
    /**
     * Gives one row per trade date in the inclusive range, holding that day's in minus out and its
     * trade count; a day without trades produces no row.
     */
    abstract fun getAccountDayTotalData(groupId: String, accountId: String, monthStart: String, monthEnd: String): Single<List<DayTotalData>>

    /**
     * 根据accountId 获取账户
     * @param groupId String ：账本组id
     * @param accountId String ：当前账户id
     * @return Single<Account>
     */
    @Query("select * from bk_account where group_id = :groupId and account_id = :accountId and operator_type != 2")
    abstract fun queryForAccountId(groupId: String, accountId: String): Single<Account>

    /**
     * 查询本组下同名账户的id
     * @param groupId String ：账本组id
     * @param name String ：账户名称
     * @return String ：账户id
     */
    @Query("select id from bk_account where group_id = :groupId and name = :name and operator_type != 2")
    abstract fun querySameNameAccountId(groupId: String, name: String): String

    /**
     * 添加账户／修改账户
     * @param account Account ：修改后账户
     * @param isModify Boolean ：是否修改
     */
    fun addModifyAccount(account: Account?, isModify: Boolean) {
        // A null account makes the call a no-op.
        if (account != null) {
            // isModify chooses between Room's update, which matches on primary key and changes
            // nothing when no row matches, and insert, which by default aborts on a duplicate key.
            if (isModify) {
                update(account)
            } else {
                insert(account)
            }
        }
    }

    /**
     * 游客模式添加账户
     * @param account Account ：修改后账户
     * @return Single<Any> ：存在同名账户时返回-1，否则返回添加的账户
     */
    fun addVisitorUserAccount(account: Account): Single<Any> {
        // Nothing runs until the Single is subscribed, and then the lookup and insert run on the
        // subscribing thread; Single.create delivers an exception thrown inside subscribe as
        // onError.
        return Single.create(object : SingleOnSubscribe<Any> {
            override fun subscribe(emitter: SingleEmitter<Any>) {
                // The result is held as nullable, so when no same-name account exists the account
                // is free to add.
                val sameNameAccountId: String? = querySameNameAccountId(account.groupId, account.name)
                // A same-name row whose returned id equals account.accountId does not count as a
                // conflict.
                if (sameNameAccountId != null && !TextUtils.equals(sameNameAccountId, account.accountId)) {
                    // The conflict is signalled as a successful -1 rather than an error, so
                    // subscribers must check whether the emitted value is an Int or an Account.
                    emitter.onSuccess(-1)
                } else {
                    // addTime and updateTime share one formatted timestamp, while version takes
                    // epoch milliseconds. operatorType 0 is not 2, so the filtered queries above
                    // will return the new row.
                    val now = DateUtils.instance.formatNow()
                    val currentTimeMillis = System.currentTimeMillis()
                    account.apply {
                        addTime = now
                        updateTime = now
                        version = currentTimeMillis
                        operatorType = 0
                    }
                    // The fields are set before insert so the stored row carries them, and the
                    // same changed object is then emitted.
                    insert(account)
                    emitter.onSuccess(account)
                }
            }
        })
    }

    /**
     * Room's default conflict strategy aborts, so inserting an existing primary key throws.
     */
    @Insert
    abstract fun insert(account: Account)

    /**
     * A duplicate key anywhere in the list makes the whole call fail.
     */
    @Insert
    abstract fun insert(accounts: MutableList<Account>)

    /**
     * Matches each account by primary key; accounts that are not already stored are skipped
     * without error.
     */
    @Update
    abstract fun update(accounts: MutableList<Account>)

    @Update
    abstract fun update(account: Account)
}
