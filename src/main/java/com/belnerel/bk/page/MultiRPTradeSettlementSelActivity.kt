/*
 * Lists the trades passed in the launch intent and lets the user pick some to settle together. The
 * adapter reports selection changes through a callback that copies its selection into
 * selectedTrades and enables or greys out the complete button. The button opens
 * MultiRPTradeSettlementActivity with that selection. A FinishSignal on the app event bus closes
 * this screen.
 */
package com.belnerel.bk.page

import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.BarUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.RpTradeSettleSelListAdapter
import com.belnerel.bk.bean.db.TradeItemData
import com.shengyi.bk.R
import com.belnerel.bk.bus.FinishSignal
import kotlinx.android.synthetic.main.activity_multi_rptrade_settlement_sel.*
import com.belnerel.bk.util.ToolbarHelper

class MultiRPTradeSettlementSelActivity : BaseActivity() {
    /**
     * Replaced with the adapter's current selection on each callback; the complete button's click
     * handler reads it from here.
     */
    private var selectedTrades = arrayListOf<TradeItemData>()
    private var adapter: RpTradeSettleSelListAdapter? = null

    companion object {
        @JvmField
        val factory = IntentFactory()
    }

    class IntentFactory {
        fun createIntent(rpTradeList: ArrayList<TradeItemData>): Intent {
            return Intent(BkApp.appContext, MultiRPTradeSettlementSelActivity::class.java).apply {
                // This key must match the one read back in loadTradeList.
                putParcelableArrayListExtra("PARAM_RP_TRADE_LIST", rpTradeList)
            }
        }
    }

    // Close this screen when a finish event arrives on the app event bus
    private fun subscribeFinishEvent() {
        BkApp.eventBus.observe()
            .`as`(bindAutoDispose())
            .subscribe {
                if (it is FinishSignal) finish()
            }
    }

    private fun loadTradeList() {
        val rpTradeList =
            intent?.getParcelableArrayListExtra<TradeItemData>("PARAM_RP_TRADE_LIST")

        // The adapter only exists after initView, so onCreate must call initView first; otherwise
        // this safe call adds no trades.
        adapter?.addTrades(rpTradeList)
    }

    private fun initView() {
        setupToolbar(toolbar)
        toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)

        ToolbarHelper.setTitle("选择交易结清")

        // Each time the adapter invokes this block, the selection is re-read, and an empty or null
        // result disables the button.
        adapter = RpTradeSettleSelListAdapter {
            selectedTrades = adapter?.getSelectedTrades() ?: arrayListOf()
            if (selectedTrades.isNullOrEmpty()) {
                complete_sel.apply {
                    isEnabled = false
                    setBackgroundColor(resources.getColor(R.color.greyish))
                }
            } else {
                complete_sel.apply {
                    isEnabled = true
                    setBackgroundColor(resources.getColor(R.color.text_third))
                }
            }
        }

        rp_trade_list.adapter = adapter
        complete_sel.apply {
            // Disabled and grey until something is selected; the toast branch below still handles
            // an empty selection if a click gets through.
            isEnabled = false
            setBackgroundColor(resources.getColor(R.color.greyish))
            setOnClickListener {
                if (selectedTrades.isNullOrEmpty()) {
                    showToast("请选择交易")
                } else
                    startActivity(
                        MultiRPTradeSettlementActivity.createIntent(
                            selectedTrades
                        )
                    )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_multi_rptrade_settlement_sel)

        initView()
        // Runs after initView so the adapter exists to receive the trades.
        loadTradeList()
        subscribeFinishEvent()
    }
}
