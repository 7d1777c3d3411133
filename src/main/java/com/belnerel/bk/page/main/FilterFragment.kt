/*
 * Hosts a report pager under a toolbar, with a top sheet that lists book sets and their projects
 * for filtering. initView builds the tab strip, installs the sheet behavior and the list adapter,
 * and then calls loadFilterData, which rebuilds the rows from the database. lazyLoad attaches the
 * page adapter and shows the first page. The current selection is held in selectedProjects and
 * refreshed from the filter adapter after each load and on every sheet state change. Registered
 * FilterListeners are told through onFilterChanged when to re-read it, and while the view exists,
 * book-set and project-sync bus events trigger a fresh load.
 */
package com.belnerel.bk.page.main

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.showToast
import com.belnerel.bk.BkApp
import com.belnerel.bk.R as R2
import com.belnerel.bk.adapter.FilterListAdapter
import com.belnerel.bk.adapter.FormFragmentPagerAdapter
import com.belnerel.bk.bean.db.BookSetData
import com.belnerel.bk.bean.db.FilterData
import com.belnerel.bk.bean.db.FilterType
import com.belnerel.bk.bean.db.ProjectData
import com.belnerel.bk.bean.db.ProjectItem
import com.belnerel.bk.bus.BookSetEvent
import com.belnerel.bk.bus.ProjectSyncEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.listener.FilterListener
import com.belnerel.bk.listener.PageChangeListener
import com.belnerel.bk.page.LazyFragment
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.belnerel.bk.view.TopSheetBehavior
import com.bossbk.tablayout.OnTabSelectedListener
import com.bossbk.tablayout.QMUITabSegment
import com.shengyi.bk.R
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class FilterFragment : LazyFragment() {
    private var rootView: View? = null

    private lateinit var mAdapter: FormFragmentPagerAdapter

    private var filterAdapter: FilterListAdapter? = null

    private var sheetBehavior: TopSheetBehavior<*>? = null

    private val filterData = ArrayList<FilterData>()

    /**
     * The map comes from getSelectedProjectsByBookSet. This class only ever replaces the reference
     * and never edits a map in place.
     */
    private var selectedProjects: HashMap<String, List<String>> = HashMap()
    fun getSelectedProjects(): HashMap<String, List<String>> {
        return selectedProjects
    }
    /**
     * A value set from outside lasts only until the next load or sheet state change, because both
     * overwrite it from the adapter.
     */
    fun setSelectedProjects(value: HashMap<String, List<String>>) {
        selectedProjects = value
    }

    /**
     * Listeners are notified when the filter rows are loaded and when the sheet reaches state 5 or
     * 4 with a non-empty selection.
     */
    private val listeners = ArrayList<FilterListener>(4)
    /**
     * Listeners are kept in the order they were added and are never removed, so one added twice is
     * notified twice.
     */
    fun addFilterListener(listener: FilterListener) {
        listeners.add(listener)
    }

    /**
     * Sets userVisibleHint on the child at position, cast to LazyFragment. This reads mAdapter,
     * which is first assigned in lazyLoad.
     */
    private fun showPage(position: Int) {
        val fragment = mAdapter.getItem(position) as LazyFragment
        fragment.userVisibleHint = true
    }

    private fun toggleFilterSheet() {
        val state = sheetBehavior?.state
        // Hidden and collapsed both open to expanded, and expanded closes to hidden. Any other
        // state leaves both the sheet and the label unchanged.
        if (state == TopSheetBehavior.STATE_HIDDEN || state == TopSheetBehavior.STATE_COLLAPSED) {
            sheetBehavior?.state = TopSheetBehavior.STATE_EXPANDED
            rootView?.findViewById<TextView>(R.id.filter)?.text = "完成"
        } else if (state == TopSheetBehavior.STATE_EXPANDED) {
            sheetBehavior?.state = TopSheetBehavior.STATE_HIDDEN
            rootView?.findViewById<TextView>(R.id.filter)?.text = "筛选"
        }
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun loadFilterData() {
        // Loads every book set of the current group and flattens them into list rows. For example,
        // two book sets with three and zero projects give five rows: the all row, then a book-set
        // row and a project-list row for each set. Their item lists hold four entries and one
        // entry.
        BkDb.instance.bookSetDao().queryAllBookSet(BkApp.currGroupId)
            .map {
                val rows = ArrayList<FilterData>()
                rows.add(FilterData(FilterType.TYPE_ALL, null, null))
                val projectDao = BkDb.instance.projectDao()
                for (bookSet in it) {
                    rows.add(FilterData(FilterType.TYPE_BOOK_SET, BookSetData(bookSet.bookSetId, bookSet.name), null))
                    // Project lookups block inside the map, one query per book set, so the whole
                    // row list is built in a single pass before it is emitted.
                    val projects = projectDao.getProjectsInBookSet(bookSet.groupId, bookSet.bookSetId).blockingGet()
                    val items = ArrayList<ProjectItem>(projects.size + 1)
                    // Every project list starts with a placeholder item whose id is the book-set
                    // id plus "_noProject". This gives even a book set with no projects one entry.
                    items.add(ProjectItem(bookSet.bookSetId + "_noProject", "无项目"))
                    for (project in projects) {
                        items.add(ProjectItem(project.projectId, project.projectName))
                    }
                    rows.add(FilterData(FilterType.TYPE_PROJECT_LIST, null, ProjectData(bookSet.bookSetId, items)))
                }
                rows
            }
            .applyWorkerThreadSingle()
            .`as`(bindLifecycle())
            .subscribe({ rows ->
                filterData.clear()
                // filterData is cleared and refilled in place, so the adapter is handed the same
                // list instance on every load.
                filterData.addAll(rows)
                filterAdapter?.setFilterData(filterData)
                // The selection is read back only after the adapter holds the new rows, and
                // listeners are notified after that. This path needs filterAdapter to have been
                // created in initView.
                selectedProjects = filterAdapter!!.getSelectedProjectsByBookSet()
                listeners.forEach { it.onFilterChanged() }
            }, FilterDataErrorHandler)
    }

    /**
     * Load failures are only logged, so filterData and the selection keep their previous values.
     */
    private object FilterDataErrorHandler : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            LogUtils.e("updateFilterData failed->", error)
        }
    }

    @SuppressLint("AutoDispose", "CheckResult")
    override fun afterViewCreated() {
        super.afterViewCreated()
        // Any earlier subscription is disposed first, so a recreated view does not leave two
        // subscriptions that each reload on the same event.
        busDisposable?.dispose()
        // Both event kinds reload the whole filter list, and all other events are ignored.
        busDisposable = BkApp.eventBus.observe()
            .subscribe { event ->
                when (event) {
                    is BookSetEvent -> {
                        loadFilterData()
                    }
                    is ProjectSyncEvent -> {
                        loadFilterData()
                    }
                }
            }
    }

    private var busDisposable: Disposable? = null

    /**
     * Dropping the subscription here stops bus events from reloading into a view that no longer
     * exists.
     */
    override fun onDestroyView() {
        busDisposable?.dispose()
        busDisposable = null
        super.onDestroyView()
    }

    override fun initView(rootView: View) {
        this.rootView = rootView

        // Top padding equal to the status bar height keeps the toolbar content below the status
        // bar.
        rootView.findViewById<FrameLayout>(R2.id.toolbar).setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        val tabSegment = rootView.findViewById<QMUITabSegment>(R2.id.pager_title)
        tabSegment.addTab(QMUITabSegment.Tab("报表"))
        tabSegment.setDefaultSelectedColor(ColorUtils.getColor(R.color.text_primary))
        tabSegment.setDefaultNormalColor(ColorUtils.getColor(R.color.color_a6000000))
        tabSegment.setTabTextSize(tabSegment.resources.getDimension(R.dimen.title_text_size).toInt())
        tabSegment.setItemSpaceInScrollMode(60)
        // Tab selection does nothing here; page changes are handled by the pager listener below.
        tabSegment.addOnTabSelectedListener(NoOpTabListener())
        tabSegment.setIndicatorDrawable(ColorDrawable(Color.TRANSPARENT))
        // The pager's adapter is assigned only in lazyLoad, not here.
        tabSegment.setupWithViewPager(rootView.findViewById(R2.id.pager), false)
        tabSegment.selectTab(0)
        tabSegment.notifyDataChanged()

        rootView.findViewById<ViewPager>(R2.id.pager).addOnPageChangeListener(object : PageChangeListener() {
            override fun onPageSelected(position: Int) {
                showPage(position)
            }
        })

        val filterLayout = rootView.findViewById<LinearLayout>(R.id.filter_layout)
        val layoutParams = filterLayout.layoutParams as CoordinatorLayout.LayoutParams
        // A new TopSheetBehavior is attached to the layout params first, and from() below is then
        // asked for the behavior of that same view.
        layoutParams.behavior = TopSheetBehavior<View>()

        sheetBehavior = TopSheetBehavior.from(filterLayout)
        sheetBehavior?.setHideable(true)
        // The sheet starts hidden, so the first toggle opens it.
        sheetBehavior?.state = TopSheetBehavior.STATE_HIDDEN
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.filter_list)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        filterAdapter = FilterListAdapter()
        recyclerView?.adapter = filterAdapter
        sheetBehavior?.setTopSheetCallback(object : TopSheetBehavior.TopSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // The selection is refreshed on every state change, not only when the sheet
                // closes.
                selectedProjects = filterAdapter!!.getSelectedProjectsByBookSet()
                // With an empty selection, a toast is shown and toggleFilterSheet is called, which
                // reopens the sheet to expanded if its current state is hidden or collapsed.
                // Otherwise the label text is reset and every listener is notified.
                if (newState == 5 || newState == 4) {
                    if (selectedProjects.size == 0) {
                        showToast("至少选择一个项目")
                        toggleFilterSheet()
                    } else {
                        rootView.findViewById<TextView>(R.id.filter).text = "筛选"
                        listeners.forEach { listener ->
                            listener.onFilterChanged()
                        }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float, isOpening: Boolean?) {}
        })
        rootView.findViewById<TextView>(R.id.filter).let {
            it.setOnClickListener { toggleFilterSheet() }
        }

        // The first load runs here, after filterAdapter exists, because the success path reads
        // from it.
        loadFilterData()
    }

    override fun lazyLoad() {
        // The page adapter works with the child fragment manager and is first assigned here, so
        // showPage can only run after this.
        mAdapter = FormFragmentPagerAdapter(childFragmentManager, this)
        rootView?.findViewById<ViewPager>(R2.id.pager)?.adapter = mAdapter
        showPage(0)
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_form
    }

    /**
     * Selection callbacks are deliberately left empty.
     */
    private class NoOpTabListener : OnTabSelectedListener {
        override fun onTabSelected(index: Int) {}
    }
}
