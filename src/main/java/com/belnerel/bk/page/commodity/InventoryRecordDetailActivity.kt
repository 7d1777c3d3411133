/*
 * Shows one inventory entry (the records sharing a sameGroupId) passed in by intent, and lets a
 * logged-in user edit or delete it. onCreate must read the extra before anything else, because
 * every later step reads inventoryRecordListData. Edit and delete each re-query the group's full
 * records from the local database using the current group id and the first record's sameGroupId.
 * Delete also sends those records to the API, writes the returned ones back, closes the screen and
 * posts an InventoryRecordEvent. Any such event makes this screen reload from the database, and it
 * closes itself once the group is empty.
 */
package com.belnerel.bk.page.commodity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.R.id
import com.belnerel.bk.bean.db.InventoryRecordListData
import com.belnerel.bk.bean.net.InventoryRecordResult
import com.belnerel.bk.bus.InventoryRecordEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.InventoryRecord
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.util.LoginNavigator
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.view.ImageLayout
import com.belnerel.bk.view.InventoryRecordLayout
import com.shengyi.bk.R
import com.blankj.utilcode.util.NetworkUtils
import io.reactivex.functions.Consumer

class InventoryRecordDetailActivity : BaseActivity() {
    /**
     * Set once by readExtras, then changed in place by reloadRecords. Every query method reads
     * inventoryRecordDatas[0], so the list must not be empty.
     */
    private lateinit var inventoryRecordListData: InventoryRecordListData

    private object ReloadErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            LogUtils.e("queryInventoryRecordBySameGroupId failed->", e)
        }
    }

    private object QueryErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            LogUtils.e("queryInventoryRecordBySameGroupId failed->", e)
        }
    }

    private object DeleteErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            LogUtils.e("queryInventoryRecordBySameGroupId failed->", e)
        }
    }

    companion object {
        /**
         * The extra key must match the one readExtras reads back with getParcelableExtra.
         */
        fun createIntent(inventoryRecordListData: InventoryRecordListData): Intent {
            return Intent(BkApp.appContext, InventoryRecordDetailActivity::class.java)
                    .putExtra("PARAM_INVENTORY_RECORD_LIST_DATA", inventoryRecordListData)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory_record_detail)
        readExtras(intent)
        initToolbar()
        showRecordInfo()
        subscribeBus()
    }

    private fun initToolbar() {
        setupToolbar(findViewById<RelativeLayout>(id.toolbar))
        ToolbarHelper.setTitle("详情")
        ToolbarHelper.setSubTitle("编辑")
        ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
            override fun onAction() {
                // Visitors are sent to login instead of getting the edit/delete dialog.
                if (BkApp.currUser.userIsVisitor()) {
                    LoginNavigator.toLogin(this@InventoryRecordDetailActivity)
                } else {
                    showActionDialog()
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun showRecordInfo() {
        // Type 0 shows the first label and any other value shows the second; a null or empty memo
        // shows "-".
        findViewById<TextView>(id.name).text = if (inventoryRecordListData.type == 0) "出库" else "入库"
        findViewById<TextView>(id.time).text = "时间：" + inventoryRecordListData.date
        val memo = inventoryRecordListData.memo
        findViewById<TextView>(id.memo).text = if (memo.isNullOrEmpty()) "-" else memo
        // reloadRecords calls this again after each reload, so every view, including the images,
        // is rebuilt from the current inventoryRecordListData.
        findViewById<InventoryRecordLayout>(id.inventory_record_list).setRecords(inventoryRecordListData.inventoryRecordDatas)
        loadImages()
    }

    private fun loadImages() {
        // Images are stored with the group's sameGroupId as their foreign id; a null id skips
        // image loading.
        val sameGroupId = inventoryRecordListData.inventoryRecordDatas[0].sameGroupId ?: return
        RxSchedulers.applyWorkerThreadSingle(BkDb.instance.imageDao()
                .getImageByForeignId(sameGroupId))
                .`as`(bindAutoDispose())
                .subscribe({ images -> findViewById<ImageLayout>(id.image_layout).setImages(images, 125f) }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        LogUtils.e("initImage fialed->", e)
                    }
                })
    }

    private fun readExtras(intent: Intent) {
        // Runs before showRecordInfo in onCreate, which dereferences this lateinit field.
        inventoryRecordListData = intent.getParcelableExtra("PARAM_INVENTORY_RECORD_LIST_DATA")
    }

    private fun subscribeBus() {
        // Any InventoryRecordEvent triggers a reload, except once this screen is finishing: its
        // own delete event comes after the records are gone.
        BkApp.eventBus.observe()
                .`as`(bindAutoDispose())
                .subscribe { o ->
                    if (o is InventoryRecordEvent && !isFinishing) {
                        reloadRecords()
                    }
                }
    }

    private fun showDeleteConfirm() {
        AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("确定删除该条记录吗?")
                .setPositiveButton("删除") { dialog, which ->
                    dialog.dismiss()
                    deleteRecords()
                }
                .setNegativeButton("取消", null)
                .show()
    }

    private fun deleteRecords() {
        // The deletion goes through the server, so it stops here with a toast when there is no
        // connection.
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }
        val sameGroupId = inventoryRecordListData.inventoryRecordDatas[0].sameGroupId ?: return
        // This loads the group's table rows, not the display data. blockingGet makes the API call
        // synchronous inside map, so the map yields a Boolean for the subscriber.
        RxSchedulers.applyWorkerThreadSingle(BkDb.instance.inventoryRecordDao()
                .queryInventoryRecordBySameGroupId(BkApp.currGroupId, sameGroupId)
                .map { inventoryRecords ->
                    val result = BkApp.apiService.deleteInventoryRecord(InventoryRecordResult(inventoryRecords.toMutableList()))
                            .blockingGet()
                    if (result.isResultOk()) {
                        // On success, the records returned by the server replace the local rows
                        // and the screen finishes. On failure, the server's desc is shown and
                        // false suppresses the success toast and the event.
                        BkDb.instance.inventoryRecordDao().update(result.data!!.inventoryRecords)
                        finish()
                        true
                    } else {
                        showToast(result.desc)
                        false
                    }
                })
                .`as`(bindAutoDispose())
                .subscribe({ isSuccess ->
                    if (isSuccess) {
                        showToast("删除成功")
                        // Tells the list screen that records changed.
                        BkApp.eventBus.post(InventoryRecordEvent())
                    }
                }, { e ->
                    DeleteErrorHandler.accept(e)
                    showToast("删除失败")
                })
    }

    private fun editRecords() {
        val sameGroupId = inventoryRecordListData.inventoryRecordDatas[0].sameGroupId ?: return
        RxSchedulers.applyWorkerThreadSingle(BkDb.instance.inventoryRecordDao()
                .queryInventoryRecordBySameGroupId(BkApp.currGroupId, sameGroupId))
                .`as`(bindAutoDispose())
                .subscribe({ inventoryRecords ->
                    val data = ArrayList<InventoryRecord>(inventoryRecords.size)
                    data.addAll(inventoryRecords)
                    startActivity(InventoryRecordAddActivity.modifyIntent(data))
                }, QueryErrorHandler)
    }

    private fun reloadRecords() {
        val sameGroupId = inventoryRecordListData.inventoryRecordDatas[0].sameGroupId ?: return
        // Unlike edit and delete, this loads display data, so the result can be assigned straight
        // to inventoryRecordDatas.
        RxSchedulers.applyWorkerThreadSingle(BkDb.instance.inventoryRecordDao()
                .queryInventoryRecordDataBySameGroupId(BkApp.currGroupId, sameGroupId))
                .`as`(bindAutoDispose())
                .subscribe({ inventoryRecords ->
                    if (inventoryRecords.isEmpty()) {
                        // The entry no longer has any records, so there is nothing left to show.
                        finish()
                        return@subscribe
                    }
                    // Type, date and memo are taken from the first record, the same way
                    // RecordGrouper builds list entries.
                    val inventoryRecord = inventoryRecords[0]
                    inventoryRecordListData.type = inventoryRecord.type
                    inventoryRecordListData.date = inventoryRecord.date
                    inventoryRecordListData.memo = inventoryRecord.memo
                    inventoryRecordListData.inventoryRecordDatas = inventoryRecords
                    showRecordInfo()
                }, ReloadErrorHandler)
    }

    private fun showActionDialog() {
        // Each button dismisses the dialog after starting its action. Delete only opens the
        // confirmation; deleteRecords runs from its positive button.
        val dialog = LoginNavigator.createDialog(this, layoutId = R.layout.dialog_trade_edit)
        dialog.findViewById<View>(R.id.modify_trade).setOnClickListener {
            editRecords()
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.delete_trade).setOnClickListener {
            showDeleteConfirm()
            dialog.dismiss()
        }
        dialog.show()
    }
}
