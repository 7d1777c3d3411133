/*
 * Shows the trade records behind one bar-view entry over a date range, loading them from the
 * database in pages of at most seven distinct dates. The companion's newIntent packs the entry,
 * the selected book and project ids, the range and a trade type. onCreate reads these, builds the
 * header and list, requests the first page and then listens for bus events that close the screen.
 * Each page runs up to four DAO queries, merges and sorts their rows, then adds images and, for
 * some types, back money before the adapter groups and shows them. The adapter's load-more
 * callback calls loadTrades again, which uses the date of the last shown row as the new upper
 * bound.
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
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.TradeListAdapter
import com.belnerel.bk.bean.db.BarViewListData
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.bean.db.TradeListData
import com.belnerel.bk.db.BkDb
import com.shengyi.bk.R

import io.reactivex.Flowable
import io.reactivex.Single

import com.belnerel.bk.bus.FinishSignal
import com.belnerel.bk.bus.TradeEvent

import java.util.ArrayList
import java.util.Calendar

import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.applyWorkerThreadSingle

class BvdTradeActivity : BaseActivity() {

    /**
     * The entry whose trades are listed; its name and money fill the header and its traderId picks
     * the queries. It is an empty BarViewListData when the intent lacks one.
     */
    private lateinit var mBvd: BarViewListData
    /**
     * Both bounds are strings parsed by DateUtils. mStartDate is the lower bound of every query,
     * while mEndDate only sets the bound for the first page.
     */
    private lateinit var mStartDate: String
    private lateinit var mEndDate: String
    private lateinit var mAdapter: TradeListAdapter

    /**
     * The decoration now attached to the list, kept so setupItemDecoration can remove it before
     * adding a new one after each page.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    /**
     * Project ids containing "_noProject" are not sent as ids; they switch on the queries for
     * trades without a project.
     */
    private lateinit var mSelBookIds: ArrayList<String>
    private lateinit var mSelProjectIds: ArrayList<String>

    /**
     * Passed unchanged to every trade query; it is -1 when the intent carries no value.
     */
    private var tradeType: Int = 0

    /**
     * readIntentParams must run before initViews, which reads mBvd and the dates. initViews must
     * run before loadTrades, which reads the lateinit mAdapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bvd_trade)

        val intent = intent
        readIntentParams(intent)

        initViews()
        loadTrades()
        observeEvents()
    }

    /**
     * Each extra has a fallback, so a missing one gives an empty entry, empty id lists, empty date
     * strings or -1 instead of null.
     */
    private fun readIntentParams(intent: Intent) {
        mBvd = intent.getParcelableExtra(BvdIntentBuilder.PARAM_BVD)
            ?: BarViewListData()
        mSelBookIds = intent.getStringArrayListExtra(BvdIntentBuilder.PARAM_SEL_BOOK)
            ?: arrayListOf()
        mSelProjectIds =
            intent.getStringArrayListExtra(BvdIntentBuilder.PARAM_SEL_PROJECT) ?: arrayListOf()
        mStartDate = intent.getStringExtra(BvdIntentBuilder.PARAM_START) ?: ""
        mEndDate = intent.getStringExtra(BvdIntentBuilder.PARAM_END) ?: ""
        tradeType = intent.getIntExtra(BvdIntentBuilder.PARAM_TRADE_TYPE, -1)
    }

    @SuppressLint("SetTextI18n")
    private fun initViews() {
        setupToolbar(findViewById<RelativeLayout>(R.id.toolbar))
        ToolbarHelper.setTitle("${mBvd.name}-交易记录")

        // Pads the toolbar down by the status bar height so its content sits below the status bar.
        findViewById<RelativeLayout>(R.id.toolbar).setPadding(
            0, BarUtils.getStatusBarHeight(), 0, 0
        )

        val traderName = findViewById<TextView>(R.id.trader_name)
        traderName.text = mBvd.name
        val moneyView = findViewById<TextView>(R.id.money)
        moneyView.text = MoneyFormatter.formatMoney(mBvd.money)

        // Both bounds are reformatted for the tip, so a stored start and end show as
        // yyyy.MM.dd-yyyy.MM.dd.
        val df = "yyyy.MM.dd"
        val st = DateUtils.formatDateWithPattern(DateUtils.parseDate(mStartDate), df)
        val ed = DateUtils.formatDateWithPattern(DateUtils.parseDate(mEndDate), df)
        val tipText: TextView = findViewById(R.id.sel_time)
        tipText.text = "时间：$st-$ed"

        findViewById<RecyclerView>(R.id.bvd_trade_list).layoutManager = LinearLayoutManager(this)
        mAdapter = TradeListAdapter()
        findViewById<RecyclerView>(R.id.bvd_trade_list).adapter = mAdapter
        // Each load-more event calls loadTrades, which appends the next page after the last row
        // shown.
        mAdapter.setOnLoadMoreListener({ loadTrades() }, findViewById(R.id.bvd_trade_list))
        mAdapter.setEmptyView(
            R.layout.view_list_empty,
            findViewById(R.id.bvd_trade_list)
        )
        // Rows without data, such as group rows, are ignored. Types 0, 3 and 6 open the one-time
        // detail, types 1, 2, 4 and 5 open the multi-time detail in book mode, and other types do
        // nothing.
        mAdapter.setOnItemClickListener { _, _, position ->
            val tld =
                mAdapter.getItem(position) as TradeListData<TradeItemData>?
                    ?: return@setOnItemClickListener
            val data = tld.data ?: return@setOnItemClickListener
            when (data.type) {
                0, 3, 6 -> startActivity(
                    TradeOneTimeDetailActivity.newIntent(data)
                )
                1, 2, 4, 5 -> startActivity(
                    TradeMoreOneTimeDetailActivity.createBookModeIntent(data)
                )
                else -> {
                }
            }
        }
    }

    /**
     * Any FinishSignal or TradeEvent on the app bus closes this screen. The subscription passes
     * through bindAutoDispose.
     */
    private fun observeEvents() {
        BkApp.eventBus.observe()
            .`as`(bindAutoDispose())
            .subscribe { e ->
                when (e) {
                    is FinishSignal, is TradeEvent -> finish() // as the pie and curve drill-downs
                }
            }
    }

    private fun loadTrades() {
        var endDate: String? = null
        // With rows shown, the last row's date becomes the upper bound of the next page. Before
        // the first page, the bound is the day after mEndDate, formatted by DateUtils.formatDate.
        if (mAdapter.data.isNotEmpty()) {
            val tld = mAdapter.data[mAdapter.data.size - 1]
            val tradeData = tld.data
            if (tradeData != null) {
                endDate = tradeData.date
            }
        } else {
            val date = DateUtils.parseDate(mEndDate)
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.add(Calendar.DATE, 1)
            endDate = DateUtils.formatDate(calendar.time)
        }

        val groupId = BkApp.currGroupId
        val dao = BkDb.getInstance().tradeDao()
        val ed = endDate

        Single
            .create<List<TradeItemData>> { emitter ->
                val allTradeData = arrayListOf<TradeItemData>()

                // If several ids contain "_noProject", the last one is kept, though only whether
                // one exists affects the queries.
                val pids =
                    mutableListOf<String>()    // 由于查询需要对有项目目标和无项目目标区分查询，所以提取出查询参数
                var pidNull: String? = null
                mSelProjectIds.forEach { pid ->
                    if (pid.contains("_noProject")) {
                        pidNull = pid
                    } else {
                        pids += pid
                    }
                }

                val tids = mutableListOf<String>()
                var tidNull: String? = null
                // "_noTrader" works like "_noProject": it selects trades without a trader instead
                // of a trader id.
                if (mBvd.traderId == "_noTrader") {
                    tidNull = mBvd.traderId
                } else {
                    tids += mBvd.traderId
                }

                // Up to four queries run, one for each mix of no-project or project list with
                // no-trader or trader list. Each query gets the same books, start date, bound, the
                // number 7 and tradeType, and blockingGet waits for it inside the Single.
                if (pidNull != null) {
                    // project null
                    if (tidNull != null) {
                        // trader null
                        val tdList = dao.getBvdTradeDataWithProjectNullTraderNull(
                            groupId, mSelBookIds, mStartDate, ed!!,
                            7, tradeType
                        ).blockingGet()
                        allTradeData.addAll(tdList)
                    }
                    if (tids.isNotEmpty()) {
                        // trader list
                        val tdList = dao.getBvdTradeDataWithProjectNullTraderNotNull(
                            groupId, mSelBookIds, tids, mStartDate, ed!!, 7, tradeType
                        ).blockingGet()
                        allTradeData.addAll(tdList)
                    }
                }
                if (pids.isNotEmpty()) {
                    // project list
                    if (tidNull != null) {
                        // trader null
                        val tdList = dao.getBvdTradeDataWithProjectNotNullTraderNull(
                            groupId, mSelBookIds, pids, mStartDate, ed!!, 7, tradeType
                        ).blockingGet()
                        allTradeData.addAll(tdList)
                    }
                    if (tids.isNotEmpty()) {
                        // trader list
                        val tdList = dao.getBvdTradeData(
                            groupId, mSelBookIds, pids, tids,
                            mStartDate, ed!!, 7,
                            tradeType
                        ).blockingGet()
                        allTradeData.addAll(tdList)
                    }
                }

                // The rows are ordered newest first by comparing the date strings in reverse.
                if (allTradeData.size > 1) {
                    // 需要再执行一次排序，因为查询是分别查询的
                    allTradeData.sortWith { o1, o2 ->
                        compareValues(o2.date, o1.date)
                    }
                }
                // Only rows down to the seventh newest date are kept, so no query has newer rows
                // left behind the cursor.
                val pageDates = allTradeData.map { it.date }.distinct()
                // For distinct dates d1 to d9, newest first, pageDates[6] is d7, so rows dated d8
                // and d9 are removed and seven dates remain. With seven or fewer dates nothing is
                // removed.
                if (pageDates.size > 7) {
                    val cutoffDate = pageDates[6]
                    allTradeData.removeAll { it.date < cutoffDate }
                }
                emitter.onSuccess(allTradeData)
            }
            .toFlowable()
            .flatMap { t -> Flowable.fromIterable(t) }
            .map { tid ->
                tid.imageList = BkDb.getInstance().imageDao()
                    .getImageByForeignId(tid.tradeId).blockingGet()
                if (tid.type == 1 || tid.type == 2
                    || tid.type == 5
                    || tid.type == 4
                ) {
                    tid.backMoney =
                        dao.getTradeTotalBackMoney(
                            groupId, tid.tradeId, tid.type, tid.typeId ?: ""
                        )
                }
                tid
            }
            .toList()
            .applyWorkerThreadSingle().`as`(bindAutoDispose()).subscribe({ t ->
                mAdapter.groupAndAdd(t)
                setupItemDecoration()
                // An empty page tells the adapter to stop loading more. On failure the adapter
                // data is unchanged, so the next load uses the same bound and requests the same
                // page again.
                if (t.isEmpty()) {
                    mAdapter.loadMoreEnd(true)
                } else {
                    mAdapter.loadMoreComplete()
                }
            }, { e ->
                ToastUtils.showShort("读取失败")
                LogUtils.e("loadTradeData failed->", e)
                mAdapter.loadMoreFail()
            })
    }

    /**
     * Removing the previous decoration first keeps decorations from stacking, since this runs
     * after every page.
     */
    private fun setupItemDecoration() {
        itemDecoration?.let {
            findViewById<RecyclerView>(R.id.bvd_trade_list).removeItemDecoration(it)
        }
        itemDecoration = object : RecyclerView.ItemDecoration() {

            private val mDivider = ColorDrawable(Color.TRANSPARENT)
            private val mDividerHeight =
                SizeUtils.dp2px(12f)
            private val dateItemList = mAdapter.data

            override fun getItemOffsets(
                outRect: Rect,
                view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)

                // An item gets a 12 dp top gap only when the item before it in the adapter data
                // has type 2. The first item gets none, and a view without a layout position (-1)
                // is left unchanged.
                val pos = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
                if (pos > -1) {
                    if (pos == 0) {
                        outRect.set(0, 0, 0, 0)
                        return
                    }
                    if (dateItemList[pos - 1].getItemType() == 2) {
                        // 如果上一个数据的类型是 2，就空出空位来分隔
                        outRect.set(0, mDividerHeight, 0, 0)
                    } else {
                        outRect.set(0, 0, 0, 0)
                    }
                }
            }

            // For each type-2 entry, the transparent drawable fills a band of divider height below
            // the child at the same index. Drawing stops at the first index that has no child.
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                val left = parent.paddingLeft
                val right = parent.width - parent.paddingRight

                for (i in dateItemList.indices) {
                    if (dateItemList[i].getItemType() == 2) {
                        val child = parent.getChildAt(i) ?: return
                        val params = child
                            .layoutParams as RecyclerView.LayoutParams
                        val top = child.bottom + params.bottomMargin
                        val bottom = top + mDividerHeight
                        mDivider.setBounds(left, top, right, bottom)
                        mDivider.draw(c)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.bvd_trade_list).addItemDecoration(itemDecoration!!)
    }

    /**
     * The keys are private, so newIntent is the only shown way to fill them. It builds the intent
     * on the application context, and the caller starts it.
     */
    companion object BvdIntentBuilder {

        private const val PARAM_BVD = "PARAM_BVD"
        private const val PARAM_SEL_BOOK = "PARAM_SEL_BOOK"
        private const val PARAM_SEL_PROJECT = "PARAM_SEL_PROJECT"
        private const val PARAM_START = "PARAM_START"
        private const val PARAM_END = "PARAM_END"
        private const val PARAM_TRADE_TYPE = "PARAM_TRADE_TYPE"

        fun newIntent(
            bvd: BarViewListData,
            selBookIds: ArrayList<String>,
            selProjectIds: ArrayList<String>,
            startDate: String,
            endDate: String,
            tradeType: Int
        ): Intent {
            return Intent(BkApp.appContext, BvdTradeActivity::class.java)
                .apply {
                    putExtra(PARAM_BVD, bvd)
                    putExtra(PARAM_SEL_BOOK, selBookIds)
                    putExtra(PARAM_SEL_PROJECT, selProjectIds)
                    putExtra(PARAM_START, startDate)
                    putExtra(PARAM_END, endDate)
                    putExtra(PARAM_TRADE_TYPE, tradeType)
                }
        }
    }
}
