/*
 * Shows income and expense statistics for the selected book sets and projects over a chosen
 * period, as a pie or a curve above a list. mYear/mMonth, mTradeType and mViewMode decide what
 * refreshData loads. Each loader walks getSelectedFormItems from the parent FilterFragment and
 * queries books and trades with blockingGet inside a Single. It then merges rows that share a key
 * by summing their money, and fills the shared header view and the adapter it has just put on the
 * list. loadTotalData fills the three header totals and, for the combined type, draws the pie
 * itself. Event bus messages, filter changes and picker choices all end in refreshData; lazyLoad
 * sets the current month, requests firstTradeDate and registers the filter listener.
 */
package com.belnerel.bk.page.main

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.CurveViewDataListAdapter
import com.belnerel.bk.adapter.PieViewDataListAdapter
import com.belnerel.bk.bean.db.PieViewListData
import com.belnerel.bk.bean.db.TotalData
import com.belnerel.bk.bus.BookChangeEvent
import com.belnerel.bk.bus.BookSetChangeEvent
import com.belnerel.bk.bus.ProjectChangeEvent
import com.belnerel.bk.bus.RefreshEvent
import com.belnerel.bk.bus.SyncDataEvent
import com.belnerel.bk.bus.TradeEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.dialog.YearMonthPickerDialog2
import com.belnerel.bk.listener.FilterListener
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.page.CvdTradeActivity
import com.belnerel.bk.page.LazyFragment
import com.belnerel.bk.page.PvdTradeActivity
import com.belnerel.bk.page.SharePreviewActivity
import com.belnerel.bk.util.BitmapShareUtil
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.belnerel.bk.view.curveView.CurveDataBuilder
import com.belnerel.bk.view.curveView.CurveEntry
import com.belnerel.bk.view.curveView.CurveView
import com.belnerel.bk.view.pieview.PieView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.shengyi.bk.R
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.Calendar
import java.util.Collections
import kotlin.math.abs
import com.belnerel.bk.util.LoginNavigator

class AnalysisFragment : LazyFragment(), View.OnClickListener {

  // 0: pie, 1: curve
  private var mViewMode: Int = 0
  /**
   * refreshData passes 1 and 2 on to the loaders as DAO trade types 0 and 1, while 0 loads both
   * types together.
   */
  private var mTradeType = 0
  private lateinit var mAdapter: PieViewDataListAdapter
  private lateinit var mCurveAdapter: CurveViewDataListAdapter
  /**
   * Assigned in afterViewCreated by casting parentFragment, which throws unless this fragment sits
   * inside a FilterFragment. Every loader reads the selection through it, so it must be set before
   * lazyLoad or any refresh.
   */
  lateinit var mFormFragment: FilterFragment
  /**
   * Created on first use in showYearMonthPicker and then kept, so syncDialogDate does nothing
   * until the picker has been opened once.
   */
  private var mYearMonthDialog: YearMonthPickerDialog2? = null
  /**
   * Subscription made in afterViewCreated and disposed in onDestroyView.
   */
  private var mEventDisposable: Disposable? = null
  /**
   * One list hosts either mAdapter or mCurveAdapter; showPieView and showCurveView swap them.
   */
  private lateinit var mPvdList: RecyclerView
  /**
   * A single header, holding the pie, the curve and the share button, is moved between the two
   * adapters by the show methods.
   */
  private lateinit var mHeadView: View
  private var mPieView: PieView? = null
  private var mCurveView: CurveView? = null
  private var mRootView: View? = null
  /**
   * Read once when the fragment is created and passed to every book and trade query;
   * loadTradeMinDate reads BkApp.currGroupId afresh instead.
   */
  private val mCurrentGroupId = BkApp.currGroupId
  /**
   * Today's date as of fragment creation, passed to each DAO query; getDateRange computes its own
   * today for the end of the total range.
   */
  private val mCurrentDate = DateUtils.formatToday()
  /**
   * Stored by loadTradeMinDate when its query emits. getDateRange in total mode and syncDialogDate
   * read it, and being lateinit, it throws if read before that first emission.
   */
  lateinit var firstTradeDate: String
  private val mBookDao = BkDb.getInstance().bookDao()
  private val mTradeDao = BkDb.getInstance().tradeDao()
  /**
   * Period selection: -1/-1 means everything since firstTradeDate, a year with month -1 means that
   * whole year, and otherwise one month. mMonth is a 0-based Calendar.MONTH value.
   */
  private var mYear: Int = 0
  private var mMonth: Int = 0
  override fun getLayoutRes(): Int {
    return R.layout.fragment_analysis
  }

  @SuppressLint("AutoDispose", "CheckResult")
  override fun afterViewCreated() {
    super.afterViewCreated()
    // A fragment restored after a re-creation is not the one the pager adapter created.
    setFormFragment(parentFragment as FilterFragment)
    // syncDialogDate runs before each reload so the picker's minimum follows firstTradeDate. Only
    // TradeEvent also re-queries the earliest date, since new trades can move it. Every branch
    // reloads with header totals.
    mEventDisposable = BkApp.eventBus.observe()
      .subscribe(Consumer<Any> { `object` ->
        if (`object` is TradeEvent) {
          loadTradeMinDate()
          syncDialogDate()
          refreshData(true)
        } else if (`object` is RefreshEvent || `object` is BookChangeEvent || `object` is ProjectChangeEvent || `object` is BookSetChangeEvent) {
          syncDialogDate()
          refreshData(true)
        } else if (`object` is SyncDataEvent) {
          //同步数据，刷新数据
          if (`object`.syncState == 1) {
            syncDialogDate()
            refreshData(true)
          }
        }
      })
  }

  override fun onDestroyView() {
    // Paired with the subscription in afterViewCreated: events after the view is gone no longer
    // reach refreshData, and the next afterViewCreated makes a fresh subscription.
    mEventDisposable?.dispose()
    mEventDisposable = null
    super.onDestroyView()
  }

  override fun initView(rootView: View) {
    mRootView = rootView
    mPvdList = rootView.findViewById(R.id.pie_view_data_list)
    mPvdList.layoutManager = LinearLayoutManager(context)
    mPvdList.setHasFixedSize(true)
    mAdapter = PieViewDataListAdapter(R.layout.view_pie_view_list_item)
    // Each adapter carries its own empty view, so whichever adapter the show methods put on
    // mPvdList brings it along.
    mAdapter.setEmptyView(R.layout.view_list_empty, mPvdList)
    (mAdapter.getEmptyView().findViewById(R.id.empty_text) as TextView).text = "暂无记录"
    // A pie row opens PvdTradeActivity with the current date range, the filter selection and two
    // type codes.
    mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
      override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
      ) {
        val item = mAdapter.getItem(position)
        if (item != null) {
          val startDate = getDateRange()[0]
          val endDate = getDateRange()[1]
          // typeId is 0 only for the combined view and 1 for both income and expense.
          val typeId = if (getTradeType() == 0) 0 else 1
          //表单，总收入，总支出
          val type = when (getTradeType()) {
            // In the combined view a row is identified by the slice name loadTotalData assigns, so
            // those names and these cases must stay identical, and any other name throws. The
            // income view passes 0 and the expense view passes 1.
            0 ->
              when (item.name) {
                "总收入" -> 0
                "总支出" -> 1
                else -> throw IllegalArgumentException("unKnown type")
              }
            1 -> {
              0
            }
            else/* 2*/ -> {
              1
            }
          }
          startActivity(
            PvdTradeActivity.createIntent(
              item, getSelectedFormItems(),
              startDate, endDate, typeId, type
            )
          )
        }
      }
    })
    mPvdList.adapter = mAdapter
    //curve
    mCurveAdapter = CurveViewDataListAdapter(R.layout.view_curve_view_list_item)
    mCurveAdapter.setEmptyView(R.layout.view_list_empty, mPvdList)
    (mCurveAdapter.getEmptyView().findViewById(R.id.empty_text) as TextView).text = "暂无记录"
    // A curve row opens CvdTradeActivity for the trades from its time up to time2.
    mCurveAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
      override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = mCurveAdapter.getItem(position)
        if (item != null) {
          val timeType = item.timeType
          val time = item.time
          var time2: String
          // The curve loader stamps timeType on every row before showing it; 3 marks a daily row,
          // so the range is that single day.
          if (timeType == 3) {
            //按日
            time2 = time
          } else {
            //按 年月 查找按照月份顺移
            val calendar = DateUtils.getTodayCalendar()
            // For a monthly row whose time is the 1st, adding a month and taking away a day gives
            // the month's last day, e.g. the 1st of a 30-day month becomes the 30th.
            calendar.time = DateUtils.parseDate(time)
            calendar.add(Calendar.MONTH, 1)
            calendar.add(Calendar.DATE, -1)
            time2 = DateUtils.formatDate(calendar.time)
          }
          // The same type lists the curve loaders queried: combined uses 0 and 1, income uses 0,
          // expense uses 1.
          val typeIds = when (getTradeType()) {
            0 -> arrayListOf(0, 1)
            1 -> arrayListOf(0)
            else/*2*/ -> {
              arrayListOf(1)
            }
          }
          startActivity(
            CvdTradeActivity.createIntent(
              getSelectedFormItems(), time, time2, typeIds
            )
          )
        }
      }
    })
    // Inflated without a parent because the adapters place it as a header.
    mHeadView = LayoutInflater.from(context)
      .inflate(R.layout.view_pie_view_list_head, null)
    mHeadView.findViewById<View>(R.id.share_view).setOnClickListener(this)
    // The pie and curve views are looked up once here; showPieView and showCurveView only toggle
    // their layouts. The header starts on the pie adapter, matching the default mViewMode 0.
    mPieView = mHeadView.findViewById<View>(R.id.pie_view) as PieView?
    mCurveView = mHeadView.findViewById<View>(R.id.curve_view) as CurveView?
    mAdapter.addHeaderView(mHeadView)
    // All these views route their clicks to onClick.
    rootView.findViewById<View>(R.id.total_money_layout).setOnClickListener(this)
    rootView.findViewById<View>(R.id.total_in_money_layout).setOnClickListener(this)
    rootView.findViewById<View>(R.id.total_out_money_layout).setOnClickListener(this)
    rootView.findViewById<View>(R.id.month_layout).setOnClickListener(this)
    rootView.findViewById<View>(R.id.sel_pie).setOnClickListener(this)
    rootView.findViewById<View>(R.id.sel_curve).setOnClickListener(this)
  }

  fun setFormFragment(formFragment: FilterFragment) {
    mFormFragment = formFragment
  }

  @SuppressLint("AutoDispose", "CheckResult")
  private fun loadTradeMinDate() {
    // Queries the earliest trade date of the current group and stores it in firstTradeDate for
    // getDateRange and the picker minimum.
    BkDb.getInstance()
      .tradeDao()
      .getTradeMinDate(BkApp.currGroupId)
      .subscribe(
        Consumer<String> { s -> this.firstTradeDate = s },
        TradeMinDateErrorHandler
      )
  }

  /*
 *  选中了的表单
  * */
  private fun getSelectedFormItems(): HashMap<String, List<String>> {
    // Keys are book set ids, which the loaders pass to queryAllBookInBookSet. In each value list,
    // an id ending in "_noProject" selects the no-project queries and the rest are collected into
    // noProIds.
    return mFormFragment.getSelectedProjects()
  }

  /**
   * 2: 按月统计, 3: 按日统计
   */
  private fun getTimeType(): Int {
    // Worked cases: -1/-1 and a year with month -1 give 2; a concrete month gives 3, and so does
    // year -1 with a month set.
    val timeType = if (mYear == -1 && mMonth == -1) {
      //(月份统计)
      2
    } else if (mYear != -1 && mMonth == -1) {
      //一年 (月份统计)
      2
    } else {
      //(日统计)
      3
    }
    return timeType
  }

  /*
  *   曲线图：单项统计
  * */
  @SuppressLint("AutoDispose", "CheckResult")
  private fun loadCurveData(tradeType: Int) {
    // Switches mPvdList to the curve adapter right away, before any data arrives.
    showCurveView()
    val date = getDateRange()
    val startDate = date[0]
    val endDate = date[1]
    // tradeType is the DAO value from refreshData: 0 for income, 1 for expense.
    val tradeTypeList = listOf(tradeType)
    // For each book set: resolve its books, split the marker from the other ids, run the
    // no-project query if the marker is present and the project query if the set's list is
    // non-empty. Then merge everything by time.
    Single.create<List<CurveEntry>> { emitter ->
      var id: String?
      val resultList = ArrayList<CurveEntry>()
      val noProIds = ArrayList<String>()
      for ((bookSid, oneForms) in getSelectedFormItems()) {
        // blockingGet waits for each DAO result in turn inside the Single body, so book sets are
        // queried one after another.
        val pay = mBookDao.queryAllBookInBookSet(
          mCurrentGroupId, bookSid
        ).blockingGet() as List<Book>
        val bookIdList = ArrayList<String>()
        for (b in pay) {
          bookIdList.add(b.bookId)
        }
        // noProIds and id are reused across book sets, so both are reset for each set.
        noProIds.clear()
        id = null
        for (cat in oneForms) {
          if (cat.endsWith("_noProject")) {
            id = cat
          } else {
            noProIds.add(cat)
          }
        }
        val timeType = getTimeType()
        // The marker only chooses the no-project query; its value itself is not passed on.
        if (id != null) {
          //noProjectPro
          when (timeType) {
            1 -> resultList.addAll(
              mTradeDao.getCurveListDataByYearWithProjectNull(
                mCurrentGroupId, mCurrentDate,
                bookIdList, startDate, endDate, tradeTypeList
              ).blockingGet()
            )
            2 -> resultList.addAll(
              mTradeDao.getCurveListDataByMonthWithProjectNUll(
                mCurrentGroupId, mCurrentDate, bookIdList,
                startDate, endDate, tradeTypeList
              ).blockingGet()
            )
            3 -> resultList.addAll(
              mTradeDao.getCurveListDataByDayWithProjectNull(
                mCurrentGroupId, mCurrentDate, bookIdList,
                startDate, endDate, tradeTypeList
              ).blockingGet()
            )
          }
        }
        // The test is on oneForms, not noProIds, so a list holding only the marker still runs the
        // project query with an empty noProIds.
        if (!oneForms.isEmpty()) {
          when (timeType) {
            1 -> resultList.addAll(
              mTradeDao.getCurveListDataByYear(
                mCurrentGroupId, mCurrentDate, bookIdList,
                noProIds, startDate, endDate, tradeTypeList
              ).blockingGet()
            )
            2 -> resultList.addAll(
              mTradeDao.getCurveListDataByMonth(
                mCurrentGroupId, mCurrentDate, bookIdList,
                noProIds, startDate, endDate, tradeTypeList
              ).blockingGet()
            )
            3 -> resultList.addAll(
              mTradeDao.getCurveListDataByDay(
                mCurrentGroupId, mCurrentDate, bookIdList,
                noProIds, startDate, endDate, tradeTypeList
              ).blockingGet()
            )
          }
        }
      }
      // Rows from different book sets and queries that share a time are grouped here, in
      // first-seen order.
      val times = LinkedHashMap<String, MutableList<CurveEntry>>()
      for (item in resultList) {
        val key = item.time
        val list = times.getOrPut(key) { ArrayList() }
        list.add(item)
      }
      val finalList = ArrayList<CurveEntry>()
      // Later rows' money is added onto the first row, which is mutated and kept, e.g. rows of 30
      // and 20 for one time become one row of 50.
      for ((_, fs) in times) {
        // 同一时间的数据合并到第一条
        val first = fs[0]
        var i = 0
        val len = fs.size
        while (i < len) {
          if (i > 0) {
            val formItem = fs[i]
            first.money = first.money + formItem.money
          }
          i++
        }
        finalList.add(first)
      }
      emitter.onSuccess(finalList)
    }.applyWorkerThreadSingle().subscribe(
      Consumer<List<CurveEntry>> { list ->
        if (list.isEmpty()) {
          mCurveAdapter.setNewData(list)
          return@Consumer
        }
        // Sorted by CurveEntry's natural order before the chart is built and the rows are listed.
        Collections.sort(list)
        val timeType = getTimeType()
        // Time type 1 maps to 3, monthly (2) to 2 and daily (3) to 1; the value goes straight to
        // CurveDataBuilder.
        val groupAveragePercent = when (timeType) {
          1 -> {
            3
          }
          2 -> {
            2
          }
          3 -> {
            1
          }
          else -> {
            throw IllegalArgumentException("unKnown timeType")
          }
        }
        // lineSize is 1 for income and 2 for expense here, while loadCurveDataForAll passes 0.
        val lineSize = if (tradeType == 0) 1 else 2
        // Built with blockingGet inside the consumer; a null result makes the !! accesses below
        // throw, which CurveDataErrorHandler does not see.
        val chartData = CurveDataBuilder.buildChartData(
          list, DateUtils.parseDate(startDate),
          DateUtils.parseDate(endDate), groupAveragePercent, lineSize
        ).blockingGet() as CurveDataBuilder.CurveChartData?
        mCurveView?.setLineTypes(chartData!!.lineTypes)
        mCurveView?.setLineDatas(chartData!!.lineDatas, chartData!!.maxValue)
        mCurveView?.setXAxis(chartData!!.xAxis)
        // Each row gets the time type so the row click handler can pick a single day or a month
        // range.
        for (item in list) {
          item.timeType = timeType
        }
        mCurveAdapter.setNewData(list)
      }, CurveDataErrorHandler
    )
  }

  @SuppressLint("CheckResult", "AutoDispose")
  private fun loadCurveDataForAll() {
    // Same steps as loadCurveData, but it asks for both trade types in one series, passes lineSize
    // 0 and reports to CurveTotalErrorHandler.
    showCurveView()
    val date = getDateRange()
    val startDate = date[0]
    val endDate = date[1]
    // Both DAO trade types, so income and expense rows with the same time are summed into one
    // point.
    val bankTypeList = intArrayOf(0, 1).toList()
    Single.create<List<CurveEntry>> { emitter ->
      var id: String?
      val resultList = ArrayList<CurveEntry>()
      val noProIds = ArrayList<String>()
      for ((bookSid, oneForms) in getSelectedFormItems()) {
        val pay = mBookDao.queryAllBookInBookSet(
          mCurrentGroupId, bookSid
        ).blockingGet() as List<Book>
        val bookIdList = ArrayList<String>()
        for (b in pay) {
          bookIdList.add(b.bookId)
        }
        noProIds.clear()
        id = null
        for (cat in oneForms) {
          if (cat.endsWith("_noProject")) {
            id = cat
          } else {
            noProIds.add(cat)
          }
        }
        val timeType = getTimeType()
        if (id != null) {
          //noProjectPro
          when (timeType) {
            1 -> resultList.addAll(
              mTradeDao.getCurveListDataByYearWithProjectNull(
                mCurrentGroupId, mCurrentDate,
                bookIdList, startDate, endDate, bankTypeList
              ).blockingGet()
            )
            2 -> resultList.addAll(
              mTradeDao.getCurveListDataByMonthWithProjectNUll(
                mCurrentGroupId,
                mCurrentDate, bookIdList, startDate, endDate, bankTypeList
              ).blockingGet()
            )
            3 -> resultList.addAll(
              mTradeDao.getCurveListDataByDayWithProjectNull(
                mCurrentGroupId,
                mCurrentDate, bookIdList, startDate, endDate, bankTypeList
              ).blockingGet()
            )
          }
        }
        if (!oneForms.isEmpty()) {
          when (timeType) {
            1 -> resultList.addAll(
              mTradeDao.getCurveListDataByYear(
                mCurrentGroupId,
                mCurrentDate, bookIdList, noProIds, startDate, endDate, bankTypeList
              ).blockingGet()
            )
            2 -> resultList.addAll(
              mTradeDao.getCurveListDataByMonth(
                mCurrentGroupId,
                mCurrentDate, bookIdList, noProIds, startDate, endDate, bankTypeList
              ).blockingGet()
            )
            3 -> resultList.addAll(
              mTradeDao.getCurveListDataByDay(
                mCurrentGroupId,
                mCurrentDate, bookIdList, noProIds, startDate, endDate, bankTypeList
              ).blockingGet()
            )
          }
        }
      }
      val times = LinkedHashMap<String, MutableList<CurveEntry>>()
      for (item in resultList) {
        val key = item.time
        val list = times.getOrPut(key) { ArrayList() }
        list.add(item)
      }
      val finalList = ArrayList<CurveEntry>()
      for ((_, fs) in times) {
        // 同一时间的数据合并到第一条
        val first = fs[0]
        var i = 0
        val len = fs.size
        while (i < len) {
          if (i > 0) {
            val formItem = fs[i]
            first.money = first.money + formItem.money
          }
          i++
        }
        finalList.add(first)
      }
      emitter.onSuccess(finalList)
    }.applyWorkerThreadSingle().subscribe(
      Consumer<List<CurveEntry>> { list ->
        if (list.isEmpty()) {
          mCurveAdapter.setNewData(list)
          return@Consumer
        }
        Collections.sort(list)
        val timeType = getTimeType()
        val groupAveragePercent = when (timeType) {
          1 -> {
            3
          }
          2 -> {
            2
          }
          3 -> {
            1
          }
          else -> {
            throw IllegalArgumentException("unKnown timeType")
          }
        }
        val lineSize = 0
        val chartData = CurveDataBuilder.buildChartData(
          list, DateUtils.parseDate(startDate),
          DateUtils.parseDate(endDate), groupAveragePercent, lineSize
        ).blockingGet() as CurveDataBuilder.CurveChartData?
        mCurveView?.setLineTypes(chartData!!.lineTypes)
        mCurveView?.setLineDatas(chartData!!.lineDatas, chartData!!.maxValue)
        mCurveView?.setXAxis(chartData!!.xAxis)
        for (item in list) {
          item.timeType = timeType
        }
        mCurveAdapter.setNewData(list)
      }, CurveTotalErrorHandler
    )
  }

  /**
   * TradeType 0 combine
   * TradeType 1 in
   * TradeType 2 out
   */
  override fun lazyLoad() {
    // initDate sets a concrete year and month before anything loads, so the first getDateRange
    // does not need firstTradeDate, which loadTradeMinDate has only just requested.
    initDate()
    loadTradeMinDate()
    refreshData(true)
    updateTotalSelection()
    // Filter changes re-query the earliest trade date and reload with header totals.
    mFormFragment.addFilterListener(object : FilterListener {
      override fun onFilterChanged() {
        loadTradeMinDate()
        refreshData(true)
      }
    })
  }

  override fun onClick(view: View) {
    // Tapping the box that is already selected returns at once. Switching boxes reloads with
    // refreshData(false), which skips the extra header-only totals load.
    when (view.id) {
      R.id.total_money_layout ->       //总收入支出
        if (mTradeType == 0) return else {
          mTradeType = 0
          updateTotalSelection()
          refreshData(false)
        }
      R.id.total_in_money_layout -> if (mTradeType == 1) return else {
        mTradeType = 1

        updateTotalSelection()
        refreshData(false)
      }
      R.id.total_out_money_layout -> if (mTradeType == 2) return else {
        mTradeType = 2
        updateTotalSelection()
        refreshData(false)
      }
      R.id.month_layout -> //选择年月日滚轮
        showYearMonthPicker()
      // Switching mode keeps the trade type and the period.
      R.id.sel_pie -> {
        mViewMode = 0
        refreshData(false)
      }
      R.id.sel_curve -> {
        mViewMode = 1
        refreshData(false)
      }
      R.id.share_view ->
        shareView()
    }
  }

  /**
   * mMonth takes Calendar.MONTH, so January is 0, which is the base getDateRange and
   * updateYearMonthText expect.
   */
  private fun initDate() {
    val calendar = DateUtils.getTodayCalendar()
    mYear = calendar[Calendar.YEAR]
    mMonth = calendar[Calendar.MONTH]
    updateYearMonthText()
  }

  private fun syncDialogDate() {
    // Limits the picker's earliest selectable year and month to those of firstTradeDate.
    if (mYearMonthDialog != null) {
      val d = DateUtils.parseDate(firstTradeDate)
      val calendar = DateUtils.getTodayCalendar()
      calendar.time = d
      val minY = calendar[Calendar.YEAR]
      val minM = calendar[Calendar.MONTH]
      mYearMonthDialog?.setMinYearMonth(minY, minM)
    }
  }

  private fun updateTotalSelection() {
    // Exactly one of the three boxes gets the selected background and light text; the other two
    // get the normal look.
    val combineSelect = mTradeType == 0
    val outSelect = mTradeType == 2
    val inSelect = mTradeType == 1
    mRootView?.findViewById<LinearLayout>(R.id.total_money_layout)?.setBackgroundResource(
      if (combineSelect) R.drawable.bg_form_item_sel else R.drawable.bg_form_item_nor
    )
    mRootView?.findViewById<TextView>(R.id.total_desc)?.setTextColor(
      ColorUtils.getColor(
        if (combineSelect) R.color.white_dark else R.color.text_primary
      )
    )
    mRootView?.findViewById<TextView>(R.id.total_money)?.setTextColor(
      ColorUtils.getColor(
        if (combineSelect) R.color.white else R.color.text_primary
      )
    )
    mRootView?.findViewById<LinearLayout>(R.id.total_out_money_layout)?.setBackgroundResource(
      if (outSelect) R.drawable.bg_form_item_sel else R.drawable.bg_form_item_nor
    )
    mRootView?.findViewById<TextView>(R.id.total_out_desc)?.setTextColor(
      ColorUtils.getColor(
        if (outSelect) R.color.white_dark else R.color.text_primary
      )
    )
    mRootView?.findViewById<TextView>(R.id.total_out_money)?.setTextColor(
      ColorUtils.getColor(
        if (outSelect) R.color.white else R.color.text_primary
      )
    )
    mRootView?.findViewById<LinearLayout>(R.id.total_in_money_layout)?.setBackgroundResource(
      if (inSelect) R.drawable.bg_form_item_sel else R.drawable.bg_form_item_nor
    )
    mRootView?.findViewById<TextView>(R.id.total_in_desc)?.setTextColor(
      ColorUtils.getColor(
        if (inSelect) R.color.white_dark else R.color.text_primary
      )
    )
    mRootView?.findViewById<TextView>(R.id.total_in_money)?.setTextColor(
      ColorUtils.getColor(
        if (inSelect) R.color.white else R.color.text_primary
      )
    )
  }

  /**
   * totalData asks for an extra loadTotalData(true) that refreshes only the header numbers.
   */
  private fun refreshData(totalData: Boolean) {
    // In pie mode the combined type draws the totals pie itself through loadTotalData(false).
    // Income and expense load their pie as DAO type 0 or 1, after the optional header refresh.
    if (mViewMode == 0) {
      when (mTradeType) {
        0 -> {
          loadTotalData(false)
        }
        1 -> { //收入
          if (totalData) loadTotalData(true)
          loadPieData(0)
        }
        2 -> { //支出
          if (totalData) loadTotalData(true)
          loadPieData(1)
        }
      }
    } else {
      // loadTotalData switches to the pie adapter as it starts, so the curve loader must be called
      // after it to leave the curve adapter on the list.
      if (totalData) loadTotalData(true)
      when (mTradeType) {
        0 -> {
          loadCurveDataForAll()
        }
        1 -> {
          loadCurveData(0)
        }
        2 -> {
          loadCurveData(1)
        }
      }
    }
  }

  private fun updateYearMonthText() {
    // The label follows the same three cases as getDateRange: everything, one year or one month.
    if (mYear == -1 && mMonth == -1) {
      mRootView?.findViewById<TextView>(R.id.year_month)?.text = "合计"
    } else {
      val calendar = DateUtils.getTodayCalendar()
      if (mYear != -1 && mMonth == -1) {
        calendar.set(Calendar.YEAR, mYear)
        mRootView?.findViewById<TextView>(R.id.year_month)?.text =
          DateUtils.formatDateWithPattern(calendar.time, "yyyy年")
      } else {
        calendar.set(Calendar.YEAR, mYear)
        calendar.set(Calendar.MONTH, mMonth)
        mRootView?.findViewById<TextView>(R.id.year_month)?.text =
          DateUtils.formatDateWithPattern(calendar.time, "yyyy.MM")
      }
    }
  }

  /**
   * @param tradeType 0 收入, 1 支出
   */
  @SuppressLint("AutoDispose", "CheckResult")
  private fun loadPieData(tradeType: Int) {
    // Same per-book-set walk as the curve loaders, but grouped by category name and drawn as a pie
    // of one trade type.
    showPieView()
    val startDate = getDateRange()[0]
    val endDate = getDateRange()[1]
    Single.create<List<PieViewListData>> { emitter ->
      val resultList: MutableList<PieViewListData>
      var id: String?
      resultList = ArrayList()
      var noProIds = ArrayList<String>()
      for ((bookSid, oneForms) in getSelectedFormItems()) {
        val books = mBookDao.queryAllBookInBookSet(
          mCurrentGroupId, bookSid
        ).blockingGet() as List<Book>
        val bookIdList = ArrayList<String>()
        for (b in books) {
          bookIdList.add(b.bookId)
        }
        noProIds.clear()
        id = null
        for (cat in oneForms) {
          if (cat.endsWith("_noProject")) {
            id = cat
          } else {
            noProIds.add(cat)
          }
        }
        if (id != null) {
          val rsp1 = mTradeDao.getFormPieDataWithProjectNull(
            mCurrentGroupId,
            mCurrentDate, bookIdList, startDate, endDate, tradeType
          )
          resultList.addAll(rsp1.blockingGet())
        }
        // The same oneForms test as the curve loaders, so a marker-only list also runs the project
        // query with an empty noProIds.
        if (!oneForms.isEmpty()) {
          val rsp = mTradeDao.getFormPieData(
            mCurrentGroupId,
            mCurrentDate, bookIdList, noProIds, startDate, endDate, tradeType
          )
          resultList.addAll(rsp.blockingGet())
        }
      }
      // Same-named rows from several book sets become one slice, e.g. 40 and 60 become 100 on the
      // first row.
      val pvdInfos = LinkedHashMap<String, MutableList<PieViewListData>>()
      for (item in resultList) {
        val key = item.name
        val list = pvdInfos.getOrPut(key) { ArrayList() }
        list.add(item)
      }
      val finalList = ArrayList<PieViewListData>()
      for ((_, fs) in pvdInfos) {
        // 同名数据合并到第一条
        val first = fs[0]
        var i = 0
        val len = fs.size
        while (i < len) {
          if (i > 0) {
            val formItem = fs[i]
            first.money = first.money + formItem.money
          }
          i++
        }
        finalList.add(first)
      }
      emitter.onSuccess(finalList)
    }.applyWorkerThreadSingle().subscribe(
      Consumer<List<PieViewListData>> { list ->
        Collections.sort(list)
        val colorArray = when (tradeType) {
          0 -> {
            R.array.color_trade_in_pie
          }
          1 -> {
            R.array.color_trade_out_pie
          }
          else -> {
            throw RuntimeException("unKnown trade type")
          }
        }
        val colors = BkApp.appContext.resources.getIntArray(colorArray)
        run {
          var i = 0
          val len = list.size
          while (i < len) {
            // After the natural-order sort, colors follow sorted position and cycle every 12 rows,
            // so row 12 reuses colors[0]; the array needs at least 12 entries.
            list[i].colorInt = colors[i % 12]
            i++
          }
        }
        //显示图表
        mPieView?.setPieData(list)
        var total = 0.0
        // The pie receives the list before percentages exist. The adapter's copy holds the same
        // row objects, so percent is set on the pie's rows as well.
        val l = ArrayList<PieViewListData>(list)

        for (item in l) {
          total += abs(item.money)
        }
        // Each percent is the row's share of the absolute sum, e.g. 30 and -10 give 0.75 and 0.25.
        // If every amount is 0, total is 0 and each percent is NaN.
        for (item in l) {
          item.percent = (abs(item.money) / total).toFloat()
        }
        mAdapter.setNewData(l)
      }, FormPieErrorHandler
    )
  }

  @SuppressLint("CheckResult", "AutoDispose")
  private fun loadTotalData(refreshHeader: Boolean) {
    // Switches to the pie adapter even when it is called only to refresh the header numbers.
    showPieView()
    val startDate = getDateRange()[0]
    val endDate = getDateRange()[1]
    Single.create<Pair<TotalData, TotalData>> { emitter ->
      var id: String?
      val totalDataList = ArrayList<TotalData>()
      val noProIds = ArrayList<String>()
      for ((bookSid, oneForms) in getSelectedFormItems()) {
        val books = mBookDao.queryAllBookInBookSet(
          mCurrentGroupId, bookSid
        ).blockingGet() as List<Book>
        val bookIdList = ArrayList<String>()
        for (b in books) {
          bookIdList.add(b.bookId)
        }
        noProIds.clear()
        id = null
        for (cat in oneForms) {
          //noProjectPro
          if (cat.endsWith("_noProject")) {
            id = cat
          } else {
            noProIds.add(cat)
          }
        }
        // The no-project totals query runs whenever the marker is in the set's list.
        if (id != null) {
          val rsp1 = mTradeDao.getTotalDataWithProjectNull(
            mCurrentGroupId,
            mCurrentDate, startDate, endDate, bookIdList
          )
          totalDataList.addAll(rsp1.blockingGet())
        }
        // Unlike the pie and curve loaders, the project totals query runs only when noProIds is
        // non-empty.
        if (!noProIds.isEmpty()) {
          val rsp = mTradeDao.getTotalData(
            mCurrentGroupId, mCurrentDate,
            startDate, endDate, bookIdList, noProIds
          )
          totalDataList.addAll(rsp.blockingGet())
        }
      }
      // Rows of type 0 add into income and rows of type 1 into expense; rows of any other type are
      // dropped.
      val inTotalData = TotalData(0.0, 0)
      val outTotalData = TotalData(0.0, 1)
      for (data in totalDataList) {
        when (data.type) {
          0 -> {
            inTotalData.totalMoney = inTotalData.totalMoney + data.totalMoney
          }
          1 -> {
            outTotalData.totalMoney = outTotalData.totalMoney + data.totalMoney
          }
        }
      }
      emitter.onSuccess(Pair(inTotalData, outTotalData))
    }.applyWorkerThreadSingle().subscribe(
      Consumer<Pair<TotalData, TotalData>> { pair ->
        val inTotalData = pair.component1()
        val outTotalData = pair.component2()
        // The header boxes update on every call; with refreshHeader true nothing else changes.
        updateTotalViews(inTotalData, outTotalData)
        if (refreshHeader) {
          return@Consumer
        }
        var total = 0.0
        // With both totals at zero, the pie and list are cleared so the list shows its empty view.
        if (inTotalData.totalMoney == 0.0 && outTotalData.totalMoney == 0.0) {
          mPieView?.setPieData(null)
          mAdapter.setNewData(null)
          return@Consumer
        }
        val list = ArrayList<PieViewListData>(2)
        val pieViewInData = PieViewListData()
        pieViewInData.money = inTotalData.totalMoney
        // The pie row click handler matches on these two names, so change both places together.
        pieViewInData.name = "总收入"
        pieViewInData.colorInt = ColorUtils.string2Int("#00BE9B")
        pieViewInData.icon = "bt_all_shouru"
        list.add(pieViewInData)
        val pieViewOutData = PieViewListData()
        pieViewOutData.money = outTotalData.totalMoney
        pieViewOutData.name = "总支出"
        pieViewOutData.colorInt = ColorUtils.string2Int("#FF6B71")
        pieViewOutData.icon = "bt_all_zhichu"
        list.add(pieViewOutData)
        mPieView?.setPieData(list)
        val l = ArrayList<PieViewListData>(list)
        for (item in l) {
          total += abs(item.money)
        }
        // e.g. income 300 and expense 100 give 0.75 and 0.25; abs makes the sign of either total
        // irrelevant here.
        for (item in l) {
          item.percent = (abs(item.money) / total).toFloat()
        }
        mAdapter.setNewData(l)
      }, PieTotalErrorHandler
    )
  }

  @SuppressLint("AutoDispose", "CheckResult")
  private fun shareView() {
    // Visitors are sent to login instead of sharing.
    if (BkApp.currUser.userIsVisitor()) {
      LoginNavigator.toLogin(requireActivity())
      return
    }
    val path = "camera/forms_pie.jpg"
    // The share button is hidden before the list is captured so it is not in the image; both
    // result paths make it visible again.
    mHeadView.findViewById<View>(R.id.share_view).visibility = View.INVISIBLE
    // Captured on the calling thread, before the Single is created.
    val rowBitmap = BitmapShareUtil.captureRecyclerView(mPvdList, 0)
    Single.create<String> { emitter ->
      val headTotalView = createTotalMsgView()
      val bitmap = BitmapShareUtil.composeShareImage(
        activity as BaseActivity, rowBitmap, headTotalView
      )
      val requireContext = requireContext()
      val savePath = BitmapShareUtil.saveBitmap(requireContext, path, bitmap)
      // The preview activity is started from inside the Single body, before onSuccess; context!!
      // throws if the fragment has detached by then.
      context!!.startActivity(SharePreviewActivity.createIntent(savePath))
      emitter.onSuccess(savePath)
    }.applyWorkerThreadSingle().subscribe(
      Consumer<String> {
        // On success the button reappears after 500 ms.
        mHeadView.postDelayed(object :Runnable {
          override fun run() {
            mHeadView.findViewById<View>(R.id.share_view).visibility = View.VISIBLE
          }
        }, 500L)
      },
      Consumer<Throwable> { e ->
        LogUtils.e("sharePieView failed->", e)
        // On failure the button reappears at once, and curve_pie_layout is also made visible.
        mHeadView.findViewById<View>(R.id.share_view).visibility = View.VISIBLE
        mHeadView.findViewById<View>(R.id.curve_pie_layout).visibility =
          View.VISIBLE
      })
  }

  private fun createTotalMsgView(): View {
    // Builds the summary block for the shared image: a title for the trade type, plus the period
    // label and money text copied from the views on screen, so it matches what was last displayed.
    val headTotalView = LayoutInflater.from(context)
      .inflate(R.layout.view_share_total_msg_1, null)
    val title = headTotalView.findViewById<View>(R.id.title) as TextView
    title.text =
      if (mTradeType == 0) "总览" else if (mTradeType == 1) "收入" else "支出"
    val yearMonth = headTotalView.findViewById<View>(R.id.year_month) as TextView
    yearMonth.text = mRootView?.findViewById<TextView>(R.id.year_month)?.text
    val left = headTotalView.findViewById<View>(R.id.total_left_money) as TextView
    val leftText =
      if (mTradeType == 0) mRootView?.findViewById<TextView>(R.id.total_money)?.text else if (mTradeType == 1) mRootView?.findViewById<TextView>(
        R.id.total_in_money
      )?.text else mRootView?.findViewById<TextView>(R.id.total_out_money)?.text
    left.text = leftText
    return headTotalView
  }

  private fun showYearMonthPicker() {
    // The dialog is built only once. syncDialogDate acts only after this assignment, which is why
    // it is called at the end of this block.
    if (mYearMonthDialog == null) {
      mYearMonthDialog = YearMonthPickerDialog2()
      mYearMonthDialog?.setShowTotalOption(true)

      mYearMonthDialog?.setListener(object : YearMonthPickerDialog2.OnYearMonthSelectListener {
        // A pick replaces the period, updates the label and reloads with header totals.
        override fun onYearMonthSelected(year: Int, month: Int) {
          setYear(year)
          setMonth(month)
          updateYearMonthText()
          refreshData(true)

        }
      })
      val calendar = DateUtils.getTodayCalendar()
      mYearMonthDialog!!.setSelectedYearMonth(calendar[Calendar.YEAR], calendar[Calendar.MONTH])
      syncDialogDate()
    }
    // Each opening preselects the current period, overriding the today values set when the dialog
    // was built.
    mYearMonthDialog?.setSelectedYearMonth(mYear, mMonth)
    // activity!! throws if the fragment is not attached.
    mYearMonthDialog?.show(activity!!.supportFragmentManager, "YearMonthPickerDialog")
  }

  fun setYear(mYear: Int) {
    this.mYear = mYear
  }

  fun setMonth(mMonth: Int) {
    this.mMonth = mMonth
  }

  private fun updateTotalViews(
    inTotalData: TotalData,
    outTotalData: TotalData
  ) {
    val totalIn = inTotalData.totalMoney
    val totalOut = outTotalData.totalMoney
    // The total box shows the sum of the two totals as the DAO returned them.
    mRootView?.findViewById<TextView>(R.id.total_money)?.text =
      MoneyFormatter.formatMoney(totalIn + totalOut)
    mRootView?.findViewById<TextView>(R.id.total_in_money)?.text =
      MoneyFormatter.formatMoney(totalIn)
    mRootView?.findViewById<TextView>(R.id.total_out_money)?.text =
      MoneyFormatter.formatMoney(totalOut)
  }

  /**
   * -1,-1 first-today
   * year,-1
   */
  fun getDateRange(): Array<String> {
    // Returns start and end strings from DateUtils.formatDate. In total mode the start is
    // firstTradeDate as stored; a whole year runs from January 1 to December 31 of mYear.
    val startDate: String
    val endDate: String
    if (mYear == -1 && mMonth == -1) {
      startDate = firstTradeDate
      endDate = DateUtils.formatToday()
    } else {
      // Calendar fields set here are resolved only when time is read, and day 1 is set before
      // that, so today's day number cannot push the start into the next month.
      val calendar = DateUtils.getTodayCalendar()
      if (mYear != -1 && mMonth == -1) {
        calendar[Calendar.YEAR] = mYear
        calendar[Calendar.MONTH] = Calendar.JANUARY
        calendar[Calendar.DAY_OF_MONTH] = 1
        startDate = DateUtils.formatDate(calendar.time)
        calendar[Calendar.MONTH] = Calendar.DECEMBER
        calendar[Calendar.DAY_OF_MONTH] = 31
        endDate = DateUtils.formatDate(calendar.time)
      } else {
        //指定月 1-31
        calendar[Calendar.YEAR] = mYear
        calendar[Calendar.MONTH] = mMonth
        calendar[Calendar.DAY_OF_MONTH] = 1
        startDate = DateUtils.formatDate(calendar.time)
        // One month on from the 1st, minus a day, gives the month's last day, e.g. month 1 ends on
        // the 28th or the 29th depending on the year.
        calendar.add(Calendar.MONTH, 1)
        calendar.add(Calendar.DATE, -1)
        endDate = DateUtils.formatDate(calendar.time)
      }
    }
    return arrayOf(startDate, endDate)
  }

  private fun showCurveView() {
    // The header can be attached to only one adapter, so it is removed from the pie adapter's
    // header container before it joins this one.
    mCurveAdapter.removeAllHeaderView()
    LoginNavigator.removeFromParent(mHeadView)
    mCurveAdapter.addHeaderView(mHeadView)
    // Setting the adapter also brings its empty view; the header then shows only the curve layout.
    mPvdList.adapter = mCurveAdapter
    mHeadView.findViewById<View>(R.id.pie_view_layout).visibility = View.GONE
    mHeadView.findViewById<View>(R.id.curve_view_layout).visibility = View.VISIBLE
    val selPie = mRootView?.findViewById<TextView>(R.id.sel_pie)
    val selCurve = mRootView?.findViewById<TextView>(R.id.sel_curve)
    // Styles the curve selector as selected and the pie selector as normal.
    selPie?.setTextColor(ColorUtils.getColor(R.color.text_second))
    selCurve?.setTextColor(ColorUtils.getColor(R.color.text_third))
    selPie?.setBackgroundResource(R.drawable.bg_mode_left_nor)
    selCurve?.setBackgroundResource(R.drawable.bg_mode_left_sel)
  }

  private fun showPieView() {
    mAdapter.removeAllHeaderView()
    LoginNavigator.removeFromParent(mHeadView)
    mAdapter.addHeaderView(mHeadView)
    mPvdList.adapter = mAdapter
    mHeadView.findViewById<View>(R.id.pie_view_layout).visibility = View.VISIBLE
    mHeadView.findViewById<View>(R.id.curve_view_layout).visibility = View.GONE
    val selPie = mRootView?.findViewById<TextView>(R.id.sel_pie)
    val selCurve = mRootView?.findViewById<TextView>(R.id.sel_curve)
    selPie?.setTextColor(ColorUtils.getColor(R.color.text_third))
    selCurve?.setTextColor(ColorUtils.getColor(R.color.text_second))
    selPie?.setBackgroundResource(R.drawable.bg_mode_left_sel)
    selCurve?.setBackgroundResource(R.drawable.bg_mode_left_nor)
  }

  /**
   * The row click handlers read the trade type through this getter.
   */
  fun getTradeType(): Int {
    return mTradeType
  }
}
