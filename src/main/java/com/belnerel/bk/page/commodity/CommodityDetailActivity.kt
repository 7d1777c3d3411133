/*
 * Shows one commodity's details and its inventory records. From here the user can edit, delete,
 * stop or re-enable the commodity and correct its stock amount. onCreate reads the CommodityData
 * from the launch intent first, and that object holds all of the screen's state; bindCommodityInfo
 * paints every view from it and also reloads the inventory records. Changes go to BkApp.apiService
 * or, for visitor users, straight to the local database; successful results are written to BkDb
 * and announced on BkApp.eventBus. The screen's own bus subscription then calls
 * fetchCommodityData, which replaces mCommodityData from the database and repaints the views.
 */
package com.belnerel.bk.page.commodity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.sdk.android.oss.common.utils.IOUtils
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.CommodityInventoryRecordListAdapter
import com.belnerel.bk.bean.db.CommodityData
import com.belnerel.bk.bean.db.InventoryRecordListItem
import com.belnerel.bk.bean.net.CommodityDeleteResult
import com.belnerel.bk.bean.net.InventoryRecordResult
import com.belnerel.bk.bus.CommodityEvent
import com.belnerel.bk.bus.InventoryRecordEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Commodity
import com.belnerel.bk.db.table.InventoryRecord
import com.belnerel.bk.dialog.DeleteWarnDialog
import com.belnerel.bk.listener.OssCallback
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.page.ImageActivity
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.ImageStorage
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.UuidGenerator
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.shengyi.bk.R

import com.blankj.utilcode.util.NetworkUtils

import io.reactivex.Single

import java.util.Date

import kotlin.math.abs
import com.belnerel.bk.util.LoginNavigator
import com.belnerel.bk.util.FileUtil

class CommodityDetailActivity : BaseActivity() {

  /**
   * Replaced whole by fetchCommodityData after each change, and every handler reads ids and state
   * from whichever instance is current. It must be assigned in readCommodityFromIntent before any
   * view code touches it.
   */
  private lateinit var mCommodityData: CommodityData

  /**
   * Created in setupViews, which onCreate runs before the first bindCommodityInfo, so
   * loadInventoryRecords finds it already set.
   */
  private var inventoryRecordAdapter: CommodityInventoryRecordListAdapter? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val intent = intent
    // Must come before setupViews and bindCommodityInfo, which read the lateinit mCommodityData;
    // subscribeBusEvents runs last, so no bus-driven refresh can run before the first bind.
    readCommodityFromIntent(intent)
    setContentView(R.layout.activity_commodity_detail)
    setupViews()
    bindCommodityInfo()
    subscribeBusEvents()
  }

  /**
   * Asks the server to stop the commodity. With no connection the request is skipped and a toast
   * is shown; if the commodity is not found locally for the current group, nothing happens. The
   * request sends the Commodity row from the database, not the CommodityData held by this screen.
   */
  private fun stopCommodityRemote() {
    if (!NetworkUtils.isConnected()) {
      showToast("请检查网络连接")
      return
    }
    val commodityDao = BkDb.instance.commodityDao()
    val currentAccountId = BkApp.currGroupId
    val queryCommodity = commodityDao.queryForId(currentAccountId, mCommodityData.commodityId)
    if (queryCommodity != null) {
      BkApp.apiService
          .stopCommodity(queryCommodity)
          .applyWorkerThreadSingle()
          .`as`(bindAutoDispose())
          .subscribe(
              { result ->
                if (result.isResultOk()) {
                  // update db
                  commodityDao.update(result.data!!)
                  // post event
                  BkApp.eventBus.post(CommodityEvent(result.data))
                  // On success the returned commodity replaces the local row, and a CommodityEvent
                  // is posted before the screen closes so that bus subscribers can reload.
                  finish()
                } else {
                  // A non-OK result keeps the screen open and shows the server's desc text.
                  showToast(result.desc)
                }
              },
              { e ->
                showToast("停用失败")
                LogUtils.e("stopUseCommodity failed->", e)
              })
    }
  }

  /**
   * Edit menu opened from the toolbar subtitle. The third button's label and action depend on
   * state: 1 offers stopping, and any other value offers restarting.
   */
  private fun showActionDialog() {
    val dialog = LoginNavigator.createDialog(this, layoutId = R.layout.dialog_commodity_edit)
    dialog.findViewById<TextView>(R.id.modify_commodity).setOnClickListener {
      val commodity = BkDb.instance.commodityDao().queryForId(
          BkApp.currGroupId,
          mCommodityData.commodityId
      )
      // The modify screen gets the Commodity row queried fresh from the database. If none exists
      // for the current group, the tap does nothing and this menu stays open.
      if (commodity != null) {
        startActivity(CommodityAddActivity.newModifyIntent(commodity))
        dialog.dismiss()
      }
    }
    // Delete asks for confirmation first; this menu closes at once, and deletion starts only from
    // the confirm dialog's action.
    dialog.findViewById<TextView>(R.id.delete_commodity).setOnClickListener {
      showDeleteConfirm()
      dialog.dismiss()
    }
    if (mCommodityData.state == 1) {
      dialog.findViewById<TextView>(R.id.stop_commodity).text = "停用"
    } else {
      dialog.findViewById<TextView>(R.id.stop_commodity).text = "启用"
    }
    dialog.findViewById<TextView>(R.id.stop_commodity).setOnClickListener {
      if (mCommodityData.state == 1) {
        stopCommodityRemote()
      } else {
        restartCommodityRemote()
      }
      dialog.dismiss()
    }
    dialog.show()
  }

  private fun showDeleteConfirm() {
    val dialog = DeleteWarnDialog(this)
    dialog.setDeleteAction {
      deleteCommodity()
    }
    dialog.show()
  }

  private fun readCommodityFromIntent(intent: Intent) {
    // Reads back the Parcelable that createIntent stores under PARAM_COMMODITY_DATA, so this
    // screen should be launched through createIntent.
    mCommodityData = intent.getParcelableExtra(PARAM_COMMODITY_DATA)
  }

  /**
   * Picks the cover source in three cases. An empty cover shows the bundled default drawable, and
   * a cover that ImageStorage.getImageFile resolves to a local file loads that file. Any other
   * cover is fetched through BkApp.ossImageLoader at the cover view's layout width and height. All
   * three apply the same centre crop and 4 dp rounded corners.
   */
  private fun loadCoverImage() {
    val cover = mCommodityData.cover
    if (TextUtils.isEmpty(cover)) {
      Glide.with(this)
          .load(R.drawable.ic_product_default)
          .transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(4F)))
          .into(findViewById<ImageView>(R.id.cover))
    } else {
      val cachedFile = ImageStorage.getImageFile(this, cover)
      if (cachedFile == null) {
        val coverView = findViewById<ImageView>(R.id.cover)
        val imageLoader = BkApp.ossImageLoader
        val layoutParams = coverView.layoutParams
        imageLoader.load(cover!!, layoutParams.width, layoutParams.height,
            object : OssCallback {
              override fun onResult(result: GetObjectResult) {
                // The object stream is read fully into memory inside the callback and closed by
                // use before the bytes are handed to the main thread.
                val bytes = result.getObjectContent().use { IOUtils.readStreamAsBytesArray(it) }
                BkApp.mainHandler.post {
                  // The download can finish after the activity is destroyed, and Glide rejects a
                  // destroyed activity, so the posted block returns early in that case.
                  if (isDestroyed) return@post
                  Glide.with(this@CommodityDetailActivity)
                      .load(bytes)
                      .placeholder(R.drawable.bg_image_holder)
                      .transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(4F)))
                      .into(findViewById<ImageView>(R.id.cover))
                }
              }

              override fun onFinished() {
                ToastUtils.showShort("图片加载失败")
              }
            })
      } else {
        Glide.with(this)
            .load(cachedFile)
            .transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(4F)))
            .into(findViewById<ImageView>(R.id.cover))
      }
    }
  }

  @SuppressLint("SetTextI18n")
  private fun bindCommodityInfo() {
    loadCoverImage()
    findViewById<TextView>(R.id.name).text = mCommodityData.name
    findViewById<TextView>(R.id.price_in).text =
        "进价：${MoneyFormatter.formatMoney(mCommodityData.priceIn)}"
    if (mCommodityData.priceOut != null) {
      findViewById<TextView>(R.id.price_out).text =
          "售价：${MoneyFormatter.formatMoney(mCommodityData.priceOut!!)}"
    } else {
      findViewById<TextView>(R.id.price_out).text =
          "售价：-"
    }
    if (TextUtils.isEmpty(mCommodityData.specification)) {
      findViewById<TextView>(R.id.specification).text =
          "规格：-"
    } else {
      findViewById<TextView>(R.id.specification).text =
          "规格：${mCommodityData.specification}"
    }
    findViewById<TextView>(R.id.memo).text =
        mCommodityData.memo.let { if (it.isNullOrEmpty()) "-" else it }
    // Whole amounts drop the decimal part. If MoneyFormatter.isInteger accepts 3.0, toInt prints
    // it as 3, while 2.5 goes through toString and prints as 2.5. The unit name is appended with
    // no space.
    val amount = if (MoneyFormatter.isInteger(mCommodityData.amount)) {
      mCommodityData.amount.toInt().toString()
    } else {
      mCommodityData.amount.toString()
    }
    findViewById<TextView>(R.id.amount).text =
        "$amount${mCommodityData.unitName}"

    // Each bind also re-queries the inventory records, so the list is reread whenever
    // fetchCommodityData rebinds.
    loadInventoryRecords()
    // The state badge is hidden only for state 1, the same value that makes the menu offer
    // stopping.
    findViewById<ImageView>(R.id.state).visibility =
        if (mCommodityData.state == 1) View.GONE else View.VISIBLE
  }

  private fun setupViews() {
    setupToolbar(findViewById<RelativeLayout>(R.id.toolbar))
    ToolbarHelper.instance.setTitle("详情")
    ToolbarHelper.instance.setSubTitle("编辑")
    // Visitors are sent to login instead of getting the edit menu. The amount edit button below
    // has no such check, because adjustInventory handles visitors by writing locally.
    ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
      override fun onAction() {
        if (BkApp.currUser.userIsVisitor()) {
          LoginNavigator.toLogin(getActivity())
          return
        }
        showActionDialog()
      }
    })

    inventoryRecordAdapter = CommodityInventoryRecordListAdapter()
    findViewById<RecyclerView>(R.id.inventory_record_list).apply {
      adapter = inventoryRecordAdapter
    }
    inventoryRecordAdapter?.setEmptyView(
        R.layout.view_list_empty,
        findViewById(R.id.inventory_record_list)
    )
    inventoryRecordAdapter?.emptyView?.findViewById<TextView>(R.id.empty_text)?.text =
        "暂无库存流水"
    // A row opens only when its item is an InventoryRecordListItem with non-null data; the safe
    // cast turns any other item type into a no-op.
    inventoryRecordAdapter?.setOnItemClickListener { adapter, _, position ->
      val inventoryRecord =
          (inventoryRecordAdapter?.getItem(position) as? InventoryRecordListItem)?.data
      if (inventoryRecord != null) {
        startActivity(
            CommodityInventoryRecordDetailActivity.createIntent(
                inventoryRecord
            )
        )
      }
    }

    findViewById<TextView>(R.id.edit_amount).setOnClickListener {
      showEditAmountDialog()
    }
    findViewById<ImageView>(R.id.cover).setOnClickListener {
      val cover = mCommodityData.cover
      // The image viewer opens with a one-item list at index 0, and only when cover is non-null.
      if (cover != null) {
        val intent = ImageActivity.newIntent(
            arrayListOf(cover), 0
        )
        startActivity(intent)
      }
    }
  }

  /**
   * Prefills the current amount with the cursor at the end, checks the input, and records only the
   * change against the stored amount.
   */
  private fun showEditAmountDialog() {
    val dialog = LoginNavigator.createDialog(this, layoutId = R.layout.dialog_commodity_amount_edit)
    val editText = dialog.findViewById<EditText>(R.id.amount)
    editText.requestFocus()
    KeyboardUtils.showSoftInput(editText)
    editText.setText(mCommodityData.amount.toString())
    editText.setSelection(editText.length())
    dialog.findViewById<TextView>(R.id.cancel).setOnClickListener {
      dialog.dismiss()
    }
    dialog.findViewById<TextView>(R.id.save).setOnClickListener {
      val text = editText.text.toString()
      val trim = text.trim()
      // Blank input shows a toast and leaves the dialog open for another try.
      if (trim.isEmpty()) {
        showToast("数量不能为空哦")
        return@setOnClickListener
      }
      val newAmount = text.trim().toDoubleOrNull()
      if (newAmount == null) {
        showToast("数量格式不正确")
        return@setOnClickListener
      }
      // The difference is recorded, not the new total. With a stored 10 and input 7.5, the
      // difference -2.5 goes to adjustInventory. If MoneyFormatter.round makes it 0.0, no record
      // is made, but the dialog still closes.
      val diffAmount =
          MoneyFormatter.round(2, newAmount - mCommodityData.amount)
      if (diffAmount != 0.0) {
        adjustInventory(diffAmount)
      }
      dialog.dismiss()
    }
    dialog.show()
    // The first keyboard request runs before show(), while the dialog window is not yet visible,
    // so it is repeated 200 ms after showing.
    BkApp.mainHandler.postDelayed({
      KeyboardUtils.showSoftInput(editText)
    }, 200L)
  }

  /**
   * newAmount is the signed difference from showEditAmountDialog: its size becomes the record's
   * amount and its sign the type. For example, -2.5 gives amount 2.5 with type 0, and 4 gives
   * amount 4 with type 1. The record also gets a fresh id, today's formatted date, typeId "1", and
   * the current user and group.
   */
  private fun adjustInventory(newAmount: Double) {
    val recordId = UuidGenerator.instance.newId()
    val warehouseId = mCommodityData.warehouseId
    val commodityId = mCommodityData.commodityId
    val quantity = abs(newAmount)
    val date = DateUtils.instance.formatDate(Date())
    val inOrOut = if (newAmount > 0) 1 else 0
    val handledBy = BkApp.currUserId
    val ownerId = BkApp.currGroupId
    val inventoryRecord = InventoryRecord(
        inventoryRecordId = recordId,
        warehouseId = warehouseId,
        commodityId = commodityId,
        amount = quantity,
        date = date,
        type = inOrOut,
        typeId = "1",
        userId = handledBy,
        groupId = ownerId
    )
    // Visitors write the record locally through the DAO; other users send it to the server wrapped
    // in an InventoryRecordResult with a null second field.
    if (BkApp.currUser.userIsVisitor()) {
      addVisitorInventoryRecord(arrayListOf(inventoryRecord))
    } else {
      addInventoryRecordRemote(InventoryRecordResult(mutableListOf(inventoryRecord), null))
    }
  }

  private fun addInventoryRecordRemote(
    instoreRecordResult: InventoryRecordResult
  ) {
    // Nothing is written locally before the server answers, so a non-OK result or an error leaves
    // the database and the shown amount unchanged, apart from a toast.
    BkApp.apiService.addInventoryRecord(
        instoreRecordResult
    )
        .applyWorkerThreadSingle()
        .`as`(bindAutoDispose())
        .subscribe(
            { result ->
              if (result.isResultOk()) {
                // update db
                val inventoryRecordDao = BkDb.instance.inventoryRecordDao()
                // The server-returned records are stored as new rows (isModify = false).
                inventoryRecordDao.addModifyInventoryRecord(result.data!!, isModify = false)
                // post event
                BkApp.eventBus.post(InventoryRecordEvent())
                // The reload replaces mCommodityData from the database, which is how the corrected
                // amount reaches the screen.
                fetchCommodityData()
              } else {
                showToast(result.desc)
              }
            },
            { e ->
              showToast("库存调整失败")
              LogUtils.e("addInventoryRecord failed->", e)
            })
  }

  private fun addVisitorInventoryRecord(inventoryRecords: ArrayList<InventoryRecord>) {
    val inventoryRecordDao = BkDb.instance.inventoryRecordDao()
    // The DAO's Single emits whether the insert went through; false and an error both end in the
    // same failure toast.
    inventoryRecordDao.addVisitorUserInventoryRecord(
        inventoryRecords
    )
        .applyWorkerThreadSingle()
        .`as`(bindAutoDispose())
        .subscribe(
            { inserted ->
              if (inserted) {
                // post event
                BkApp.eventBus.post(InventoryRecordEvent())
                fetchCommodityData()
              } else {
                showToast("库存调整失败")
              }
            },
            { e ->
              showToast("库存调整失败")
              LogUtils.e("addInventoryRecord failed->", e)
            })
  }

  /**
   * Records are filtered by current group, warehouse and commodity. A read error shows a toast and
   * leaves the previous list in place.
   */
  private fun loadInventoryRecords() {
    val inventoryRecordDao = BkDb.instance.inventoryRecordDao()
    inventoryRecordDao
        .queryCommodityInventoryRecord(
            BkApp.currGroupId,
            mCommodityData.warehouseId,
            mCommodityData.commodityId
        )
        .applyWorkerThreadSingle()
        .`as`(bindAutoDispose())
        .subscribe(
            { inventoryRecordDatas ->
              inventoryRecordAdapter?.setInventoryRecords(inventoryRecordDatas)
            },
            { e ->
              showToast("读取失败")
              LogUtils.e("queryCommodityInventoryRecord failed->", e)
            })
  }

  /**
   * Any commodity or inventory event reloads this screen from the local database, a commodity event
   * not once it is finishing (its own delete). The subscription is bound by bindAutoDispose.
   */
  private fun subscribeBusEvents() {
    BkApp.eventBus
        .observe()
        .`as`(bindAutoDispose())
        .subscribe { event ->
          if (event is CommodityEvent && !isFinishing) {
            fetchCommodityData()
          }
          if (event is InventoryRecordEvent) {
            fetchCommodityData()
          }
        }
  }

  /**
   * Re-reads the commodity by group, warehouse and commodity id and rebinds every view. The ids
   * come from the current mCommodityData, and the reload replaces it with the row found for those
   * same ids.
   */
  private fun fetchCommodityData() {
    BkDb.instance.commodityDao()
        .getCommodityDataById(
            BkApp.currGroupId,
            mCommodityData.warehouseId,
            mCommodityData.commodityId
        )
        .applyWorkerThreadSingle()
        .`as`(bindAutoDispose())
        .subscribe(
            { commodityData ->
              this.mCommodityData = commodityData
              bindCommodityInfo()
            },
            { e ->
              showToast("读取失败")
              LogUtils.e("getCommodityDataById failed->", e)
            })
  }

  /**
   * Deletes through a blocking execute call inside Single.create, scheduled by
   * applyWorkerThreadSingle. A successful response body is saved to a file, parsed with
   * BkApp.objectMapper into a CommodityDeleteResult, and applied to the database by the DAO. A
   * non-2xx response emits an empty Optional and shows the failure toast. An exception thrown
   * inside the create block, such as an I/O or parse error, reaches the error callback instead.
   */
  private fun deleteCommodity() {
    val commodityDao = BkDb.instance.commodityDao()
    val currentAccountId = BkApp.currGroupId
    val queryCommodity = commodityDao.queryForId(currentAccountId, mCommodityData.commodityId)
    if (queryCommodity != null) {
      Single.create<Optional<Commodity>> { emitter ->
        val response = BkApp.apiService.deleteCommodity(queryCommodity).execute()
        if (response.isSuccessful) {
          val responseBody = response.body()!!
          val bytes = responseBody.bytes()
          val file = FileUtil.saveBytesToFile(bytes, "deleteCommodity")
          val deleteResult = BkApp.objectMapper
              .readValue(file, CommodityDeleteResult::class.java)
          // update db
          val commodityDao = BkDb.instance.commodityDao()
          commodityDao.deleteCommodity(deleteResult)
          emitter.onSuccess(Optional.of(deleteResult.commodity))
        } else {
          emitter.onSuccess(Optional.empty())
        }
      }
          .applyWorkerThreadSingle()
          .`as`(bindAutoDispose())
          .subscribe(
              { result ->
                if (result.isPresent) {
                  // post event
                  BkApp.eventBus.post(CommodityEvent(result.get()))
                  finish()
                } else {
                  showToast("删除失败")
                }
              },
              { e ->
                showToast("删除失败")
                LogUtils.e("deleteCommodity failed->", e)
              })
    }
  }

  /**
   * Follows stopCommodityRemote with the restart endpoint: the same connection check and local
   * lookup, then on success the database update, CommodityEvent and finish.
   */
  private fun restartCommodityRemote() {
    if (!NetworkUtils.isConnected()) {
      showToast("请检查网络连接")
      return
    }
    val commodityDao = BkDb.instance.commodityDao()
    val currentAccountId = BkApp.currGroupId
    val queryCommodity = commodityDao.queryForId(currentAccountId, mCommodityData.commodityId)
    if (queryCommodity != null) {
      BkApp.apiService
          .restartCommodity(queryCommodity)
          .applyWorkerThreadSingle()
          .`as`(bindAutoDispose())
          .subscribe(
              { result ->
                if (result.isResultOk()) {
                  // update db
                  commodityDao.update(result.data!!)
                  // post event
                  BkApp.eventBus.post(CommodityEvent(result.data))
                  finish()
                } else {
                  showToast(result.desc)
                }
              },
              { e ->
                showToast("停用失败")
                LogUtils.e("stopUseCommodity failed->", e)
              })
    }
  }

  companion object {
    private const val PARAM_COMMODITY_DATA = "PARAM_COMMODITY_DATA"

    /**
     * Builds the launch intent from the application context, with the CommodityData as the
     * Parcelable extra that readCommodityFromIntent reads back.
     */
    fun createIntent(commodityData: CommodityData): Intent {
      val intent = Intent(BkApp.appContext, CommodityDetailActivity::class.java)
      intent.putExtra(PARAM_COMMODITY_DATA, commodityData)
      return intent
    }
  }
}
