/*
 * Shows one project's money totals and a paged, grouped list of its trades for a chosen month, all
 * read from the local database through Rx Singles wrapped by applyWorkerThreadSingle. The Project
 * comes in through onArgumentsReceived and must be set before initView and initListeners read it.
 * initListeners loads the book-set label, restores the project's money-type filter and calls
 * refreshData, which runs the totals query and the first page. Later pages come from the adapter's
 * load-more callback, keyed on the date of the last loaded item. Bus events (subscribed in
 * afterViewCreated, disposed in onDestroyView) and the month picker clear the adapter and reload
 * along the same path.
 */
package com.belnerel.bk.page.main

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.TradeListAdapter
import com.belnerel.bk.bean.db.MoneyType
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.bean.db.TradeListData
import com.belnerel.bk.bus.LoginSuccessEvent
import com.belnerel.bk.bus.ProjectEvent
import com.belnerel.bk.bus.ProjectSyncEvent
import com.belnerel.bk.bus.RefreshEvent
import com.belnerel.bk.bus.SyncDataEvent
import com.belnerel.bk.bus.TradeEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Project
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
import com.belnerel.bk.showToast
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.shengyi.bk.R
import java.util.Calendar
import java.util.Date
import com.belnerel.bk.util.LoginNavigator

class ProjectFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set only by onArgumentsReceived and replaced by ProjectEvent or ProjectSyncEvent; reading it
     * before onArgumentsReceived runs throws UninitializedPropertyAccessException.
     */
    private lateinit var mProject: Project
    private var rootView: View? = null

    private var projectNameView: TextView? = null
    private var bookSetNameView: TextView? = null
    private var totalLeftMoneyView: TextView? = null
    private var totalOutMoneyView: TextView? = null
    private var totalInMoneyView: TextView? = null
    private var totalMoneyDescView: TextView? = null
    private var monthView: TextView? = null

    /**
     * Created in initView and holds every loaded page; loadTradeList reads its last item to find
     * the next page's date bound.
     */
    private lateinit var mAdapter: TradeListAdapter
    private var visitorLoginLayout: LinearLayout? = null
    private lateinit var mProjectDataList: RecyclerView
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    private var monthPickerDialog: YearMonthPickerDialog? = null
    private var eventDisposable: io.reactivex.disposables.Disposable? = null
    /**
     * Starts as the start of today and is set to day 1 of the picked month by the month picker;
     * passed to the trade-list query and used to derive the first page's date bound.
     */
    private var mDate: Date = DateUtils.getTodayStartDate()

    /**
     * Default filter; its id is what the totals and trade queries receive when no other type is
     * selected.
     */
    private val allMoneyType = MoneyType(-1, "结余")
    private var currentMoneyType: MoneyType = allMoneyType
    /**
     * Remembers the filter per projectId; in this class only allMoneyType is ever stored.
     */
    private val moneyTypeMap = HashMap<String, MoneyType>()

    override fun getLayoutRes(): Int {
        return R.layout.fragment_project
    }

    /**
     * A missing PROJECT argument throws, so the fragment cannot run without a project.
     */
    override fun onArgumentsReceived(bundle: Bundle) {
        (bundle.getParcelable<Project>(PROJECT) ?: throw RuntimeException("missing parameter")).run {
            mProject = this
        }
    }

    private fun reloadBookSetName() {
        loadBookSetName()
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun loadBookSetName() {
        // Re-reads all book sets of the current group; the project name is written in the same
        // callback, so it updates whenever the book-set label does.
        BkDb.instance.bookSetDao().queryAllBookSet(BkApp.currGroupId)
            .applyWorkerThreadSingle()
            .subscribe(io.reactivex.functions.Consumer {
                projectNameView?.text = mProject.projectName
                // The label shows whenever the group does not have exactly one book set, including
                // zero; if no book set matches the project's bookSetId, the label stays visible
                // with its previous text.
                if (it.size != 1) {
                    bookSetNameView?.visibility = View.VISIBLE
                    it.firstOrNull {
                        it.bookSetId == mProject.bookSetId
                    }?.run { bookSetNameView?.text = name }
                } else {
                    bookSetNameView?.visibility = View.GONE
                }
            }, InitBookNameErrorHandler)
    }

    /**
     * Does not clear the adapter; every caller runs mAdapter.clearData() first, otherwise the new
     * page would be appended after the old items and keyed on their last date.
     */
    private fun refreshData() {
        loadTotalMoney()
        loadTradeList()
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun loadTotalMoney() {
        BkDb.instance.tradeDao().getTotalMoneyInProject(
            BkApp.currGroupId,
            mProject.projectId,
            mProject.bookSetId,
            currentMoneyType.typeId
        ).applyWorkerThreadSingle()
            .subscribe(io.reactivex.functions.Consumer {
                // The pair's first value fills the in label and the second, negated, fills the out
                // label; the balance is first minus second, e.g. first 500 and second 120 give
                // balance 380, in 500, out -120.
                totalLeftMoneyView!!.text = MoneyFormatter.formatMoney(it.first - it.second)
                totalInMoneyView!!.text = MoneyFormatter.formatMoney(it.first)
                totalOutMoneyView!!.text = MoneyFormatter.formatMoney(-it.second)
            }, TotalMoneyErrorHandler)
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun loadTradeList() {
        // Re-registers itself as the load-more callback on every call, so reaching the list end
        // loads the next page through this same method.
        mAdapter.setOnLoadMoreListener(
            BaseQuickAdapter.RequestLoadMoreListener { loadTradeList() },
            mProjectDataList
        )
        val groupId = BkApp.currGroupId
        // When items are loaded, the next page is bounded by the last item's date; on an empty
        // adapter the bound is built from mDate.
        val beforeDate = mAdapter.data.lastOrNull()?.data?.date ?: let {
            val calendar = DateUtils.getTodayCalendar()
            calendar.time = mDate
            val now = DateUtils.getTodayCalendar()
            // For the current month the bound is tomorrow, so today is before it. For another
            // month, picked as day 1 of month M: adding a month gives day 1 of M+1, subtracting a
            // day gives the last day of M, and the final +1 day brings it back to day 1 of M+1.
            if (calendar[Calendar.YEAR] == now[Calendar.YEAR]
                && calendar[Calendar.MONTH] == now[Calendar.MONTH]) {
                calendar.time = DateUtils.getTodayCalendar().time
            } else {
                calendar.add(Calendar.MONTH, +1)
                calendar.add(Calendar.DAY_OF_MONTH, -1)
            }
            calendar.add(Calendar.DAY_OF_MONTH, +1)
            DateUtils.formatDate(calendar.time)
        }
        BkDb.instance.tradeDao().getTradeListInProject(
            groupId,
            mProject.projectId,
            mProject.bookSetId,
            mDate,
            currentMoneyType.typeId,
            7,
            beforeDate
        ).toFlowable()
            .flatMap(TradeListToFlowable)
            .map(TradeImageLoader)
            .toList()
            .applyWorkerThreadSingle()
            .subscribe(io.reactivex.functions.Consumer {
                // The decoration is rebuilt after each page; an empty page ends load-more with the
                // footer hidden (the library's loadMoreEnd(gone)), so no further page is
                // requested.
                mAdapter.groupAndAdd(it)
                setupItemDecoration()
                if (it.isEmpty()) mAdapter.loadMoreEnd(true)
                else mAdapter.loadMoreComplete()
            }, TradeDataErrorHandler)
    }

    /**
     * Also re-run after a successful sync and after switching project; the first visit to a
     * project stores allMoneyType as its filter.
     */
    override fun initListeners() {
        reloadBookSetName()
        currentMoneyType = moneyTypeMap[mProject.projectId] ?: let {
            moneyTypeMap[mProject.projectId] = allMoneyType
            allMoneyType
        }
        totalMoneyDescView?.text = allMoneyType.typeName
        refreshData()
    }

    override fun initView(rootView: View) {
        this.rootView = rootView
        val mToolbar = rootView.findViewById<View>(R.id.toolbar)
        val statusBah = com.blankj.utilcode.util.BarUtils.getStatusBarHeight()
        // Pads the toolbar by the status-bar height so its contents sit below the status bar.
        mToolbar.setPadding(0, statusBah, 0, 0)

        projectNameView = rootView.findViewById(R.id.project_name)
        bookSetNameView = rootView.findViewById(R.id.book_set_name)
        rootView.findViewById<ImageView>(R.id.cover)
        totalLeftMoneyView = rootView.findViewById(R.id.total_left_money)
        totalOutMoneyView = rootView.findViewById(R.id.total_out_money)
        totalInMoneyView = rootView.findViewById(R.id.total_in_money)
        totalMoneyDescView = rootView.findViewById(R.id.total_money_desc)
        monthView = rootView.findViewById(R.id.month)
        rootView.findViewById<ImageView>(R.id.sync_data)
        visitorLoginLayout = rootView.findViewById(com.belnerel.bk.R.id.visitor_login_layout)
        // The visitor login prompt shows only for visitor users; LoginSuccessEvent hides it later.
        visitorLoginLayout?.visibility =
            if (BkApp.currUser.userIsVisitor()) View.VISIBLE else View.GONE

        mProjectDataList = rootView.findViewById(R.id.project_data_list)
        mProjectDataList.layoutManager = LinearLayoutManager(activity)
        mAdapter = TradeListAdapter()
        mProjectDataList.adapter = mAdapter
        // Called before any data is loaded, right after the adapter is attached to the list.
        mAdapter.disableLoadMoreIfNotFullPage(mProjectDataList)
        mAdapter.setEmptyView(R.layout.view_list_empty, mProjectDataList)
        // Items whose data is null are ignored; the trade type picks the detail screen: 0, 3 and 6
        // open the single-trade view, 1, 2, 4 and 5 the list-mode view, and other types do
        // nothing.
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            mAdapter.getItem(position)?.data?.let {
                when (it.type) {
                    0,
                    3,
                    6 -> startActivity(
                        TradeOneTimeDetailActivity.newProjectIntent(
                            it
                        )
                    )
                    1,
                    2,
                    4,
                    5 -> startActivity(
                        TradeMoreOneTimeDetailActivity.createListModeIntent(
                            it
                        )
                    )
                }
            }
        }

        rootView.findViewById<View>(R.id.project_name).setOnClickListener(this)
        rootView.findViewById<View>(R.id.take_account).setOnClickListener(this)
        rootView.findViewById<View>(R.id.sync_data_layout).setOnClickListener(this)
        rootView.findViewById<View>(R.id.search_layout).setOnClickListener(this)
        rootView.findViewById<View>(R.id.cal_layout).setOnClickListener(this)
        rootView.findViewById<View>(R.id.month_layout).setOnClickListener(this)
        rootView.findViewById<View>(R.id.visitor_login).setOnClickListener(this)
        // Taking an account is offered only when projectState is 0; ProjectEvent reapplies this
        // rule and ProjectSyncEvent index 3 hides the button.
        rootView.findViewById<View>(R.id.take_account).visibility =
            if (mProject.projectState == 0) View.VISIBLE else View.GONE
    }

    @SuppressLint("AutoDispose", "CheckResult")
    override fun afterViewCreated() {
        // Disposes any earlier subscription first, so a repeated call does not handle each event
        // twice.
        eventDisposable?.dispose()
        eventDisposable = BkApp.eventBus.observe().subscribe(io.reactivex.functions.Consumer {
            when (it) {
                is TradeEvent -> onTradeChanged(it)
                is RefreshEvent -> {
                    mAdapter.clearData()
                    refreshData()
                }
                is SyncDataEvent -> {
                    // States 0 and 1 both close the progress dialog opened by the sync click; only
                    // 1 clears the list and re-runs initListeners, and any other state is ignored.
                    when (it.syncState) {
                        0 -> {
                            (activity as BaseActivity).dismissProgressDialog()
                            showToast("数据同步失败，请稍后重试")
                        }
                        1 -> {
                            (activity as BaseActivity).dismissProgressDialog()
                            showToast("数据同步成功")
                            mAdapter.clearData()
                            initListeners()
                        }
                    }
                }
                is ProjectEvent -> {
                    // Only a different projectId triggers a reload; an event carrying the same id
                    // is ignored even if other fields changed.
                    if (!TextUtils.equals(mProject.projectId, it.project.projectId)) {
                        mProject = it.project
                        mAdapter.clearData()
                        initListeners()
                        rootView?.findViewById<View>(R.id.take_account)?.visibility =
                            if (mProject.projectState == 0) View.VISIBLE else View.GONE
                    }
                }
                is ProjectSyncEvent -> {
                    // Index 1 replaces mProject only when the ids match and refreshes just the
                    // name and book-set label, not the totals or list; index 3 hides the
                    // take-account button; other indices do nothing.
                    when (it.index) {
                        1 -> {
                            if (it.project?.projectId == mProject.projectId) {
                                it.project?.run { mProject = this }
                                reloadBookSetName()
                            }
                        }
                        3 -> {
                            rootView?.findViewById<View>(R.id.take_account)?.visibility =
                                View.GONE
                        }
                    }
                }

                is LoginSuccessEvent -> visitorLoginLayout?.visibility = View.GONE
            }
        })
    }

    /**
     * Drops the bus subscription before the view is torn down, so handlers stop touching views
     * that no longer exist.
     */
    override fun onDestroyView() {
        eventDisposable?.dispose()
        eventDisposable = null
        super.onDestroyView()
    }

    /**
     * The event's contents are not read; any trade change clears the list and reloads both totals
     * and trades.
     */
    private fun onTradeChanged(it: TradeEvent) {
        mAdapter.clearData()
        refreshData()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.project_name -> (activity as MainActivity).openNavDrawer()
            R.id.sync_data_layout -> {
                // Visitors are sent to login; others get a progress dialog that stays up until a
                // SyncDataEvent closes it, while data and image sync start.
                if (BkApp.currUser.userIsVisitor()) {
                    LoginNavigator.toLogin(requireActivity())
                } else {
                    (activity as BaseActivity).showDialog("数据同步中，请稍后...")
                    SyncHelper.startSync(
                        BkApp.currUserId,
                        BkApp.currGroupId
                    )
                    ImageSyncScheduler.enqueueImageSync()
                }
            }
            R.id.search_layout -> startActivity(
                Intent(
                    context,
                    SearchActivity::class.java
                )
            )
            R.id.cal_layout -> startActivity(
                Intent(
                    context,
                    DayTradeListActivity::class.java
                )
            )
            R.id.month_layout -> showMonthPicker()
            R.id.take_account -> startActivity(
                TakeAccountActivity.createProjectIntent(
                    mProject
                )
            )
            R.id.visitor_login -> startActivity(Intent(context, LoginByWX::class.java))
        }
    }

    private fun showMonthPicker() {
        // The dialog is built once and reused; on its first showing it is not seeded with mDate,
        // only on later ones.
        if (monthPickerDialog == null) {
            val dialog = YearMonthPickerDialog()
            dialog.setYearMonthListener(object : YearMonthPickerDialog.OnYearMonthSelListener {
                override fun onYearMonthSelected(year: Int, month: Int) {
                    val newCalendar = DateUtils.getTodayCalendar()
                    newCalendar[Calendar.YEAR] = year
                    newCalendar[Calendar.MONTH] = month

                    val oldCalendar = DateUtils.getTodayCalendar()
                    oldCalendar.time = mDate
                    // Compares whole instants, not just year and month: newCalendar keeps today's
                    // day and time, so after mDate has been set to day 1 a re-pick of the same
                    // month usually passes this check and reloads.
                    if (newCalendar.time == oldCalendar.time) {
                        return
                    }

                    // Setting the month again matters: if today is day 31 and the picked month has
                    // 30 days, reading time above rolled the calendar into day 1 of the next
                    // month, and re-setting MONTH then day 1 restores the picked month.
                    newCalendar[Calendar.MONTH] = month
                    newCalendar[Calendar.DAY_OF_MONTH] = 1
                    mDate = newCalendar.time
                    monthView?.text = DateUtils.formatDateWithPattern(mDate, "yyyy.MM")
                    mAdapter.clearData()
                    refreshData()
                }
            })
            monthPickerDialog = dialog
        } else {
            val calendar = DateUtils.getTodayCalendar()
            calendar.time = mDate
            monthPickerDialog!!.setYearMonth(
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH]
            )
        }
        // Shown only while the fragment is attached to an activity.
        activity?.supportFragmentManager?.let { monthPickerDialog?.show(it, "MonthPickerDialog") }
    }

    /**
     * 在 itemType 为 2 的条目下方留出 12dp 间距
     */
    private fun setupItemDecoration() {
        // Called after every page, so the old decoration is removed first to keep spacing from
        // stacking.
        itemDecoration?.let {
            mProjectDataList.removeItemDecoration(it)
        }
        itemDecoration = object : RecyclerView.ItemDecoration() {
            private var drawable: ColorDrawable = ColorDrawable(0)
            private val offset = com.blankj.utilcode.util.SizeUtils.dp2px(12f)
            // Read once at construction; positions from the RecyclerView are used as indexes into
            // it.
            private val dataList: List<TradeListData<TradeItemData>> = mAdapter.data

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Unbound views report -1 and keep their offsets; otherwise a 12dp top offset is
                // added to any item that follows a type-2 item, so the gap falls between them.
                val position: Int = (view.layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
                if (position > -1) {
                    if (position == 0) {
                        outRect.set(0, 0, 0, 0)
                    } else if (dataList[position - 1].itemType == 2) {
                        outRect.set(0, offset, 0, 0)
                    } else {
                        outRect.set(0, 0, 0, 0)
                    }
                }
            }

            override fun onDraw(
                canvas: Canvas,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Fills the gap below each type-2 item with a ColorDrawable of color 0, which is
                // fully transparent. The data index i is used as the child index, and the loop
                // stops at the first index with no child view.
                val left = parent.paddingLeft
                val right = parent.width - parent.paddingRight
                val size = dataList.size
                var i = 0
                while (i < size) {
                    if (dataList[i].itemType == 2) {
                        val child = parent.getChildAt(i) ?: break
                        val lp = child.layoutParams as RecyclerView.LayoutParams
                        val top = child.bottom + lp.bottomMargin
                        val bottom = top + offset
                        drawable.setBounds(left, top, right, bottom)
                        drawable.draw(canvas)
                    }
                    i += 1
                }
            }
        }

        mProjectDataList.addItemDecoration(itemDecoration!!)
    }

    companion object {
        private const val PROJECT = "PROJECT"

        /**
         * Each error handler shows a short toast and logs the error.
         */
        private object InitBookNameErrorHandler : io.reactivex.functions.Consumer<Throwable> {
            override fun accept(e: Throwable) {
                ToastUtils.showShort("读取失败")
                LogUtils.e("initBookName fialed->", e)
            }
        }

        private object TotalMoneyErrorHandler : io.reactivex.functions.Consumer<Throwable> {
            override fun accept(e: Throwable) {
                ToastUtils.showShort("读取失败")
                LogUtils.e("loadTotalMoneyData failed->", e)
            }
        }

        private object TradeListToFlowable : io.reactivex.functions.Function<List<TradeItemData>, io.reactivex.Flowable<TradeItemData>> {
            override fun apply(t: List<TradeItemData>): io.reactivex.Flowable<TradeItemData> = io.reactivex.Flowable.fromIterable(t)
        }

        private object TradeImageLoader : io.reactivex.functions.Function<TradeItemData, TradeItemData> {
            override fun apply(tid: TradeItemData): TradeItemData {
                // Blocks inside the Rx chain for each trade, so a page runs one image query per
                // trade.
                tid.imageList = BkDb.instance.imageDao()
                    .getImageByForeignId(tid.tradeId).blockingGet()
                return tid
            }
        }

        private object TradeDataErrorHandler : io.reactivex.functions.Consumer<Throwable> {
            override fun accept(e: Throwable?) {
                ToastUtils.showShort("读取失败")
                LogUtils.e("loadTradeData failed->", e)
            }
        }
    }
}
