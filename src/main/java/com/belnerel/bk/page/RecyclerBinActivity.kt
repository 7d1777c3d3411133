/*
 * Shows the current group's recycle-bin records in a list and lets the user restore one entry or
 * delete entries. Deletion works per row, for a selection made through the top and bottom sheets,
 * or for the whole bin. loadData reads records from the local database, keeps only those inside
 * the retention window (15 days for VIP users, 3 otherwise), resolves each record's underlying
 * data and hands the rows to the adapter. Restores and deletions call the remote API, write the
 * server's answer into the local database, reload the list with the current type filter and leave
 * edit mode. Sheet visibility follows IdEvent messages on the app event bus, and each restore
 * posts a type-specific event on that bus.
 */
package com.belnerel.bk.page

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.shengyi.bk.R
import com.belnerel.bk.adapter.RecycleBinListAdapter
import com.belnerel.bk.bean.db.RecycleListData
import com.belnerel.bk.bean.net.RestoreBookResult
import com.belnerel.bk.bean.net.RestoreBookSetResult
import com.belnerel.bk.bean.net.RestoreProjectResult
import com.belnerel.bk.bus.BookRestoreEvent
import com.belnerel.bk.bus.BookSetRestoreEvent
import com.belnerel.bk.bus.IdEvent
import com.belnerel.bk.bus.ProjectRestoreEvent
import com.belnerel.bk.bus.RefreshEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.dialog.RecycleTypeSelDialog
import com.belnerel.bk.page.vip.VipActivity
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.FileUtil
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.belnerel.bk.view.ColorDividerDecoration
import com.belnerel.bk.view.TopSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.reactivex.Flowable
import io.reactivex.Single

class RecyclerBinActivity :
        BaseActivity(),
        View.OnClickListener{

    /**
     * Assigned in initViews. loadData's callbacks and every action use it, so initViews must run
     * before any of them.
     */
    private lateinit var adapter: RecycleBinListAdapter

    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    private var topSheetBehavior: TopSheetBehavior<*>? = null

    private var typeSelDialog: RecycleTypeSelDialog? = null

    /**
     * Type filter applied to the list. -1 means all types; otherwise it holds the type code (0 to
     * 3) chosen in the filter dialog. It is reused whenever a restore or delete reloads the list.
     */
    private var selectedType = -1

    private fun subscribeBusEvents() {
        // An IdEvent with value 0 hides both sheets and any other value expands them. Every other
        // event type on the bus is ignored. The subscription goes through bindAutoDispose.
        BkApp.eventBus.observe().`as`(bindAutoDispose()).subscribe { any ->
            if(any is IdEvent) {
                if(any.value == 0) {
                    setSheetsHidden()
                } else {
                    setSheetsExpanded()
                }
            }
        }
    }

    /**
     * Fetches every recycle-bin id of the current group and passes them to deleteRecycleBins. An
     * empty bin only shows a toast and sends no request.
     */
    private fun deleteAllRecycleBins() {
        BkDb.instance.recycleBinDao()
                .getAllRecycleBin(BkApp.currGroupId)
                .applyWorkerThreadSingle()
                .`as`(bindAutoDispose())
                .subscribe({ list ->
                    if(list.isEmpty()) {
                        showToast("没有数据可恢复")
                    } else {
                        deleteRecycleBins(list)
                    }
                }, { e ->
                    showToast("读取数据失败")
                    LogUtils.e("getAllRecycleBin failed->", e)
                })
    }

    /**
     * Deletes the given recycle-bin ids on the server and mirrors the result locally. An empty
     * list stops with a toast before any database or network access.
     */
    private fun deleteRecycleBins(list: List<String>) {
        if(list.isEmpty()) {
            showToast("至少选择一条数据")
        } else {
            // The whole chain is one Single: load the matching records, send them to the server
            // with a blocking call inside map, and report success as a present Optional rather
            // than through the error path. A rejected request therefore ends without the success
            // toast or a reload.
            BkDb.instance
                    .recycleBinDao()
                    .getRecycleBinById(list.toMutableList())
                    .map { t ->
                        val result = BkApp
                                .apiService
                                .deleteRecycleList(t)
                                .blockingGet()
                        // Success requires an OK result that carries data; the returned rows are
                        // then written locally through the DAO's update. An OK result with null
                        // data yields an empty Optional, so nothing is reloaded.
                        if(result.isResultOk()) {
                            if (result.data == null) {
                                Optional.empty<Any>()
                            } else {
                                BkDb.instance.recycleBinDao().update(result.data.toMutableList())
                                Optional.of(Any())
                            }
                        } else {
                            showToast(result.desc)
                            Optional.empty<Any>()
                        }
                    }
                    .applyWorkerThreadSingle()
                    .`as`(bindAutoDispose())
                    .subscribe({ optional ->
                        if(optional.isPresent) {
                            // Reloads with the active filter and switches the adapter back to
                            // normal mode so the list reflects the deletion.
                            showToast("删除成功")
                            loadData(selectedType)
                            adapter.setEditMode(0)
                        }
                    }, { e ->
                        showToast("删除失败")
                        LogUtils.e("deleteRecycleBinData failed->", e)
                    })
        }
    }

    // type: 0 trade, 1 book, 2 book set, 3 project
    private fun restoreRecycleBin(recycleBinId: String, type: Int) {
        // Restoring needs the server, so without a connection nothing is built or sent.
        if(!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }
        // Each branch yields a Single<Optional<Any>>, where "present" means the local database was
        // updated. A type outside 0 to 3 throws here, synchronously and before any subscription,
        // so the error callback below never sees it.
        val single = when(type) {
            // Trades come back as a parsed result, and its data, when present, is written locally.
            // An OK result counts as success even when data is null.
            0 -> BkApp.apiService
                    .restoreTrade(recycleBinId)
                    .map { t ->

                        if (t.isResultOk()) {
                            t.data?.let {
                                BkDb.instance
                                        .recycleBinDao()
                                        .restoreTrade(it)
                            }
                            Optional.of(Any())
                        } else {
                            showToast(t.desc)
                            Optional.empty<Any>()
                        }
                    }
            // Books, book sets and projects follow one pattern: a synchronous execute inside
            // Single.create, the raw body saved to a file, that file parsed into the matching
            // result type, and the result applied to the local database. Exceptions thrown in the
            // block reach the error callback, because Single.create routes throwables from its
            // block to onError.
            1 -> Single
                    .create<Optional<Any>> { emitter ->
                        val response = BkApp.apiService.restoreBook(recycleBinId).execute()
                        // A non-2xx response shows the HTTP status code as a toast (for example
                        // 404) and emits an empty Optional.
                        if (response.isSuccessful) {
                            response.body()!!.apply {
                                val file = FileUtil.saveBytesToFile(this.bytes(), "restoreBook")

                                val restoreBookResult = BkApp
                                        .objectMapper
                                        .readValue(file, RestoreBookResult::class.java)

                                BkDb.instance
                                        .recycleBinDao()
                                        .restoreBook(restoreBookResult)

                                emitter.onSuccess(Optional.of(Any()))
                            }
                        } else {
                            showToast("${response.code()}")
                            emitter.onSuccess(Optional.empty())
                        }
                    }
            // Same flow as the book branch, parsed as RestoreBookSetResult and applied with the
            // book-set DAO call.
            2 -> Single
                    .create<Optional<Any>> { emitter ->
                        val response = BkApp.apiService.restoreBookSet(recycleBinId).execute()
                        if (response.isSuccessful) {
                            response.body()!!.apply {
                                val file = FileUtil.saveBytesToFile(this.bytes(), "restoreBookSet")

                                val restoreBookSetResult = BkApp
                                        .objectMapper
                                        .readValue(file, RestoreBookSetResult::class.java)

                                BkDb.instance
                                        .recycleBinDao()
                                        .restoreBookSet(restoreBookSetResult)

                                emitter.onSuccess(Optional.of(Any()))
                            }
                        } else {
                            showToast("${response.code()}")
                            emitter.onSuccess(Optional.empty())
                        }
                    }
            // Same flow again for projects, parsed as RestoreProjectResult.
            3 -> Single
                    .create<Optional<Any>> { emitter ->
                        val response = BkApp.apiService.restoreProject(recycleBinId).execute()
                        if (response.isSuccessful) {
                            response.body()!!.apply {
                                val file = FileUtil.saveBytesToFile(this.bytes(), "restoreProject")
                                val restoreProjectResult = BkApp
                                        .objectMapper
                                        .readValue(file, RestoreProjectResult::class.java)

                                BkDb.instance
                                        .recycleBinDao()
                                        .restoreProject(restoreProjectResult)

                                emitter.onSuccess(Optional.of(Any()))
                            }
                        } else {
                            showToast("${response.code()}")
                            emitter.onSuccess(Optional.empty())
                        }
                    }
            else -> throw RuntimeException("unSupport recycleBinType")
        }

        single.applyWorkerThreadSingle()
                .`as`(bindAutoDispose())
                .subscribe({ optional ->
                    if (optional.isPresent) {
                        showToast("恢复成功")
                        loadData(selectedType)
                        adapter.setEditMode(0)
                        // After the reload, one event matching the restored type is posted on the
                        // bus: RefreshEvent for trades, otherwise the book, book-set or project
                        // restore event.
                        when (type) {
                            0 -> {
                                BkApp.eventBus.post(RefreshEvent())
                            }
                            1 -> {
                                BkApp.eventBus.post(BookRestoreEvent())
                            }
                            2 -> {
                                BkApp.eventBus.post(BookSetRestoreEvent())
                            }
                            3 -> {
                                BkApp.eventBus.post(ProjectRestoreEvent())
                            }
                        }
                    }
                }, { e ->
                    showToast("恢复失败")
                    LogUtils.e("restore failed->", e)
                })
    }

    /**
     * Restores exactly one selected id; an empty set or more than one id only shows a toast. For
     * example, selecting two rows and pressing restore shows the one-at-a-time toast and sends
     * nothing.
     */
    private fun restoreSelected(set: Set<String>) {
        if(set.isEmpty()) {
            showToast("请选择要恢复的数据")
        } else if(set.size > 1){
            showToast("一次只能恢复一条数据哦")
        } else {
            val restoreId = set.first()
            var recycleBinType = -1
            // The type is not carried by the id, so it is found by a linear scan of the adapter's
            // current rows. It stays -1 if the id is no longer listed.
            for (data in adapter.data) {
                if(restoreId == data.recycleBinId) {
                    recycleBinType = data.type
                    break
                }
            }

            if(recycleBinType == -1) {
                showToast("恢复数据类别错误")
            } else {
                // Types 0 to 3 go to restoreRecycleBin. Any other value found here matches no
                // branch, and nothing happens.
                when (recycleBinType) {
                    0 -> restoreRecycleBin(restoreId, 0)
                    1 -> {
                        restoreRecycleBin(restoreId, 1)
                    }
                    2 -> {
                        restoreRecycleBin(restoreId, 2)
                    }
                    3 -> {
                        restoreRecycleBin(restoreId, 3)
                    }
                }
            }
        }
    }

    /**
     * Expands both sheets together. A sheet already expanded is left alone, and a behavior that is
     * still null is skipped.
     */
    private fun setSheetsExpanded() {
        topSheetBehavior?.run {
            if(state != BottomSheetBehavior.STATE_EXPANDED) {
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        bottomSheetBehavior?.run {
            if(getState() != BottomSheetBehavior.STATE_EXPANDED) {
                setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
    }

    /**
     * Mirror of setSheetsExpanded for the hidden state. It runs on cancel, on back in edit mode,
     * and on an IdEvent with value 0.
     */
    private fun setSheetsHidden() {
        topSheetBehavior?.run {
            if(state != BottomSheetBehavior.STATE_HIDDEN) {
                state = BottomSheetBehavior.STATE_HIDDEN
            }
        }

        bottomSheetBehavior?.run {
            if(getState() != BottomSheetBehavior.STATE_HIDDEN) {
                setState(BottomSheetBehavior.STATE_HIDDEN)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initViews() {
        setupToolbar(findViewById<RelativeLayout>(R.id.toolbar))
        // The toolbar subtitle acts as the clear-all action, which asks for confirmation before
        // deleting the whole bin.
        ToolbarHelper.run {
            setTitle("回收站")
            setSubTitle("清空")
            setSubTitleListener(object : ToolbarHelper.OnActionListener {
                override fun onAction() {
                    buildClearConfirmDialog()
                }
            })
        }


        findViewById<RecyclerView>(R.id.recycle_bin_list).run {
            layoutManager = LinearLayoutManager(this@RecyclerBinActivity)
            addItemDecoration(ColorDividerDecoration())
        }

        adapter = RecycleBinListAdapter(R.layout.view_recycle_bin_list_item)
        // The empty view has its own vip_prolong button, wired to the same onClick as the one in
        // the activity layout, so it also opens the VIP page.
        adapter.setEmptyView(R.layout.view_list_empty_recycle_bin, findViewById<RecyclerView>(R.id.recycle_bin_list))
        (adapter.emptyView.findViewById<View>(R.id.vip_prolong)).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.recycle_bin_list).adapter = adapter
        // Row buttons reuse the selection paths with a one-element collection, so the same checks
        // and toasts apply.
        adapter.setListener(object : RecycleBinListAdapter.ActionListener {
            override fun restore(rbId: String) {
                restoreSelected(setOf(rbId))
            }

            override fun delete(rbId: String) {
                deleteRecycleBins(listOf(rbId))
            }
        })

        // The behavior is placed on the CoordinatorLayout params before from() reads it back. Both
        // sheets start hideable and hidden until an IdEvent expands them.
        findViewById<FrameLayout>(R.id.top_sheet_layout).run {
            (layoutParams as CoordinatorLayout.LayoutParams).behavior = TopSheetBehavior<View>()
            topSheetBehavior = TopSheetBehavior.from(this)
        }
        topSheetBehavior?.run {

            isHideable = true
            state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Same setup for the bottom sheet. BottomSheetBehavior.from throws
        // IllegalArgumentException when the params carry no BottomSheetBehavior, which is why the
        // assignment comes first.
        findViewById<ConstraintLayout>(R.id.bottom_sheet_layout).run {
            (layoutParams as CoordinatorLayout.LayoutParams).behavior = BottomSheetBehavior<View>()
            bottomSheetBehavior = BottomSheetBehavior.from(this)
        }

        bottomSheetBehavior?.run {
            setHideable(true)
            setState(BottomSheetBehavior.STATE_HIDDEN)
        }

        findViewById<View>(R.id.cancel_sel).setOnClickListener(this)
        findViewById<View>(R.id.all_sel).setOnClickListener(this)
        findViewById<View>(R.id.reduction_layout).setOnClickListener(this)
        findViewById<View>(R.id.delete_layout).setOnClickListener(this)

        findViewById<View>(R.id.filter).setOnClickListener(this)

        findViewById<TextView>(R.id.vip_prolong).setOnClickListener(this)

        // Retention text and the VIP button visibility are set on both the activity layout and the
        // empty view. The day counts here match the 15 and 3 used by loadData's filter.
        if(BkApp.currUser.isUserVip()) {
            findViewById<TextView>(R.id.vip_hint).text = "15天后回收站自动删除记录"
            findViewById<TextView>(R.id.vip_prolong).visibility = View.GONE

            adapter.emptyView.findViewById<TextView>(R.id.empty_text).text =
                    "15天后回收站自动删除记录"
            adapter.emptyView.findViewById<TextView>(R.id.vip_prolong).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.vip_hint).text = "3天后回收站自动删除记录"
            findViewById<TextView>(R.id.vip_prolong).visibility = View.VISIBLE

            adapter.emptyView.findViewById<TextView>(R.id.empty_text).text =
                    "3天后回收站自动删除记录"
            adapter.emptyView.findViewById<TextView>(R.id.vip_prolong).visibility = View.VISIBLE
        }
    }

    /**
     * The parameter shadows the field of the same name. Callers pass the field, or -1 on the first
     * load.
     */
    private fun loadData(selectedType: Int) {
        val todayStartDate = DateUtils.getTodayStartDate()

        // -1 reads every type in the current group; any other value reads only that type.
        val single = (if(selectedType == -1) {
            BkDb.instance.recycleBinDao()
                    .getRecycleBinData(BkApp.currGroupId)
        } else {
            BkDb.instance.recycleBinDao()
                    .getRecycleBinTypeData(BkApp.currGroupId, selectedType)
        })
                .toFlowable()
                .flatMap { Flowable.fromIterable(it) }
                .filter { recycleBin ->
                    val date = DateUtils
                            .timeFormatValue
                            .parse(recycleBin.updateTime)
                    // Records are flattened into single items and filtered by age. For a non-VIP
                    // user, a record whose daysBetween value is 3 is kept and one at 4 is dropped;
                    // for a VIP user the cut-off is 15.
                    DateUtils.daysBetween(todayStartDate, date) <=
                            if(BkApp.currUser.isUserVip()) 15 else 3
                }
                .flatMap { recycleBin ->
                    BkDb.instance
                            .recycleBinDao()
                            .getRecycleBinRealData(recycleBin)
                            .blockingGet()
                            .let {
                                // Each remaining record's underlying data is fetched with a
                                // blocking DAO call and wrapped together with its id and type.
                                // toList then gathers the items back into one list for the
                                // adapter.
                                Flowable.just(
                                        RecycleListData(recycleBin.recycleBinId, it, recycleBin.type))
                            }
                }
                .toList()
                .applyWorkerThreadSingle()
                .`as`(bindAutoDispose())

        // The VIP prolong bar appears only when there are rows. With no rows, the adapter's empty
        // view, which has its own VIP button, takes its place.
        single.subscribe({ list ->
            adapter.setNewData(list)
            if(list.isEmpty()) {
                findViewById<View>(R.id.vip_prolong_layout).visibility = View.GONE
            } else {

                findViewById<View>(R.id.vip_prolong_layout).visibility = View.VISIBLE
            }
        }, { e ->
            showToast("读取失败")
            LogUtils.e("loadData failed->", e)
        })
    }

    /**
     * Only the positive button calls deleteAllRecycleBins; cancel just closes the dialog.
     */
    private fun buildClearConfirmDialog() {
        AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("确定删除全部记录吗?")
                .setPositiveButton("删除") { di, _ ->
                    di.dismiss()
                    deleteAllRecycleBins()
                }
                .setNegativeButton("取消", null)
                .show()
    }

    private fun showTypeFilterDialog() {
        // The dialog is created once, with an initial selection of -1. Later calls only sync it to
        // selectedType before showing it. Its listener stores the chosen type and reloads the
        // list.
        if(typeSelDialog == null) {
            typeSelDialog = RecycleTypeSelDialog().apply {
                this.arguments = Bundle().apply {
                    putInt("SEL_TYPE_ID", -1)
                }
                setListener(object : RecycleTypeSelDialog.OnTypeSelectedListener {
                    override fun onTypeSelected(type: Int) {
                        selectedType = type
                        loadData(selectedType)
                    }
                })
            }
        } else {
            typeSelDialog?.setSelectedTypeId(selectedType)
        }
        typeSelDialog?.show(supportFragmentManager, "ProjectSelDialog")
    }

    private fun openVipPage() {
        startActivity(Intent(this, VipActivity::class.java))
    }

    /**
     * In edit mode (1), back leaves selection and hides the sheets instead of closing the screen.
     */
    override fun onBackPressed() {
        // edit mode 1: selecting items, 0: normal
        if(adapter.getEditMode() == 1) {
            setSheetsHidden()
            adapter.setEditMode(0)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Routes the sheet buttons, the filter button and the VIP buttons. Restore and delete act on
     * the adapter's current selection, so their single-item and non-empty checks apply.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.cancel_sel -> {
                adapter.setEditMode(0)
                setSheetsHidden()
            }
            R.id.all_sel -> {
                adapter.selectAll()
            }
            R.id.reduction_layout -> {
                restoreSelected(adapter.getSelectedIds())
            }
            R.id.delete_layout -> {
                deleteRecycleBins(adapter.getSelectedIds().toList())
            }
            R.id.filter -> {
                showTypeFilterDialog()
            }
            R.id.vip_prolong -> {
                openVipPage()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_recycle_bin)

        // Order matters here. The layout must be set before initViews looks up views, and the
        // adapter must exist before loadData's callback uses it. The first load passes -1 to match
        // selectedType's initial value.
        initViews()
        loadData(-1)
        subscribeBusEvents()
    }
}
