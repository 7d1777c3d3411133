/*
 * Shows one loan passed in through the intent, lists its trades from the local database, and lets
 * a logged-in user delete the loan on the server. onCreate runs four steps in order: read the
 * LoanData extra, build the toolbar and list adapter, load trades, then listen on the event bus.
 * Each trade load stores the list and refills the loan card through bindLoanInfo. Deleting goes
 * from the toolbar subtitle to a warning dialog, then deleteLoan. On success the server's copy is
 * removed locally, a LoanEvent is posted and the page closes.
 */
package com.belnerel.bk.page.loan

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.LoanTradeListAdapter
import com.belnerel.bk.bean.db.LoanData
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.bus.LoanEvent
import com.belnerel.bk.bus.TradeEvent
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Loan
import com.belnerel.bk.dialog.DeleteWarnDialog
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.page.TradeOneTimeDetailActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.shengyi.bk.R
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_loan_finish_detail.*
import com.belnerel.bk.util.LoginNavigator

class LoanFinishDetailActivity : BaseActivity() {

    companion object Starter {
        /**
         * The LoanData travels as a parcelable under "PARAM_LOAN_DATA", the same key
         * loadLoanFromIntent reads back.
         */
        fun createIntent(loanData: LoanData): Intent {
            val intent = Intent(BkApp.appContext, LoanFinishDetailActivity::class.java)
            intent.putExtra("PARAM_LOAN_DATA", loanData)
            return intent
        }
    }

    /**
     * Stays null until loadLoanFromIntent runs; most methods dereference it with !!, so a missing
     * extra throws during setup or trade loading.
     */
    private var loanData: LoanData? = null
    private var tradeListAdapter: LoanTradeListAdapter? = null
    /**
     * Replaced wholesale by each successful trade load.
     */
    private var tradeItems: MutableList<TradeItemData> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loan_finish_detail)
        // Must come first: setupViews reads loanData for the card background and loadTradeList
        // needs its loanId. setupViews must precede loadTradeList, or the null adapter would
        // silently skip groupByDate.
        loadLoanFromIntent(intent)
        setupViews()
        loadTradeList()
        subscribeDataChanges()
    }

    private fun subscribeDataChanges() {
        // The subscription is bound with bindAutoDispose; only TradeEvent triggers a reload and
        // every other event type is ignored.
        BkApp.eventBus.observe()
            .`as`(bindAutoDispose())
            .subscribe { event ->
                when (event) {
                    is TradeEvent -> loadTradeList()
                }
            }
    }

    private fun deleteLoan() {
        // Offline, no request is sent and the page stays open.
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }
        // A non-ok result shows the server's desc and yields empty. An ok result with data deletes
        // that loan and its trades through loanDao, using the server-returned objects, and yields
        // the loan. An ok result without data yields empty.
        val deleteSingle = BkApp.apiService.deleteLoan(Loan.copyFromLoanData(loanData!!))
            .map {
                if (it.isResultOk()) {
                    val loanDelete = it.data
                    if (null != loanDelete) {
                        BkDb.instance.loanDao()
                            .deleteLoan(loanDelete.loan!!, loanDelete.loanTrades!!)
                        return@map Optional.of(loanDelete.loan)
                    } else {
                        return@map Optional.empty()
                    }
                } else {
                    showToast(it.desc)
                    return@map Optional.empty()
                }
            }

        RxSchedulers.applyWorkerThreadSingle(deleteSingle)
            .`as`(bindAutoDispose())
            .subscribe({
                // An empty Optional leaves the page open with no message; errors, including a null
                // loan or loanTrades hitting !!, go to the error handler instead.
                if (it.isPresent()) {
                    showToast("删除成功")
                    BkApp.eventBus.post(LoanEvent(it.get(), 2))
                    finish()
                }
            }, {
                showToast("删除失败")
                LogUtils.e("deleteLoan failed->", it)
            })
    }

    private fun loadLoanFromIntent(intent: Intent) {
        // Yields null when the extra is absent.
        loanData = intent.getParcelableExtra("PARAM_LOAN_DATA")
    }

    private fun loadTradeList() {
        // Queries by current group id, the constant 8 and this loan's id. Each trade's image list
        // is then fetched with blockingGet inside the stream, and toList gathers them back into
        // one list.
        val tradeListSingle = BkDb.instance.loanDao()
            .queryLoanTradeTradeItemDatas(BkApp.currGroupId, 8, loanData!!.loanId)
            .toFlowable()
            .flatMap { Flowable.fromIterable(it) }
            // attach the stored images to every trade item
            .map { tid ->
                tid.imageList = BkDb.instance.imageDao().getImageByForeignId(tid.tradeId).blockingGet()
                tid
            }
            .toList()

        RxSchedulers.applyWorkerThreadSingle(tradeListSingle)
            .`as`(bindAutoDispose())
            .subscribe({ list ->
                tradeItems = list
                // Re-binding on every load keeps the interest total in step with the latest
                // trades.
                bindLoanInfo(list)
                if (list.isEmpty()) {
                    trade_list_empty_area.visibility = View.VISIBLE
                    // INVISIBLE rather than GONE keeps the list's layout space while the empty
                    // area shows.
                    trade_list.visibility = View.INVISIBLE
                } else {
                    trade_list_empty_area.visibility = View.GONE
                    trade_list.visibility = View.VISIBLE
                    tradeListAdapter?.groupByDate(list)
                }
            }, {
                showToast("读取失败")
                LogUtils.e("loadTradeList failed->", it)
            })
    }

    private fun setupViews() {
        setupToolbar(toolbar)
        ToolbarHelper.setTitle("详情")
        ToolbarHelper.setSubTitle("删除")
        // The subtitle acts as the delete button; visitors are sent to login instead of the
        // dialog.
        ToolbarHelper.setSubTitleListener(object :
            ToolbarHelper.OnActionListener {
            override fun onAction() {
                if (BkApp.currUser.userIsVisitor()) {
                    LoginNavigator.toLogin(this@LoanFinishDetailActivity)
                } else {
                    showDeleteDialog()
                }
            }
        })

        money_msg_layout.setBackgroundResource(if (isLoanOut()) R.drawable.bg_card_loan_out else R.drawable.bg_card_loan_in)

        tradeListAdapter = LoanTradeListAdapter()
        trade_list.adapter = tradeListAdapter
        tradeListAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View, position: Int
            ) {
                // getItem can return null, which let skips; rows of itemType 2 open with their
                // data and this loan's state.
                tradeListAdapter?.getItem(position)?.let {
                    // only trade rows open the trade detail page
                    if (it.itemType == 2) {
                        startActivity(
                            TradeOneTimeDetailActivity.TradeLauncher.newLoanIntent(
                                it.data!!,
                                loanData!!.state
                            )
                        )
                    }
                }
            }
        })
    }

    private fun isLoanOut(): Boolean {
        // A null loanData counts as not loaned out, so every label and background falls to the
        // borrowed variant.
        return loanData != null && loanData!!.type == 0
    }

    @SuppressLint("SetTextI18n")
    private fun bindLoanInfo(list: MutableList<TradeItemData>) {
        loan_money_desc.text = if (isLoanOut()) "借出款" else "借入款"
        loan_interest_desc.text = if (isLoanOut()) "利息收入" else "利息支出"
        // An empty or null rate gives the generic label. Otherwise rateType 0, 1 or 2 picks the
        // day, month or year label, and any other rateType throws and aborts the bind.
        rate_desc.text = if (loanData?.rate.isNullOrEmpty()) "利率" else {
            when (loanData?.rateType) {
                0 -> "日利率"
                2 -> "年利率"
                1 -> "月利率"
                else -> throw IllegalArgumentException("unKnown rateType")
            }
        }
        start_time_desc.text = if (isLoanOut()) "借出时间" else "借入时间"
        end_time_desc.text = "结清时间"
        // Totals start from zero on each call, so a reload never double-counts.
        var loanInterest = 0.0
        var loanExpend = 0.0
        var loanIncome = 0.0
        // Money is summed by billId; for example, two "9" trades of 10.5 and 4.5 give loanInterest
        // 15.0, shown in loan_interest.
        list.forEach {
            val billId = it.billId
            // bill "9" holds the interest trades
            when (billId) {
                "7" -> loanExpend += it.money
                "8" -> loanIncome += it.money
                "9" -> loanInterest += it.money
            }
        }
        loan_money.text = MoneyFormatter.formatMoney(loanData!!.money)
        loan_interest.text = MoneyFormatter.formatMoney(loanInterest)
        person.text = loanData!!.traderName

        // With no rate the interest row is hidden; a rate of "3.5" displays as "3.5%".
        if (TextUtils.isEmpty(loanData?.rate)) {
            loan_interest_layout.visibility = View.GONE
            rate.text = "无利率"
            rate.setTextColor(ColorUtils.getColor(R.color.text_second))
        } else {
            loan_interest_layout.visibility = View.VISIBLE
            rate.text = "${loanData!!.rate!!}%"
            rate.setTextColor(ColorUtils.getColor(R.color.text_primary))
        }
        start_time.text = loanData!!.startTime
        end_time.text = loanData!!.endTime
        // A null time shows the no-term text. Otherwise timeType 0, 1 or 2 appends days, months or
        // years; for example, time 30 with timeType 1 gives "30个月". Any other timeType throws.
        if (loanData?.time == null) {
            time.text = "无期限"
            time.setTextColor(ColorUtils.getColor(R.color.text_second))
        } else {
            time.text = when (loanData?.timeType) {
                0 -> "${loanData!!.time}天"
                2 -> "${loanData!!.time}年"
                1 -> "${loanData!!.time}个月"
                else -> throw IllegalArgumentException("unKnown rateType")
            }
            time.setTextColor(ColorUtils.getColor(R.color.text_primary))
        }
        if (loanData?.memo.isNullOrEmpty()) {
            memo_layout.visibility = View.GONE
        } else {
            memo_layout.visibility = View.VISIBLE
            memo.text = loanData?.memo
        }
        // The settled mark shows only when state is 1.
        ic_jieqing.visibility =
            if (loanData != null && loanData!!.state == 1)
                View.VISIBLE else View.GONE
    }

    private fun showDeleteDialog() {
        val deleteDialog = DeleteWarnDialog(this@LoanFinishDetailActivity)
        // deleteLoan runs only from the dialog's confirm click, never directly from the toolbar.
        deleteDialog.setDeleteAction(listener = View.OnClickListener {
            deleteLoan()
        })
        deleteDialog.show()
    }

}
