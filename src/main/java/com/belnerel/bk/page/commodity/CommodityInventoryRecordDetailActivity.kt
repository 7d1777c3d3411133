/*
 * Shows one inventory record passed in through the launching Intent and lets the user delete it.
 * onCreate reads the parcelable record first, then sets the toolbar title and delete action, and
 * binds the text fields, cover image and grouped attachment images. The cover comes from a local
 * file when one exists; otherwise it is fetched from OSS and handed to Glide on the main thread.
 * Deletion needs a network connection and a matching locally stored record. A successful server
 * response is written back to the database, an event is posted on the bus and the screen closes.
 */
package com.belnerel.bk.page.commodity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alibaba.sdk.android.oss.common.utils.IOUtils
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.R as BkR
import com.belnerel.bk.bean.db.InventoryRecordData
import com.belnerel.bk.bean.net.InventoryRecordResult
import com.belnerel.bk.bus.InventoryRecordEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Image
import com.belnerel.bk.listener.OssCallback
import com.belnerel.bk.net.ApiResult
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.util.ImageStorage
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.view.ImageLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.shengyi.bk.R
import com.blankj.utilcode.util.NetworkUtils
import io.reactivex.functions.Consumer
import com.belnerel.bk.util.LoginNavigator

class CommodityInventoryRecordDetailActivity : BaseActivity() {

    companion object {
        private const val PARAM_INVENTORY_RECORD_DATA = "PARAM_INVENTORY_RECORD_DATA"

        /**
         * Built from the application context, so callers need no activity. The record travels as a
         * Parcelable extra that readIntentExtras reads back under the same key.
         */
        fun createIntent(inventoryRecordData: InventoryRecordData): Intent {
            val intent = Intent(BkApp.appContext, CommodityInventoryRecordDetailActivity::class.java)
            intent.putExtra(PARAM_INVENTORY_RECORD_DATA, inventoryRecordData)
            return intent
        }
    }

    private lateinit var mInventoryRecordData: InventoryRecordData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commodity_inventory_record_detail)
        // Must run before setupToolbar and bindData, because both read the lateinit record field.
        readIntentExtras(intent)
        setupToolbar()
        bindData()
    }

    private fun readIntentExtras(intent: Intent) {
        // Launching without this extra makes the !! throw during onCreate, so every caller should
        // go through createIntent.
        mInventoryRecordData = intent.getParcelableExtra(PARAM_INVENTORY_RECORD_DATA)!!
    }

    @SuppressLint("SetTextI18n")
    private fun bindData() {
        loadCover()
        findViewById<TextView>(BkR.id.name).text = mInventoryRecordData.commodityName
        if (mInventoryRecordData.specification.isNullOrEmpty()) {
            findViewById<TextView>(BkR.id.specification).visibility = View.GONE
        } else {
            findViewById<TextView>(BkR.id.specification).visibility = View.VISIBLE
            findViewById<TextView>(BkR.id.specification).text = "规格：${mInventoryRecordData.specification}"
        }
        findViewById<TextView>(BkR.id.time).text = mInventoryRecordData.date
        val amount = mInventoryRecordData.amount
        // When MoneyFormatter.isInteger accepts the amount, it is shown via toInt without a
        // fraction, so 5.0 with unit 箱 reads 5箱. Otherwise toString keeps the decimals, giving for
        // example 2.5箱.
        val amountText = if (MoneyFormatter.isInteger(amount)) amount.toInt().toString() else amount.toString()
        findViewById<TextView>(BkR.id.amount).text = "${amountText}${mInventoryRecordData.commodityUnitName}"
        findViewById<TextView>(BkR.id.warehouse).text = mInventoryRecordData.warehouseName
        findViewById<TextView>(BkR.id.memo).text = mInventoryRecordData.memo
        // The whole memo row is hidden when the memo is null or empty, not just its text.
        findViewById<LinearLayout>(BkR.id.memo_layout).visibility = if (!TextUtils.isEmpty(mInventoryRecordData.memo)) View.VISIBLE else View.GONE
        loadImages()
    }

    private fun loadCover() {
        val cover = mInventoryRecordData.cover
        // With no cover key, the default product drawable gets the same centre crop and 4dp
        // rounding, so it lines up with real covers.
        if (TextUtils.isEmpty(cover)) {
            Glide.with(getContext())
                .load(R.drawable.ic_product_default)
                .transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(4f)))
                .into(findViewById<ImageView>(BkR.id.cover))
            return
        }

        // A null file means there is no local copy of this cover, so it has to be downloaded.
        val file = ImageStorage.getImageFile(this, cover)
        if (file == null) {
            // Not cached locally: download from OSS at the view's size
            val coverView = findViewById<ImageView>(BkR.id.cover)
            // The view's layout width and height are passed as the requested size. If the layout
            // uses MATCH_PARENT or WRAP_CONTENT, these are Android's negative constants rather
            // than pixels.
            val layoutParams = coverView.getLayoutParams()
            BkApp.ossImageLoader.load(
                cover!!,
                layoutParams.width,
                layoutParams.height,
                object : OssCallback {
                    override fun onResult(result: GetObjectResult) {
                        // The object stream is read fully into bytes on the callback's thread and
                        // closed by use before anything is posted. Only the byte array crosses to
                        // the main thread.
                        val data = result.getObjectContent().use { IOUtils.readStreamAsBytesArray(it) }
                        BkApp.mainHandler.post {
                            // The download can finish after the screen has closed. Glide.with
                            // refuses a destroyed activity, so the post is dropped in that case.
                            if (isDestroyed) return@post
                            Glide.with(getContext())
                                .load(data)
                                .placeholder(R.drawable.bg_image_holder)
                                .transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(4f)))
                                .into(findViewById<ImageView>(BkR.id.cover))
                        }
                    }

                    override fun onFinished() {
                        ToastUtils.showShort("图片加载失败")
                    }
                }
            )
        } else {
            Glide.with(this)
                .load(file)
                .transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(4f)))
                .into(findViewById<ImageView>(BkR.id.cover))
        }
    }

    private fun loadImages() {
        val imgId = mInventoryRecordData.sameGroupId
        // sameGroupId is the foreign key the attachment images are stored under. Without it there
        // is nothing to query, so the image layout is hidden at once.
        if (imgId.isNullOrEmpty()) {
            findViewById<ImageLayout>(BkR.id.image_layout).visibility = View.GONE
        } else {
            val imageDao = BkDb.instance.imageDao()
            // An empty list and a failed query both hide the image layout. It is shown only when
            // at least one Image row exists for the group.
            RxSchedulers.applyWorkerThreadSingle(imageDao.getImageByForeignId(imgId!!))
                .`as`(bindAutoDispose<List<Image>>())
                .subscribe({ images ->
                    if (images.isEmpty()) {
                        findViewById<ImageLayout>(BkR.id.image_layout).visibility = View.GONE
                    } else {
                        findViewById<ImageLayout>(BkR.id.image_layout).visibility = View.VISIBLE
                        findViewById<ImageLayout>(BkR.id.image_layout).setImages(images)
                    }
                }, Consumer { t: Throwable ->
                    findViewById<ImageLayout>(BkR.id.image_layout).visibility = View.GONE
                    LogUtils.e("getImageByForeignId failed->", t)
                })
        }
    }

    private fun setupToolbar() {
        setupToolbar(findViewById<RelativeLayout>(BkR.id.toolbar))
        // A typeId of "1" is always titled as a stock change (库存变更), whatever type holds.
        // Otherwise type 1 is stock-in (入库) and any other value is stock-out (出库).
        if (TextUtils.equals("1", mInventoryRecordData.typeId)) {
            ToolbarHelper.setTitle("库存变更")
        } else {
            ToolbarHelper.setTitle(if (1 == mInventoryRecordData.type) "入库" else "出库")
        }
        ToolbarHelper.setSubTitle("删除")
        ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
            override fun onAction() {
                // Visitor users are sent to the login screen instead of seeing the delete dialog.
                if (BkApp.currUser.userIsVisitor()) {
                    LoginNavigator.toLogin(getActivity())
                    return
                }
                showDeleteDialog()
            }
        })
    }

    private fun showDeleteDialog() {
        AlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage("确定删除该条记录吗?")
            .setPositiveButton("删除") { dialog, which ->
                deleteRecord()
                // deleteRecord only starts the asynchronous request and returns, so the dialog
                // closes while the request may still be running.
                dialog.dismiss()
            }
            .setNegativeButton("取消", null as DialogInterface.OnClickListener?)
            .show()
    }

    private fun deleteRecord() {
        // Without a connection the request is never built and only a toast is shown.
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }
        val inventoryRecordDao = BkDb.instance.inventoryRecordDao()
        // The full record is looked up in the local database by id on the calling thread. If no
        // row is found, no request is sent and the user gets no message.
        val inventoryRecord = inventoryRecordDao.queryForId(mInventoryRecordData.inventoryRecordId)
        if (inventoryRecord != null) {
            // The single record is wrapped in a one-element list, the same InventoryRecordResult
            // shape the API returns.
            val inventoryRecordResult = InventoryRecordResult(mutableListOf(inventoryRecord))
            RxSchedulers.applyWorkerThreadSingle(BkApp.apiService.deleteInventoryRecord(inventoryRecordResult))
                .`as`(bindAutoDispose<ApiResult<InventoryRecordResult>>())
                .subscribe(
                    Consumer { apiResult: ApiResult<InventoryRecordResult> ->
                        if (apiResult.isResultOk()) {
                            val inventoryRecordDao1 = BkDb.instance.inventoryRecordDao()
                            // The records returned by the server overwrite the local rows. An OK
                            // result with null data makes the !! throw inside the success handler.
                            inventoryRecordDao1.update(apiResult.data!!.inventoryRecords)
                            // The event carries the local record as it was read before the
                            // request. Listeners receive that copy, not the server's reply.
                            BkApp.eventBus.post(InventoryRecordEvent(inventoryRecord))
                            finish()
                        } else {
                            // On a rejected request the server's description is shown and the
                            // screen stays open, so the user can retry.
                            showToast(apiResult.desc)
                        }
                    },
                    Consumer { throwable: Throwable? ->
                        showToast("删除失败")
                        LogUtils.e("deleteInventoryRecord failed->")
                    }
                )
        }
    }
}
