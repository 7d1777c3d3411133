/*
 * Shows one book's trades for a selected month or year, with income, expense and balance totals
 * above a paged list that loads more rows as the user scrolls. The book arrives through
 * onArgumentsReceived, and initView binds the views and the adapter. initListeners then restores
 * the filter remembered for that book, picks a default period and calls refreshAll, which loads
 * the totals and the first page. mBook, date and moneyType feed every query, and each change to
 * them clears the adapter and reloads. Events from the app event bus (trade edits, book switches,
 * sync results, login) reach the same reload path, and the stored SP_KEY_LAST_YEAR_MONTH_TYPE
 * preference picks month mode (0) or year mode (any other value).
 */
package com.belnerel.bk.page.main

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.belnerel.bk.showToast
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.MoneyTypeListAdapter
import com.belnerel.bk.adapter.TradeListAdapter
import com.belnerel.bk.bean.db.MoneyType
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.bean.db.TradeListData
import com.belnerel.bk.bus.BookEvent
import com.belnerel.bk.bus.BookEvent2
import com.belnerel.bk.bus.RefreshEvent
import com.belnerel.bk.bus.SyncDataEvent
import com.belnerel.bk.bus.TradeEvent
import com.belnerel.bk.bus.UserLoginEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.dialog.YearMonthPickerDialog
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.page.BaseFragment
import com.belnerel.bk.page.DayTradeListActivity
import com.belnerel.bk.page.SearchActivity
import com.belnerel.bk.page.TakeAccountActivity
import com.belnerel.bk.page.TradeMoreOneTimeDetailActivity
import com.belnerel.bk.page.TradeOneTimeDetailActivity
import com.belnerel.bk.page.login.LoginByWX
import com.belnerel.bk.sync.ImageSyncScheduler
import com.belnerel.bk.sync.SyncHelper
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.belnerel.bk.view.ColorDividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.shengyi.bk.R
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.Calendar
import java.util.Date
import com.belnerel.bk.util.LoginNavigator

class TradeListFragment : BaseFragment(), View.OnClickListener {

    /**
     * Current book, read from the "BOOK" argument in onArgumentsReceived and later replaced by
     * BookEvent2 or BookEvent; being lateinit, any query before the argument arrives throws.
     */
    private lateinit var mBook: Book

    private var bookNameView: TextView? = null
    private var totalLeftView: TextView? = null
    private var totalInView: TextView? = null
    private var totalOutView: TextView? = null
    private var tradeTypeView: TextView? = null
    private var monthView: TextView? = null
    /**
     * Anchor of the selected period: the first day of the month in month mode, or December 31 of
     * the year in year mode. It stays null until initListeners runs, and the many date!! uses
     * depend on that call coming first.
     */
    private var date: Date? = null
    private var visitorLoginLayout: LinearLayout? = null

    private lateinit var mBookDataList: RecyclerView
    private lateinit var mAdapter: TradeListAdapter

    /**
     * Default filter, and the first row of the popup list.
     */
    private val allMoneyType = MoneyType(-1, "全部")
    private var moneyType = allMoneyType

    private var monthPicker: YearMonthPickerDialog? = null

    /**
     * Filter chosen for each bookId, kept for the fragment's lifetime, so switching to another
     * book and back restores the earlier choice.
     */
    private val moneyTypeMap = HashMap<String, MoneyType>()

    /**
     * Built anew on every call, so only allMoneyType is the same instance across calls; matching
     * against the current moneyType relies on MoneyType's own equality.
     */
    private fun getMoneyTypes(): List<MoneyType> = listOf(
            allMoneyType,
            MoneyType(0, "收入"),
            MoneyType(0, "支出"),
            MoneyType(1, "应收款"),
            MoneyType(4, "应付款"),
            MoneyType(2, "预收款"),
            MoneyType(5, "预付款"))

    override fun getLayoutRes(): Int = R.layout.fragment_book

    private fun refreshBookName() {
        loadBookName()
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun loadBookName() {
        // The emitted value is not read: on success the label simply shows mBook.name, and a
        // failure goes to BookNameErrorHandler.
        BkDb.instance.bookSetDao().queryAllBookSet(BkApp.currGroupId)
                .applyWorkerThreadSingle()
                .subscribe({ bookNameView?.text = mBook.name }, BookNameErrorHandler)
    }

    /**
     * Both loads read the current mBook, date and moneyType; callers clear the adapter first so
     * paging starts again from the end of the period.
     */
    private fun refreshAll() {
        loadTotalMoney()
        loadTradeList()
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun loadTotalMoney() {
        // The pair holds income first and expense second; for example 500 and 200 show income 500,
        // expense -200 and balance 300. This needs date set and the views bound by initView.
        BkDb.instance.tradeDao().getYearMonthTradeTotalMoney(BkApp.currGroupId, mBook.bookId, date!!, moneyType)
                .applyWorkerThreadSingle()
                .subscribe({
                    totalInView!!.text = MoneyFormatter.formatMoney(it.first)
                    totalOutView!!.text = MoneyFormatter.formatMoney(-it.second)
                    totalLeftView!!.text = MoneyFormatter.formatMoney(it.first - it.second)
                }, TotalMoneyErrorHandler)
    }


    @SuppressLint("AutoDispose", "CheckResult")
    private fun loadTradeList() {
        // Re-registers itself as the load-more callback on each call, so scrolling to the end
        // fetches the next page, using the last loaded row's date as the cursor.
        mAdapter.setOnLoadMoreListener( {
            loadTradeList()
        }, mBookDataList)

        val workSpaceId = BkApp.currGroupId


        // The paging cursor comes from the last row already in the adapter; the cast assumes every
        // row is a TradeListData wrapping a TradeItemData.
        val lastTradeData = mAdapter.data
        val lastData = lastTradeData.lastOrNull()

        var from: String? = (lastData as TradeListData<TradeItemData>?)?.data?.date
        if (from == null) {
            // nothing loaded yet: start paging from the end of the selected period
            var cal: Calendar = DateUtils.instance.getTodayCalendar()
            cal.time = date
            val today: Calendar = DateUtils.instance.getTodayCalendar()
            // Month mode: for the current month the cursor starts at tomorrow, so today's trades
            // are reachable; for any other month it moves one month on, and because date is the
            // 1st in month mode, a March anchor gives April 1 of the same year.
            if (SPStaticUtils.getInt("SP_KEY_LAST_YEAR_MONTH_TYPE", 0) == 0) {
                if (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                    cal = DateUtils.instance.getTodayCalendar()
                    cal.add(Calendar.DAY_OF_MONTH, 1)
                } else {
                    cal.add(Calendar.MONTH, 1)
                }
            } else {
                // Year mode: the current year starts from tomorrow; any other year goes from its
                // December 31 anchor to the next year, then is reset to January 1 of that next
                // year.
                if (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                    cal = DateUtils.instance.getTodayCalendar()
                    cal.add(Calendar.DAY_OF_MONTH, 1)
                } else {
                    cal.add(Calendar.YEAR, 1)
                    cal.set(Calendar.MONTH, Calendar.JANUARY)
                    cal.set(Calendar.DAY_OF_MONTH, 1)
                }
            }
            from = DateUtils.instance.formatDate(cal.time)
        }

        // The page list is split into single items, each item gets its images loaded in
        // TradeImageLoader on the worker thread, and the items are gathered back into a list
        // before reaching the main thread.
        BkDb.instance.tradeDao().getYearMonthTradeList(workSpaceId, mBook.bookId, date!!, moneyType, 7, from)
                .toFlowable()
                .flatMap(TradeListMapper)
                .map(TradeImageLoader)
                .toList()
                .applyWorkerThreadSingle()
                .subscribe({
                    // Appends the new page; an empty page ends load-more, while a non-empty one
                    // marks the load complete so the next scroll fetches again.
                    mAdapter.groupAndAdd(it)
                    if (it.isEmpty()) {
                        mAdapter.loadMoreEnd(true)
                    } else {
                        mAdapter.loadMoreComplete()
                    }
                }, TradeListErrorHandler)
    }

    /**
     * Unless quantity is 2, moves the period to the month or year holding the edited trade, and
     * e.trade.date must then be non-null. The list is cleared and reloaded in every case.
     */
    private fun onTradeChanged(e: TradeEvent) {
        if (e.quantity != 2) {
            val tradeDate = DateUtils.instance.parseDate(e.trade?.date!!)
            val cal: Calendar = DateUtils.instance.getTodayCalendar()
            cal.time = tradeDate
            if (SPStaticUtils.getInt("SP_KEY_LAST_YEAR_MONTH_TYPE", 0) == 0) {
                cal.set(Calendar.DAY_OF_MONTH, 1)
                date = cal.time
                monthView!!.text = DateUtils.instance.formatDateWithPattern(date!!, "yyyy.MM")
            } else {
                cal.set(Calendar.MONTH, Calendar.DECEMBER)
                cal.set(Calendar.DAY_OF_MONTH, 31)
                date = cal.time
                monthView!!.text = DateUtils.instance.formatDateWithPattern(date!!, "yyyy年")
            }
        }
        mAdapter.clearData()
        refreshAll()
    }

    private fun showMoneyTypePopup(v: View) {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.view_pop_money_type, null)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.money_type_list)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        val adapter = MoneyTypeListAdapter(R.layout.view_pop_money_type_list_item, getMoneyTypes())
        recyclerView.adapter = adapter
        adapter.setSelectedMoneyType(moneyType)

        val dividerItemDecoration = ColorDividerDecoration()
        dividerItemDecoration.hideLastDivider()
        recyclerView.addItemDecoration(dividerItemDecoration)
        // Lists longer than six rows get a fixed 255dp height so the popup scrolls; shorter lists
        // wrap their content.
        val popupWindow = if (adapter.itemCount > 6) {
            PopupWindow(contentView, SizeUtils.dp2px(120f),
                    SizeUtils.dp2px(255f), true)
        } else {
            PopupWindow(contentView, SizeUtils.dp2px(120f), ViewGroup.LayoutParams.WRAP_CONTENT, true)
        }
        val drawable = bubble.drawable.BubbleDrawable(Color.WHITE, SizeUtils.dp2px(15f), SizeUtils.dp2px(
                9f), 0.25f, Gravity.TOP, 3, 8f)
        drawable.setArrowOffset(SizeUtils.dp2px(16f))
        contentView.background = drawable

        // Picking a different type stores it for this book, updates the label, clears the list and
        // reloads; picking the same type, or a null item, only closes the popup.
        adapter.setOnItemClickListener { _, _, position ->
            val selectMoneyType = adapter.getItem(position)
            if (selectMoneyType != null) {
                if (this.moneyType != selectMoneyType) {
                    this.moneyType = selectMoneyType
                    tradeTypeView?.text = this.moneyType.typeName
                    moneyTypeMap[mBook.bookId] = moneyType
                    mAdapter.clearData()
                    refreshAll()
                    popupWindow.dismiss()
                } else {
                    popupWindow.dismiss()
                }
            } else {
                popupWindow.dismiss()
            }
        }

        popupWindow.isTouchable = true
        popupWindow.isOutsideTouchable = true
        // A background drawable, here transparent, is what lets outside touches dismiss the popup
        // on platform versions that require one.
        popupWindow.setBackgroundDrawable(ColorDrawable(0))

        // Dims the activity while the popup shows; the dismiss listener restores full alpha and
        // clears FLAG_DIM_BEHIND.
        LoginNavigator.setWindowAlpha(activity, 0.7f)
        popupWindow.showAsDropDown(v, 0, SizeUtils.dp2px(1f))

        popupWindow.setOnDismissListener {
            LoginNavigator.setWindowAlpha(activity, 1.0f)
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    /**
     * The dialog is created once, with its listeners attached on the first call. Later calls
     * instead set it to the current year and month, or the current year, before it is shown again.
     */
    private fun showMonthPicker() {
        if (monthPicker == null) {
            monthPicker = YearMonthPickerDialog().apply {
                setYearMonthListener(object : YearMonthPickerDialog.OnYearMonthSelListener {
                    override fun onYearMonthSelected(year: Int, month: Int) {
                        // The calendar starts from today, so apart from the chosen year and month
                        // it still carries today's day and time of day.
                        val selectCal: Calendar = DateUtils.instance.getTodayCalendar()
                        selectCal.set(Calendar.YEAR, year)
                        selectCal.set(Calendar.MONTH, month)
                        val currentDate = DateUtils.instance.getTodayCalendar()
                        currentDate.time = date
                        // Returns early only when both calendars hold exactly the same instant.
                        if (selectCal.time == currentDate.time) return

                        selectCal.set(Calendar.MONTH, month)
                        // Resets to the 1st so date keeps the month-mode anchor that
                        // loadTradeList's cursor math expects.
                        selectCal.set(Calendar.DAY_OF_MONTH, 1)
                        date = selectCal.time
                        monthView?.text = DateUtils.instance.formatDateWithPattern(date!!, "yyyy.MM")

                        mAdapter.clearData()
                        refreshAll()
                    }

                })
                setYearListener(object : YearMonthPickerDialog.OnYearSelListener {

                    override fun onYearSelected(year: Int) {
                        val selectCal: Calendar = DateUtils.instance.getTodayCalendar()
                        selectCal.set(Calendar.YEAR, year)
                        // December 31 of the chosen year is the year-mode anchor, matching
                        // initListeners and onTradeChanged.
                        selectCal.set(Calendar.MONTH, Calendar.DECEMBER)
                        selectCal.set(Calendar.DAY_OF_MONTH, 31)
                        val currentCal = DateUtils.instance.getTodayCalendar()
                        currentCal.time = date
                        if (selectCal.time == currentCal.time) return

                        date = selectCal.time
                        monthView?.text = DateUtils.instance.formatDateWithPattern(date!!, "yyyy年")

                        mAdapter.clearData()
                        refreshAll()
                    }
                })
            }
        } else {
            val dateCal: Calendar = DateUtils.instance.getTodayCalendar()
            dateCal.time = date
            if (SPStaticUtils.getInt("SP_KEY_LAST_YEAR_MONTH_TYPE", 0) == 0) {
                monthPicker!!.setYearMonth(dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH))
            } else {
                monthPicker!!.setSelectedYear(dateCal.get(Calendar.YEAR))
            }
        }
        // SHOW_TYPE is set on every show, so the dialog follows the month or year mode currently
        // stored in preferences.
        val args = Bundle()
        args.putInt("SHOW_TYPE", SPStaticUtils.getInt("SP_KEY_LAST_YEAR_MONTH_TYPE", 0))
        monthPicker?.arguments = args
        // Shown only while the fragment is attached to an activity.
        activity?.supportFragmentManager?.let { monthPicker?.show(it, "MonthPickerDialog") }
    }


    @SuppressLint("AutoDispose", "CheckResult")
    override fun afterViewCreated() {
        // The subscription is bound to the fragment's lifecycle through bindLifecycle. Each branch
        // handles one event type and returns, so an event reaches at most one handler.
        BkApp.eventBus.observe()
                .`as`(bindLifecycle())
                .subscribe {
                    if (it is TradeEvent) {
                        onTradeChanged(it)
                        return@subscribe
                    }
                    // A switch to a different book clears the list and runs initListeners, which
                    // restores that book's filter and reloads; an event for the book already shown
                    // is ignored.
                    if (it is BookEvent2) {
                        val newBook = it.book
                        if (!TextUtils.equals(mBook.bookId, newBook.bookId)) {
                            mBook = it.book
                            mAdapter.clearData()
                            initListeners()
                        }
                        return@subscribe
                    }
                    if (it is RefreshEvent) {
                        mAdapter.clearData()
                        refreshAll()
                        return@subscribe
                    }
                    if (it is SyncDataEvent) {
                        // State 1 closes the progress dialog, shows a toast and reloads through
                        // initListeners; state 0 only closes the dialog and shows a toast; other
                        // states do nothing. Both branches assume the host is a BaseActivity.
                        when (it.syncState) {
                            1 -> {
                                (activity as BaseActivity).dismissProgressDialog()
                                showToast("数据同步成功")
                                mAdapter.clearData()
                                initListeners()
                            }
                            0 -> {
                                (activity as BaseActivity).dismissProgressDialog()
                                showToast("数据同步失败，请稍后重试")
                            }
                        }
                        return@subscribe
                    }
                    // A type 1 event for the book on screen replaces mBook and refreshes only the
                    // name label, not the totals or the list.
                    if (it is BookEvent && it.type == 1) {
                        it.let {
                            val editedBook = it.book
                            if (editedBook != null) {
                                if (TextUtils.equals(editedBook.bookId, mBook.bookId)) {
                                    mBook = editedBook
                                    refreshBookName()
                                }
                            }
                        }
                        return@subscribe
                    }
                    if (it is UserLoginEvent) {
                        visitorLoginLayout?.visibility = View.GONE
                        return@subscribe
                    }
                }
    }

    override fun onArgumentsReceived(arguments: Bundle) {
        // Throws if the "BOOK" parcelable is missing.
        mBook = arguments.getParcelable<Book>("BOOK")!!
    }

    override fun initListeners() {
        refreshBookName()
        var moneyType = moneyTypeMap[mBook.bookId]
        if (moneyType == null) {
            moneyType = allMoneyType
            moneyTypeMap[mBook.bookId] = moneyType
        }
        this.moneyType = moneyType
        tradeTypeView?.text = moneyType.typeName
        // date is set only when still null, so a book switch or sync reload stays on the period
        // already chosen.
        if (date == null) {
            val calendar: Calendar = DateUtils.instance.getTodayCalendar()
            if (SPStaticUtils.getInt("SP_KEY_LAST_YEAR_MONTH_TYPE", 0) == 0) {
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                date = calendar.time
                monthView!!.text = DateUtils.instance.formatDateWithPattern(date!!, "yyyy.MM")
            } else {
                calendar.set(Calendar.MONTH, Calendar.DECEMBER)
                calendar.set(Calendar.DAY_OF_MONTH, 31)
                date = calendar.time
                monthView!!.text = DateUtils.instance.formatDateWithPattern(date!!, "yyyy年")
            }
        }
        refreshAll()
    }

    override fun initView(rootView: View) {
        val toolbar = rootView.findViewById<View>(R.id.toolbar)
        // Pads the toolbar by the status bar height so its content sits below the status bar.
        toolbar.setPadding(0, com.blankj.utilcode.util.BarUtils.getStatusBarHeight(), 0, 0)
        bookNameView = rootView.findViewById<View>(R.id.book_name) as TextView?
        val cover = rootView.findViewById<View>(R.id.cover) as ImageView?
        totalLeftView = rootView.findViewById<View>(R.id.total_left_money) as TextView?
        totalInView = rootView.findViewById<View>(R.id.total_in_money) as TextView?
        totalOutView = rootView.findViewById<View>(R.id.total_out_money) as TextView?
        tradeTypeView = rootView.findViewById<View>(R.id.trade_type_desc) as TextView?
        monthView = rootView.findViewById<View>(R.id.month) as TextView?
        val syncData = rootView.findViewById<View>(R.id.sync_data) as ImageView?
        visitorLoginLayout = rootView.findViewById<View>(com.belnerel.bk.R.id.visitor_login_layout) as LinearLayout?
        if (BkApp.currUser.userIsVisitor()) {
            visitorLoginLayout?.visibility = View.VISIBLE
        } else {
            visitorLoginLayout?.visibility = View.GONE
        }

        mBookDataList = rootView.findViewById(R.id.book_data_list)
        mBookDataList.layoutManager = LinearLayoutManager(activity)
        mAdapter = TradeListAdapter()
        mBookDataList.adapter = mAdapter
        // Keeps load-more from triggering while the first page does not fill the screen.
        mAdapter.disableLoadMoreIfNotFullPage(mBookDataList)
        mAdapter.setEmptyView(R.layout.view_list_empty, mBookDataList)
        mAdapter.setOnItemClickListener { _, _, position ->
            val multipleItem = mAdapter.getItem(position) as TradeListData<TradeItemData>?
            if (multipleItem != null) {
                val data: TradeItemData? = multipleItem.data
                if (data != null) {
                    // Types 0, 3 and 6 open the single-trade detail, types 1, 2, 4 and 5 open the
                    // other detail screen, and any other type is ignored.
                    when (data.type) {
                        0, 3, 6 ->
                            startActivity(TradeOneTimeDetailActivity.newIntent(data))
                        1, 2, 4, 5 ->
                            startActivity(TradeMoreOneTimeDetailActivity.launcher.createBookModeIntent(data))
                        else -> {
                        }
                    }
                }
            }
        }

        rootView.findViewById<View>(R.id.book_name).setOnClickListener(this)
        rootView.findViewById<View>(R.id.take_account).setOnClickListener(this)
        rootView.findViewById<View>(R.id.trade_type_layout).setOnClickListener(this)
        rootView.findViewById<View>(R.id.month_layout).setOnClickListener(this)
        rootView.findViewById<View>(R.id.sync_data).setOnClickListener(this)
        rootView.findViewById<View>(R.id.search).setOnClickListener(this)
        rootView.findViewById<View>(R.id.cal).setOnClickListener(this)
        rootView.findViewById<View>(R.id.visitor_login).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.take_account -> startActivity(TakeAccountActivity.createBookIntent(mBook))
            R.id.trade_type_layout -> showMoneyTypePopup(v)
            R.id.month_layout -> showMonthPicker()
            R.id.sync_data -> {
                // Visitors are sent to login instead of syncing. Otherwise a progress dialog stays
                // up until a SyncDataEvent with state 0 or 1 closes it in afterViewCreated.
                if (BkApp.currUser.userIsVisitor()) {
                    LoginNavigator.toLogin(requireActivity())
                    return
                }
                (activity as BaseActivity).showDialog("数据同步中，请稍后...")
                SyncHelper.startSync(BkApp.currUserId, BkApp.currGroupId)
                ImageSyncScheduler.instance.enqueueImageSync()
            }
            R.id.search -> startActivity(Intent(context, SearchActivity::class.java))
            R.id.cal -> startActivity(Intent(context, DayTradeListActivity::class.java))
            // Assumes the host is MainActivity.
            R.id.book_name -> (activity as MainActivity).openNavDrawer()
            R.id.visitor_login -> startActivity(Intent(context, LoginByWX::class.java))
        }
    }

    /**
     * Each error handler is a stateless singleton reused by every subscription; it shows a short
     * toast and logs the throwable.
     */
    private object BookNameErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ToastUtils.showShort("读取失败")
            LogUtils.e("initBookName fialed->", t)
        }
    }

    private object TotalMoneyErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ToastUtils.showShort("读取失败")
            LogUtils.e("loadTotalMoneyData failed->", t)
        }

    }

    private object TradeListErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ToastUtils.showShort("读取失败")
            LogUtils.e("loadTradeData failed->", t)
        }
    }

    /**
     * Runs inside the worker-thread chain of loadTradeList; blockingGet waits there for the
     * images, and the item is changed in place and then passed on.
     */
    private object TradeImageLoader : Function<TradeItemData, TradeItemData> {

        override fun apply(t: TradeItemData): TradeItemData {
            loadImages(t)
            return t
        }

        fun loadImages(tid: TradeItemData) {
            tid.imageList = BkDb.instance.imageDao().getImageByForeignId(tid.tradeId).blockingGet()
        }

    }

    /**
     * Turns each page list into single emissions so TradeImageLoader can load images item by item
     * before toList gathers them back.
     */
    private object TradeListMapper : Function<List<TradeItemData>, io.reactivex.Flowable<TradeItemData>> {
        override fun apply(it: List<TradeItemData>): io.reactivex.Flowable<TradeItemData> {
            return io.reactivex.Flowable.fromIterable(it)
        }
    }

}
