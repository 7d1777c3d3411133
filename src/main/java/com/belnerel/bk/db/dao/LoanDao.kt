/*
 * Room data access for loans. It reads loans joined with account and trader names, reads the
 * trades tied to a loan, and writes a loan together with its trades and images. A loan's trades
 * are linked through the trade's type and type_id columns, with type_id holding the loan id. Each
 * multi-table write runs inside one BkDb transaction and reaches trades and images through the
 * other DAOs from BkDb, so a failure in any step also rolls back the loan change. The visitor
 * variants wrap their transaction in a deferred Single and stamp time, version and operatorType 0
 * before writing.
 */
package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.bean.db.LoanData
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Image
import com.belnerel.bk.db.table.Loan
import com.belnerel.bk.db.table.Trade
import com.belnerel.bk.util.DateUtils
import io.reactivex.Single

@Dao
abstract class LoanDao {

    @Insert
    abstract fun insert(loan: Loan)

    @Update
    abstract fun update(loan: Loan)

    /**
     * Trades of type 8 whose type_id equals the loan id, excluding operator_type 2, newest date
     * first and then newest added.
     */
    @Query("select * from bk_trade where group_id = :groupId and type = 8 and type_id = :loanId and operator_type != 2"
            + " order by date desc,add_time desc")
    abstract fun queryLoanTrades(groupId: String, loanId: String): Single<List<Trade>>

    /**
     * Single loan by id, or null when absent. The account join is a left join, so a loan without
     * an account still returns with a null account_name. The trader join is inner, so a loan whose
     * trader row is missing comes back as null.
     */
    @Query("select lo.*,a.name as account_name,t.name as trader_name\n" +
            "                    from bk_loan as lo \n" +
            "                    left join bk_account as a on lo.account_id = a.account_id\n" +
            "                    inner join bk_trader as t on lo.trader_id = t.trader_id\n" +
            "                    where lo.loan_id = :loanId and lo.operator_type != 2\n" +
            "                    order by lo.start_time desc,lo.add_time desc\n"+
            "                    ")
    abstract fun queryLoanData(loanId :String):LoanData?

    @Query("select lo.*,a.name as account_name,t.name as trader_name\n" +
            "                    from bk_loan as lo \n" +
            "                    left join bk_account as a on lo.account_id = a.account_id\n" +
            "                    inner join bk_trader as t on lo.trader_id = t.trader_id\n" +
            "                    where lo.group_id = :groupId and lo.type = :type and lo.state = 0 and lo.operator_type != 2\n" +
            "                    order by lo.add_time desc\n    "
    )
    /**
     * Loans of one type in state 0 for the group, newest added first; reached through
     * queryLoanData(groupId, type, state).
     */
    abstract fun queryAllUnFinishLoanData(groupId: String, type: Int): Single<List<LoanData>>

    @Query("select lo.*,a.name as account_name,t.name as trader_name\n" +
            "                    from bk_loan as lo \n" +
            "                    left join bk_account as a on lo.account_id = a.account_id\n" +
            "                    inner join bk_trader as t on lo.trader_id = t.trader_id\n" +
            "                    where lo.group_id = :groupId and lo.type = :type and lo.state = 1 and lo.operator_type != 2\n" +
            "                    order by lo.add_time desc\n    "
    )
    /**
     * Same as the state 0 query but for state 1.
     */
    abstract fun queryAllFinishLoanData(groupId: String, type: Int): Single<List<LoanData>>

    @Query("select lo.*,a.name as account_name,t.name as trader_name\n" +
            "                    from bk_loan as lo \n" +
            "                    left join bk_account as a on lo.account_id = a.account_id\n" +
            "                    inner join bk_trader as t on lo.trader_id = t.trader_id\n" +
            "                    where lo.group_id = :groupId and lo.type = :type and lo.state = 2 and lo.operator_type != 2\n" +
            "                    order by lo.start_time desc,lo.add_time desc\n    "
    )
    /**
     * State 2 variant; unlike the other two, it sorts by start_time before add_time.
     */
    abstract fun queryAllBadFinishLoanData(groupId: String, type: Int): Single<List<LoanData>>

    /**
     * Room's RxJava Single fails with EmptyResultSetException when no row matches, instead of
     * emitting null.
     */
    @Query("select * from bk_loan where loan_id = :loanId and operator_type != 2")
    abstract fun queryForLoanId(loanId: String): Single<Loan>

    /**
     * Items of every trade whose type and type_id match, with bill type, project and account
     * details attached by left joins, so trades lacking any of them still appear with null
     * columns. Every join also matches group_id, and the bill type join also matches book_id, so a
     * bill type from another book is not picked up.
     */
    @Query("SELECT t.trade_id,t.date,t.money,t.book_id,t.type,t.type_id,\n" +
            "                  t.user_id,t.group_id,t.trader_id,t.trade_type,\n" +
            "                  t.pay_type_id,t.memo,t.state,t.bill_type_id,t.update_time,t.add_time,\n" +
            "                  bt.name,bt.icon,bt.color,p.project_id,p.project_name,p.project_state,a.name as account_name\n" +
            "            FROM bk_trade AS t\n" +
            "            LEFT JOIN bk_bill_type AS bt ON t.group_id = bt.group_id AND t.book_id = bt.book_id AND t.bill_type_id = bt.bill_id\n" +
            "            LEFT JOIN bk_project as p ON t.project_id = p.project_id AND t.group_id = p.group_id\n" +
            "            LEFT JOIN bk_account as a ON t.pay_type_id = a.account_id AND t.group_id = a.group_id\n" +
            "            WHERE t.type = :type\n" +
            "              AND t.type_id = :typeId\n" +
            "              AND t.group_id = :groupId\n" +
            "              AND t.operator_type != 2\n" +
            "              ORDER BY t.date DESC,t.add_time DESC")
    abstract fun queryLoanTradeTradeItemDatas(typeId: String, type: Int, groupId:String): Single<List<TradeItemData>>

    /**
     * Picks one of the three state queries. 0 and 1 map to their own query, and every other value,
     * including negative ones, goes to the state 2 query; for example state 5 returns the same
     * list as state 2.
     */
    fun queryLoanData(groupId:String, type:Int, state:Int): Single<List<LoanData>> {
        return when (state) {
            0 -> {
                queryAllUnFinishLoanData(groupId, type)
            }
            1 -> {
                queryAllFinishLoanData(groupId, type)
            }
            else -> {
                queryAllBadFinishLoanData(groupId, type)
            }
        }

    }

    /**
     * Settles a loan in one transaction: the loan row is updated, each non-null trade is inserted
     * as a new row, and each image is updated when one with its name exists or inserted otherwise.
     */
    fun addFinalSettleLoan(loan: Loan, moneyTrade: Trade?, interestTrade: Trade?, imageList: List<Image>?) {
        BkDb.getInstance().runInTransaction {
            update(loan)
            val tradeDao = BkDb.getInstance().tradeDao()
            if (moneyTrade != null) {
                tradeDao.insert(moneyTrade)
            }
            if (interestTrade != null) {
                tradeDao.insert(interestTrade)
            }
            if(imageList != null){
                val imageDao = BkDb.getInstance().imageDao()
                for (image in imageList){
                    if(imageDao.queryImageByName(image.imageName)==null){
                        imageDao.insert(image)
                    }else{
                        imageDao.update(image)
                    }
                }
            }
        }
    }

    /**
     * 删除借款
     */
    fun deleteLoan(loan: Loan, loanTrades: List<Trade>) {
        // Only updates are issued: the loan and its trades keep their rows and are written back
        // with whatever fields the caller changed. The transaction makes both persist or neither.
        BkDb.getInstance().runInTransaction { update(loan)
            val tradeDao = BkDb.getInstance().tradeDao()
            tradeDao.update(loanTrades)
        }
    }

    /**
     * The transaction runs only on subscription. Loan and trade get the same timestamp and
     * version. An exception thrown inside runInTransaction rolls back both inserts and leaves the
     * lambda, and Single.create turns it into an error for the subscriber.
     */
    fun addVisitorUserLoan(loan: Loan, loanTrade:Trade): Single<Loan> {
        return Single.create{
            emitter ->
            BkDb.getInstance().runInTransaction {
                val now = DateUtils.formatNow()
                val version = System.currentTimeMillis()
                loan.apply {
                    addTime = now
                    updateTime = now
                    this.version = version
                    operatorType = 0
                }
                insert(loan)
                loanTrade.apply {
                    addTime = now
                    updateTime = now
                    this.version = version
                    operatorType = 0
                }
                BkDb.getInstance().tradeDao().insert(loanTrade)
                emitter.onSuccess(loan)
            }
        }
    }

    /**
     * The loan is stamped and then updated rather than inserted. Each non-null trade gets the same
     * stamp and is inserted. Images are not handled here, unlike addFinalSettleLoan.
     */
    fun addVisitorUserFinalSettleLoan(loan: Loan, moneyTrade: Trade?, interestTrade: Trade?): Single<Loan> {
        return Single.create {
            emitter ->
            BkDb.getInstance().runInTransaction {
                val now = DateUtils.formatNow()
                val version = System.currentTimeMillis()
                loan.apply {
                    addTime = now
                    updateTime = now
                    this.version = version
                    operatorType = 0
                }
                update(loan)
                val tradeDao = BkDb.getInstance().tradeDao()
                if (moneyTrade != null) {
                    moneyTrade.apply {
                        addTime = now
                        updateTime = now
                        this.version = version
                        operatorType = 0
                    }
                    tradeDao.insert(moneyTrade)
                }
                if (interestTrade != null) {
                    interestTrade.apply {
                        addTime = now
                        updateTime = now
                        this.version = version
                        operatorType = 0
                    }
                    tradeDao.insert(interestTrade)
                }
                emitter.onSuccess(loan)
            }
        }
    }

    /**
     * @param loan 新增或修改
     * @param isModify true:修改false:新增借款
     */
    fun addModifyLoan(loan: Loan?, loanTrade: Trade?, imageList: List<Image>?, isModify: Boolean) {
        // Each part is optional and skipped when null. isModify picks update or insert for the
        // loan and the trade alike, so a modify call with a trade that has no row yet changes
        // nothing for it, since Room's update affects zero rows. For images, new loans insert them
        // in bulk, while modify updates or inserts each by name.
        BkDb.getInstance().runInTransaction {
            if (loan != null) {
                if (isModify) {
                    update(loan)
                } else {
                    insert(loan)
                }
            }
            if (loanTrade != null) {
                val tradeDao = BkDb.getInstance().tradeDao()
                if (isModify) {
                    tradeDao.update(loanTrade)
                } else {
                    tradeDao.insert(loanTrade)
                }
            }
            if (imageList != null) {
                val imageDao = BkDb.getInstance().imageDao()
                if (!isModify) {
                    imageDao.insert(imageList)
                } else {
                    for (image in imageList) {
                        if (imageDao.queryImageByName(image.imageName) == null) {
                            imageDao.insert(image)
                        } else {
                            imageDao.update(image)
                        }
                    }
                }
            }
        }
    }

}
