/*
 * Shows the projects of the current group and book set, split by state across two tabs, with each
 * row carrying its income, spending and balance totals. loadProjectData queries projects for the
 * current statusFilter and converts them through ProjectListMapper. The chain is scheduled through
 * RxSchedulers.applyWorkerThreadSingle, and the result goes into the adapter. It runs once on
 * create, again on every tab change, and again on every ProjectSyncEvent from the app event bus.
 * Tapping a row loads the full Project by id before opening its detail page.
 */
package com.belnerel.bk.page.project

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.ProjectListAdapter
import com.belnerel.bk.bean.db.ProjectListItem
import com.belnerel.bk.bus.ProjectSyncEvent
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Project
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.view.ColorDividerDecoration
import com.bossbk.tablayout.OnTabSelectedListener
import com.bossbk.tablayout.QMUITabSegment
import com.shengyi.bk.R
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function

class ProjectListActivity : BaseActivity() {

    /**
     * Runs inside the load chain's map step and makes one blocking totals query per project, so
     * the cost of a load grows with the number of projects. The first component of each query
     * result is treated as money in and the second as money out.
     */
    private object ProjectListMapper : Function<List<Project>, ArrayList<ProjectListItem>> {
        override fun apply(projects: List<Project>): ArrayList<ProjectListItem> {
            val dao = BkDb.getInstance().tradeDao()
            val result = ArrayList<ProjectListItem>()
            projects.forEach {
                val projectMoney =
                        dao.getTotalMoneyInProject(BkApp.currGroupId, it.projectId, it.bookSetId, -1).blockingGet()
                val totalInMoney = projectMoney.component1()
                val totalOutMoney = projectMoney.component2()

                // ProjectListItem takes the out total before the in total. The last argument is
                // the balance, in minus out: for example, 500 in and 200 out gives 300.
                result.add(
                        ProjectListItem(
                                it.projectId,
                                it.projectName,
                                it.cover,
                                it.projectState,
                                it.memo,
                                totalOutMoney.toDouble(),
                                totalInMoney.toDouble(),
                                totalInMoney.toDouble() - totalOutMoney.toDouble()
                        )
                )
            }
            // Rows are ordered by balance, highest first, so a project with 300 left comes before
            // one at -50.
            if (result.size > 1) {
                result.sortWith(compareByDescending { it.totalLeft })
            }
            return result
        }
    }

    /**
     * 0:进行中、1:已终止
     */
    private var statusFilter = 0
    private lateinit var projectAdapter: ProjectListAdapter
    /**
     * Holds the running load so that a newer load can cancel it before its result reaches the
     * adapter.
     */
    private var loadDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_project_list)
        initViews()
        loadProjectData()
        subscribeToEvents()
    }

    private fun subscribeToEvents() {
        BkApp
                .eventBus.observe()
                .`as`(bindAutoDispose())
                .subscribe {
                    if (it is ProjectSyncEvent) {
                        loadProjectData()
                    }
                }
    }

    private fun initViews() {
        setupToolbar(findViewById(R.id.toolbar))
        ToolbarHelper.setTitle("项目")

        val tabSegment = findViewById<QMUITabSegment>(R.id.tab_title)
        tabSegment.addTab(QMUITabSegment.Tab("进行中"))
        tabSegment.addTab(QMUITabSegment.Tab("已终止"))
        tabSegment.setDefaultSelectedColor(ColorUtils.getColor(R.color.text_third))
        tabSegment.setDefaultNormalColor(ColorUtils.getColor(R.color.text_primary))
        tabSegment.setTabTextSize(tabSegment.resources.getDimension(R.dimen.sub_title_text_size).toInt())
        tabSegment.setItemSpaceInScrollMode(100)
        // The first tab is selected before the listener is attached, so this does not trigger a
        // load of its own. The initial load comes from onCreate.
        tabSegment.selectTab(0)
        tabSegment.addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(index: Int) {
                // Tab 0 maps to filter 0, and any other tab maps to filter 1, matching the two
                // states documented on statusFilter.
                this@ProjectListActivity.statusFilter = if (index == 0) 0 else 1
                loadProjectData()
            }
        })

        val projectList: RecyclerView = findViewById(R.id.project_list)
        projectList.setHasFixedSize(true)
        projectAdapter = ProjectListAdapter(R.layout.view_project_data_list_item)
        projectList.adapter = projectAdapter
        projectAdapter.setEmptyView(R.layout.view_list_empty, projectList)
        projectAdapter.setOnItemClickListener { _, _, position ->
            val projectListItem = projectAdapter.getItem(position)
            projectListItem?.let {
                // The list row holds only summary fields, so the full Project is read by id before
                // the detail page is built. If the read fails, a toast is shown and nothing opens.
                RxSchedulers.applyWorkerThreadSingle(BkDb.getInstance().projectDao().queryForProjectId(projectListItem.projectId))
                        .`as`(bindAutoDispose())
                        .subscribe({ project ->
                            startActivity(ProjectDetailActivity.createIntent(project))
                        }, {
                            showToast("读取失败")
                            LogUtils.e("open project failed->", it)
                        })
            }
        }

        val divider = ColorDividerDecoration()
        // The divider is inset 16dp from the left and omitted after the last row.
        divider.setMargins(SizeUtils.dp2px(16f), 0, 0, 0)
        divider.hideLastDivider()
        projectList.addItemDecoration(divider)
    }

    private fun loadProjectData() {
        val bookSetId = BkApp.currUser.userExtra.currBookSetId
        val data =
                BkDb.getInstance().projectDao().getProjectsWithStatusInBookSet(BkApp.currGroupId, bookSetId, statusFilter)
                        .map(ProjectListMapper)
        // The previous load is disposed first, so an older, slower query can never overwrite the
        // rows of a newer filter.
        loadDisposable?.dispose()
        loadDisposable = RxSchedulers.applyWorkerThreadSingle(data)
                .`as`(bindAutoDispose())
                .subscribe({
                    projectAdapter.setNewData(it)
                }, {
                    showToast("读取失败")
                    LogUtils.e("loadProjectData failed->", it)
                })

    }
}
