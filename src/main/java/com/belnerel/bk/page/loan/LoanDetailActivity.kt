/*
 * Shows one loan's details and its trades, and lets the user edit, delete or settle the loan. The
 * loan arrives as an intent extra. loadTradeList then reads its trades on a worker thread,
 * attaches each trade's images, and passes the list to bindLoanData for the header sums and to the
 * adapter for the list. The loanData and tradeItems fields are shared state: edit relies on
 * tradeItems from the last load, and every loader dereferences loanData with !!, so onCreate must
 * set it first. Bus events reload the list, re-read the loan or close the screen, and deletion
 * goes through the API before the local rows are removed.
 */
package com.belnerel.bk.page.loan

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.LoanTradeListAdapter
import com.belnerel.bk.bean.db.LoanData
import com.belnerel.bk.bean.db.LoanTradeListData
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.bean.net.LoanDeleteData
import com.belnerel.bk.bus.LoanEvent
import com.belnerel.bk.bus.TradeEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Loan
import com.belnerel.bk.dialog.DeleteWarnDialog
import com.belnerel.bk.net.ApiResult
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.page.TradeOneTimeDetailActivity
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import kotlinx.android.synthetic.main.activity_loan_detail.*
import com.belnerel.bk.util.LoginNavigator

/**
 * Also acts as the click listener for the three settlement buttons; onClick maps each one to a
 * settlement mode.
 */
class LoanDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Null until readIntent runs; later methods assume it is set and use !! on it.
     */
    private var loanData: LoanData? = null
    /**
     * Replaced after each successful load and read by edit, so edit sees the list as of the last
     * finished load.
     */
    private var tradeItems: List<TradeItemData> = ArrayList()
    private var tradeAdapter: LoanTradeListAdapter? = null

    /**
     * The subscription is bound through bindAutoDispose, so it lives only as long as this screen.
     */
    private fun observeEvents() {
        BkApp.eventBus.observe().`as`(bindAutoDispose()).subscribe {
            if (it is TradeEvent) {
                loadTradeList()
            } else if (it is LoanEvent) {
                // Count 1 re-reads the loan by its id so the header figures match the edited loan
                // before the list reloads. Count 3 closes this screen.
                if (it.count == 1) {
                    // Replaces the whole loanData object, so bindLoanData in the following reload
                    // shows the edited values.
                    loanData = BkDb.instance.loanDao().queryLoanData(loanData!!.loanId)
                    loadTradeList()
                } else if (it.count == 3) {
                    finish()
                }
            }
        }
    }

    private fun edit() {
        // More than one trade blocks editing, so a loan with only its opening trade can be edited
        // and one with any later trade cannot.
        if (tradeItems.size > 1) {
            showToast("交易进行中，不支持修改哦")
            return
        }
        // Copied before the lookup so the edit screen gets the loan values as they were when edit
        // started.
        val loan = Loan.copyFromLoanData(loanData!!)
        var firstTradeId: String? = null
        for (tradeItem in tradeItems) {
            // The first trade with billId "7" is the one passed to the edit screen; bindLoanData
            // treats this bill as adding to the amount still outstanding.
            if (tradeItem.billId == "7") {
                firstTradeId = tradeItem.tradeId
                break
            }
        }
        // With no such trade, edit returns without any message.
        if (firstTradeId == null) {
            return
        }
        // Loads the full trade by id on a worker thread; TradeErrorHandler only logs a failure, so
        // a failed load does nothing visible.
        RxSchedulers.applyWorkerThreadSingle(BkDb.instance.tradeDao().getTradeByTradeId(firstTradeId))
                .`as`(bindAutoDispose()).subscribe({ trade ->
                    startActivity(
                            LoanActivity.newIntent(loan.type, loan
                                    , trade))
                }, TradeErrorHandler)

    }

    /**
     * showDialog comes before the request, and both result paths call dismissProgressDialog, so
     * the progress dialog closes whether the call succeeds or fails.
     */
    private fun deleteLoan() {
        showDialog()
        RxSchedulers.applyWorkerThreadSingle(BkApp.apiService.deleteLoan(Loan.copyFromLoanData(loanData!!))
                .map(object : Function<ApiResult<LoanDeleteData>, Optional<Loan>> {
                    override fun apply(it: ApiResult<LoanDeleteData>): Optional<Loan> {
                        // A result that is not OK becomes an empty Optional, so the success
                        // callback neither posts an event nor finishes the screen.
                        return if (it.isResultOk()) {
                            val deleteData = it.data
                            if (deleteData != null) {
                                // Local rows are deleted only after the server confirms and
                                // returns the deleted loan and its trades.
                                BkDb.instance.loanDao().deleteLoan(deleteData.loan!!,
                                        deleteData.loanTrades!!)
                                return Optional.of(deleteData.loan!!)
                            } else {
                                Optional.empty()
                            }
                        } else {
                            showToast(it.desc)
                            Optional.empty()
                        }
                    }
                }))
                .`as`(bindAutoDispose())
                .subscribe({
                    // Only a present value posts a LoanEvent with count 2 and finishes the screen.
                    // An empty one leaves the screen open.
                    if (it.isPresent) {
                        showToast("删除成功")
                        BkApp.eventBus.post(LoanEvent(it.get(), 2))
                        finish()
                    }
                    dismissProgressDialog()
                }, {
                    showToast("删除失败")
                    LogUtils.e("deleteLoan failed->", it)
                    dismissProgressDialog()
                })
    }

    /**
     * The from value comes from onClick: 1 for the interest button, 0 for the partial payment
     * button and 2 for the final settlement button.
     */
    private fun startSettlement(from: Int) {
        startActivity(LoanSettlementActivity.createAddIntent(Loan.copyFromLoanData(loanData!!), from))
    }

    private fun readIntent(intent: Intent) {
        // Can leave loanData null if the extra is missing, and the later !! uses would then throw.
        loanData = intent.getParcelableExtra("PARAM_LOAN_DATA")

    }

    /**
     * The group id, the constant 8 and the loan id select the rows; each row then gets its images
     * before the list is rebuilt.
     */
    private fun loadTradeList() {
        RxSchedulers.applyWorkerThreadSingle(BkDb.instance.loanDao().queryLoanTradeTradeItemDatas(BkApp.currGroupId,
                8, loanData!!.loanId).toFlowable().flatMap {
            // Splits the list so that attachImages can run once for each item, and toList then
            // gathers the items back into one list.
            return@flatMap Flowable.fromIterable(it)
        }.map { attachImages(it) }.toList())
                .`as`(bindAutoDispose()).subscribe({
                    // Stored before binding so that edit's trade count matches what is on screen.
                    tradeItems = it
                    bindLoanData(it)
                    // With no trades, the list is INVISIBLE rather than GONE, so it keeps its
                    // layout space while the empty area shows.
                    if (it.isEmpty()) {
                        trade_list_empty_area.visibility = View.VISIBLE
                        trade_list.visibility = View.INVISIBLE
                    } else {
                        trade_list_empty_area.visibility = View.GONE
                        trade_list.visibility = View.VISIBLE
                        tradeAdapter?.groupByDate(it)
                    }
                }, {
                    showToast("读取失败")
                    LogUtils.e("loadTradeList failed->", it)
                })

    }

    /**
     * Blocks on the image query. This is only safe to call off the main thread, as loadTradeList's
     * worker chain does.
     */
    private fun attachImages(td: TradeItemData): TradeItemData {
        td.imageList = BkDb.instance.imageDao().getImageByForeignId(td.tradeId)
                .blockingGet()
        return td
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loan_detail)
        // Order matters: the intent read sets loanData, initViews reads loanData's type and rate,
        // and the list load needs its id.
        readIntent(intent)
        initViews()
        loadTradeList()
        observeEvents()
    }

    private fun initViews() {
        setupToolbar(toolbar)
        ToolbarHelper.setTitle("详情")
        ToolbarHelper.setSubTitle("编辑")
        ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
            override fun onAction() {
                // Visitors are sent to login instead of getting the edit dialog.
                if (BkApp.currUser.userIsVisitor()) {
                    LoginNavigator.toLogin(this@LoanDetailActivity)
                } else {
                    showEditDialog()
                }
            }
        })

        // Type 0 picks the lend-out card background; any other type picks the borrow-in one.
        money_msg_layout.setBackgroundResource(if (isLoanOut()) R.drawable.bg_card_loan_out else
            R.drawable.bg_card_loan_in)
        tradeAdapter = LoanTradeListAdapter()
        trade_list.adapter = tradeAdapter

        tradeAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?,
                                     position: Int) {
                // Only items whose itemType is 2 open a trade detail screen; every other item type
                // ignores the click.
                val item = tradeAdapter?.getItem(position) as LoanTradeListData?
                item?.let {
                    when (it.itemType) {
                        2 -> {
                            startActivity(
                                    TradeOneTimeDetailActivity.newLoanIntent(it.data!!,
                                            loanData!!.state))
                        }
                    }
                }
            }
        }

        // Sets the same visibility that bindLoanData sets again after each load, so the interest
        // controls are right before the first load ends.
        part_settlement_interest.visibility = if (TextUtils.isEmpty(loanData?.rate)) View.GONE
        else View.VISIBLE
        line_1.visibility = if (TextUtils.isEmpty(loanData?.rate)) View.GONE else View.VISIBLE
        part_settlement_interest.setOnClickListener(this)
        part_settlement_money.setOnClickListener(this)
        final_settlement.setOnClickListener(this)

    }

    /**
     * False when loanData is null, so the labels then fall back to the borrow-in wording.
     */
    private fun isLoanOut(): Boolean {
        return loanData != null && loanData!!.type == 0
    }

    @SuppressLint("SetTextI18n")
    private fun bindLoanData(tradeItems: List<TradeItemData>) {
        part_settlement_interest.text = if (isLoanOut()) "收利息" else "还利息"
        part_settlement_money.text = if (isLoanOut()) "收款" else "还款"
        left_loan_money_desc.text = if (isLoanOut()) "待收款" else "待还款"
        total_loan_money_desc.text = if (isLoanOut()) "借出款" else "借入款"
        back_loan_money_desc.text = if (isLoanOut()) "已收款" else "已还款"
        loan_interest_desc.text = if (isLoanOut()) "已收利息" else "已还利息"
        rate_desc.text = if (loanData?.rate.isNullOrEmpty()) {
            "利率"
        } else {
            // Only rateType 0, 1 and 2 are accepted. Any other value with a non-empty rate throws
            // IllegalArgumentException and ends this bind.
            when (loanData?.rateType) {
                0 -> "日利率"
                1 -> "月利率"
                2 -> "年利率"
                else -> throw IllegalArgumentException("unKnown rateType")
            }
        }

        // For example, items with billId 7 for 1000, billId 8 for 300 and billId 9 for 50 give
        // leftSum 700, backSum 300 and loanInterestSum 50. Any other billId is ignored.
        var backSum = 0.0
        var leftSum = 0.0
        var loanInterestSum = 0.0
        tradeItems.forEach {
            when (it.billId) {
                "7" -> {
                    leftSum += it.money
                }
                "8" -> {
                    leftSum -= it.money
                    backSum += it.money
                }
                "9" -> loanInterestSum += it.money
                else -> {
                }
            }
        }
        left_loan_money.text = MoneyFormatter.formatMoney(leftSum)
        // The total comes from the loan record itself, not from the trades, so it can differ from
        // leftSum plus backSum.
        total_loan_money.text = MoneyFormatter.formatMoney(loanData!!.money)
        back_loan_money.text = MoneyFormatter.formatMoney(backSum)
        loan_interest.text = MoneyFormatter.formatMoney(loanInterestSum)
        person.text = loanData!!.traderName
        // An empty or null rate hides every interest control and shows a secondary-colour
        // placeholder instead of a percentage.
        if (TextUtils.isEmpty(loanData?.rate)) {
            interest_loan_layout.visibility = View.GONE
            part_settlement_interest.visibility = View.GONE
            line_1.visibility = View.GONE
            rate.text = "无利率"
            rate.setTextColor(ColorUtils.getColor(R.color.text_second))

        } else {
            interest_loan_layout.visibility = View.VISIBLE
            part_settlement_interest.visibility = View.VISIBLE
            line_1.visibility = View.VISIBLE
            rate.text = "${loanData!!.rate!!}%"
            rate.setTextColor(ColorUtils.getColor(R.color.text_primary))
        }
        start_time_desc.text = if (isLoanOut()) "借出时间" else "借入时间"
        start_time.text = loanData!!.startTime
        // A null time shows a placeholder. Otherwise timeType 0, 1 or 2 picks days, months or
        // years, and any other value throws.
        if (loanData?.time == null) {
            time.text = "无期限"
            time.setTextColor(ColorUtils.getColor(R.color.text_second))
        } else {
            time.text = when (loanData?.timeType) {
                0 -> "${loanData!!.time}天"
                1 -> "${loanData!!.time}个月"
                2 -> "${loanData!!.time}年"
                else -> throw IllegalArgumentException("unKnown rateType")
            }
            time.setTextColor(ColorUtils.getColor(R.color.text_primary))
        }

        if (TextUtils.isEmpty(loanData?.memo)) {
            memo_layout.visibility = View.GONE
        } else {
            memo_layout.visibility = View.VISIBLE
            memo.text = loanData?.memo
        }

    }

    /**
     * The delete request starts only when the user confirms in this warning dialog.
     */
    private fun showOperationMenu() {
        val dialog = DeleteWarnDialog(this)
        dialog.setDeleteAction(listener = View.OnClickListener {
            deleteLoan()
        })
        dialog.show()
    }

    @SuppressLint("SetTextI18n")
    private fun showEditDialog() {
        // A new dialog is built on each tap, so no state is kept between openings.
        val dialog = Dialog(this, R.style.dialog1)
        dialog.setContentView(R.layout.dialog_loan_edit)
        val displayMetrics = windowManager.defaultDisplay
        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            val lp = dialogWindow.attributes
            // Sets the width to 80% of the display width; for example, 1080 px gives 864 px.
            lp.width = (displayMetrics.width * 0.80).toInt() // 宽度
            dialogWindow.attributes = lp
        }

        val modifyTv: TextView = dialog.findViewById(R.id.modify_loan)
        modifyTv.text = "修改" + if (isLoanOut()) "借出款" else "借入款"
        val deletTv: TextView = dialog.findViewById(R.id.delete_loan)
        deletTv.text = "刪除" + if (isLoanOut()) "借出款" else "借入款"
        // Each action dismisses the edit dialog after its handler starts. Delete first opens the
        // warning dialog, so that one stays on screen.
        dialog.findViewById<TextView>(R.id.modify_loan).setOnClickListener {
            edit()
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.delete_loan).setOnClickListener {
            showOperationMenu()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Ids other than the three settlement buttons are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.part_settlement_interest -> startSettlement(1)
            R.id.part_settlement_money -> startSettlement(0)
            R.id.final_settlement -> startSettlement(2)
        }
    }

    /**
     * Used as the error callback for edit's trade lookup. It only logs the error, with no message
     * to the user.
     */
    private object TradeErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            LogUtils.e("getTradeByTradeId failed->", t)
        }
    }
}
