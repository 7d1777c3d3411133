/*
 * Shows one trader's contact details and the trades recorded with that trader, and offers editing
 * and deleting. The trader arrives as a parcelable extra set by newIntent. The views are built,
 * the trader is bound to the header, and its trades are loaded from the local database. An
 * app-wide event bus keeps the screen current: trade events reload the list, and trader events
 * replace and rebind the trader. Deleting goes through the remote API first and removes the local
 * row only when the server returns the deleted trader.
 */
package com.belnerel.bk.page.trader

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.R
import com.belnerel.bk.adapter.TradeListAdapter
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.bean.db.TradeListData
import com.belnerel.bk.bus.TradeEvent
import com.belnerel.bk.bus.TraderEvent
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Trader
import com.belnerel.bk.page.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.reactivex.functions.Function
import com.belnerel.bk.util.LoginNavigator

class TraderDetailActivity : BaseActivity() {
    /**
     * Replaced whenever a TraderEvent arrives, so the edit and delete actions use the latest
     * value.
     */
    private lateinit var trader : Trader
    private lateinit var tradeList : RecyclerView
    private lateinit var adapter : TradeListAdapter

    /**
     * Kept so the next rebuild can remove this decoration before adding a fresh one, which stops
     * the offsets from stacking.
     */
    private var itemDecoration : RecyclerView.ItemDecoration?= null

    private var editDialog : Dialog ?= null

    companion object {
        /**
         * Stores the trader under the key that readTraderFromIntent reads back.
         */
        fun newIntent(trader: Trader): Intent {
            return Intent(BkApp.appContext, TraderDetailActivity::class.java).apply {
                putExtra("PARAM_TRADER", trader)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.shengyi.bk.R.layout.activity_trader_detail)
        // Both steps are order-bound because the fields are lateinit: the trader must be read
        // before bindTrader and loadTradeData, and initViews must create the adapter before
        // loadTradeData fills it.
        readTraderFromIntent()
        initViews()

        bindTrader()
        loadTradeData()
        subscribeEvents()
    }

    private fun subscribeEvents() {
        // The subscription is tied to the lifecycle through bindAutoDispose; a TraderEvent only
        // rebinds the header and does not reload the trades.
        BkApp.eventBus.observe()
                .`as`(bindAutoDispose())
                .subscribe {
                    if (it is TradeEvent) {
                        loadTradeData()
                    } else if (it is TraderEvent) {
                        trader = it.trader
                        bindTrader()
                    }
                }
    }

    private fun updateItemDecoration() {
        itemDecoration?.run {
            tradeList.removeItemDecoration(this)
        }
        itemDecoration = object : RecyclerView.ItemDecoration() {
            private val divider = ColorDrawable(0)
            private val dividerHeight = SizeUtils.dp2px(12f)
            private val items = adapter.data

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // viewAdapterPosition is -1 for a view that is not bound to a position, and such a
                // view is skipped.
                val itemPosition = (view.layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
                if (itemPosition > -1) {
                    when (itemPosition) {
                        0 -> {
                            outRect.set(0, 0, 0, 0)
                        }
                        else -> {
                            // The gap depends on the previous item: the view at position 3 gets a
                            // 12dp top gap when the item at index 2 has itemType 2, and position 0
                            // never gets one.
                            val item = items[itemPosition - 1]
                            when (item.itemType) {
                                2 -> {
                                    outRect.set(0, dividerHeight, 0, 0)
                                }
                                else -> {
                                    outRect.set(0, 0, 0, 0)
                                }
                            }
                        }
                    }
                }
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                val left = parent.paddingLeft
                val right = parent.width - parent.paddingRight

                for (i in items.indices) {
                    val item = items[i]
                    when (item.itemType) {
                        2 -> {
                            // Children are looked up by data index, and the loop stops at the
                            // first index that has no attached child.
                            val child = parent.getChildAt(i) ?: break

                            val params = child.layoutParams as RecyclerView.LayoutParams
                            // Fills the 12dp band below the child between the parent's paddings; a
                            // ColorDrawable with color 0 is fully transparent.
                            val top = child.bottom + params.bottomMargin
                            val bottom = top + dividerHeight

                            divider.setBounds(left, top, right, bottom)
                            divider.draw(c)
                        }
                        else -> {
                        }
                    }

                }
            }
        }

        tradeList.addItemDecoration(itemDecoration!!)
    }

    private fun deleteTrader() {
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }

        val deleteResult = BkApp.apiService.deleteTrader(trader)
                .map(Function {
                    // There are three outcomes: success with data deletes the local row and yields
                    // the trader, success without data yields empty, and a failed result toasts
                    // the server's desc and yields empty.
                    if (it.isResultOk()) {
                        if (it.data != null) {
                            BkDb.instance.traderDao().deleteTrader(it.data!!)
                            return@Function Optional.of(it.data!!)
                        } else {
                            return@Function Optional.empty<Trader>()
                        }
                    } else {
                        showToast(it.desc)
                    }
                    Optional.empty<Trader>()
                })
        RxSchedulers.applyWorkerThreadSingle(deleteResult)
                .`as`(bindAutoDispose())
                .subscribe({
                    // An empty result leaves the screen open with no further message.
                    if (it.isPresent) {
                        showToast("删除成功")


                        // Listeners on the bus learn of the deletion before this screen finishes;
                        // the value 2 is passed to TraderEvent unchanged.
                        BkApp.eventBus.post(TraderEvent(it.get(), 2))

                        finish()
                    }
                }, {
                    showToast("删除失败")
                    LogUtils.e("deleteSupplier failed->", it)
                })

    }

    private fun readTraderFromIntent() {
        // Requires a launch through newIntent; without a Trader under this key the cast fails
        // during onCreate.
        trader = intent.getParcelableExtra<Parcelable>("PARAM_TRADER") as Trader
    }

    private fun bindTrader() {
        findViewById<TextView>(R.id.name).text = trader.name
        findViewById<TextView>(R.id.phone).text = trader.phone
        findViewById<TextView>(R.id.phone).visibility = if (TextUtils.isEmpty(trader.phone)) View.GONE else View.VISIBLE

        findViewById<TextView>(R.id.weixin).text = trader.weiXin
        findViewById<TextView>(R.id.weixin).visibility = if (TextUtils.isEmpty(trader.weiXin)) View.GONE else View.VISIBLE

        // The first separator shows only when both phone and weiXin are non-empty.
        findViewById<View>(R.id.line_1).visibility = if (!TextUtils.isEmpty(trader.weiXin) && !TextUtils.isEmpty(trader.phone)) {
            View.VISIBLE
        } else {
            View.GONE
        }

        findViewById<TextView>(R.id.birthday).text = trader.birthday
        findViewById<TextView>(R.id.birthday).visibility = if (TextUtils.isEmpty(trader.birthday)) View.GONE else View.VISIBLE

        // The second separator needs weiXin, phone and birthday all non-empty, so phone and
        // birthday without weiXin show neither separator.
        findViewById<View>(R.id.line_2).visibility = if (!TextUtils.isEmpty(trader.weiXin)
                && !TextUtils.isEmpty(trader.phone)
                && !TextUtils.isEmpty(trader.birthday)) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun initViews() {
        val toolbar = findViewById<RelativeLayout>(R.id.toolbar)
        setupToolbar(toolbar)

        ToolbarHelper.instance.setTitle("详情")
        ToolbarHelper.instance.setSubTitle("编辑")
        ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
            override fun onAction() {
                // visitors have to log in before editing
                if (BkApp.currUser.userIsVisitor()) {
                    LoginNavigator.toLogin(this@TraderDetailActivity)
                } else {
                    showEditDialog()
                }
            }

        })

        tradeList = findViewById<View>(com.shengyi.bk.R.id.trade_list) as RecyclerView
        tradeList.layoutManager = LinearLayoutManager(this)
        adapter = TradeListAdapter()
        tradeList.adapter = adapter
        // Through BaseQuickAdapter, load-more is turned off when the items do not fill the list,
        // and the empty layout appears while there are no items.
        adapter.disableLoadMoreIfNotFullPage(tradeList)
        adapter.setEmptyView(com.shengyi.bk.R.layout.view_list_empty, tradeList)

        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            // A row whose item or data is null is ignored.
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                (this@TraderDetailActivity.adapter.getItem(position) as TradeListData<TradeItemData>?)?.let { it ->
                    it.data?.let {
                        // The type picks the screen: 0, 3 and 6 open TradeOneTimeDetailActivity,
                        // 1, 2, 4 and 5 open TradeMoreOneTimeDetailActivity in book mode, and any
                        // other type does nothing.
                        when (it.type) {
                            0, 3, 6 -> {
                                startActivity(com.belnerel.bk.page.TradeOneTimeDetailActivity.newIntent(it))
                            }

                            1, 2, 4, 5 -> {
                                startActivity(com.belnerel.bk.page.TradeMoreOneTimeDetailActivity.createBookModeIntent(it))
                            }
                        }
                    }
                }
            }
        })
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun loadTradeData() {
        // Queries this trader's trades by groupId and traderId, emits them one at a time, attaches
        // each item's images, and gathers the results back into one list.
        val tradeItems = BkDb.instance.tradeDao().getTradeInTrader(trader.groupId, trader.traderId)
                .toFlowable()
                .flatMap(TradeItemListFlattener)
                .map(TradeImageAttacher)
                .toList()
        RxSchedulers.applyWorkerThreadSingle(tradeItems)
                .`as`(bindAutoDispose())
                .subscribe({
                    // Clearing first makes a reload replace the rows rather than append to them,
                    // and the decoration is rebuilt afterwards because item types decide where the
                    // gaps go.
                    adapter.clearData()
                    adapter.groupAndAdd(it)
                    updateItemDecoration()
                }, LoadErrorConsumer)
    }

    private fun showDeleteConfirm() {
        // Confirming closes the dialog and starts the network delete; the negative button has no
        // listener and only closes.
        AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("删除该交易方，交易方信息将被删除，相关消费记录会保留，确定删除吗?")
                .setPositiveButton("删除") { d, _ ->
                    d.dismiss()
                    deleteTrader()
                }
                .setNegativeButton("取消", null)
                .show()
    }

    private fun showEditDialog() {
        // The dialog is built only on the first call, and later calls show the same instance
        // again.
        if (editDialog == null) {
            editDialog = Dialog(this@TraderDetailActivity, com.shengyi.bk.R.style.dialog1)
            val dg = editDialog!!
            dg.setContentView(com.shengyi.bk.R.layout.dialog_trader_edit)
            val d = windowManager.defaultDisplay
            dg.window?.let {
                val lp = it.attributes
                // Sets the width to 80% of the display, e.g. 864px on a 1080px-wide display.
                lp.width = (d.width * 0.8).toInt()
                it.attributes = lp
            }

            dg.findViewById<View>(com.shengyi.bk.R.id.modify_trader)
                    .setOnClickListener {
                        // The trader property is read at click time, so the dialog stays cached
                        // and still edits a trader that an event has replaced.
                        startActivity(TraderAddActivity.newEditIntent(trader))
                        dg.dismiss()
                    }
            dg.findViewById<View>(com.shengyi.bk.R.id.delete_trader)
                    .setOnClickListener {
                        showDeleteConfirm()
                        dg.dismiss()
                    }
        }
        editDialog?.show()
    }
}
