/*
 * Shows one trade that carries several settlement records (types 1, 2, 4 and 5) along with its
 * related sub-trades. onCreate reads the trade and a mode flag from the intent, binds the fields
 * from that trade, loads the related list from the database and then listens for TradeEvents. Each
 * event reloads the trade by id. Types 0, 3 and 6 hand over to the single-trade detail page, while
 * the other types rebind this page through loadImages. The mode flag picks book or project intents
 * for editing and for opening sub-trades, and deletion goes through the API before the local
 * database.
 */
package com.belnerel.bk.page

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.TradeDetailListAdapter
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.bus.TradeEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.Project
import com.belnerel.bk.db.table.Trade
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.shengyi.bk.R
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_trade_more_one_time_detail.*
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.LoginNavigator

class TradeMoreOneTimeDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * The trade on display, replaced by loadTradeData when a reload returns type 1, 2, 4 or 5;
     * every database lookup here keys on its tradeId.
     */
    private lateinit var tradeData: TradeItemData
    /**
     * 0 comes from createBookModeIntent and 1 from createListModeIntent, while -1 means the extra
     * was absent; isFromBookType tests only for 0, so any other value takes the project route.
     */
    private var fromType = -1

    /**
     * Set only when loadRelatedTrades delivers its list, so it stays false until the first query
     * returns and checkAndModifyTrade lets editing through in that window.
     */
    private var hasRelatedTrades = false

    /**
     * appendItems adds to whatever rows the adapter already holds, so any reload must call
     * clearData first.
     */
    private lateinit var tradeDetailAdapter: TradeDetailListAdapter

    /**
     * Built on the first showEditDialog call and reused after that.
     */
    private var editDialog: Dialog? = null

    /**
     * readIntentExtras must run first because initViews, bindTradeDetails and loadRelatedTrades
     * all read tradeData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trade_more_one_time_detail)

        val intent = intent
        readIntentExtras(intent)

        initViews()

        bindTradeDetails()

        loadRelatedTrades()

        subscribeTradeChanges()
    }

    private fun subscribeTradeChanges() {
        BkApp.eventBus
            .observe()
            .`as`(bindAutoDispose())
            .subscribe { event ->
                when(event) {
                    is TradeEvent-> {
                        // Any TradeEvent, whichever trade it carries, reloads this page's trade by
                        // id, except once it is finishing (its own delete). The reload may replace
                        // tradeData or switch to another page.
                        if (!isFinishing) loadTradeData(tradeData.tradeId)
                    }
                    else->
                        return@subscribe
                }
            }
    }

    /**
     * Refuses with a toast when sub-trades exist. Otherwise it re-reads the stored trade, fetches
     * its book with blocking calls inside map, and also fetches its project in list mode, before
     * handing the bundle to openAccountActivity.
     */
    private fun checkAndModifyTrade() {
        if (hasRelatedTrades) {
            showToast("不支持修改")
            return
        }
        val tradeDao = BkDb.instance.tradeDao()
        val single = tradeDao.getTradeByTradeId(tradeData.tradeId)
            .map { trade ->
                if (isFromBookType()) {
                    val book = BkDb.instance.bookDao().queryForBookId(trade.bookId)
                        .blockingGet()
                    Data(trade, book, null)
                } else {
                    val book = BkDb.instance.bookDao().queryForBookId(trade.bookId)
                        .blockingGet()
                    // A null projectId is queried as an empty string.
                    val project = BkDb.instance.projectDao().queryForProjectId(trade.projectId ?: "")
                        .blockingGet()
                    Data(trade, book, project)
                }
            }
        RxSchedulers.applyWorkerThreadSingle(single)
            .`as`(bindAutoDispose())
            .subscribe({ tp ->
                openAccountActivity(tp.trade, tp.book, tp.project)
            }, { e ->
                showToast("数据出错")
                LogUtils.e("checkAndModifyTrade failed->$e")
            })
    }

    /**
     * Hides the bottom bar when the stored trade's state is 1, the same state that shows
     * icon_state. The check reads the database rather than tradeData.
     */
    private fun updateBottomLayoutVisibility(tradeId: String ) {
        val tradeDao = BkDb.instance.tradeDao()
        RxSchedulers.applyWorkerThreadSingle(tradeDao.getTradeByTradeId(tradeId))
            .`as`(bindAutoDispose())
            .subscribe({ trade ->
                if (trade.state == 1) {
                    findViewById<View>(R.id.bottom_layout).visibility = View.GONE
                }else {
                    findViewById<View>(R.id.bottom_layout).visibility = View.VISIBLE
                }
            }, { e ->
                showToast("读取失败")
                LogUtils.e("getTradeByTradeId failed->", e)
            })
    }

    /**
     * Stores the images on tradeData and rebinds every field. The adapter is cleared before
     * loadRelatedTrades so the re-fetched sub-trades replace the old rows instead of being
     * appended twice.
     */
    private fun loadImages() {
        val imageDao = BkDb.instance.imageDao()
        RxSchedulers.applyWorkerThreadSingle(imageDao.getImageByForeignId(tradeData.tradeId))
            .`as`(bindAutoDispose())
            .subscribe({ images ->
                tradeData.imageList = images
                bindTradeDetails()
                tradeDetailAdapter.clearData()
                loadRelatedTrades()
            }, { e ->
                LogUtils.e("initImages failed->", e)
            })
    }

    /**
     * Needs a connection because the server performs the delete. On success the returned trade,
     * related trades and recycle-bin entry are removed locally, a TradeEvent with code 2 is posted
     * and the page closes. An OK result whose data is null does nothing at all.
     */
    private fun deleteTrade() {
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }
        val tradeDao = BkDb.instance.tradeDao()
        val single = tradeDao.getTradeByTradeId(tradeData.tradeId)
            .map { trade ->
                BkApp.apiService.deleteTrade(trade).blockingGet()
            }
        RxSchedulers.applyWorkerThreadSingle(single)
            .`as`(bindAutoDispose())
            .subscribe({ result ->
                if (result.isResultOk()) {
                    result.data?.let { deleteTradeResult ->
                        BkDb.instance.tradeDao().deleteTrade(deleteTradeResult.trade, deleteTradeResult.relatedTradeList, deleteTradeResult.recycleBin)
                        showToast("删除成功")
                        BkApp.eventBus.post(TradeEvent(deleteTradeResult.trade, 2))
                        finish()
                    }
                } else {
                    showToast(result.desc)
                }
            }, { e ->
                showToast("删除失败")
                LogUtils.e("deleteMoreOneTimeTradeById failed->", e)
            })
    }

    /**
     * Book mode edits against the book. List mode needs the project, and when it is null no page
     * opens.
     */
    private fun openAccountActivity(trade: Trade, book: Book, project: Project?) {
        if (isFromBookType()) {
            startActivity(TakeAccountActivity.createEditIntent(trade, book))
        } else {
            if (project != null) {
                startActivity(TakeAccountActivity.createProjectEditIntent(trade, project))
            }
        }
    }

    /**
     * onClick passes 0 for a part settlement and 1 for a final one; the trade is re-read so the
     * settlement page gets the stored row rather than the intent copy.
     */
    @SuppressLint("AutoDispose", "CheckResult")
    private fun openSettlement(type: Int) {
        val tradeDao = BkDb.instance.tradeDao()
        RxSchedulers.applyWorkerThreadSingle(tradeDao.getTradeByTradeId(tradeData.tradeId))
            .subscribe({ trade ->
                this.startActivity(TradeSettlementActivity.createAddIntent(trade, type))
            }, { e ->
                showToast("数据异常")
                LogUtils.e("getTradeByTradeId failed->", e)
            })
    }

    /**
     * A missing mode flag leaves fromType at -1 and closes the page with a toast.
     */
    private fun readIntentExtras(intent: Intent) {
        tradeData = intent.getParcelableExtra("PARAM_TRADE_ITEM")
        fromType = intent.getIntExtra("PARAM_BK_FROM_TYPE", -1)
        if (fromType == -1) {
            showToast("数据异常")
            finish()
        }
    }

    /**
     * Copies tradeData into the views. When tradeType is not 0 the amount is negated, so money 50
     * with tradeType 1 is formatted from -50. Missing values show placeholder text in the
     * secondary colour.
     */
    private fun bindTradeDetails() {
        bindTradeLabel(tradeData)

        if (tradeData.tradeType == 0) {
            money.text = MoneyFormatter.formatMoney(tradeData.money)
        } else {
            money.text = MoneyFormatter.formatMoney(-tradeData.money)
        }

        time.text = tradeData.date

        val traderId = tradeData.traderId
        // An empty traderId counts the same as null, and both show the no-trader placeholder.
        val isTraderNameEmpty = traderId == null || traderId.isEmpty()
        if (isTraderNameEmpty) {
            person.text = "无交易方"
        } else {
            // The name arrives asynchronously; until then the view keeps its previous text.
            bindTraderName(person, traderId!!)
        }
        person.setTextColor(ColorUtils.getColor(if (isTraderNameEmpty) R.color.text_second else R.color.text_primary))

        // The ?: fallback only covers null, so an empty accountName shows blank text, still in the
        // secondary colour.
        pay_type.text = tradeData.accountName ?: "无支付类型"
        pay_type.setTextColor(ColorUtils.getColor(if (tradeData.accountName.isNullOrEmpty()) R.color.text_second else R.color.text_primary))

        tradeData.projectId
        project.text = tradeData.projectName ?: "无归属项目"
        project.setTextColor(ColorUtils.getColor(if (tradeData.projectName.isNullOrEmpty()) R.color.text_second else R.color.text_primary))

        memo.text = tradeData.memo
        if (tradeData.memo.isNullOrEmpty()) {
            memo_layout.visibility = View.GONE
        } else {
            memo_layout.visibility = View.VISIBLE
        }

        image_layout.setImages(tradeData.imageList)
        if (tradeData.imageList.isNullOrEmpty()) {
            image_layout.visibility = View.GONE
        } else {
            image_layout.visibility = View.VISIBLE
        }

        // State 1 shows the state icon; the same state hides the bottom bar in
        // updateBottomLayoutVisibility.
        icon_state.visibility = if (tradeData.state == 1) View.VISIBLE else View.GONE
    }

    /**
     * Sets up the title from the trade name, an edit action, the sub-trade list and the settlement
     * buttons. Visitors who tap edit are sent to login instead of the dialog.
     */
    private fun initViews() {
        setupToolbar(toolbar)
        ToolbarHelper.setTitle(StringBuilder().append(tradeData.name).append("详情").toString())
        ToolbarHelper.setSubTitle("编辑")
        ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
            override fun onAction() {
                if (BkApp.currUser.userIsVisitor()) {
                    LoginNavigator.toLogin(this@TradeMoreOneTimeDetailActivity)
                    return
                }

                showEditDialog()
            }
        })
        val tradeList = findViewById<RecyclerView>(R.id.trade_list)
        tradeList.layoutManager = LinearLayoutManager(this)
        tradeDetailAdapter = TradeDetailListAdapter(R.layout.view_trade_special_list_item_data)
        tradeList.adapter = tradeDetailAdapter
        tradeList.isNestedScrollingEnabled = false
        // Tapping a sub-trade opens the single-trade page in the same book or project mode; the
        // lambda's tradeData is the tapped row, not the field.
        tradeDetailAdapter.setOnItemClickListener { _, _, position ->
            tradeDetailAdapter.getItem(position)?.let { tradeData ->
                if (isFromBookType()) {
                    startActivity(TradeOneTimeDetailActivity.newIntent(tradeData))
                } else {
                    startActivity(TradeOneTimeDetailActivity.newProjectIntent(tradeData))
                }
            }
        }

        bindTitleHint()

        updateBottomLayoutVisibility(tradeData.tradeId)

        part_settlement.setOnClickListener(this)
        final_settlement.setOnClickListener(this)
    }

    private fun isFromBookType(): Boolean = fromType == 0

    /**
     * Types 0, 3 and 6 open the single-trade page and close this one. Types 1, 2, 4 and 5 rebind
     * here, and any other type is ignored.
     */
    private fun loadTradeData(tradeId: String) {
        RxSchedulers.applyWorkerThreadSingle(BkDb.instance.tradeDao().getTradeDataByTradeId(tradeId))
            .`as`(bindAutoDispose())
            .subscribe({ data ->
                when(data.type) {
                    0, 3, 6 -> {
                        if (isFromBookType()) {
                            startActivity(TradeOneTimeDetailActivity.newIntent(data))
                        } else {
                            startActivity(TradeOneTimeDetailActivity.newProjectIntent(data))
                        }
                        finish()
                    }
                    1, 2, 4, 5 -> {
                        tradeData = data
                        loadImages()
                        updateBottomLayoutVisibility(tradeData.tradeId)
                    }
                    else->Unit
                }
            }, { e ->
                showToast("读取数据失败")
                LogUtils.e("loadTradeDataByTradeId failed->", e)
            })
    }

    /**
     * Requires a non-null typeId, since the !! throws otherwise. Each related trade gets its
     * images through a blocking lookup before the list is collected, and an empty result shows the
     * empty area and hides the list.
     */
    private fun loadRelatedTrades(){
        val tradeDao = BkDb.instance.tradeDao()
        val maybeList = tradeDao.getTradeRelatedList(tradeData.type, tradeData.typeId!!, tradeData.tradeId)
            .toMaybe()
            .flatMapObservable { t -> Observable.fromIterable(t) }
            .map { ti -> ti.apply { imageList = BkDb.instance.imageDao()
                .getImageByForeignId(ti.tradeId).blockingGet()
            } }
            .toList()
        RxSchedulers.applyWorkerThreadSingle(maybeList)
            .`as`(bindAutoDispose())
            .subscribe({ list ->
                hasRelatedTrades = list.isNotEmpty()
                trade_list.isVisible = hasRelatedTrades

                if (hasRelatedTrades) {
                    trade_list_empty_area.visibility = View.GONE
                } else {
                    trade_list_empty_area.visibility = View.VISIBLE
                }

                tradeDetailAdapter.appendItems(list)
            }, { e ->
                showToast("读取失败")
                LogUtils.e("loadTradeList failed->", e)
            })
    }

    /**
     * Fills the view once the trader lookup completes; a failed lookup leaves the text unchanged
     * and shows a toast.
     */
    private fun bindTraderName(view: TextView, traderId: String) {
        RxSchedulers.applyWorkerThreadSingle(BkDb.instance.traderDao().getTraderByTraderIdIgnoreDelete(traderId))
            .`as`(bindAutoDispose())
            .subscribe({ trader ->
                view.text = trader.name
            }, {e ->
                showToast("数据异常")
                LogUtils.e("getTraderByTraderIdIgnoreDelete failed->", e)
            })
    }

    /**
     * Types other than 1, 2, 4 and 5 get an empty hint.
     */
    private fun bindTitleHint() {
        val title: String
        when (tradeData.type) {
            1 -> title = "收款记录"
            2 -> title = "发货记录"
            4 -> title = "付款记录"
            5 -> title = "收货记录"
            else -> title = ""
        }
        findViewById<TextView>(R.id.title_hint).text = title
    }

    /**
     * Types other than 1, 2, 4 and 5 leave the label's existing text in place.
     */
    private fun bindTradeLabel(data: TradeItemData) {
        when(data.type) {
            1->
                trade_label.text = "应收款"
            2->
                trade_label.text = "预收款"
            4->
                trade_label.text = "应付款"
            5->
                trade_label.text = "预付款"
        }
    }


    /**
     * Deletion runs only after the user confirms in this dialog.
     */
    private fun showDeleteDialog() {
       AlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage("确定删除该条记录吗?")
            .setPositiveButton("删除") { dialog, which ->
                dialog.dismiss()
                deleteTrade()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * The dialog is sized to 80% of the display width, so 1080 px gives 864. Each action dismisses
     * it right after starting its own work.
     */
    private fun showEditDialog() {
        if (editDialog == null) {
            var b = Dialog(this, R.style.dialog1)
            b.setContentView(R.layout.dialog_trade_edit)

            var windowManager = windowManager
            var display = windowManager.defaultDisplay

            var p = b.window?.attributes
            p?.width = (display.width * 0.8).toInt()
            b.window?.attributes = p

            b.findViewById<View>(R.id.modify_trade).setOnClickListener {
                checkAndModifyTrade()
                b.dismiss()
            }
            b.findViewById<View>(R.id.delete_trade).setOnClickListener {
                showDeleteDialog()
                b.dismiss()
            }
            editDialog = b
        }

        editDialog?.show()
    }

    /**
     * Only the two settlement buttons are registered with this listener.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.final_settlement -> {
                openSettlement(1)
            }

            R.id.part_settlement -> {
                openSettlement(0)
            }
        }
    }

    /**
     * The two builders differ only in the mode flag, 0 for book mode and 1 for list mode.
     */
    companion object launcher {
        fun createBookModeIntent(tradeItemData: TradeItemData): Intent {
            val intent = Intent(BkApp.appContext, TradeMoreOneTimeDetailActivity::class.java).apply {
                putExtra("PARAM_TRADE_ITEM", tradeItemData)
                putExtra("PARAM_BK_FROM_TYPE", 0)
            }
            return intent
        }

        fun createListModeIntent(tradeItemData: TradeItemData): Intent {
            val intent = Intent(BkApp.appContext, TradeMoreOneTimeDetailActivity::class.java).apply {
                putExtra("PARAM_TRADE_ITEM", tradeItemData)
                putExtra("PARAM_BK_FROM_TYPE", 1)
            }
            return intent
        }
    }

    /**
     * Carries the result of checkAndModifyTrade's lookup; project is always null in book mode.
     */
    data class Data(val trade: Trade, val book: Book, val project: Project?)
}
