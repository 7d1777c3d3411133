/*
 * Shows a paged, newest-first list of the trades behind one pie chart entry, limited by a date
 * range, a map of book set ids to project id lists, an optional bill type name filter and a trade
 * type. createIntent packs these values into an Intent, and readIntentParams unpacks them.
 * initViews then builds the adapter before the first loadTradeData call, so the order of steps in
 * onCreate matters. Each load queries the database inside a Single, using the date of the last
 * loaded row as its cursor. It trims the merged rows to seven distinct dates, attaches images to
 * each row and appends the groups to the adapter; any TradeEvent on the app event bus closes the
 * screen.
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
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.R
import com.belnerel.bk.adapter.TradeListAdapter
import com.belnerel.bk.bean.db.PieViewListData
import com.belnerel.bk.bean.db.SerializableHashMap
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.bean.db.TradeListData
import com.belnerel.bk.bus.TradeEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.shengyi.bk.R as AppR
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.util.ArrayList
import java.util.Calendar

class PvdTradeActivity : BaseActivity() {
  /**
   * Holds the decoration currently attached to the list, so updateItemDecoration can remove it
   * before adding a new one.
   */
  private var mItemDecoration: RecyclerView.ItemDecoration? = null
  private lateinit var mAdapter: TradeListAdapter

  private lateinit var mPvd: PieViewListData
  private lateinit var mSelBookSetProjectIds: HashMap<String, List<String>>
  private lateinit var mStartDate: String
  private lateinit var mEndDate: String
  private var mType: Int = 0 // 0=查询全部交易,其他=按账单类型名称筛选
  /**
   * Passed unchanged as the last argument of every trade query; it is -1 when the extra is
   * missing, and that value is not checked.
   */
  private var mTradeType: Int = 0

  private fun observeFinishEvent() {
    //通过事件总线观察事件，收到TradeEvent后关闭页面
    BkApp.eventBus
            .observe()
            .`as`(bindAutoDispose())
            .subscribe { x ->
              if (x is TradeEvent) {
                finish()
              }
            }
  }

  /**
   * Removing the old decoration first matters because RecyclerView adds up the offsets from all
   * attached decorations, so two stacked copies would give a 24dp gap instead of 12dp.
   */
  private fun updateItemDecoration() {
    if (mItemDecoration != null) {
      findViewById<RecyclerView>(R.id.pvd_trade_list).removeItemDecoration(mItemDecoration!!)
    }
    val tmpItemDecoration = object: RecyclerView.ItemDecoration() {
      private val divider = ColorDrawable(Color.TRANSPARENT)

      private val dividerHeight = SizeUtils.dp2px(12f)

      // Captures the adapter's data list when this decoration is built; a new decoration is built
      // after each page load.
      private val tradeList: List<TradeListData<TradeItemData>> = mAdapter.data
      override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val viewLP = view.layoutParams as RecyclerView.LayoutParams
        val position = viewLP.viewAdapterPosition

        // NO_POSITION (-1) means the view has no adapter position, for example while it is being
        // removed, so outRect stays as super set it.
        if (position <= RecyclerView.NO_POSITION) {
          return
        }

        if (position == 0) {
          outRect.set(0, 0, 0, 0)
        } else {
          // 前一项为间隔行时在顶部留出间距
          val nextData = tradeList[position - 1]
          if (nextData.itemType == 2) {
            outRect.set(0, dividerHeight, 0, 0)
          } else {
            outRect.set(0, 0, 0, 0)
          }
        }
      }

      // Paints the area under each separator row with a transparent drawable, so the gap shows the
      // list background. Rows are walked by adapter data index, and child views are fetched with
      // that same index. getChildAt returns null past the attached children, and the return then
      // stops drawing for all remaining rows.
      override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        for (index in 0 until tradeList.size) {
          val nextData = tradeList[index]
          if (nextData.itemType == 2) {
            val child = parent.getChildAt(index) ?: return
            val params = child.layoutParams as RecyclerView.LayoutParams
            // For example, a child bottom of 300px with no margin and 12dp equal to 36px at 3x
            // density gives a gap from 300 to 336.
            val top = child.bottom + params.bottomMargin
            val bottom = top + dividerHeight
            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
          }
        }
      }
    }
    mItemDecoration = tmpItemDecoration
    findViewById<RecyclerView>(R.id.pvd_trade_list).addItemDecoration(tmpItemDecoration)
  }

  private fun readIntentParams(intent: Intent) {
    // Reads the extras as createIntent wrote them; the book set map comes back from the Bundle
    // under the same "map" key it was stored with.
    mPvd = intent.getParcelableExtra(PARAM_PVD)
    mSelBookSetProjectIds = (intent.getBundleExtra(PARAM_SEL_BOOK_SET_PROJECT).get("map") as SerializableHashMap).data
    mStartDate = intent.getStringExtra(PARAM_START)
    mEndDate = intent.getStringExtra(PARAM_END)
    mType = intent.getIntExtra(PARAM_TYPE, -1)
    mTradeType = intent.getIntExtra(PARAM_TRADE_TYPE, -1)
    // finish() does not return from onCreate, so initViews and loadTradeData still run after this
    // branch.
    if (mType == -1) {
      showToast("数据异常")
      finish()
    }
  }

  @SuppressLint("SetTextI18n")
  private fun initViews() {
    setupToolbar(findViewById<RelativeLayout>(R.id.toolbar))
    ToolbarHelper.setTitle("分类详情")

    findViewById<TextView>(AppR.id.bill_name).text = mPvd.name
    findViewById<TextView>(AppR.id.money).text = MoneyFormatter.formatMoney(mPvd.money)

    val startDate = DateUtils.parseDate(mStartDate)
    val endDate = DateUtils.parseDate(mEndDate)
    val startFormatter = DateUtils.formatDateWithPattern(startDate, "yyyy.MM.dd")
    val endFormatter = DateUtils.formatDateWithPattern(endDate, "yyyy.MM.dd")
    findViewById<TextView>(R.id.sel_time).text = "时间：${startFormatter}-${endFormatter}"

    findViewById<RecyclerView>(R.id.pvd_trade_list).layoutManager = LinearLayoutManager(this)
    mAdapter = TradeListAdapter()
    findViewById<RecyclerView>(R.id.pvd_trade_list).adapter = mAdapter
    // Each load-more request calls loadTradeData again, and the cursor there continues after the
    // last loaded row.
    mAdapter.setOnLoadMoreListener(
            { loadTradeData() },
            findViewById<RecyclerView>(
                    R.id.pvd_trade_list))
    mAdapter.setEmptyView(AppR.layout.view_list_empty, findViewById<RecyclerView>(R.id.pvd_trade_list))
    mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
      override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // A null item or null data leads to no navigation, and trade types outside the two listed
        // groups are ignored.
        val tmpItem = mAdapter.getItem(position) as TradeListData<TradeItemData>?

        tmpItem?.data?.let { data ->
          when (data.type) {
            0, 3, 6 -> {
              startActivity(TradeOneTimeDetailActivity.newIntent(data))
            }
            1, 2, 4, 5 -> {
              startActivity(TradeMoreOneTimeDetailActivity.createBookModeIntent(data))
            }
          }
        }
      }
    }
  }

  private fun loadTradeData() {
    val list = mAdapter.data
    // The cursor is the date of the last loaded row. On the first page it is the end date plus one
    // day, so an end date of the 10th becomes the 11th and trades on the end date are in range.
    val curEndDate = if (list.isNotEmpty()) {
      list[list.size - 1].data?.date
    } else {
      val nextDate = DateUtils.parseDate(mEndDate).run {
        val calendar = DateUtils.getTodayCalendar()
        calendar.time = this
        calendar.add(Calendar.DATE, 1)
        calendar.time
      }
      DateUtils.formatDate(nextDate)
    }

    val groupId = BkApp.currGroupId
    val bookDao = BkDb.getInstance().bookDao()
    val tradeDao = BkDb.getInstance().tradeDao()
    val billTypeDao = BkDb.getInstance().billTypeDao()
    Single
            .create(object: SingleOnSubscribe<List<TradeItemData>> {
              override fun subscribe(e: SingleEmitter<List<TradeItemData>>) {
                val allTradeItemDataList = ArrayList<TradeItemData>()
                val inProjectIds = ArrayList<String>()
                for (entry in mSelBookSetProjectIds) {
                  val tmpBookSetId = entry.key
                  val tmpProjectIdList = entry.value

                  // These blockingGet calls run inside the Single body, not on the subscriber's
                  // callback.
                  val bookList = bookDao.queryAllBookInBookSet(groupId, tmpBookSetId).blockingGet()
                  val bookIds = ArrayList<String>()
                  for (bItem in bookList) {
                    bookIds.add(bItem.bookId)
                  }

                  // inProjectIds is reused across book sets and cleared for each entry. If several
                  // ids contain "_noProject", only the last one is kept; noProjectIds only signals
                  // that trades without a project are wanted.
                  inProjectIds.clear()
                  var noProjectIds: String? = null
                  for (pItem in tmpProjectIdList) {
                    if (pItem.contains("_noProject")) {
                      noProjectIds = pItem
                    } else {
                      inProjectIds.add(pItem)
                    }
                  }

                  // mType 0 queries all trades in these books. Any other value first looks up the
                  // bill type ids in these books whose name equals the pie entry's name, then
                  // filters by them. Every query gets the start date, the cursor, 7 and
                  // mTradeType.
                  if (mType == 0) {
                    if (noProjectIds != null) {
                      val t1 = tradeDao.getPvdTradeTotalDataWithProjectNull(groupId, bookIds, mStartDate, curEndDate!!, 7, mTradeType).blockingGet()
                      allTradeItemDataList.addAll(t1)
                    }
                    if (tmpProjectIdList.isNotEmpty()) {
                      val t2 = tradeDao.getPvdTradeTotalData(groupId, bookIds, tmpProjectIdList, mStartDate, curEndDate!!, 7, mTradeType).blockingGet()
                      allTradeItemDataList.addAll(t2)
                    }
                  } else {
                    val billTypeIds = billTypeDao.getBillIdsInBooksWithName(bookIds, mPvd.name)
                    if (noProjectIds != null) {
                      val t1 = tradeDao.getPvdTradeBillTypeDataWithProjectNull(groupId, bookIds, billTypeIds, mStartDate, curEndDate!!, 7, mTradeType).blockingGet()
                      allTradeItemDataList.addAll(t1)
                    }
                    if (tmpProjectIdList.isNotEmpty()) {
                      val t2 = tradeDao.getPvdTradeBillTypeData(groupId, bookIds, tmpProjectIdList, billTypeIds, mStartDate, curEndDate!!, 7, mTradeType).blockingGet()
                      allTradeItemDataList.addAll(t2)
                    }
                  }
                }
                // Results merged from several book sets and queries are out of date order, and
                // sorting newest first must happen before the trim below.
                if (allTradeItemDataList.size > 1) {
                  allTradeItemDataList.sortWith(Comparator { o1, o2 -> o2.date.compareTo(o1.date) })
                }
                // Only rows down to the seventh newest date are kept, so no query has newer rows
                // left behind the cursor.
                val pageDates = allTradeItemDataList.map { it.date }.distinct()
                // For example, distinct dates d1 > d2 > … > d9 give a cutoff of pageDates[6] = d7.
                // Rows dated d8 and d9 are dropped, and the last kept row's date, d7, becomes the
                // next cursor.
                if (pageDates.size > 7) {
                  val cutoffDate = pageDates[6]
                  allTradeItemDataList.removeAll { it.date < cutoffDate }
                }
                e.onSuccess(allTradeItemDataList)
              }
            })
            .toFlowable()
            .flatMap(ListItemsMapper)
            .map(ImageAttacher)
            .toList()
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe({ dataList ->
              mAdapter.groupAndAdd(dataList)
              // The decoration is rebuilt after groupAndAdd so it sees the rows just added.
              updateItemDecoration()
              // An empty page ends loading through loadMoreEnd(true); otherwise the adapter
              // accepts another load-more request.
              if (dataList.isEmpty()) {
                mAdapter.loadMoreEnd(true)
              } else {
                mAdapter.loadMoreComplete()
              }
            }, LoadErrorConsumer)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(AppR.layout.activity_pvd_trade)

    // readIntentParams must run first because initViews needs mPvd and the dates; initViews must
    // then run before loadTradeData, which reads mAdapter.
    readIntentParams(intent);
    initViews();
    loadTradeData()
    observeFinishEvent()
  }

  companion object launcher {
    private const val PARAM_PVD = "PARAM_PVD"
    private const val PARAM_SEL_BOOK_SET_PROJECT = "PARAM_SEL_BOOK_SET_PROJECT"
    private const val PARAM_START = "PARAM_START"
    private const val PARAM_END = "PARAM_END"
    private const val PARAM_TYPE = "PARAM_TYPE"
    private const val PARAM_TRADE_TYPE = "PARAM_TRADE_TYPE"

    fun createIntent(pvd: PieViewListData,
                     selBookSetProjectIds: HashMap<String, List<String>>,
                     startDate: String, endDate: String,
                     type: Int, tradeType: Int): Intent {
      // Builds the Intent from the application context; the caller is the one that starts it.
      val intent = Intent(BkApp.appContext, PvdTradeActivity::class.java)
      intent.putExtra(PARAM_PVD, pvd)

      // Wraps the map in SerializableHashMap inside a Bundle, and readIntentParams unwraps it with
      // the same "map" key.
      val serializableMap = SerializableHashMap(selBookSetProjectIds)
      val tmpArgs1 = Bundle()
      tmpArgs1.putSerializable("map", serializableMap)
      intent.putExtra(PARAM_SEL_BOOK_SET_PROJECT, tmpArgs1)

      intent.putExtra(PARAM_START, startDate)
      intent.putExtra(PARAM_END, endDate)
      intent.putExtra(PARAM_TYPE, type)
      intent.putExtra(PARAM_TRADE_TYPE, tradeType)
      return intent
    }
  }

  /**
   * Turns one page list into a stream of single rows so each row can be mapped on its own.
   */
  private object ListItemsMapper : io.reactivex.functions.Function<List<TradeItemData>, Flowable<TradeItemData>> {
    override fun apply(it: List<TradeItemData>): Flowable<TradeItemData> {
      return Flowable.fromIterable(it)
    }
  }

  private object ImageAttacher : io.reactivex.functions.Function<TradeItemData, TradeItemData> {
    private fun attachImages(tid: TradeItemData): TradeItemData {
      // Makes one blocking image query per trade, keyed by tradeId, then sets the result on the
      // row in place and returns that same row.
      tid.imageList = BkDb.getInstance().imageDao().getImageByForeignId(tid.tradeId).blockingGet()
      return tid
    }

    override fun apply(it: TradeItemData): TradeItemData {
      return attachImages(it)
    }
  }

  private object LoadErrorConsumer : io.reactivex.functions.Consumer<Throwable> {
    /**
     * Shows a short toast and logs the error; no adapter method is called here.
     */
    override fun accept(t: Throwable) {
      ToastUtils.showShort("读取失败")
      LogUtils.e("loadTradeData failed->", t)
    }
  }
}
