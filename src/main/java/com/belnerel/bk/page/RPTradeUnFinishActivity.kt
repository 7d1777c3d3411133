/*
 * Shows the open receivable or payable trades for one trade type, with their totals, and lets the
 * user open a trade or start a bulk settlement. An intent built by one of the companion factories
 * carries the scope (book, project or form filter) and the type. onCreate reads those extras,
 * builds the toolbar and list, and loads the data. loadData queries the database on a worker
 * thread, adds image lists and returned amounts to each trade, and sums them. The list and the
 * summary card are then filled from that result. Each FinishSignal on the app event bus runs the
 * load again, and the screen closes once the formatted totals match.
 */
package com.belnerel.bk.page

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.TradeListAdapter
import com.belnerel.bk.bean.db.TotalTypeMoney
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.bean.db.TradeListData
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.view.CircleProgressBar
import com.shengyi.bk.R
import io.reactivex.Single
import io.reactivex.SingleEmitter
import com.belnerel.bk.bus.FinishSignal
import kotlinx.android.synthetic.main.activity_unfinish_rp_trade.*
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.LoginNavigator

class RPTradeUnFinishActivity : BaseActivity() {
    /**接收的Intent bundle*/
    private var tradeType = 1 //交易类型
    /**
     * These flags pick the query branch in loadData, checked in this order: form first, then
     * trader, then book, and the project query when none is set.
     */
    private var isFromBook = false
    private var isFromTrader = false
    private var isFromForm = false

    /**本地变量*/
    private var tradeList: ArrayList<TradeItemData> = ArrayList()
    /**
     * Stays empty unless the intent carries dates, which only the book and form factories add; the
     * book query and the time row in the summary use these values.
     */
    private var startDate = ""
    private var endDate = ""

    /**
     * Kept so that the next load can remove the old decoration before adding a new one; otherwise
     * the offsets would stack on each refresh.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    /**
     * 通用适配器
     */
    private lateinit var mAdapter: TradeListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unfinish_rp_trade)
        readIntentExtras()
        initView()
        loadData()
        observeRefresh()
    }

    private fun readIntentExtras() {
        // The default of 1 applies when the extra is missing, so such a screen is treated as type
        // 1.
        tradeType = intent.getIntExtra(PARAM_RP_TRADE_TYPE, 1)
        startDate = intent.getStringExtra(PARAM_START) ?: ""
        endDate = intent.getStringExtra(PARAM_END) ?: ""
        isFromBook = intent.getBooleanExtra(PARAM_IS_FROM_BOOK, false)
        isFromTrader = intent.getBooleanExtra(PARAM_IS_FROM_TRADER, false)
        isFromForm = intent.getBooleanExtra(PARAM_IS_FROM_FORM, false)
    }

    /**
     * 活动对外接口集合
     */
    companion object IntentFactory {

        /**
         * These keys are shared by the factories below and by the reads in readIntentExtras,
         * initView and loadData, so a key renamed in one place must be renamed in the others.
         */
        private const val PARAM_BOOK_ID = "PARAM_BOOK_ID"
        private const val PARAM_PROJECT_ID = "PARAM_PROJECT_ID"
        private const val PARAM_TRADER_ID = "PARAM_TRADER_ID"
        private const val PARAM_RP_TRADE_TYPE = "PARAM_RP_TRADE_TYPE"
        private const val PARAM_IS_FROM_BOOK = "PARAM_IS_FROM_BOOK"
        private const val PARAM_IS_FROM_TRADER = "PARAM_IS_FROM_TRADER"
        private const val PARAM_IS_FROM_FORM = "PARAM_IS_FROM_FORM"


        private const val PARAM_START = "PARAM_START"
        private const val PARAM_END = "PARAM_END"

        private const val PARAM_SEL_BOOK = "PARAM_SEL_BOOK"
        private const val PARAM_SEL_PROJECT = "PARAM_SEL_PROJECT"
        private const val PARAM_SEL_TRADER = "PARAM_SEL_TRADER"
        private const val PARAM_SEL_TRADER_NAME = "PARAM_SEL_TRADER_NAME"


        /**
         * Sets the book flag and the date range, so loadData takes the book branch and
         * updateSummary shows the time row.
         */
        fun newBookIntent(
            bookId: String,
            rpTradeType: Int,
            startDate: String,
            endDate: String
        ): Intent {
            val intent = Intent(BkApp.appContext, RPTradeUnFinishActivity::class.java)
            intent.putExtra(PARAM_BOOK_ID, bookId)
            intent.putExtra(PARAM_RP_TRADE_TYPE, rpTradeType)
            intent.putExtra(PARAM_IS_FROM_BOOK, true)
            intent.putExtra(PARAM_START, startDate)
            intent.putExtra(PARAM_END, endDate)
            return intent
        }

        /**
         * Adds no flag that is true and no dates, so loadData falls through to its project branch
         * and the time row stays invisible.
         */
        fun newProjectIntent(projectId: String, rpTradeType: Int): Intent {
            val intent = Intent(BkApp.appContext, RPTradeUnFinishActivity::class.java)
            intent.putExtra(PARAM_PROJECT_ID, projectId)
            intent.putExtra(PARAM_RP_TRADE_TYPE, rpTradeType)
            intent.putExtra(PARAM_IS_FROM_BOOK, false)
            return intent
        }

        /**
         * The project list may contain ids holding "_noProject", and the trader id may be
         * "_noTrader"; loadData uses these values to choose between its null and non-null queries.
         */
        fun newFormIntent(
            selBookIds: ArrayList<String>,
            selProjectIds: ArrayList<String>,
            traderId: String,
            traderName: String,
            startDate: String,
            endDate: String,
            rpTradeType: Int
        ): Intent {
            val intent = Intent(BkApp.appContext, RPTradeUnFinishActivity::class.java)
            intent.putExtra(PARAM_SEL_BOOK, selBookIds)
            intent.putExtra(PARAM_SEL_PROJECT, selProjectIds)
            intent.putExtra(PARAM_SEL_TRADER, traderId)
            intent.putExtra(PARAM_SEL_TRADER_NAME, traderName)
            intent.putExtra(PARAM_START, startDate)
            intent.putExtra(PARAM_END, endDate)
            intent.putExtra(PARAM_RP_TRADE_TYPE, rpTradeType)
            intent.putExtra(PARAM_IS_FROM_FORM, true)
            return intent
        }
    }


    /**
     * 初始化View
     */
    private fun initView() {
        setupToolbar(toolbar)
        toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        // Reads the same extra as the field, with the same default, so the title matches the type
        // used for loading.
        val tradeType = intent.getIntExtra(PARAM_RP_TRADE_TYPE, 1)
        var traderName = ""
        if (isFromForm) {
            traderName = intent.getStringExtra(PARAM_SEL_TRADER_NAME) ?: ""
        }
        // The title is the trader name plus "-" in front of the type label, and the name appears
        // only for form launches; for example, trader "A" with type 4 gives "A-应付款详情". Any type
        // not in the list gets the type-5 label.
        ToolbarHelper.setTitle(
            traderName.run {
                if (traderName.isNotEmpty()) "$traderName-" else this
            } + when (tradeType) {
                1 -> "应收款详情"
                2 -> "预收款详情"
                4 -> "应付款详情"
                5 -> "预付款详情"
                else -> "预付款详情"
            }
        )
        rp_trade_list.layoutManager = LinearLayoutManager(this)
        mAdapter = TradeListAdapter()
        rp_trade_list.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.view_list_empty, rp_trade_list)
        // If a row is not a TradeListData it is ignored through the safe cast. Trade types 1, 2, 4
        // and 5 open the multi-time detail screen, types 0, 3 and 6 open the one-time detail
        // screen, and any other type does nothing.
        mAdapter.setOnItemClickListener { _, _, position ->
            val data =
                mAdapter.getItem(position) as? TradeListData<TradeItemData> ?: return@setOnItemClickListener
            data.data?.let { item ->
                when (item.type) {
                    1, 2, 4, 5 -> {
                        startActivity(TradeMoreOneTimeDetailActivity.createBookModeIntent(item))
                    }
                    0, 3, 6 -> {
                        startActivity(TradeOneTimeDetailActivity.newIntent(item))
                    }
                }
            }
        }
        // Visitors are sent to login first and users without VIP get a tip; only then is the
        // loaded tradeList passed to the settlement screen.
        settlement_multi_trade.setOnClickListener {
            if (BkApp.currUser.userIsVisitor()) {
                LoginNavigator.toLogin(this)
                return@setOnClickListener
            }
            if (!BkApp.currUser.isUserVip()) {
                LoginNavigator.showVipTip(this, "开通会员才能使用一键结清功能哦")
                return@setOnClickListener
            }
            startActivity(MultiRPTradeSettlementSelActivity.factory.createIntent(tradeList))
        }
    }

    private fun loadData() {
        val groupId = BkApp.currGroupId
        val tradeDao = BkDb.getInstance().tradeDao()
        val imageDao = BkDb.getInstance().imageDao()
        // The whole body runs inside Single.create through RxSchedulers.applyWorkerThreadSingle,
        // so the DAO calls and blockingGet here block that thread and not the UI. The local
        // tradeList shadows the field; the field is set only in the success consumer.
        RxSchedulers.applyWorkerThreadSingle(Single.create { emitter: SingleEmitter<Pair<TotalTypeMoney, List<TradeItemData>>> ->
            val tradeList = ArrayList<TradeItemData>()
            when {
                isFromForm -> {
                    val selBook = intent.getStringArrayListExtra(PARAM_SEL_BOOK) ?: ArrayList()
                    val selProject = intent.getStringArrayListExtra(PARAM_SEL_PROJECT) ?: ArrayList()
                    val selTrader = intent.getStringExtra(PARAM_SEL_TRADER) ?: ""
                    val projectNotNulls = ArrayList<String>()
                    var projectIsNull: String? = null
                    // Any id containing "_noProject" marks the "no project" choice, and only that
                    // fact is kept. Every other id goes into projectNotNulls. Example:
                    // ["_noProject", "p1"] with trader "t1" runs ProjectNullTraderNotNull and then
                    // ProjectNotNullTraderNotNull, and their results are joined in that order.
                    selProject.forEach { id ->
                        if (id.contains("_noProject")) {
                            projectIsNull = id
                        } else {
                            projectNotNulls.add(id)
                        }
                    }
                    if (projectIsNull != null) {
                        // The exact string "_noTrader" selects the trader-null query; any other
                        // value, the empty default included, is passed on as a trader id.
                        if (selTrader == "_noTrader") {
                            tradeList.addAll(
                                tradeDao.getTypeTradeUnFinishListProjectNullTraderNull(
                                    groupId,
                                    selBook,
                                    tradeType
                                )
                            )
                        } else {
                            tradeList.addAll(
                                tradeDao.getTypeTradeUnFinishListProjectNullTraderNotNull(
                                    groupId,
                                    selBook,
                                    selTrader,
                                    tradeType
                                )
                            )
                        }
                    }
                    if (projectNotNulls.isNotEmpty()) {
                        if (selTrader == "_noTrader") {
                            tradeList.addAll(
                                tradeDao.getTypeTradeUnFinishListProjectNotNullTraderNull(
                                    groupId,
                                    selBook,
                                    projectNotNulls,
                                    tradeType
                                )
                            )
                        } else {
                            //数据筛选处理
                            tradeList.addAll(
                                tradeDao.getTypeTradeUnFinishListProjectNotNullTraderNotNull(
                                    groupId,
                                    selBook,
                                    projectNotNulls,
                                    selTrader,
                                    tradeType
                                )
                            )
                        }
                    }
                }
                isFromTrader -> {
                    val traderId = intent.getStringExtra(PARAM_TRADER_ID) ?: return@create
                    tradeList.addAll(
                        tradeDao.getTypeTradeUnFinishListInTrader(
                            groupId,
                            traderId,
                            tradeType
                        )
                    )
                }
                isFromBook -> {
                    val bookId = intent.getStringExtra(PARAM_BOOK_ID) ?: return@create
                    //账本
                    tradeList.addAll(
                        tradeDao.getTypeTradeUnFinishListInBook(
                            groupId,
                            bookId,
                            startDate,
                            endDate,
                            tradeType
                        )
                    )
                }
                else -> {
                    val projectId = intent.getStringExtra(PARAM_PROJECT_ID) ?: return@create
                    //项目
                    tradeList.addAll(
                        tradeDao.getTypeTradeUnFinishListInProject(groupId, projectId, tradeType)
                    )
                }
            }
            // Each trade gets its images and the sum returned against it; a null typeId is passed
            // as "" to the back-money query.
            tradeList.forEach { item ->
                //图片
                item.imageList = imageDao.getImageByForeignId(item.tradeId).blockingGet()
                //返还总金额
                item.backMoney =
                    tradeDao.getTradeTotalBackMoney(groupId, item.tradeId, item.type, item.typeId ?: "")
            }
            //获取返还的金额
            val tm = TotalTypeMoney(0.0, tradeType, 0.0)
            //应收款统计
            tradeList.forEach { item ->
                tm.money += item.money
                tm.backMoney += item.backMoney
            }
            emitter.onSuccess(Pair(tm, tradeList))
        })
            .`as`(bindAutoDispose()).subscribe(io.reactivex.functions.Consumer { data ->
                val (totalData, tradeList) = data
                //应收款为0或者已收应收款项相等则关闭活动
                if (MoneyFormatter.formatMoney(totalData.money) == MoneyFormatter.formatMoney(totalData.backMoney)) {
                    // Finishes when the totals are equal as displayed money, which also covers an empty
                    // result (both sums stay 0.0). The list and summary are then never shown.
                    finish()
                    return@Consumer
                }
                // The cast holds because the list emitted above is built as an ArrayList.
                this.tradeList = tradeList as ArrayList<TradeItemData>
                updateSummary(totalData,tradeType)
                // The adapter is cleared before groupAndAdd so a reload replaces the rows and does
                // not add them again. The decoration is rebuilt afterwards because it reads the
                // adapter's data list.
                mAdapter.clearData()
                mAdapter.groupAndAdd(tradeList)
                setupItemDecoration()
            }, io.reactivex.functions.Consumer { err ->
                LogUtils.e("loadData failed->", err)
                showToast("读取数据失败")
            })
    }

    @SuppressLint("SetTextI18n")
    private fun updateSummary(totalData: TotalTypeMoney,tradeType: Int) {
        // All three values are formatted by MoneyFormatter; the remaining amount is money minus
        // backMoney, computed before formatting.
        val money = MoneyFormatter.formatMoney(totalData.money)
        val backMoney = MoneyFormatter.formatMoney(totalData.backMoney)
        val leftMoney = MoneyFormatter.formatMoney(totalData.money - totalData.backMoney)
        // Types 1 and 2 draw the progress in the income color and types 4 and 5 in the expense
        // color. Any other type leaves the summary texts and the progress as they were.
        when (tradeType) {
            1 -> {
                updateProgress(totalData,0)
                total_left_money_desc.text = "剩余应收款"
                total_left_money.text = leftMoney
                total_money.text = "应收款：$money"
                total_back_money.text = "已入账：$backMoney"
            }
            2 -> {
                updateProgress(totalData,0)
                total_left_money_desc.text = "剩余预收款"
                total_left_money.text = leftMoney
                total_money.text = "预收款：$money"
                total_back_money.text = "已入账：$backMoney"
            }
            4 -> {
                updateProgress(totalData,1)
                total_left_money_desc.text = "剩余应付款"
                total_left_money.text = leftMoney
                total_money.text = "应付款：$money"
                total_back_money.text = "已入账：$backMoney"
            }
            5 -> {
                updateProgress(totalData,1)
                total_left_money_desc.text = "剩余预付款"
                total_left_money.text = leftMoney
                total_money.text = "预付款：$money"
                total_back_money.text = "已入账：$backMoney"
            }
        }

        // Only book launches show the period. Both stored date strings are parsed by
        // DateUtils.parseDate and shown as yyyy.MM.dd. Other launches use INVISIBLE, which keeps
        // the row's space in the layout.
        if (isFromBook) {
            time.visibility = View.VISIBLE
            val timeStartTimeStamp = DateUtils.parseDate(startDate)
            val start = DateUtils.formatDateWithPattern(timeStartTimeStamp, "yyyy.MM.dd")
            val timeEndTimeStamp = DateUtils.parseDate(endDate)
            val end = DateUtils.formatDateWithPattern(timeEndTimeStamp, "yyyy.MM.dd")
            time.text = "时    间：$start-$end"
        } else {
            time.visibility = View.INVISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateProgress(totalData: TotalTypeMoney,type: Int) {
        val progressBar = findViewById<CircleProgressBar>(R.id.progressBar)
        progressBar?.setColor(ColorUtils.getColor(if (type == 0) R.color.color_in else R.color.color_out))
        // Progress is backMoney / money * 100, passed with 1 to MoneyFormatter.round; for example
        // 30 of 120 gives 25.0.
        progressBar?.setProgress(
            MoneyFormatter.round(1, (totalData.backMoney / totalData.money) * 100).toFloat()
        )
        val percent = findViewById<TextView>(R.id.percent)
        // The label reads the value back from the progress bar, so it shows what the bar stored
        // rather than the computed number, and it falls back to 0 when there is no bar.
        percent?.text =
            "${progressBar?.progress ?: 0}%"
    }


    /**
     * Every FinishSignal runs the full loadData again, so a settlement made elsewhere updates this
     * list or closes the screen once the totals match.
     */
    private fun observeRefresh() {
        BkApp.eventBus.observe()
            .`as`(bindAutoDispose())
            .subscribe(io.reactivex.functions.Consumer { ob ->
                if (ob is FinishSignal) {
                    loadData()
                }
            })
    }

    private fun setupItemDecoration() {
        // Removes the decoration from the previous load so offsets and drawing are not doubled.
        itemDecoration?.let {
            rp_trade_list.removeItemDecoration(it)
        }
        val itemDecoration = object : RecyclerView.ItemDecoration() {
            // Keeps a reference to the adapter's data list, so offsets and drawing follow that
            // list's positions.
            private val data: List<TradeListData<TradeItemData>> = mAdapter.data
            private val divider = ColorDrawable(Color.TRANSPARENT)
            private val dividerHeightBook = SizeUtils.dp2px(12f)
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // getViewLayoutPosition can be -1 for a view that has no position yet; the check
                // leaves such views with the offsets set by super.
                val position = (view.layoutParams as RecyclerView.LayoutParams).getViewLayoutPosition()
                if (position > -1) {
                    // The first row never gets a gap because it has no row before it.
                    if (position == 0) {
                        outRect.set(0, 0, 0, 0)
                    } else {
                        // A row gets a 12f gap above it (via SizeUtils.dp2px) only when the row before it
                        // has itemType 2.
                        when (data[position - 1].itemType) {
                            2 -> {
                                outRect.set(0, dividerHeightBook, 0, 0)
                            }
                            else -> {
                                outRect.set(0, 0, 0, 0)
                            }
                        }
                    }
                }
            }

            override fun onDraw(
                c: Canvas,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // The gaps span the list width inside its left and right padding.
                val left = parent.paddingLeft
                val right = parent.width - parent.paddingRight
                val childSize = data.size
                // Walks the adapter data and, for each itemType 2 entry, uses the child view at
                // the same index. It fills the 12f-high strip below that child with the
                // transparent divider. The loop stops at the first index with no child view.
                for (i in 0 until childSize) {
                    when (data[i].itemType) {
                        2 -> {
                            val child = parent.getChildAt(i) ?: return
                            val layoutParams = child.layoutParams as RecyclerView.LayoutParams
                            val top = child.bottom + layoutParams.bottomMargin
                            val bottom = top + dividerHeightBook
                            divider.setBounds(left, top, right, bottom)
                            divider.draw(c)
                        }
                    }
                }
            }
        }
        // Stored so the next call can remove it.
        this.itemDecoration = itemDecoration
        rp_trade_list.addItemDecoration(itemDecoration)
    }

}
