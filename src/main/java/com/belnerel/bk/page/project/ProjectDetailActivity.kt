/*
 * Shows one project's detail screen: its name, income, expense and balance totals, and a paged
 * list of its trades read from the local database, with actions to add a trade, edit, stop or
 * delete the project. onCreate reads the Project from the Intent, builds the views and adapter,
 * loads the totals and the first page, then listens on the app event bus. A TradeEvent clears the
 * list and reloads from the start. A ProjectSyncEvent swaps in the new project and its name.
 * Stopping and deleting call the server first, then update the local database and broadcast a
 * ProjectSyncEvent before closing the screen.
 */
package com.belnerel.bk.page.project

import android.app.Dialog
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.TradeListAdapter
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.bean.db.TradeListData
import com.belnerel.bk.bean.net.ProjectAddModifyResult
import com.belnerel.bk.bean.net.ProjectDeleteResult
import com.belnerel.bk.bus.ProjectSyncEvent
import com.belnerel.bk.bus.TradeEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Project
import com.belnerel.bk.db.table.UserExtra
import com.belnerel.bk.dialog.DeleteWarnDialog
import com.belnerel.bk.net.ApiResult
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.page.TakeAccountActivity
import com.belnerel.bk.page.TradeMoreOneTimeDetailActivity
import com.belnerel.bk.page.TradeOneTimeDetailActivity
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.RxSchedulers
import com.chad.library.adapter.base.BaseQuickAdapter
import com.shengyi.bk.R
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Flowable
import io.reactivex.Single
import java.util.Calendar
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.LoginNavigator
import com.belnerel.bk.util.FileUtil

class ProjectDetailActivity : BaseActivity(), View.OnClickListener {

  /**
   * Set from the Intent in onCreate before any view reads it; replaced by ProjectSyncEvent and
   * changed in place by finishProject.
   */
  private lateinit var mProject: Project
  private lateinit var mAdapter: TradeListAdapter
  /**
   * Built on the first showMoreDialog call and reused after that, so its click listeners are set
   * up only once.
   */
  private var mDialog: Dialog? = null
  /**
   * The decoration currently attached to the trade list, kept so the next updateItemDecoration
   * call can remove it before adding a new one.
   */
  private var mItemDecoration: RecyclerView.ItemDecoration? = null

  companion object IntentFactory {
    private const val PARAM_PROJECT = "PARAM_PROJECT"

    /**
     * Puts the project in the extras as a Parcelable; loadProjectFromIntent reads it back under
     * the same key.
     */
    fun createIntent(project: Project): Intent {
      return Intent(BkApp.appContext, ProjectDetailActivity::class.java).apply {
        putExtra(PARAM_PROJECT, project)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_project_detail)
    // Must come before initViews, which reads mProject; initViews in turn creates mAdapter, which
    // loadData and the bus handler use.
    loadProjectFromIntent(intent)
    initViews()
    loadData()
    registerBusEvents()
  }

  private fun registerBusEvents() {
    BkApp.eventBus.observe()
        .`as`(bindAutoDispose())
        .subscribe {
          if (it is TradeEvent) {
            // Clearing first matters: loadTradeList pages from the date of the last loaded item,
            // so an empty adapter makes it start again from the newest trades.
            mAdapter.clearData()
            loadData()
          } else if (it is ProjectSyncEvent) {
            val project = it.project
            // A sync event with no project is ignored, so the current project and title stay as
            // they are.
            if (project != null) {
              mProject = project
              refreshProjectName()
            }
          }
        }
  }

  private fun refreshProjectName() {
    val projectNameTV = findViewById<TextView>(R.id.project_name)
    projectNameTV.text = mProject.projectName
  }

  /**
   * Called after each page is added, so the decoration works on the adapter's current data list;
   * removing the old one first keeps only one decoration attached.
   */
  private fun updateItemDecoration() {
    if (mItemDecoration != null) {
      val recyclerView = findViewById<RecyclerView>(R.id.trade_list)
      recyclerView.removeItemDecoration(mItemDecoration!!)
    }

    mItemDecoration = object : RecyclerView.ItemDecoration() {

      private val divider = ColorDrawable(Color.TRANSPARENT)
      private val spaceHeight = com.blankj.utilcode.util.SizeUtils.dp2px(12f)
      // Holds the adapter's data list as it was when this decoration was built;
      // updateItemDecoration rebuilds the decoration after each load.
      private val items: List<TradeListData<TradeItemData>> = mAdapter.data

      override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val params = view.layoutParams as RecyclerView.LayoutParams
        val position = params.viewAdapterPosition
        // Views with no adapter position get no offset. Position 0 gets none either. Any other
        // view gets a top gap of spaceHeight when the entry at index position - 1 has itemType 2.
        // For example, if items[2] has itemType 2, the view at position 3 gets a 12dp gap.
        if (position > RecyclerView.NO_POSITION) {
          if (position == 0) {
            outRect.set(0, 0, 0, 0)
          } else {
            val data = items[position - 1]
            if (data.itemType == 2) {
              outRect.set(0, spaceHeight, 0, 0)
            } else {
              outRect.set(0, 0, 0, 0)
            }
          }
        }
      }

      override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        // Steps through data indices and uses each one as a child index. For every entry with
        // itemType 2, it fills the band of spaceHeight just below that child with the transparent
        // drawable.
        val childCount = items.size
        for (i in 0 until childCount) {
          val data = items[i]
          if (data.itemType == 2) {
            // stop drawing once the list runs past the attached children
            val child = parent.getChildAt(i) ?: return
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + params.bottomMargin
            val bottom = top + spaceHeight

            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
          }
        }
      }
    }
    val recyclerView = findViewById<RecyclerView>(R.id.trade_list)
    recyclerView.addItemDecoration(mItemDecoration!!)
  }

  private fun initViews() {
    setToolbarColor(R.color.transparent)
    val toolbar = findViewById<RelativeLayout>(R.id.toolbar)
    toolbar.setPadding(0, com.blankj.utilcode.util.BarUtils.getStatusBarHeight(), 0, 0)
    setTransparentStatusBar(this)

    val back = findViewById<ImageView>(R.id.back)
    back.setOnClickListener {
      onBackPressed()
    }

    val title = findViewById<TextView>(R.id.project_name)
    title.text = mProject.projectName

    // Only projects in state 0 can take new trades and show the edit menu. Any other state hides
    // the add button and offers only deletion.
    if (mProject.projectState == 0) {
      findViewById<View>(R.id.add_trader).setOnClickListener(this)
      val subTitle = findViewById<TextView>(R.id.sub_title)
      subTitle.text = "编辑"
      findViewById<TextView>(R.id.sub_title).setOnClickListener {
        showMoreDialog()
      }
    } else {
      findViewById<View>(R.id.add_trader).visibility = View.GONE
      val subTitle = findViewById<TextView>(R.id.sub_title)
      subTitle.text = "删除"
      findViewById<TextView>(R.id.sub_title).setOnClickListener {
        showDeleteDialog()
      }
    }

    mAdapter = TradeListAdapter()
    val recyclerView = findViewById<RecyclerView>(R.id.trade_list)
    recyclerView.adapter = this.mAdapter
    // This is the adapter's call to turn off load-more when the first page does not fill the
    // screen.
    mAdapter.disableLoadMoreIfNotFullPage(findViewById<RecyclerView>(R.id.trade_list))
    mAdapter.setEmptyView(R.layout.view_list_empty, findViewById<RecyclerView>(R.id.trade_list))
    mAdapter.setOnItemClickListener { _, _, position ->
      mAdapter.getItem(position)?.let { item: TradeListData<TradeItemData> ->
        item.data?.let { data: TradeItemData ->
          if (data.type == 0) {
            startActivity(TradeOneTimeDetailActivity.newProjectIntent(data))
          } else {
            startActivity(TradeMoreOneTimeDetailActivity.createListModeIntent(data))
          }
        }
      }
    }
  }

  override fun onClick(view: View) {
    val id = view.id
    if (id == R.id.add_trader) {
      startActivity(TakeAccountActivity.createProjectIntent(mProject))
    }
  }

  private fun loadData() {
    loadTotalMoney()
    loadTradeList()
  }

  private fun loadTotalMoney() {
    // The query returns a pair. The balance is first minus second, and the expense is shown as
    // -second. For example, (500.0, 200.0) shows a balance of 300, income of 500 and expense of
    // -200.
    val single = BkDb.instance
        .tradeDao()
        .getTotalMoneyInProject(BkApp.currGroupId, mProject.projectId, mProject.bookSetId, -1)
    RxSchedulers.applyWorkerThreadSingle(single)
        .`as`(bindAutoDispose())
        .subscribe(
            { pair: Pair<Double, Double> ->
              val totalLeftMoneyTV = findViewById<TextView>(R.id.total_left_money)
              totalLeftMoneyTV.text = MoneyFormatter.formatMoney(pair.first - pair.second)
              val totalInMoneyTV = findViewById<TextView>(R.id.total_in_money)
              totalInMoneyTV.text = MoneyFormatter.formatMoney(pair.first)
              val totalOutMoneyTV = findViewById<TextView>(R.id.total_out_money)
              totalOutMoneyTV.text = MoneyFormatter.formatMoney(-pair.second)
            },
            LoadTotalMoneyErrorHandler
        )
  }

  private fun loadTradeList() {
    // Registered again on every page load. Each load-more request runs this same method, which
    // reads the next page after the last loaded date.
    mAdapter.setOnLoadMoreListener({
      loadTradeList()
    }, findViewById(R.id.trade_list))

    val datas = mAdapter.data
    // The paging cursor is the date of the last trade in the adapter. When the adapter is empty,
    // tomorrow's formatted date is used instead, so the first query starts after today.
    var datePosition: String? = null
    if (datas.isNotEmpty()) {
      datePosition = datas[datas.size - 1].data!!.date
    }
    if (datePosition == null) {
      val calendar = DateUtils.getTodayCalendar()
      calendar.add(Calendar.DATE, 1)
      datePosition = DateUtils.formatDate(calendar.time)
    }

    // Reads the trades for this cursor. Each one is then split into a stream of items, given its
    // images, and collected back into one list on the worker thread.
    val single = BkDb.instance.tradeDao()
        .getProjectTradeData(BkApp.currGroupId, mProject.projectId, datePosition, 7)
        .toFlowable()
        .flatMap(TradeItemsMapper)
        .map(ImageAttachingMapper)
        .toList()
    RxSchedulers.applyWorkerThreadSingle(single)
        .`as`(bindAutoDispose())
        .subscribe(
            { list: List<TradeItemData> ->
              mAdapter.groupAndAdd(list)
              // The decoration holds the data list, so it is rebuilt after the new items are
              // grouped into the adapter.
              updateItemDecoration()

              // An empty page ends load-more for good. Any other page lets the adapter ask for the
              // next one.
              if (list.isEmpty()) {
                mAdapter.loadMoreEnd(true)
              } else {
                mAdapter.loadMoreComplete()
              }
            },
            LoadTradeListErrorHandler
        )
  }

  private fun loadProjectFromIntent(intent: Intent) {
    // If the extra is missing, the lateinit field is set from a null result. Launch this screen
    // only through createIntent.
    mProject = intent.getParcelableExtra(PARAM_PROJECT)
  }

  private object TradeItemsMapper : Function<List<TradeItemData>, Flowable<TradeItemData>> {

    @Throws(Exception::class)
    override fun apply(list: List<TradeItemData>): Flowable<TradeItemData> {
      return Flowable.fromIterable(list)
    }
  }

  /**
   * Runs one blocking image query per trade on the worker thread and fills in the item's imageList
   * before it reaches the adapter.
   */
  private object ImageAttachingMapper : Function<TradeItemData, TradeItemData> {

    @Throws(Exception::class)
    override fun apply(tradeItemData: TradeItemData): TradeItemData {
      tradeItemData.imageList = BkDb.instance.imageDao().getImageByForeignId(tradeItemData.tradeId).blockingGet()
      return tradeItemData
    }
  }

  /**
   * A failed totals query shows a short toast and logs the error; the totals keep their earlier
   * text.
   */
  private object LoadTotalMoneyErrorHandler : Consumer<Throwable> {

    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
      com.blankj.utilcode.util.ToastUtils.showShort("读取失败")
      LogUtils.e("loadTotalMoneyData failed->", throwable)
    }
  }

  private object LoadTradeListErrorHandler : Consumer<Throwable> {

    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
      com.blankj.utilcode.util.ToastUtils.showShort("读取失败")
      LogUtils.e("loadTradeList failed->", throwable)
    }
  }

  private fun deleteProject() {
    // Without a connection the method returns after the toast, and no request is sent.
    if (!NetworkUtils.isConnected()) {
      showToast("请检查网络连接")
      return
    }
    val single = Single.create(SingleOnSubscribe<Optional<Project>> { emitter ->
      val response = BkApp.apiService.deleteProject(mProject).execute()
      // On a successful response, the body bytes go through FileUtil.saveBytesToFile and are
      // parsed as a ProjectDeleteResult. The local project row is then deleted, and the project is
      // emitted. An unsuccessful HTTP status emits an empty Optional instead.
      if (response.isSuccessful()) {
        val projectDeleteResult = BkApp.objectMapper
            .readValue(
                FileUtil.saveBytesToFile(response.body()!!.bytes(), "deleteProject"),
                ProjectDeleteResult::class.java
            )
        val dao = BkDb.instance.projectDao()
        dao.deleteProject(projectDeleteResult)
        emitter.onSuccess(Optional.of(projectDeleteResult.project))
      } else {
        emitter.onSuccess(Optional.empty<Project>())
      }
    })
    RxSchedulers.applyWorkerThreadSingle(single)
        .`as`(bindAutoDispose())
        .subscribe(
            { optional: Optional<Project> ->
              if (optional.isPresent()) {
                showToast("项目删除成功")
                val project = optional.get()
                BkApp.eventBus.post(ProjectSyncEvent(project, 2))
                finish()
              }
            },
            { throwable: Throwable ->
              showToast("项目删除失败")
              LogUtils.e("deleteProject failed->", throwable)
            }
        )
  }

  private fun finishProject() {
    if (!NetworkUtils.isConnected()) {
      showToast("请检查网络连接")
      return
    }
    // The state is set to 1 before the request so the project sent to the server carries it. The
    // old value is put back when the result is not OK or the call fails.
    val oldState = mProject.projectState
    mProject.projectState = 1
    val single = BkApp.apiService
        .updateProject(mProject)
        .map(Function<ApiResult<ProjectAddModifyResult>, Optional<Project>> { apiResult ->
          if (apiResult.isResultOk()) {
            // Only an OK result writes the returned project to the local database. Any other
            // result shows the server's desc text and emits an empty Optional.
            BkDb.instance.projectDao().addModifyProject(apiResult.data?.project, true)
            Optional.of(apiResult.data?.project)
          } else {
            showToast(apiResult.desc)
            Optional.empty()
          }
        })
    RxSchedulers.applyWorkerThreadSingle(single)
        .`as`(bindAutoDispose())
        .subscribe(
            { projectOptional: Optional<Project> ->
              if (projectOptional.isPresent()) {
                showToast("终止项目成功")
                val project = projectOptional.get()
                // Code 3 marks the project as stopped for bus listeners; deleteProject posts 2 for
                // a deleted project.
                BkApp.eventBus.post(ProjectSyncEvent(project, 3))
                finish()
              } else {
                mProject.projectState = oldState
              }
            },
            { throwable: Throwable ->
              mProject.projectState = oldState
              showToast("终止项目失败")
              LogUtils.e("finishProject failed->", throwable)
            }
        )
  }

  private fun showDeleteDialog() {
    val dialog = DeleteWarnDialog(this@ProjectDetailActivity)
    dialog.setDeleteAction(listener = View.OnClickListener {
      deleteProject()
    })
    dialog.show()
  }

  private fun showFinishDialog() {
    // Asks for confirmation first; only the positive button dismisses the dialog and calls
    // finishProject.
    AlertDialog.Builder(this@ProjectDetailActivity)
        .setTitle("温馨提示")
        .setMessage("项目终止后，将不能再添加新的记录，确定终止吗？")
        .setPositiveButton("终止") { dialog1, _ ->
          dialog1.dismiss()
          finishProject()
        }
        .setNegativeButton("取消", null)
        .show()
  }

  private fun showMoreDialog() {
    // Visitors are sent to login by each of the three menu actions. Deleting or stopping is
    // refused while the project is the user's current one. The menu closes only when an action
    // goes ahead.
    if (mDialog == null) {
      mDialog = LoginNavigator.createDialog(this, layoutId = R.layout.dialog_project_edit)
      // The shared edit-dialog layout has a project picker row, which is not used on this screen.
      mDialog!!.findViewById<View>(R.id.select_project).visibility = View.GONE
      mDialog!!.findViewById<View>(R.id.select_project_line).visibility = View.GONE
      val dialog = mDialog
      dialog!!.findViewById<View>(R.id.modify_project).setOnClickListener {
        if (BkApp.currUser.userIsVisitor()) {
          LoginNavigator.toLogin(this@ProjectDetailActivity)
          return@setOnClickListener
        }
        startActivity(ProjectActivity.createEditIntent(mProject))
        mDialog!!.dismiss()
      }
      mDialog!!.findViewById<View>(R.id.delete_project).setOnClickListener(View.OnClickListener {
        if (BkApp.currUser.userIsVisitor()) {
          LoginNavigator.toLogin(this@ProjectDetailActivity)
          return@OnClickListener
        }
        val extra = BkApp.currUser.userExtra
        if (extra.currType == UserExtra.CURR_TYPE_PROJECT && extra.currProjectId == mProject.projectId) {
          showToast("项目正在使用中，不可删除")
          return@OnClickListener
        }
        showDeleteDialog()
        mDialog!!.dismiss()
      })
      mDialog!!.findViewById<View>(R.id.finish_project).setOnClickListener(View.OnClickListener {
        if (BkApp.currUser.userIsVisitor()) {
          LoginNavigator.toLogin(this@ProjectDetailActivity)
          return@OnClickListener
        }
        val extra = BkApp.currUser.userExtra
        if (extra.currType == UserExtra.CURR_TYPE_PROJECT && extra.currProjectId == mProject.projectId) {
          showToast("项目正在使用中，不可终止")
          return@OnClickListener
        }
        showFinishDialog()
        mDialog!!.dismiss()
      })
    }
    mDialog?.show()
  }

}
