/*
 * Shows the details of one trade passed in by intent and lets the user edit or delete it. onCreate
 * reads the trade and its source (book, project or loan), fills the toolbar and detail views, then
 * listens on the app event bus. Each TradeEvent reloads the trade by id, then its images, and
 * redraws the views, unless the reloaded type hands off to the multi-entry detail screen. Editing
 * first reads the stored trade with its book, project or loan and opens the editor that matches
 * the source and bill id. Deleting goes through the server API, then removes the trade locally,
 * posts a TradeEvent and finishes.
 */
package com.belnerel.bk.page

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.R
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.bean.net.TradeDeleteResult
import com.belnerel.bk.bus.TradeEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.Image
import com.belnerel.bk.db.table.Loan
import com.belnerel.bk.db.table.Project
import com.belnerel.bk.db.table.Trade
import com.belnerel.bk.net.ApiResult
import com.belnerel.bk.page.loan.LoanSettlementActivity
import com.belnerel.bk.util.BillTypeMapper
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.belnerel.bk.view.ImageLayout
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import com.belnerel.bk.util.LoginNavigator

class TradeOneTimeDetailActivity : BaseActivity() {

    /**
     * Bundles a stored trade with the records its editor needs. Which optional fields are set
     * depends on the source: book only, book plus project, or loan only.
     */
    data class Data(
        val trade: Trade,
        val book: Book? = null,
        val project: Project? = null,
        val loan: Loan? = null
    )

    /**
     * Created on the first edit tap and reused after that, so its click listeners are set up only
     * once.
     */
    private var actionDialog: Dialog? = null
    private lateinit var tradeData: TradeItemData
    // -1: loan, 0: book, 1: project
    private var fromType = 0

    /**
     * The three intents differ only in the source extra. The loan intent also carries a state, and
     * a state of 1 hides the toolbar action.
     */
    companion object TradeLauncher {
        fun newIntent(item: TradeItemData): Intent {
            return Intent(BkApp.appContext, TradeOneTimeDetailActivity::class.java).also { i ->
                i.putExtra("PARAM_TRADE_ITEM", item)
                i.putExtra("PARAM_BK_FROM_TYPE", 0)
            }
        }

        fun newProjectIntent(item: TradeItemData): Intent {
            return Intent(BkApp.appContext, TradeOneTimeDetailActivity::class.java).also { i ->
                i.putExtra("PARAM_TRADE_ITEM", item)
                i.putExtra("PARAM_BK_FROM_TYPE", 1)
            }
        }

        fun newLoanIntent(item: TradeItemData, state: Int): Intent {
            return Intent(BkApp.appContext, TradeOneTimeDetailActivity::class.java).also { i ->
                i.putExtra("PARAM_TRADE_ITEM", item)
                i.putExtra("PARAM_BK_FROM_TYPE", -1)
                i.putExtra("PARAM_LOAN_STATE", state)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.shengyi.bk.R.layout.activity_trade_one_time_detail)

        // Must run before setupToolbar and showTradeInfo, because both read tradeData and
        // fromType.
        readIntentExtras(intent)
        setupToolbar()
        showTradeInfo()
        subscribeTradeEvents()
    }

    private fun subscribeTradeEvents() {
        // Any TradeEvent reloads this screen from its trade id, except once it is finishing (its own
        // delete event comes after the trade is gone). A settlement row (short bill id) cannot be
        // read back alone; its edit reports the parent trade, which is loaded instead.
        BkApp.eventBus.observe().`as`(bindAutoDispose()).subscribe(Consumer<Any> { event ->
            if (event is TradeEvent && !isFinishing) {
                loadTradeDataById(if (isShortBillId() && !isLoanSource()) event.trade!!.tradeId else tradeData.tradeId)
            }
        })
    }

    private fun readIntentExtras(intent: Intent) {
        tradeData = intent.getParcelableExtra("PARAM_TRADE_ITEM")
        // A missing extra gives -1, which every source check below treats as a loan.
        fromType = intent.getIntExtra("PARAM_BK_FROM_TYPE", -1)
    }

    private fun showTradeInfo() {
        // Type 0 shows the amount as stored; any other type shows it negated, so a money of 50
        // with type 1 is formatted as -50.
        if (tradeData.tradeType == 0) {
            findViewById<TextView>(R.id.money).text = MoneyFormatter.formatMoney(tradeData.money)
        } else {
            findViewById<TextView>(R.id.money).text = MoneyFormatter.formatMoney(-tradeData.money)
        }

        findViewById<TextView>(R.id.time).text = tradeData.date

        val traderId = tradeData.traderId
        val personTextView = findViewById<TextView>(R.id.person)
        // The name is filled in later by an asynchronous lookup, so the view briefly keeps its
        // previous text.
        if (traderId.isNullOrEmpty()) {
            personTextView.text = "无交易方"
        } else {
            showTraderName(personTextView, traderId)
        }
        personTextView.setTextColor(ColorUtils.getColor(if (traderId.isNullOrEmpty()) com.shengyi.bk.R.color.text_second else com.shengyi.bk.R.color.text_primary))

        val payTextView = findViewById<TextView>(R.id.pay_type)
        // Only null falls back to the placeholder text. An empty name shows blank text but still
        // gets the secondary color.
        payTextView.text = tradeData.accountName ?: "无支付类型"
        payTextView.setTextColor(ColorUtils.getColor(if (tradeData.accountName.isNullOrEmpty()) com.shengyi.bk.R.color.text_second else com.shengyi.bk.R.color.text_primary))

        val projectId = tradeData.projectId
        val projectTextView = findViewById<TextView>(R.id.project)
        projectTextView.text = tradeData.projectName ?: "无归属项目"
        projectTextView.setTextColor(ColorUtils.getColor(if (tradeData.projectName.isNullOrEmpty()) com.shengyi.bk.R.color.text_second else com.shengyi.bk.R.color.text_primary))

        val memo = tradeData.memo
        findViewById<TextView>(R.id.memo).text = memo
        findViewById<LinearLayout>(R.id.memo_layout).visibility = if (TextUtils.isEmpty(memo)) View.GONE else View.VISIBLE

        val images = tradeData.imageList
        // Images are set even when the list is empty; the layout is simply hidden in that case.
        findViewById<ImageLayout>(R.id.image_layout).setImages(images, 125f)
        findViewById<ImageLayout>(R.id.image_layout).visibility = if (images.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun setupToolbar() {
        setupToolbar(findViewById<RelativeLayout>(R.id.toolbar))

        // Short bill ids are system records and are titled by their bill type; other trades are
        // titled with their own name.
        val title = if (isShortBillId()) {
            BillTypeMapper.getTypeLabel(tradeData.billId, tradeData.tradeType)
        } else {
            tradeData.name
        }
        ToolbarHelper.setTitle("${title}详情")

        // A loan trade with state 1, or with bill id "7", gets an empty subtitle and returns
        // before any listener is attached, so it shows no action.
        if (isLoanSource()) {
            if (intent.getIntExtra("PARAM_LOAN_STATE", -1) == 1) {
                ToolbarHelper.setSubTitle("")
                return
            }
            if (tradeData.billId == "7") {
                ToolbarHelper.setSubTitle("")
                return
            }
        }

        // Bill id "10" offers delete only. Every other trade gets "编辑", which opens the
        // edit-or-delete dialog. Visitors are sent to login in both cases.
        if (tradeData.billId == "10") {
            ToolbarHelper.setSubTitle("删除")
            ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
                override fun onAction() {
                    if (BkApp.currUser.userIsVisitor()) {
                        LoginNavigator.toLogin(this@TradeOneTimeDetailActivity)
                    } else {
                        showDeleteDialog()
                    }
                }
            })
        } else {
            ToolbarHelper.setSubTitle("编辑")
            ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
                override fun onAction() {
                    if (BkApp.currUser.userIsVisitor()) {
                        LoginNavigator.toLogin(this@TradeOneTimeDetailActivity)
                    } else {
                        showEditDialog()
                    }
                }
            })
        }
    }

    private fun isBookSource(): Boolean = fromType == 0

    private fun isLoanSource(): Boolean = fromType == -1

    private fun isProjectSource(): Boolean = fromType == 1

    /**
     * True for ids of up to three characters, such as "7" or "10", which the toolbar and editor
     * branches treat as system bill types.
     */
    private fun isShortBillId(): Boolean = tradeData.billId.length < 4

    /**
     * Re-reads the trade from the database instead of using tradeData, so the editor opens with
     * the stored record.
     */
    private fun loadTradeDetails() {
        BkDb.instance.tradeDao()
            .getTradeByTradeId(tradeData.tradeId)
            .map(Function<Trade, Data> { item ->
                val book: Book?
                val project: Project?
                val loan: Loan?
                when {
                    isBookSource() -> {
                        book = BkDb.instance.bookDao().queryForBookId(item.bookId).blockingGet()
                        Data(item, book)
                    }
                    isProjectSource() -> {
                        book = BkDb.instance.bookDao().queryForBookId(item.bookId).blockingGet()
                        project = BkDb.instance.projectDao().queryForProjectId(item.projectId!!).blockingGet()
                        Data(item, book, project)
                    }
                    else -> {
                        loan = BkDb.instance.loanDao().queryForLoanId(item.typeId!!).blockingGet()
                        Data(item, loan = loan)
                    }
                }
            })
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe(
                Consumer<Data> { item ->
                    openEditor(item.trade, item.book, item.project, item.loan)
                },
                Consumer<Throwable> { throwable ->
                    showToast("数据出错")
                    LogUtils.e(throwable)
                }
            )
    }

    /**
     * Stores the images in tradeData and redraws every detail view. After a reload, this is the
     * point where the new data appears on screen.
     */
    private fun loadImages() {
        BkDb.instance.imageDao()
            .getImageByForeignId(tradeData.tradeId)
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe(
                Consumer<List<Image>> { images ->
                    tradeData.imageList = images
                    showTradeInfo()
                },
                ImageLoadErrorHandler
            )
    }

    private fun deleteOneTimeTrade() {
        // Checked first because deletion must succeed on the server before the local rows are
        // removed.
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }

        BkDb.instance.tradeDao()
            .getTradeByTradeId(tradeData.tradeId)
            .map(Function<Trade, ApiResult<TradeDeleteResult>> { trade ->
                if (fromType == -1) {
                    BkApp.apiService.deletePartSettleLoan(trade).blockingGet()
                } else {
                    BkApp.apiService.deleteTrade(trade).blockingGet()
                }
            })
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe(
                Consumer<ApiResult<TradeDeleteResult>> { result ->
                    if (result.isResultOk()) {
                        val data = result.data
                        // A successful result with no data does nothing: no local delete, no toast
                        // and no finish.
                        if (data != null) {
                            // Removes the trade together with the related trades the server
                            // returned, passing the server's recycle-bin value along.
                            BkDb.instance.tradeDao().deleteTrade(
                                data.trade,
                                data.relatedTradeList,
                                recycleBin = data.recycleBin
                            )
                            showToast("删除成功")
                            // Posted before finish, so this screen's own subscriber sees
                            // isFinishing and skips the reload.
                            BkApp.eventBus.post(TradeEvent(data.trade, 2))
                            finish()
                        }
                    } else {
                        showToast(result.desc)
                    }
                },
                Consumer<Throwable> { throwable ->
                    showToast("删除失败")
                    LogUtils.e("deleteOneTimeTradeById failed->", throwable)
                }
            )
    }

    private fun openEditor(trade: Trade, book: Book?, project: Project?, loan: Loan?) {
        // Checked first, so a loan-source trade never reaches the short-bill-id settlement lookup
        // below.
        if (isLoanSource()) {
            var selectLoanIndex = -1
            // Bill type "8" opens the loan editor on tab 0 as the trade being modified, and "9"
            // opens it on tab 1 as the repayment. Any other type passes both as null with index
            // -1.
            val modifyTrade = if (trade.billTypeId == "8") {
                selectLoanIndex = 0
                trade
            } else null

            val repayTrade = if (trade.billTypeId == "9") {
                selectLoanIndex = 1
                trade
            } else null

            startActivity(LoanSettlementActivity.createModifyIntent(loan!!, modifyTrade, repayTrade, selectLoanIndex))
            return
        }

        if (isShortBillId()) {
            // A short-bill-id trade without a typeId opens nothing.
            val typeId = tradeData.typeId ?: return
            BkDb.instance.tradeDao()
                .getTradeByTypeId(tradeData.groupId, typeId)
                .applyWorkerThreadSingle()
                .`as`(bindAutoDispose())
                .subscribe(
                    Consumer<Trade> { modifyTrade ->
                        val canEdit = if (MoneyFormatter.round(2, modifyTrade.money) == MoneyFormatter.round(2, trade.money)) 1 else 0
                        startActivity(TradeSettlementActivity.createSettlementIntent(modifyTrade, trade, canEdit))
                    },
                    Consumer<Throwable> { throwable ->
                        showToast("数据异常")
                        LogUtils.e("getTradeByTypeId failed->", throwable)
                    }
                )
            return
        }

        if (isBookSource()) {
            // On the book path, loadTradeDetails always sets the book field, although that field
            // itself may be null.
            startActivity(TakeAccountActivity.createEditIntent(trade, book!!))
            return
        }

        // A project-source trade whose project lookup returned null opens no editor.
        if (project != null) {
            startActivity(TakeAccountActivity.createProjectEditIntent(trade, project))
        }
    }

    private fun loadTradeDataById(tradeId: String) {
        // Loan trades carry system bill ids and no book, so they are read with their loan's trades.
        (if (isLoanSource()) BkDb.instance.loanDao().queryLoanTradeTradeItemDatas(tradeData.groupId, 8, tradeData.typeId!!)
            .map { trades -> trades.first { it.tradeId == tradeId } } else BkDb.instance.tradeDao().getTradeDataByTradeId(tradeId))
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe(
                Consumer<TradeItemData> { item ->
                    when (item.type) {
                        // These types stay on this screen: tradeData is replaced and loadImages
                        // redraws the views.
                        0, 3, 6, 7, 8 -> {
                            tradeData = item
                            loadImages()
                        }
                        // These types belong on the multi-entry screen, so it opens in list mode
                        // for a project source and book mode otherwise, and this screen closes.
                        1, 2, 4, 5 -> {
                            startActivity(if (isProjectSource()) TradeMoreOneTimeDetailActivity.createListModeIntent(item) else TradeMoreOneTimeDetailActivity.createBookModeIntent(item))
                            finish()
                        }
                        else -> Unit
                    }
                },
                Consumer<Throwable> { throwable ->
                    showToast("读取数据失败")
                    LogUtils.e("loadTradeDataByTradeId failed->", throwable)
                }
            )
    }

    private fun showTraderName(textView: TextView, traderId: String) {
        // Runs on every showTradeInfo call, including the redraw after each image reload, so the
        // name is looked up again each time.
        BkDb.instance.traderDao()
            .getTraderByTraderIdIgnoreDelete(traderId)
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe(
                TraderNameConsumer(textView),
                Consumer<Throwable> { throwable ->
                    showToast("数据异常")
                    LogUtils.e("getTraderByTraderIdIgnoreDelete failed->", throwable)
                }
            )
    }

    private fun showDeleteDialog() {
        // Confirmation guard: deleteOneTimeTrade runs only after the user presses "删除".
        AlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage("确定删除该条记录吗?")
            .setPositiveButton("删除") { dialog, _ ->
                dialog.dismiss()
                deleteOneTimeTrade()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showEditDialog() {
        if (actionDialog == null) {
            actionDialog = Dialog(this, com.shengyi.bk.R.style.dialog1).apply {
                setContentView(com.shengyi.bk.R.layout.dialog_trade_edit)
                // The dialog is sized to 80% of the screen width; for example, a 1080-pixel screen
                // gives 864.
                val screenWidth = windowManager.defaultDisplay.width
                window?.attributes = window?.attributes?.apply { width = (screenWidth * 0.8).toInt() }
                findViewById<View>(com.shengyi.bk.R.id.modify_trade).setOnClickListener {
                    // The dialog is dismissed right away, while the editor opens once the
                    // asynchronous load finishes.
                    loadTradeDetails()
                    dismiss()
                }
                findViewById<View>(com.shengyi.bk.R.id.delete_trade).setOnClickListener {
                    // The confirmation dialog is separate from this one, so this one is closed
                    // right after it is shown.
                    showDeleteDialog()
                    dismiss()
                }
            }
        }
        actionDialog?.show()
    }
}
