/*
 * Shows one transfer's amount, accounts, date, fee, received amount and memo, starting from the
 * TransferItem carried in the launching intent. The toolbar action opens an edit/delete dialog,
 * and visitors are sent to login instead. Deleting gathers the transfer's trades from the database
 * on a worker thread, sends them to the server, stores the server's reply locally, posts a
 * TransferEvent and closes the screen. A bus subscription reloads the item whenever a matching
 * TransferEvent arrives. transferItem is the shared state that rendering and both actions read.
 */
package com.belnerel.bk.page.account

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.db.TransferItem
import com.belnerel.bk.bean.net.TransferData
import com.belnerel.bk.bus.TransferEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Transfer
import com.belnerel.bk.dialog.DeleteWarnDialog
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.shengyi.bk.R
import kotlinx.android.synthetic.main.activity_transfer_detail.*
import com.belnerel.bk.util.LoginNavigator

class TransferDetailActivity : BaseActivity() {

    companion object IntentFactory {
        private const val PARAM_TRANSFER_ITEM = "PARAM_TRANSFER_ITEM"

        /**
         * The item travels as a parcelable extra under PARAM_TRANSFER_ITEM, and readTransferItem
         * reads it back with the same key, so the screen should be launched through this method.
         */
        fun createIntent(transferItem: TransferItem): Intent {
            val intent = Intent(BkApp.appContext, TransferDetailActivity::class.java)
            intent.putExtra(PARAM_TRANSFER_ITEM, transferItem)
            return intent
        }
    }

    /**
     * Set from the intent before any view is filled, and replaced whenever a matching
     * TransferEvent reloads the transfer. The dialog and delete paths use whichever value is
     * current.
     */
    private lateinit var transferItem: TransferItem


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_transfer_detail)

        val intent = intent
        // Must run before fillTransferViews, which reads the lateinit transferItem and would throw
        // if it were still uninitialized.
        readTransferItem(intent)

        initToolbar()
        fillTransferViews()
        // Only registers the bus subscription and runs no query now, so the first render comes
        // entirely from the intent extra.
        loadTransferItem()
    }


    private fun readTransferItem(intent: Intent) {
        transferItem = intent.getParcelableExtra(PARAM_TRANSFER_ITEM)
    }


    private fun initToolbar() {
        setupToolbar(toolbar)
        ToolbarHelper.setTitle("详情")
        ToolbarHelper.setSubTitle("编辑")
        ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
            override fun onAction() {
                // A visitor cannot edit or delete, so the action goes to login and no dialog is
                // built.
                if (BkApp.currUser.userIsVisitor()) {
                    LoginNavigator.toLogin(this@TransferDetailActivity)
                    return
                }
                buildActionDialog()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun fillTransferViews() {
        val transfer = transferItem.transfer

        money.text = MoneyFormatter.formatMoney(transfer.money)
        account_out_name.text = transferItem.accountOutNameIcon.name
        account_in_name.text = transferItem.accountInNameIcon.name

        time.text = transfer.date

        val feeTypeValue = transfer.feeType
        // Without a fee, a zero fee is shown and the received amount equals
        // the transfer amount.
        if(transfer.fee == null) {
            fee_desc.text = "手续费"
            fee.text = "0.00"
            real_money.text = MoneyFormatter.formatMoney(transfer.money)
        }else {
            // A null feeType counts as outside the principal and takes the second wording. For
            // example, money 100 with fee 2 gives a received amount of 98 when the fee is taken
            // from the principal, and 100 otherwise.
            val isFeeTypeInMoney = feeTypeValue != null && feeTypeValue == Transfer.FeeType.TypeInMoney.type

            fee_desc.text = "手续费（" + (if(isFeeTypeInMoney) "本金内扣款" else "本金外扣款") + "）"
            fee.text = MoneyFormatter.formatMoney(transfer.fee!!)
            real_money.text = MoneyFormatter.formatMoney(if(isFeeTypeInMoney) (transfer.money - transfer.fee!!) else transfer.money)
        }

        // Visibility is set on both branches because this method reruns after each reload and must
        // undo the previous state.
        if(transfer.memo == null) {
            memo_layout.visibility = View.GONE
        }else {
            memo_layout.visibility = View.VISIBLE
            memo.text = transfer.memo
        }
    }



    private fun loadTransferItem() {
        BkApp.eventBus
                .observe()
                .`as`(bindAutoDispose())
                .subscribe { event ->
                    if(event is TransferEvent && event.transfer.groupId == transferItem.transfer.groupId
                            && event.transfer.transferId == transferItem.transfer.transferId) {
                        // A TransferEvent for this screen's transfer reloads it from the database,
                        // including events from other screens.
                        val transferDao = BkDb.instance.transferDao()

                        // The account names are looked up under BkApp.currGroupId. The returned
                        // list is read as out-account first and in-account second.
                        val transferItemSingle = transferDao.getTransferById(event.transfer.groupId, event.transfer.transferId)
                                .map<TransferItem> { transferValue->
                                    val accountsList = transferDao.getTransferAccountName(BkApp.currGroupId, transferValue.accountOutId, transferValue.accountInId)
                                    TransferItem(transferValue, accountsList[0], accountsList[1])
                                }

                        // On success the reloaded item replaces transferItem and the views are
                        // redrawn. On failure the error is only logged, and the screen keeps
                        // showing the old data.
                        RxSchedulers.applyWorkerThreadSingle(transferItemSingle)
                                .`as`(bindAutoDispose())
                                .subscribe({ item->
                                    transferItem = item
                                    fillTransferViews()
                                }, { t->
                                    LogUtils.e("initData failed->", t)
                                })
                    }
                }
    }


    private fun deleteTransfer() {
        // Deletion needs the server, so it stops here before any database or network work when
        // there is no connection.
        if(!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }

        val transferValue = transferItem.transfer
        val transferDao = BkDb.instance.transferDao()

        val deleteTransferSingle = transferDao.getTransferTrades(BkApp.currGroupId, transferValue.transferId)
                .map<Boolean> {tradesList->
                    val transferData = TransferData(transferValue)
                    // trades with bill type "5" are the outgoing/incoming legs, any other one is the fee
                    for(tV in tradesList) {
                        if(tV.billTypeId == "5") {
                            // tradeType 1 fills tradeOut and any other value fills tradeIn. If
                            // several trades land in the same slot, the last one in the list wins.
                            if(tV.tradeType == 1) {
                                transferData.tradeOut = tV
                            }else {
                                transferData.tradeIn = tV
                            }
                        }else {
                            transferData.tradeFee = tV
                        }
                    }

                    // blockingGet is used because this map already runs on the worker thread. The
                    // server call and the local write therefore happen inside the same Single.
                    val response = BkApp.apiService.deleteTransfer(transferData).blockingGet()
                    if(response.isResultOk()) {
                        val transferNew = response.data!!
                        // The local database is updated from the data the server returns, not from
                        // the locally built transferData.
                        transferDao.addModifyDeleteTransfer(transferNew.transfer, transferNew.tradeOut, transferNew.tradeIn, transferNew.tradeFee,
                                2, 2)
                        true
                    }else {
                        // A rejected response yields false, so the failure toast is shown and the
                        // screen stays open.
                        false
                    }
                }

        RxSchedulers.applyWorkerThreadSingle(deleteTransferSingle)
                .`as`(bindAutoDispose())
                .subscribe({ ret->
                    if(ret) {
                        showToast("删除转账成功")
                        // The event carries the transfer as it was before deletion, so listeners
                        // that match on groupId and transferId still recognise it.
                        BkApp.eventBus.post(TransferEvent(transferValue))
                        finish()
                    }else {
                        showToast("删除转账失败")
                    }

                }, { t->
                    showToast("删除转账失败")
                    // An exception from the query, the request or the local write ends up here
                    // with the same toast as a rejected response, and the screen stays open.
                    LogUtils.e("deleteTransfer failed->", t)

                })
    }


    private fun buildActionDialog() {
        val dialog = Dialog(this, R.style.dialog1)
        dialog.setContentView(R.layout.dialog_transfer_edit)

        val manager = windowManager
        val display = manager.defaultDisplay

        val window = dialog.window
        if(window != null) {
            val lp = window.attributes
            // The dialog is 80% of the display width, for example 864 px on a 1080 px wide
            // display. The height is left as the layout sets it.
            lp.width = (display.width * 0.8).toInt()
            window.attributes = lp
        }

        val modify = dialog.findViewById<View>(R.id.modify_transfer)
        // Each option dismisses this dialog after starting its next step, so the dialog does not
        // remain beneath the new screen or the confirmation dialog.
        modify.setOnClickListener { startActivity(TransferActivity.createIntent(transferItem.transfer));dialog.dismiss() }

        val delete = dialog.findViewById<View>(R.id.delete_transfer)
        delete.setOnClickListener { buildConfirmDialog();dialog.dismiss() }

        dialog.show()
    }

    private fun buildConfirmDialog() {
        val deleteDialog = DeleteWarnDialog(this)
        // deleteTransfer runs only after the user confirms in the warning dialog.
        deleteDialog.setDeleteAction(listener = View.OnClickListener { deleteTransfer() })
        deleteDialog.show()
    }
}
