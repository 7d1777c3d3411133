/*
 * Collects an amount, an account, a date and a memo, then saves them as loan trades in one of two
 * ways. savePart stores a single principal or interest trade, while saveFinal closes the loan
 * together with up to two trades. Both paths branch on the current user: a visitor's data is
 * written only to the local database, and anyone else's goes to the server first, with the
 * returned rows stored locally. onCreate fixes the loan, the mode and any trade being edited. The
 * click handler updates accountId and date, and save reads them along with the typed amounts. A
 * success posts events and finishes the screen; a refusal or an error keeps it open.
 */
package com.belnerel.bk.page.loan

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.net.LoanSettleData
import com.belnerel.bk.bean.net.TradeData
import com.belnerel.bk.bus.LoanEvent
import com.belnerel.bk.bus.TradeEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Account
import com.belnerel.bk.db.table.Loan
import com.belnerel.bk.db.table.Trade
import com.belnerel.bk.dialog.AccountSelDialog
import com.belnerel.bk.dialog.DatePickerDialog
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.UuidGenerator
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.shengyi.bk.R
import io.reactivex.Single
import java.util.Calendar

/**
 * Records, or edits, a loan's principal collection or repayment (bill "8", mode 0), its interest
 * (bill "9", mode 1), or its final settlement (mode 2: the rest of the principal plus any interest,
 * and the loan is closed). Money moves in for a loan lent out (type 0) and out for one borrowed.
 */
class LoanSettlementActivity : BaseActivity(), View.OnClickListener {

    companion object IntentFactory {
        private const val PARAM_LOAN = "PARAM_LOAN"
        private const val PARAM_MODE = "PARAM_MODE"
        private const val PARAM_TRADE = "PARAM_TRADE"

        fun createAddIntent(loan: Loan, mode: Int): Intent {
            return Intent(BkApp.appContext, LoanSettlementActivity::class.java)
                .putExtra(PARAM_LOAN, loan)
                .putExtra(PARAM_MODE, mode)
        }

        /**
         * Index 1 edits the interest trade, any other index the principal trade.
         */
        fun createModifyIntent(loan: Loan, moneyTrade: Trade?, interestTrade: Trade?, index: Int): Intent {
            // A null trade for the chosen index gives a plain add screen, since onCreate then
            // finds no trade to edit.
            return createAddIntent(loan, if (index == 1) 1 else 0)
                .putExtra(PARAM_TRADE, if (index == 1) interestTrade else moneyTrade)
        }
    }

    private lateinit var loan: Loan
    private var mode = 0
    /**
     * Non-null means the screen edits this trade; save then copies it instead of building a new
     * one.
     */
    private var modifyTrade: Trade? = null
    /**
     * Empty means no account has been chosen, which save rejects. onCreate fills it from the
     * edited trade or from the loan.
     */
    private var accountId: String = ""
    /**
     * Kept as text in the DateUtils format; the date picker parses it and writes it back.
     */
    private var date: String = DateUtils.formatToday()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loan_settlement)
        // The loan is required, because a missing extra makes the !! throw.
        loan = intent.getParcelableExtra(PARAM_LOAN)!!
        mode = intent.getIntExtra(PARAM_MODE, 0)
        modifyTrade = intent.getParcelableExtra(PARAM_TRADE)

        val lendOut = loan.type == 0
        setupToolbar(findViewById<RelativeLayout>(R.id.toolbar))
        ToolbarHelper.setTitle(when (mode) {
            0 -> if (lendOut) "收款" else "还款"
            1 -> if (lendOut) "收息" else "付息"
            else -> "结清"
        })
        // The interest field is shown only for a final settlement, the one mode that reads it.
        findViewById<View>(R.id.loan_interest_layout).visibility = if (mode == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.loan_account_layout).setOnClickListener(this)
        findViewById<View>(R.id.loan_date_layout).setOnClickListener(this)
        findViewById<View>(R.id.loan_save).setOnClickListener(this)

        val trade = modifyTrade
        if (trade != null) {
            // An edited trade keeps its own account and date, falling back to the loan's account
            // when the trade has none. Its amount is shown with two decimals, so 1500.0 appears as
            // 1500.00.
            accountId = trade.payTypeId ?: loan.accountId
            date = trade.date
            findViewById<EditText>(R.id.loan_money).setText(String.format("%.2f", trade.money))
            findViewById<EditText>(R.id.loan_memo).setText(trade.memo)
        } else {
            accountId = loan.accountId
        }
        findViewById<TextView>(R.id.loan_date).text = date
        loadAccountAndLeft()
    }

    /**
     * Shows the account name; a final settlement starts with the principal still open.
     */
    private fun loadAccountAndLeft() {
        val groupId = BkApp.currGroupId
        Single.fromCallable {
            // An account that is not found shows as an empty name.
            val name = BkDb.getInstance().accountDao().getAccountById(groupId, accountId)?.name ?: ""
            var left = 0.0
            if (mode == 2) {
                // The loan's trades are read synchronously with blockingGet inside the callable.
                // Bill 7 adds to the open principal and bill 8 subtracts from it: a 7 of 1000 with
                // 8s of 300 and 200 leaves 500.
                BkDb.getInstance().loanDao().queryLoanTrades(groupId, loan.loanId).blockingGet().forEach {
                    when (it.billTypeId) {
                        "7" -> left += it.money
                        "8" -> left -= it.money
                    }
                }
            }
            Pair(name, left)
        }
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe({ (name, left) ->
                findViewById<TextView>(R.id.loan_account).text = name
                // Only a positive balance is prefilled. With nothing open, the field keeps
                // whatever it already held.
                if (mode == 2 && left > 0) {
                    findViewById<EditText>(R.id.loan_money).setText(String.format("%.2f", left))
                }
            }, { throwable ->
                LogUtils.e("loadAccount failed->", throwable)
            })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.loan_account_layout -> {
                val dialog = AccountSelDialog()
                dialog.setSelectedAccountId(accountId)
                dialog.setListener(object : AccountSelDialog.OnAccountSelectedListener {
                    override fun onAccountSelected(account: Account) {
                        accountId = account.accountId
                        findViewById<TextView>(R.id.loan_account).text = account.name
                    }
                })
                dialog.show(supportFragmentManager, "AccountSelDialog")
            }
            R.id.loan_date_layout -> {
                val dialog = DatePickerDialog()
                val calendar = Calendar.getInstance()
                // The picker opens on the date currently stored.
                calendar.time = DateUtils.parseDate(date)
                dialog.setDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DATE])
                dialog.setDateListener(object : DatePickerDialog.OnDateSelListener {
                    override fun onDateSelected(year: Int, month: Int, day: Int) {
                        calendar.set(year, month, day)
                        // A date later than now is refused with a toast, and the previous date
                        // stays.
                        if (calendar.after(Calendar.getInstance())) {
                            ToastUtils.showShort("不能大于当前时间哦")
                            return
                        }
                        date = DateUtils.formatDate(calendar.time)
                        findViewById<TextView>(R.id.loan_date).text = date
                    }
                })
                dialog.show(supportFragmentManager, "DatePickerDialog")
            }
            R.id.loan_save -> save()
        }
    }

    /**
     * A blank field reads as 0.0, which mode 2 treats as "no trade" and the other modes reject.
     * For example, "12.5" reads as 12.5.
     */
    private fun readMoney(id: Int): Double {
        val text = findViewById<EditText>(id).text.toString().trim()
        // A malformed amount reads as negative so that save() rejects it.
        return if (text.isEmpty()) 0.0 else text.toDoubleOrNull() ?: -1.0
    }

    /**
     * Links the trade to the loan through type 8 and typeId. tradeType is 0 for a loan lent out
     * and 1 for one borrowed. The trade takes the current account, date and memo.
     */
    private fun newTrade(money: Double, billTypeId: String): Trade {
        return Trade(tradeId = UuidGenerator.newId(), money = money,
            tradeType = if (loan.type == 0) 0 else 1, payTypeId = accountId, date = date,
            memo = findViewById<EditText>(R.id.loan_memo).text.toString(),
            groupId = BkApp.currGroupId, userId = BkApp.currUserId, type = 8, typeId = loan.loanId,
            billTypeId = billTypeId, traderId = loan.traderId)
    }

    private fun save() {
        // The account is checked first, so no amount is read until an account is chosen.
        if (accountId.isEmpty()) {
            ToastUtils.showShort("请选择账户")
            return
        }
        val money = readMoney(R.id.loan_money)
        if (mode == 2) {
            val interest = readMoney(R.id.loan_interest)
            // In a final settlement, zero is allowed for either amount; only a negative or
            // malformed amount is refused.
            if (money < 0 || interest < 0) {
                ToastUtils.showShort("金额不能小于0")
                return
            }
            // The loan object is marked closed, with the chosen date, before it is sent. If both
            // amounts are zero, it closes with no trade at all.
            loan.state = 1
            loan.endTime = date
            // A zero amount produces no trade. For example, principal 500 with interest 0 sends
            // one bill-8 trade and a null interest trade.
            saveFinal(if (money > 0) newTrade(money, "8") else null,
                if (interest > 0) newTrade(interest, "9") else null)
            return
        }
        // Partial trades need a strictly positive amount.
        if (money <= 0) {
            ToastUtils.showShort("金额必须大于0")
            return
        }
        val old = modifyTrade
        val trade = if (old != null) {
            // An edit keeps the trade's id and other fields, and replaces only the amount,
            // account, date and memo.
            old.copy(money = money, payTypeId = accountId, date = date,
                memo = findViewById<EditText>(R.id.loan_memo).text.toString())
        } else {
            // Mode 1 books interest (bill 9); mode 0 books principal (bill 8).
            newTrade(money, if (mode == 1) "9" else "8")
        }
        savePart(trade, old != null)
    }

    private fun savePart(trade: Trade, isModify: Boolean) {
        val single: Single<Optional<Trade>> = if (BkApp.currUser.userIsVisitor()) {
            if (isModify) {
                Single.fromCallable {
                    trade.updateTime = DateUtils.formatNow()
                    trade.version = System.currentTimeMillis()
                    trade.operatorType = 1
                    BkDb.getInstance().tradeDao().update(trade)
                    Optional.of(trade)
                }
            } else {
                // addVisitorUserTrade reports success as a boolean. false becomes an empty result,
                // which keeps the screen open without a message.
                BkDb.getInstance().tradeDao().addVisitorUserTrade(trade)
                    .map { if (it) Optional.of(trade) else Optional.empty() }
            }
        } else {
            // When offline, this returns before any request is built, and the screen stays open.
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShort("请检查网络连接")
                return
            }
            val api = BkApp.apiService
            (if (isModify) api.updatePartSettleLoan(TradeData(trade)) else api.addPartSettleLoan(TradeData(trade)))
                .singleOrError()
                .map { apiResult ->
                    val data = apiResult.data
                    val saved = data?.trade
                    if (apiResult.isResultOk() && saved != null) {
                        // The server's trade and its image list are stored locally, as an update
                        // when editing and as an add otherwise.
                        BkDb.getInstance().tradeDao().addModifyTrade(saved, data.imageList, isModify)
                        Optional.of(saved)
                    } else {
                        ToastUtils.showShort(apiResult.desc)
                        Optional.empty()
                    }
                }
        }
        single.applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe({ result ->
                if (result.isPresent) {
                    // Only a present result posts the event and closes the screen. An empty one
                    // has already shown the server's message inside map.
                    ToastUtils.showShort(if (isModify) "修改成功" else "添加成功")
                    BkApp.eventBus.post(TradeEvent(result.get(), if (isModify) 1 else 0))
                    finish()
                }
            }, { throwable ->
                ToastUtils.showShort("保存失败")
                LogUtils.e("partSettleLoan failed->", throwable)
            })
    }

    private fun saveFinal(moneyTrade: Trade?, interestTrade: Trade?) {
        val single: Single<Optional<Loan>> = if (BkApp.currUser.userIsVisitor()) {
            // The visitor path always wraps the stored loan, so any problem there arrives as an
            // error, never as an empty result.
            BkDb.getInstance().loanDao().addVisitorUserFinalSettleLoan(loan, moneyTrade, interestTrade)
                .map { Optional.of(it) }
        } else {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShort("请检查网络连接")
                return
            }
            BkApp.apiService.addFinalSettleLoan(LoanSettleData(loan, moneyTrade, interestTrade, null))
                .singleOrError()
                .map { apiResult ->
                    val data = apiResult.data
                    val saved = data?.loan
                    // The local database takes the server's loan, both returned trades and the
                    // images, not the objects that were sent.
                    if (apiResult.isResultOk() && saved != null) {
                        BkDb.getInstance().loanDao()
                            .addFinalSettleLoan(saved, data.moneyTrade, data.interestTrade, data.imageList)
                        Optional.of(saved)
                    } else {
                        ToastUtils.showShort(apiResult.desc)
                        Optional.empty()
                    }
                }
        }
        single.applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe({ result ->
                if (result.isPresent) {
                    ToastUtils.showShort("结清成功")
                    // 3 closes the loan's detail screen.
                    BkApp.eventBus.post(LoanEvent(result.get(), 3))
                    (moneyTrade ?: interestTrade)?.let { BkApp.eventBus.post(TradeEvent(it, 0)) }
                    finish()
                }
            }, { throwable ->
                ToastUtils.showShort("结清失败")
                LogUtils.e("addFinalSettleLoan failed->", throwable)
            })
    }
}
