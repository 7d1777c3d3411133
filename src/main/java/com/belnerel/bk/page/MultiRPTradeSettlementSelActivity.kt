package com.belnerel.bk.page

import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.BarUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.RpTradeSettleSelListAdapter
import com.belnerel.bk.bean.db.TradeItemData
import com.shengyi.bk.R
import g2.FinishSignal
import kotlinx.android.synthetic.main.activity_multi_rptrade_settlement_sel.*
import v2.ToastHelper

class MultiRPTradeSettlementSelActivity : BaseActivity() {
    private var selectedTrades = arrayListOf<TradeItemData>()
    private var adapter: RpTradeSettleSelListAdapter? = null

    companion object {
        @JvmField
        val factory = IntentFactory()
    }

    class IntentFactory {
        fun createIntent(rpTradeList: ArrayList<TradeItemData>): Intent {
            return Intent(BkApp.Companion.getAppContext(), MultiRPTradeSettlementSelActivity::class.java).apply {
                // This key must match the one loadTradeList reads, or the list arrives empty.
                putParcelableArrayListExtra("PARAM_RP_TRADE_LIST", rpTradeList)
            }
        }
    }

    // Close this screen when a finish event arrives on the app event bus
    private fun subscribeFinishEvent() {
        BkApp.Companion.getEventBus().toObservable()
            .`as`(bindLifecycle())
            .subscribe {
                // Other event types on the bus are ignored.
                if (it is FinishSignal) finish()
            }
    }

    private fun loadTradeList() {
        val rpTradeList =
            intent?.getParcelableArrayListExtra<TradeItemData>("PARAM_RP_TRADE_LIST")

        adapter?.addTrades(rpTradeList)
    }

    private fun initView() {
        initToolbar(toolbar)
        toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)

        ToastHelper.Companion.show("选择交易结清")

        adapter = RpTradeSettleSelListAdapter {
            // Each selection change replaces selectedTrades with the adapter's current list, and
            // the button state is re-derived from it, so an empty selection disables the button
            // again.
            selectedTrades = adapter?.selectedTrades ?: arrayListOf()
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
        // The button starts disabled until the adapter's callback reports a non-empty selection.
        complete_sel.apply {
            isEnabled = false
            setBackgroundColor(resources.getColor(R.color.greyish))
            setOnClickListener {
                if (selectedTrades.isNullOrEmpty()) {
                    showToast("请选择交易")
                } else
                    startActivity(
                        MultiRPTradeSettlementActivity.factory.createIntent(
                            selectedTrades
                        )
                    )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_multi_rptrade_settlement_sel)

        // initView must run before loadTradeList, because addTrades is called through a nullable
        // adapter and would silently drop the trades if no adapter existed yet.
        initView()
        loadTradeList()
        subscribeFinishEvent()
    }
}
