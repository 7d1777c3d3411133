/*
 * Shows the trades that match chosen book sets and projects, a date range and a list of trade
 * types, all passed in through the Intent that createIntent builds. onCreate reads the extras,
 * sets the toolbar title and the list, loads the data and closes the page when a TradeEvent
 * arrives. The load first queries books and then trades for each book set, merges and sorts the
 * results, and splits them into single items. It then attaches images to each item, gathers them
 * back into a list and hands it to TradeListAdapter. The item decoration reads adapter.data, so it
 * is rebuilt after every load.
 */
package com.belnerel.bk.page

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.TradeListAdapter
import com.belnerel.bk.bean.db.SerializableHashMap
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.bus.TradeEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.shengyi.bk.R
import io.reactivex.Single
import kotlinx.android.synthetic.main.activity_cvd_trade.*

class CvdTradeActivity : BaseActivity() {

    // Extra keys shared by createIntent and parseIntent, so both must use the same names.
    companion object {
        const val PARAM_SEL_BOOK_SET_PROJECT = "PARAM_SEL_BOOK_SET_PROJECT"
        const val PARAM_START = "PARAM_START"
        const val PARAM_END = "PARAM_END"
        const val PARAM_TRADE_TYPES = "PARAM_TRADE_TYPES"

        /**
         * The map is wrapped in SerializableHashMap inside a Bundle under the key "map", and
         * parseIntent unwraps that same path. tradeTypes is an ArrayList so it can go in as an
         * integer array list extra.
         */
        fun createIntent(
            selBookSetProjectIds: HashMap<String, List<String>>,
            startDate: String,
            endDate: String,
            tradeTypes: java.util.ArrayList<Int>
        ): Intent {
            val intent = Intent(BkApp.appContext, CvdTradeActivity::class.java)
            val map = SerializableHashMap(selBookSetProjectIds)
            val bundle = Bundle()
            bundle.putSerializable("map", map)
            intent.putExtra(
                PARAM_SEL_BOOK_SET_PROJECT,
                bundle
            )
            intent.putExtra(PARAM_START, startDate)
            intent.putExtra(PARAM_END, endDate)
            intent.putExtra(PARAM_TRADE_TYPES, tradeTypes)
            return intent
        }
    }

    // 0 when startDate equals endDate and 1 otherwise; initViews uses it to pick a day-level or a
    // month-level title.
    private var isDateRange: Int = 0
    private lateinit var selBookSetProjectIds: HashMap<String, List<String>>
    private lateinit var startDate: String
    private lateinit var endDate: String
    private lateinit var tradeTypes: List<Int>
    private lateinit var adapter: TradeListAdapter
    // Kept so resetItemDecoration can remove the previous decoration; without that, each reload
    // would add one more and the gaps would stack.
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    // Any TradeEvent on the app bus closes this page, and other event types are ignored.
    private fun subscribeFinishEvent() {
        BkApp.eventBus.observe().`as`(bindAutoDispose()).subscribe {
            if (it is TradeEvent) {
                finish()
            }
        }
    }

    // Runs after each load, because the decoration reads its items from adapter.data when it is
    // built.
    private fun resetItemDecoration() {
        itemDecoration?.let { findViewById<RecyclerView>(com.belnerel.bk.R.id.pvd_trade_list).removeItemDecoration(it) }
        val itemDecoration = object : androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
            private val divider = ColorDrawable(Color.TRANSPARENT)
            private val dividerHeight = SizeUtils.dp2px(12.0f)
            private val items = adapter.data
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: androidx.recyclerview.widget.RecyclerView,
                state: androidx.recyclerview.widget.RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)

                // The position is -1 while the view has no adapter position, and such views get no
                // offset.
                val index = (view.layoutParams as androidx.recyclerview.widget.RecyclerView.LayoutParams).viewAdapterPosition
                if (index > -1){
                    if (index == 0){
                        outRect.set(0, 0, 0, 0)
                        return
                    }
                    // A gap of 12dp goes above an item whose previous item has itemType 2. For
                    // example, if item 3 has itemType 2, item 4 gets the top gap, and item 0 never
                    // gets one.
                    if (items[index - 1].itemType == 2) {
                        outRect.set(0, dividerHeight, 0, 0)
                    }else{
                        outRect.set(0, 0, 0, 0)
                    }
                }
            }

            // Paints a transparent band, one gap high across the padded width, under the child of
            // each item with itemType 2. Because forEach is inline, a missing child returns from
            // onDraw and skips the rest of the items.
            override fun onDraw(c: Canvas, parent: androidx.recyclerview.widget.RecyclerView, state: androidx.recyclerview.widget.RecyclerView.State) {

                val left = parent.paddingLeft
                val right = parent.width - parent.paddingRight

                (0 until items.size).forEach {
                    if (items[it].itemType == 2) {
                        val child = parent.getChildAt(it) ?: return
                        val params =
                            child.layoutParams as androidx.recyclerview.widget.RecyclerView.LayoutParams

                        // The band starts at the child's bottom edge plus its margin, which lines
                        // it up with the top offset given to the next item.
                        val top = child.bottom + params.bottomMargin
                        val bottom = top + dividerHeight

                        divider.setBounds(left, top, right, bottom)
                        divider.draw(c)
                    }

                }

            }
        }
        cvd_trade_list.addItemDecoration(itemDecoration)
        this.itemDecoration = itemDecoration
    }

    // Expects all four extras as createIntent writes them; a missing one fails when it is assigned
    // to these non-null properties.
    private fun parseIntent(intent: Intent) {
        selBookSetProjectIds =
            (intent.getBundleExtra(PARAM_SEL_BOOK_SET_PROJECT).get("map") as SerializableHashMap)
                .data
        startDate = intent.getStringExtra(PARAM_START)
        endDate = intent.getStringExtra(PARAM_END)
        tradeTypes = intent.getIntegerArrayListExtra(PARAM_TRADE_TYPES)
        // The date strings are compared as text, so equal start and end strings give 0 and a
        // single-day title.
        isDateRange = if (startDate == endDate) {
            0
        } else {
            1
        }

    }

    private fun initViews() {
        setupToolbar(toolbar)
        // The title formats only startDate, as year, month and day for one day, or as year and
        // month for a range.
        ToolbarHelper.instance.setTitle(
            DateUtils.instance.formatDateWithPattern(
                DateUtils.instance.parseDate(startDate),
                if (isDateRange == 0) "yyyy年MM月dd日" else "yyyy年MM月"
            )
        )

        cvd_trade_list.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        adapter = TradeListAdapter()
        cvd_trade_list.adapter = adapter
        // The empty layout is shown while the adapter has no items.
        adapter.setEmptyView(R.layout.view_list_empty, cvd_trade_list)

        // Trade types 0, 3 and 6 open the one-time detail page, and types 1, 2, 4 and 5 open the
        // book-mode detail page. Any other type does nothing, and so does a null item or a null
        // data field.
        adapter.setOnItemClickListener { _, _, position ->
            val dataInfo = adapter.getItem(position)
            dataInfo?.data?.let {
                when (it.type) {
                    0, 3, 6 -> {
                        startActivity(TradeOneTimeDetailActivity.newIntent(it))
                    }
                    1, 2, 4, 5 -> {
                        startActivity(TradeMoreOneTimeDetailActivity.createBookModeIntent(it))
                    }
                }
            }
        }
    }

    private fun loadTradeData() {

        // The group id is read once, so every query in this load uses the same group.
        val groupId = BkApp.currGroupId
        val bookDao = BkDb.getInstance().bookDao()
        val tradeDao = BkDb.getInstance().tradeDao()
        // The Single body blocks on each DAO query in turn; any exception ends the chain in
        // LoadErrorHandler.
        Single.create<List<TradeItemData>> {
            val list = arrayListOf<TradeItemData>()

            val realPids = arrayListOf<String>()

            // For each book set, its book ids are collected, its project ids are split, and the
            // results are appended to one shared list.
            selBookSetProjectIds.forEach { (bsId, pids) ->

                val books = bookDao.queryAllBookInBookSet(groupId, bsId).blockingGet()

                val bids = arrayListOf<String>()
                books.forEach {
                    bids.add(it.bookId)
                }

                // separate the "no project" marker id from the real project ids
                realPids.clear()
                // Only one marker is kept; if several ids end with "_noProject", the last one
                // wins.
                var noProjectPid: String? = null
                for(pid in pids){
                    if(pid.endsWith("_noProject")){
                        noProjectPid = pid
                    }else{
                        realPids.add(pid)
                    }
                }

                // A marker id adds a separate query for trades with no project in this set's
                // books.
                if(noProjectPid != null){
                    list += tradeDao.getCvdTradeDataWithProjectNull(
                        groupId,
                        bids,
                        startDate,
                        endDate,
                        tradeTypes
                    ).blockingGet()
                }
                if(!pids.isEmpty()){
                    list += tradeDao.getCvdTradeData(
                        groupId,
                        bids,
                        pids,
                        startDate,
                        endDate,
                        tradeTypes
                    ).blockingGet()
                }

            }
            // Sorting is skipped for empty or single-item lists and otherwise uses
            // TradeItemComparator.
            if (list.size > 1) {
                list.sortWith(TradeItemComparator())
            }
            // The list is split into single items, each gets its images from TradeImageLoader, and
            // toList gathers them back before the adapter groups them.
            it.onSuccess(list)
        }.toFlowable().flatMap(ItemListFlattener.instance).map(TradeImageLoader.instance).toList()
            .applyWorkerThreadSingle().`as`(bindAutoDispose()).subscribe({
                // groupAndAdd runs before resetItemDecoration so that the new decoration sees the
                // loaded items.
                adapter.groupAndAdd(it)

                resetItemDecoration()
            }, LoadErrorHandler.instance)

    }

    // parseIntent must come before initViews, which needs startDate for the title. initViews must
    // come before loadTradeData, which needs the adapter.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cvd_trade)

        parseIntent(intent)

        initViews()

        loadTradeData()

        subscribeFinishEvent()
    }

}
