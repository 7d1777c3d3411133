/*
 * Lists every transfer of the current group with the names and icons of its two accounts, and
 * reloads whenever a TransferEvent is posted. loadTransfers reads the transfers, then looks up the
 * out and in accounts of each one and wraps all three in a TransferItem for the adapter.
 */
package com.belnerel.bk.page.account

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.TransferListAdapter
import com.belnerel.bk.bean.db.AccountNameIcon
import com.belnerel.bk.bean.db.TransferItem
import com.belnerel.bk.bus.TransferEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.shengyi.bk.R

/**
 * The transfer history, newest first. A row opens TransferDetailActivity.
 */
class TransferListActivity : BaseActivity() {

    private val adapter = TransferListAdapter(R.layout.view_transfer_list_item)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_list)
        setupToolbar(findViewById<RelativeLayout>(R.id.toolbar))
        ToolbarHelper.setTitle("转账记录")

        val list = findViewById<RecyclerView>(R.id.transfer_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            // The row is a TransferItem, so the detail screen receives the transfer together with
            // both account names.
            startActivity(TransferDetailActivity.createIntent(item))
        }

        BkApp.eventBus.observe()
            .`as`(bindAutoDispose())
            .subscribe { event ->
                if (event is TransferEvent) {
                    loadTransfers()
                }
            }
        loadTransfers()
    }

    private fun loadTransfers() {
        val groupId = BkApp.currGroupId
        val dao = BkDb.getInstance().transferDao()
        dao.getAllTransfer(groupId)
            .map { transfers ->
                transfers.map { transfer ->
                    val names = dao.getTransferAccountName(groupId, transfer.accountOutId, transfer.accountInId)
                    // Missing rows become an empty AccountNameIcon, so a single returned row
                    // leaves the second name blank instead of throwing.
                    TransferItem(transfer, names.getOrElse(0) { AccountNameIcon() },
                        names.getOrElse(1) { AccountNameIcon() })
                }
            }
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe({ items ->
                adapter.setNewData(items)
                // The empty view shows only when there are no transfers; a failure is logged and
                // the old rows stay.
                findViewById<View>(R.id.transfer_empty).visibility =
                    if (items.isEmpty()) View.VISIBLE else View.GONE
            }, { throwable ->
                LogUtils.e("getAllTransfer failed->", throwable)
            })
    }
}
