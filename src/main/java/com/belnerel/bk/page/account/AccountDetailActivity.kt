/*
 * Shows one account's balance and a list of month rows, of which only the newest is expanded into
 * day rows and trade rows. loadAccount first loads the account and stores it, because
 * isCreditAccount, billDayText and getBillCycle read that field. It then fetches the month totals,
 * expands the first month through getAccountMonthDatas and reads the balance. The list is rebuilt
 * from scratch on every load: once at start and again on account, trade and transfer events, while
 * deleting this account closes the screen instead.
 */
package com.belnerel.bk.page.account

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.AccountListAdapter
import com.belnerel.bk.bean.db.AccountListItemData
import com.belnerel.bk.bus.AccountChangeEvent
import com.belnerel.bk.bus.TradeEvent
import com.belnerel.bk.bus.TransferEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Account
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.page.login.LoginByWX
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.shengyi.bk.R
import io.reactivex.Single
import java.util.Calendar
import java.util.Date

/**
 * One account's ledger: its balance and its trades grouped by month (by bill cycle for a credit
 * account), day and trade.
 */
class AccountDetailActivity : BaseActivity() {

    companion object IntentFactory {
        private const val PARAM_ACCOUNT_ID = "PARAM_ACCOUNT_ID"

        fun createIntent(accountId: String): Intent {
            return Intent(BkApp.appContext, AccountDetailActivity::class.java)
                .putExtra(PARAM_ACCOUNT_ID, accountId)
        }
    }

    private lateinit var accountId: String
    private var account: Account? = null
    private lateinit var adapter: AccountListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_detail)
        // The id is required; a missing extra throws here.
        accountId = intent.getStringExtra(PARAM_ACCOUNT_ID)!!

        setupToolbar(findViewById<RelativeLayout>(R.id.toolbar))
        ToolbarHelper.setSubTitle("编辑")
        ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
            override fun onAction() {
                // Visitors are sent to log in instead of to the edit screen.
                if (BkApp.currUser.userIsVisitor()) {
                    startActivity(Intent(this@AccountDetailActivity, LoginByWX::class.java))
                    return
                }
                startActivity(AccountActivity.createEditIntent(accountId))
            }
        })

        val list = findViewById<RecyclerView>(R.id.account_trade_list)
        list.layoutManager = LinearLayoutManager(this)

        BkApp.eventBus.observe()
            .`as`(bindAutoDispose())
            .subscribe { event ->
                if (event is AccountChangeEvent && event.type == 2 && event.account.accountId == accountId) {
                    finish() // this account was deleted
                } else if (event is AccountChangeEvent || event is TradeEvent || event is TransferEvent) {
                    loadAccount() // a trade or transfer opened from this ledger was edited or deleted
                }
            }
        loadAccount()
    }

    private fun loadAccount() {
        val groupId = BkApp.currGroupId
        val dao = BkDb.getInstance().accountDao()
        dao.queryForAccountId(groupId, accountId)
            .flatMap { account ->
                this.account = account
                val today = DateUtils.formatToday()
                val months = if (isCreditAccount())
                    dao.getCreditAccountMonthTotalData(billDayText(), groupId, accountId, today)
                else
                    dao.getNormalAccountMonthTotalData(groupId, accountId, today)
                months.flatMap { mtds ->
                    if (mtds.isEmpty()) {
                        // With no months the balance is still read, and the empty list makes the
                        // empty view show.
                        Single.just(Pair(dao.getAccountLeftMoney(groupId, accountId).blockingGet(), emptyList<AccountListItemData>()))
                    } else {
                        // The newest month comes unfolded: its rows follow its month row.
                        getAccountMonthDatas(mtds[0].month!!).map { firstMonth ->
                            val items = mutableListOf(AccountListItemData.newMtd(mtds[0]))
                            // For three months A, B and C, the list becomes A's row, A's day and
                            // trade rows, then one row each for B and C.
                            items.addAll(firstMonth)
                            mtds.drop(1).forEach { items.add(AccountListItemData.newMtd(it)) }
                            // The balance is read with blockingGet inside the chain, after the
                            // month rows are built, and is paired with them.
                            Pair(dao.getAccountLeftMoney(groupId, accountId).blockingGet(), items.toList())
                        }
                    }
                }
            }
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe({ (balance, items) ->
                findViewById<TextView>(R.id.main_title).text = account!!.name
                findViewById<TextView>(R.id.account_balance).text = MoneyFormatter.formatMoney(balance)
                // A new adapter each load, since isCreditAccount decides its month rows.
                adapter = AccountListAdapter(this)
                findViewById<RecyclerView>(R.id.account_trade_list).adapter = adapter
                adapter.setItems(items)
                findViewById<View>(R.id.account_trade_empty).visibility =
                    if (items.isEmpty()) View.VISIBLE else View.GONE
            }, { throwable ->
                LogUtils.e("loadAccount failed->", throwable)
            })
    }

    fun isCreditAccount(): Boolean {
        // False until loadAccount has stored the account, and false for any type other than 1.
        return account?.type == 1
    }

    private fun billDayText(): String {
        // Zero-padded to two digits, so bill day 5 gives "05"; throws if the account has not been
        // loaded yet.
        return String.format("%02d", account!!.billDay)
    }

    /**
     * The bill cycle that ends before the bill day of the given month: for bill day 15 and
     * 2024-05-15 it is 2024-04-15 to 2024-05-14.
     */
    fun getBillCycle(monthDate: Date): Pair<String, String> {
        val calendar = Calendar.getInstance()
        calendar.time = monthDate
        calendar[Calendar.DATE] = account!!.billDay
        // The end is computed first, as the day before the bill day in this month. Stepping
        // forward one day and back one month then lands on the previous month's bill day, which
        // becomes the start.
        calendar.add(Calendar.DATE, -1)
        val end = DateUtils.formatDate(calendar.time)
        calendar.add(Calendar.DATE, 1)
        calendar.add(Calendar.MONTH, -1)
        return Pair(DateUtils.formatDate(calendar.time), end)
    }

    /**
     * The day rows of one month row, each followed by that day's trades.
     */
    fun getAccountMonthDatas(month: String): Single<List<AccountListItemData>> {
        val monthDate = DateUtils.parseDate(month)
        // A credit account uses its bill cycle; any other account covers the calendar month, which
        // for February 2024 runs from the 1st to the 29th via getActualMaximum.
        val range = if (isCreditAccount()) {
            getBillCycle(monthDate)
        } else {
            val calendar = Calendar.getInstance()
            calendar.time = monthDate
            calendar[Calendar.DATE] = 1
            val start = DateUtils.formatDate(calendar.time)
            calendar[Calendar.DATE] = calendar.getActualMaximum(Calendar.DATE)
            Pair(start, DateUtils.formatDate(calendar.time))
        }
        val groupId = BkApp.currGroupId
        val dao = BkDb.getInstance().accountDao()
        return dao.getAccountDayTotalData(groupId, accountId, range.first, range.second)
            .flatMap { days ->
                dao.getAccountTradeData(groupId, range.second, range.first, accountId).map { trades ->
                    val items = mutableListOf<AccountListItemData>()
                    // Each day row is followed by its trades, matched on date and kept in the
                    // order the trade query returned them; a trade whose date has no day row is
                    // not listed. Every row is tagged with the month string.
                    for (day in days) {
                        items.add(AccountListItemData.newDtd(day, month))
                        trades.filter { it.date == day.date }
                            .forEach { items.add(AccountListItemData.newTrade(it, month)) }
                    }
                    items.toList()
                }
            }
    }
}
