/*
 * Settles several receivable or payable trades in one step. Rows arrive as a parcelable list in
 * the launching Intent and are shown in a RecyclerView, where each row's date and account can be
 * edited one by one or for all rows through two reused dialogs. After confirmation, doSettle loads
 * the matching stored trades, marks them settled, builds one new settlement trade per match, and
 * sends both lists to the server. Only an ok response carrying data is written to the local
 * database, followed by bus events and finish.
 */
package com.belnerel.bk.page

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.RpTradeSettleListAdapter
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.bean.net.MultiRpTradeSettleData
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Account
import com.belnerel.bk.db.table.Trade
import com.shengyi.bk.R
import com.belnerel.bk.dialog.AccountSelDialog
import com.belnerel.bk.dialog.ConfirmDialog
import com.belnerel.bk.dialog.DatePickerDialog
import com.belnerel.bk.bus.FinishSignal
import com.belnerel.bk.bus.RefreshEvent
import io.reactivex.Single
import java.util.Calendar
import com.belnerel.bk.util.UuidGenerator
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.view.ColorDividerDecoration

class MultiRPTradeSettlementActivity : BaseActivity() {
    /**
     * Created in initView and filled in loadIntentData; its rows are the only source doSettle
     * reads, so edits made through the pickers reach the server only through this adapter.
     */
    private var adapter: RpTradeSettleListAdapter? = null
    private var dateDialog: DatePickerDialog? = null
    private var accountDialog: AccountSelDialog? = null
    /**
     * Shared date shown in the header; it starts as today and is replaced whenever the shared date
     * picker returns, so the next opening of that picker starts from the last choice.
     */
    private var tradeTime: String = DateUtils.formatToday()
    /**
     * Shared account, null until the shared picker returns; it is passed back so the dialog can
     * mark the current choice.
     */
    private var selectedAccountId: String? = null
    private fun doSettle() {
        // The work runs inside a Single so the blocking server call and database access are done
        // in the subscription scheduled below, not in this method's caller.
        val single = Single.create<Boolean> { emitter ->
            val adapter = adapter ?: return@create
            val list = adapter.data
            // Four parallel lists are built, one entry per adapter row at the same index. Missing
            // ids, amounts or accounts become an empty string or 0.0 so that the indexes stay
            // aligned.
            val payTradeList = ArrayList<Trade>(list.size)
            val tradeIdList = ArrayList<String>()
            val backMoneyList = ArrayList<Double>()
            val dateList = ArrayList<String>(list.size)
            val accountIdList = ArrayList<String>(list.size)

            for (x in list) {
                tradeIdList.add(x?.data?.tradeId ?: "")
                backMoneyList.add(x.data?.backMoney ?: 0.0)
                dateList.add(x.date)
                accountIdList.add(x.accountId ?: "")
            }
            // 拿到需要结算的收账或付账
            val rpTradeList = BkDb.getInstance().tradeDao().getTradesByTradeIds(tradeIdList)
            // Each stored trade is matched back to its row by tradeId. indexOf returns the first
            // match, so if two rows share an id, both settlements use the first row's amount, date
            // and account.
            rpTradeList.forEach { trade ->
                val tradeIdIndex = tradeIdList.indexOf(trade.tradeId)
                if (tradeIdIndex >= 0 && tradeIdIndex <= tradeIdList.size - 1) {
                    // The fetched trade object itself is marked settled, and that changed object
                    // is what rpTradeList sends to the server.
                    trade.state = 1
                    // 结算金额
                    val backMoney = backMoneyList[tradeIdIndex]
                    // 结算时间
                    val datetime = dateList[tradeIdIndex]
                    // 结算支付方式
                    val accountId = accountIdList[tradeIdIndex]
                    // 收账或付账结算后新生成的流水
                    val payTrade = createSettleTrade(trade, backMoney, datetime, accountId)

                    payTradeList.add(payTrade)
                }
            }
            // blockingGet waits for the response inside the Single. The local database is changed
            // only after the server accepts, and it is changed with the server's returned data,
            // not the lists built here.
            val response = BkApp.apiService.multiRpTradeSettle(MultiRpTradeSettleData(rpTradeList, payTradeList)).blockingGet()
            val data = response.data
            if (response.isResultOk() && data != null) {
                BkDb.getInstance().tradeDao().multiRpTradeSettle(data)
                emitter.onSuccess(true)
            }else{
                // A rejected or empty response emits false, which the subscriber ignores, so no
                // toast appears. Only an exception reaches the failure toast and the log.
                emitter.onSuccess(false)
            }
        }
        // bindAutoDispose ties the subscription to this activity, so a result arriving after the
        // screen is gone is not delivered.
        RxSchedulers.applyWorkerThreadSingle(single).`as`(bindAutoDispose())
            .subscribe({ success ->
                if(success){
                    ToastUtils.showShort("一键结清成功")
                    // The signals are posted before finish() so that listeners can react to the
                    // settlement; RefreshEvent reloads the ledger's rows.
                    BkApp.eventBus.post(FinishSignal(EventType = 2))
                    BkApp.eventBus.post(RefreshEvent())
                    finish()
                }
            }, {
                ToastUtils.showShort("一键结清失败")
                LogUtils.e("multiRpTradeSettle failed->", it)
            })
    }
    /**
     * Builds the new record for one settled trade. Its amount is the original money minus the
     * settled amount, passed through MoneyFormatter.round with 2; for money 100.0 and backMoney
     * 40.0 the new trade carries 60.0.
     */
    private fun createSettleTrade(relTrade: Trade, backMoney: Double, datetime: String, accountId: String) : Trade{
        // 收账或付账结算后新生成的流水
        val payTrade = Trade(
            tradeId = UuidGenerator.newId(),
            money = MoneyFormatter.round(2, relTrade.money - backMoney),
            payTypeId = accountId,
            date = datetime,
            bookId = relTrade.bookId,
            userId = BkApp.currUserId,
            groupId = BkApp.currGroupId,
            type = relTrade.type,
            typeId = relTrade.typeId,
            state = 1,
            projectId = relTrade.projectId
        )
        // Maps the original trade type to the new trade's tradeType and billTypeId: 1 gives 0 and
        // "1", 2 gives 1 and "2", 4 gives 1 and "3", 5 gives 0 and "4". Any other type keeps the
        // defaults of the Trade constructor.
        when (relTrade.type) {
            1 ->{
                payTrade.tradeType = 0
                payTrade.billTypeId = "1"
            }
            2 ->{
                payTrade.tradeType = 1
                payTrade.billTypeId = "2"
            }
            4 ->{
                payTrade.tradeType = 1
                payTrade.billTypeId = "3"
            }
            5 ->{
                payTrade.tradeType = 0
                payTrade.billTypeId = "4"
            }
        }
        return payTrade
    }
    /**
     * The dialog is created once and reused. The listener is replaced on every call so that the
     * callback carries the row position, or ALL, of the current tap.
     */
    private fun showDatePicker(pos: Int, date: String, onPicked:(String)->Unit) {
        if (dateDialog == null) {
            dateDialog = DatePickerDialog()
            dateDialog?.apply {
                setCancelable(true)
                setDateListener(DatePickCallback(pos, onPicked))
            }
        } else {
            dateDialog?.setDateListener(DatePickCallback(pos, onPicked))
        }

        //set selected date
        val calendar = Calendar.getInstance().apply {
            time = DateUtils.parseDate(date)
        }
        // Month is passed zero-based as Calendar stores it, matching what DatePickCallback later
        // feeds back into Calendar.MONTH.
        dateDialog?.setDate(calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        )

        dateDialog?.show(supportFragmentManager, "DatePickerDialog")
    }
    /**
     * On the first call the current account travels in the fragment arguments. Later calls reuse
     * the same dialog and pass it through setSelectedAccountId instead.
     */
    private fun showAccountPicker(accountId: String?, onPicked: (String, String) -> Unit) {
        if (accountDialog == null) {
            accountDialog = AccountSelDialog()
            Bundle().apply {
                putString("SEL_ACCOUNT_ID", accountId)
                accountDialog?.arguments = this
            }
            accountDialog?.setListener(AccountSelectCallback(onPicked))
        } else {
            accountDialog?.setSelectedAccountId(accountId)
            accountDialog?.setListener(AccountSelectCallback(onPicked))
        }
        accountDialog?.show(supportFragmentManager, "AccountSelDialog")
    }
    private fun initView() {
        setupToolbar(findViewById(R.id.toolbar))
        findViewById<RelativeLayout>(R.id.toolbar).apply {
            setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        }

        ToolbarHelper.setTitle("一键结清")
        ToolbarHelper.setSubTitle("确定")
        ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener{
            override fun onAction() {
                ConfirmDialog(this@MultiRPTradeSettlementActivity)
                    .setTitle("温馨提示")
                    .setContent("你正在进行批量结清操作，容易出错，请仔细核对信息正确性，如确认无误，请输入以下验证码")
                    .setConfirmButton("确认") {
                        doSettle()
                    }
                    .show()
            }
        })
        adapter = RpTradeSettleListAdapter(R.layout.view_rptrade_settlement_list_item)
        findViewById<RecyclerView>(R.id.rp_trade_list).adapter = adapter
        ColorDividerDecoration(
            color = resources.getColor(R.color.color_def_bg)
        ).apply {
            setSpacing(SizeUtils.dp2px(9f))
        }.apply {
            findViewById<RecyclerView>(R.id.rp_trade_list).addItemDecoration(this)
        }
        // Row taps on the account or date views edit only that row; the position is captured in
        // the lambda so the pick writes back to the row that was tapped.
        adapter?.setOnItemChildClickListener{
            _, view, position ->
            val item = adapter?.getItem(position) ?: return@setOnItemChildClickListener
            when(view.id) {
                R.id.account -> {
                    showAccountPicker(item.accountId) { accountId, accountName ->
                        adapter?.setAccountAt(position, accountId, accountName)
                    }
                }
                R.id.date -> {
                    showDatePicker(position, item.date){
                            date ->
                        adapter?.setDateAt(position, date)
                    }
                }
            }
        }
        // The shared date updates the header, tradeTime and every row at once, overwriting dates
        // set per row.
        findViewById<RelativeLayout>(R.id.trade_time_layout).setOnClickListener {
            showDatePicker(ALL, tradeTime) { date ->
                tradeTime = date
                findViewById<TextView>(R.id.trade_time).text = date
                adapter?.setDateForAll(date)
            }
        }
        // The shared account likewise overwrites every row's account and remembers the choice for
        // the next opening.
        findViewById<RelativeLayout>(R.id.pay_type_layout).setOnClickListener {
            showAccountPicker(selectedAccountId){
                accountId, accountName ->
                findViewById<TextView>(R.id.pay_type).text = accountName
                selectedAccountId = accountId
                adapter?.setAccountForAll(accountId, accountName)
            }
        }
    }
    private fun loadIntentData() {
        val rpTradeList = intent?.getParcelableArrayListExtra<TradeItemData>(PARAM_RP_TRADE_LIST) ?: ArrayList()
        if (rpTradeList.isEmpty()) return
        // Only the first row's type is checked: types 4 and 1 count as receiving. That flag is
        // passed to the adapter and decides whether the shared account row is shown.
        val isReceive = rpTradeList[0].type == 4 || rpTradeList[0].type == 1
        adapter?.setTrades(rpTradeList, DateUtils.formatToday(), isReceive)

        findViewById<TextView>(R.id.trade_time).text = tradeTime
        findViewById<RelativeLayout>(R.id.pay_type_layout).visibility = if (isReceive) View.VISIBLE else View.GONE
    }
    /**
     * initView must come before loadIntentData, since loadIntentData fills the adapter that
     * initView creates. With the order reversed, the null adapter would drop the rows silently.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_rptrade_settlement)
        initView()
        loadIntentData()
    }
    companion object {
        private const val PARAM_RP_TRADE_LIST = "PARAM_RP_TRADE_LIST"
        // position used when the picked date applies to every item
        private const val ALL = -1
        /**
         * Packs the rows under the same key that loadIntentData reads. An empty list leaves the
         * screen without rows.
         */
        fun createIntent(rpTradeList: ArrayList<TradeItemData>): Intent {
            return Intent(BkApp.appContext, MultiRPTradeSettlementActivity::class.java).apply {
                putParcelableArrayListExtra(PARAM_RP_TRADE_LIST, rpTradeList)
            }
        }
    }

    /**
     * Adapts the dialog's listener to a lambda taking the account id and name.
     */
    private inner class AccountSelectCallback(private val callback:(String,String)->Unit): AccountSelDialog.OnAccountSelectedListener{
        override fun onAccountSelected(account: Account) {
            callback(account.accountId, account.name)
        }
    }
    /**
     * Validates a picked date before handing it on formatted. pos is a row index, or ALL for the
     * shared picker.
     */
    private inner class DatePickCallback(private val pos: Int, private val callback:(date:String)->Unit) : DatePickerDialog.OnDateSelListener {
        override fun onDateSelected(yy: Int, mm: Int, dd: Int) {
            val cal = Calendar.getInstance().apply {
                set(Calendar.YEAR, yy)
                set(Calendar.MONTH, mm)
                set(Calendar.DAY_OF_MONTH, dd)
            }
            // For the shared date, a copy of the adapter data is sorted by each trade's start date.
            // The pick is then checked against the latest start date; the rows keep their order.
            val start = if (pos == ALL) {
                val list = adapter?.data?.toMutableList()
                if (list != null && list.size > 1) {
                    list.sortWith { t1, t2 -> compareValues(t1.data?.date, t2.data?.date) }
                }
                list?.last()?.data?.date
            } else {
                adapter?.getItem(pos)?.data?.date
            }
            // A date before the start date is rejected with a toast and the callback is not
            // called. For ALL the bound is the latest start date, so for starts on the 3rd and the
            // 10th, a pick of the 5th is refused.
            if (cal.time.before(DateUtils.parseDate(start))) {
                showToast("不能小于开始时间")
                return
            }

            // 最大日期为当前日期
            if (cal.after(Calendar.getInstance())) {
                showToast("不能选择未来时间")
                return
            }

            callback(DateUtils.formatDate(cal.time))
        }
    }
}
