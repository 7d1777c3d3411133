/*
 * Shows a screen for creating or editing one group of inventory records, where type 0 is the
 * outbound tab and type 1 the inbound tab, covering up to nine commodities plus attached images.
 * onCreate runs readIntent first, because the intent extras decide the mode and the type, then
 * initViews, then either initAddMode or initModifyMode. The commodity picker fragment reads
 * getWarehouseId, hasWarehouseId and getSelectedCommodities, and reports back through
 * addSelectedCommodities and hideCommodityPicker. save checks the quantities and builds one
 * InventoryRecord per selected commodity, stamping each with the shared groupId, date, type and
 * memo. Visitor users get the records written to the local database; other users send them to the
 * API together with imageList.
 */
package com.belnerel.bk.page.commodity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.ImageGridAdapter
import com.belnerel.bk.adapter.SelCommodityListAdapter
import com.belnerel.bk.bean.db.CommodityData
import com.belnerel.bk.bean.net.InventoryRecordResult
import com.belnerel.bk.bus.InventoryRecordEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Image
import com.belnerel.bk.db.table.InventoryRecord
import com.belnerel.bk.dialog.DatePickerDialog
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.page.ImageActivity
import com.belnerel.bk.page.vip.VipActivity
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.ImageStorage
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.UuidGenerator
import com.bossbk.tablayout.OnTabSelectedListener
import com.bossbk.tablayout.QMUITabSegment
import com.shengyi.bk.R
import com.zfdang.multiple_images_selector.ImagesSelectorActivity

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_inventory_record_add.*

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.HashSet
import com.belnerel.bk.util.LoginNavigator
import com.blankj.utilcode.util.NetworkUtils

class InventoryRecordAddActivity : BaseActivity(), View.OnClickListener {
    companion object IntentFactory {

        /**
         * Builds an add-mode intent; a null warehouseId is allowed and makes hasWarehouseId false
         * in readIntent.
         */
        fun newIntent(warehouseId: String?): Intent {
            val i = Intent(BkApp.appContext, InventoryRecordAddActivity::class.java)
            i.putExtra("PARAM_WAREHOUSE_ID", warehouseId)
            i.putExtra("PARAM_IS_MODIFY", false)
            return i
        }

        /**
         * Builds a modify-mode intent; the list must not be empty, because readIntent and
         * initModifyMode both read element 0.
         */
        fun modifyIntent(inventoryRecords: ArrayList<InventoryRecord>): Intent {
            val i = Intent(BkApp.appContext, InventoryRecordAddActivity::class.java)
            i.putExtra(
                "PARAM_INVENTORY_RECORD_LIST", inventoryRecords
            )
            i.putExtra("PARAM_IS_MODIFY", true)
            return i
        }

    }

    private var datePickerDialog: DatePickerDialog? = null
    private var selCommodityAdapter: SelCommodityListAdapter? = null
    private var imageListAdapter: ImageGridAdapter? = null
    private var commodityPickerFragment: CommoditySelectFragment? = null
    /**
     * Stays null until the picker adds commodities or modify mode loads them; save refuses to
     * continue while it is null or empty, and hideCommodityPicker pushes it into the list adapter.
     */
    private var selectedCommodities: ArrayList<CommodityData>? = null
    private var isModify: Boolean = false
    private var hasWarehouseId: Boolean = false
    private var warehouseId: String? = null
    /**
     * Holds a fresh id in add mode and the first record's sameGroupId in modify mode; it links new
     * records (sameGroupId) and images (foreign id), so buildImage throws if it is still null.
     */
    private var groupId: String? = null
    private var date: String = DateUtils.instance.formatToday()
    private var memoText: String? = null
    /**
     * Holds 0 or 1, following the selected tab; in modify mode it starts as the first record's
     * type.
     */
    private var type: Int = 0
    private var imageList: MutableList<Image> = ArrayList(
        4
    )
    private var inventoryRecordList: ArrayList<InventoryRecord> = ArrayList(
        9
    )
    /**
     * Maps each original commodity id to its recorded amount as a signed value, negative for
     * outbound and positive for inbound; save uses it to widen or narrow the outbound limit when
     * editing.
     */
    private val commodityAmountMap = HashMap<String, Double>()

    override fun setupToolbar(toolbar: RelativeLayout) {
        com.jaeger.library.StatusBarUtil.setColor(
            this,
            ColorUtils.getColor(R.color.white),
            0
        )
        com.jaeger.library.StatusBarUtil.setLightMode(this)
        toolbar.findViewById<TextView>(R.id.sub_title).text = "库存记录"
        toolbar.findViewById<TextView>(R.id.sub_title).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    InventoryRecordListActivity::class.java
                )
            )
        }
        toolbar.findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
    }

    @SuppressLint("CheckResult", "AutoDispose")
    private fun addImages(list: List<String>?) {
        if (list.isNullOrEmpty()) return
        showToast("图片存储中，请稍后...")

        val single = Flowable.fromIterable(list)
            .map { path ->
                val imageId = UuidGenerator.instance.newId()
                ImageStorage.instance.saveImage(application, path, imageId)
                buildImage(imageId)
            }
            .toList()
        RxSchedulers.applyWorkerThreadSingle(single)
            .subscribe({ list ->
                imageList.addAll(list)
                imageListAdapter?.addImages(list, true)
            }, { e ->
                showToast("保存图片出错")
                LogUtils.e("addImages failed!", e)
            })
    }

    /**
     * Needs a network connection; it sends the records and imageList in one request to the add or
     * modify endpoint, depending on isModify.
     */
    private fun submitRecords(list: ArrayList<InventoryRecord>) {
        if (!com.blankj.utilcode.util.NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }
        val result = InventoryRecordResult(list, imageList)
        val single = (if (isModify) BkApp.apiService.modifyInventoryRecord(result)
        else BkApp.apiService.addInventoryRecord(result))
            .map { response ->
                if (response.isResultOk()) {
                    BkDb.getInstance().inventoryRecordDao()
                        .addModifyInventoryRecord(response.data!!, isModify)
                    true
                } else {
                    showToast(response.desc)
                    false
                }
            }
        RxSchedulers.applyWorkerThreadSingle(single)
            .`as`(bindAutoDispose())
            .subscribe({ result ->
                if (result) {
                    showToast(if (isModify) "修改成功" else "添加成功")
                    BkApp.eventBus.post(InventoryRecordEvent())
                    BkApp.imageUploader.uploadImages(imageList)
                    finish()
                }
            }, { e ->
                showToast(if (isModify) "修改失败" else "添加失败")
                LogUtils.e("addModifyInventoryRecord failed->", e)
            })
    }

    /**
     * Visitor path: the records go only into the local database, with no network check and no
     * image upload, and the success message is always the add one.
     */
    private fun saveVisitorRecords(list: ArrayList<InventoryRecord>) {
        RxSchedulers.applyWorkerThreadSingle(
            BkDb.getInstance().inventoryRecordDao()
                .addVisitorUserInventoryRecord(list)
        )
            .`as`(bindAutoDispose())
            .subscribe({
                showToast("添加成功")
                BkApp.eventBus.post(InventoryRecordEvent())
                finish()
            }, { e ->
                showToast("添加失败")
                LogUtils.e("addVisitorUserInventoryRecord failed->", e)
            })
    }

    /**
     * Validates the selection, resolves memoText, then builds the final record list and hands it
     * to the visitor or network save.
     */
    private fun save() {
        if (selectedCommodities.isNullOrEmpty()) {
            showToast("请选择产品")
            return
        }

        // The loop is labelled so that a commodity already checked against the modify-mode limit
        // can skip the plain stock check below.
        selectedCommodities@ for (d in selCommodityAdapter?.data!!) {
            when {
                // A zero quantity is rejected for both types.
                d.selAmount == 0.0 -> {
                    showToast("请输入正确的数量")
                    return
                }
                // Only outbound records are limited by d.amount; inbound quantities are not
                // capped.
                type == 0 -> {
                    //出库时验证库存
                    if (isModify) {
                        //修改时库存验证不同
                        if (commodityAmountMap.keys.contains(d.commodityId)) {
                            // Adds back what the original record took or put in. Example: an
                            // original outbound of 3 is stored as -3, so with amount 10 the limit
                            // is 10 - (-3) = 13; an original inbound of 5 gives 10 - 5 = 5.
                            val amount =
                                d.amount - commodityAmountMap[d.commodityId]!!
                            if (d.selAmount > amount) {
                                showToast("数量超出限制")
                                return
                            }
                            continue@selectedCommodities
                        }
                    }
                    // Commodities new to this edit, or any commodity in add mode, may not exceed
                    // their current amount.
                    if (d.selAmount > d.amount) {
                        showToast("数量超出限制")
                        return
                    }
                }
            }
        }

        // memoText changes only when the field has non-blank text, and it keeps the untrimmed
        // text; modify mode never sets memoText from the record, so a blank field saves a null
        // memo.
        if (memo.text.toString().trim().isNotEmpty()) {
            memoText = memo.text.toString()
        }

        val sumList = selectedCommodities!!
        val finalList = ArrayList<InventoryRecord>(sumList.size)

        // When editing, commodities that were in the original records are updated in place through
        // mergeRecord and keep their record ids; newly added ones get fresh records, and originals
        // no longer selected are left out of finalList.
        if (isModify) {
            val commodityIdList =
                ArrayList<String>()
            for (r in inventoryRecordList) {
                commodityIdList.add(r.commodityId)
            }
            for (d in sumList) {
                if (commodityIdList.contains(d.commodityId)) {
                    val record = mergeRecord(d)
                    finalList.add(record)
                } else {
                    val record = buildRecord(d)
                    finalList.add(record)
                }
            }
        } else {
            for (d in sumList) {
                finalList.add(buildRecord(d))
            }
        }

        if (BkApp.currUser.userIsVisitor()) {
            saveVisitorRecords(finalList)
        } else {
            submitRecords(finalList)
        }
    }

    //收集需要的参数
    private fun readIntent(intent: Intent) {
        isModify = intent.getBooleanExtra(
            "PARAM_IS_MODIFY", false
        )
        if (isModify) {
            inventoryRecordList =
                intent.getParcelableArrayListExtra(
                    "PARAM_INVENTORY_RECORD_LIST"
                )
            type = inventoryRecordList[0].type
            for (record in inventoryRecordList) {
                // Outbound amounts are negated, so save can subtract the stored value and treat
                // both types the same way.
                commodityAmountMap[record.commodityId] = when {
                    record.type == 0 -> -(record.amount)
                    else -> (record.amount)
                }
            }
        } else {
            warehouseId = intent.getStringExtra(
                "PARAM_WAREHOUSE_ID"
            )
            // A null warehouse id means the picker is not limited to one warehouse, as seen from
            // hasWarehouseId.
            hasWarehouseId = warehouseId != null
        }
    }

    /**
     * A new group id ties together every record and image created in this session, and the date
     * starts at today.
     */
    private fun initAddMode() {
        groupId =
            UuidGenerator.instance.newId()
        applyDate(DateUtils.instance.getTodayCalendar())
    }

    /**
     * Replaces imageList with the images stored under the group id, so the list matches what the
     * adapter shows.
     */
    private fun loadImages(imageGroupId: String) {
        //加载图片
        RxSchedulers.applyWorkerThreadSingle(
            BkDb.getInstance().imageDao()
                .getImageByForeignId(imageGroupId)
        )
            .`as`(bindAutoDispose())
            .subscribe({ list ->
                imageList = list as MutableList<Image>
                imageListAdapter?.addImages(list, true)
            }, InitImagesErrorHandler)
    }

    /**
     * Loads the stored commodity for each original record on a worker thread, blocking on each
     * lookup inside the Single, and presets selAmount to the recorded amount. It then restores the
     * date, memo text and images.
     */
    private fun initModifyMode() {
        val record = inventoryRecordList[0]
        groupId = record.sameGroupId

        val single = Single.create<List<CommodityData>> { emitter ->
            val commodityDataDao = BkDb.getInstance().commodityDao()
            val list = ArrayList<CommodityData>()
            for (r in inventoryRecordList) {
                val data = commodityDataDao.getCommodityDataById(
                    r.groupId, r.warehouseId, r.commodityId
                ).blockingGet()
                data.selAmount = r.amount
                list.add(data)
            }
            // selectedCommodities is assigned from the worker thread, before the adapter receives
            // the same list on subscribe.
            selectedCommodities = list
            emitter.onSuccess(list)
        }
        RxSchedulers.applyWorkerThreadSingle(single)
            .`as`(bindAutoDispose())
            .subscribe({ list ->
                selCommodityAdapter?.setNewData(list)
            }, { e ->
                showToast("读取失败")
                LogUtils.e("getCommodityDataBySameGroupId failed->", e)
            })

        // The record's stored date is parsed and passed through applyDate, which keeps the
        // previous date if the parsed one is in the future.
        val c = DateUtils.instance.getTodayCalendar()
        c.time = DateUtils.instance.parseDate(record.date)
        applyDate(c)
        memo.setText(record.memo)
        loadImages(record.sameGroupId!!)
    }

    /**
     * Wires the type tabs, the commodity list, the five-column image grid with its add, preview
     * and delete actions, and the click handlers.
     */
    private fun initViews() {
        setupToolbar(findViewById<RelativeLayout>(R.id.toolbar))
        tab_title.addTab(QMUITabSegment.Tab("出库"))
        tab_title.addTab(QMUITabSegment.Tab("入库"))
        tab_title.setDefaultSelectedColor(
            ColorUtils.getColor(R.color.text_primary)
        )
        tab_title.setDefaultNormalColor(
            ColorUtils.getColor(R.color.text_second)
        )
        tab_title.setTabTextSize(
            tab_title.resources.getDimension(R.dimen.title_text_size).toInt()
        )
        tab_title.setItemSpaceInScrollMode(75)
        tab_title.setIndicatorDrawable(
            tab_title.resources.getDrawable(R.drawable.bg_tab_indicator)
        )
        tab_title.addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(index: Int) {
                // Tab index 0 maps to type 0 and every other index to type 1.
                type = if (index == 0) {
                    0
                } else {
                    1
                }
            }
        })
        // Shows the type taken from readIntent, which in modify mode is the record's type.
        tab_title.selectTab(
            if (type == 0)
                0 else 1
        )

        sel_commodity_list.layoutManager = LinearLayoutManager(this)
        selCommodityAdapter =
            SelCommodityListAdapter(R.layout.view_sel_commodity_list_item)
        sel_commodity_list.adapter = selCommodityAdapter

        img_list.layoutManager = GridLayoutManager(
            this, 5
        )
        val itemSpace = ConvertUtils.dp2px(5f)
        img_list.addItemDecoration(SpacingItemDecoration(itemSpace))
        imageListAdapter = ImageGridAdapter(
            this, itemSpace, 5
        )
        imageListAdapter?.setListener(object :
            ImageGridAdapter.ImageActionListener<Image> {
            override fun onAddClicked() {
                // Visitors are sent to login. A non-VIP user who already has one image gets the
                // VIP prompt, matching the one-image limit in startImagePicker; everyone else
                // chooses an image source.
                if (BkApp.currUser.userIsVisitor()) {
                    LoginNavigator.toLogin(
                        this@InventoryRecordAddActivity
                    )
                } else {
                    if (imageList.size > 0 && !BkApp.currUser
                            .isUserVip()
                    ) {
                        showVipDialog()
                    } else {
                        showImageSourceDialog()
                    }
                }
            }

            override fun onPreviewClicked(clickImage: Image) {
                // Collects every image name and finds the clicked image's position by name; if
                // names repeat, the last match wins.
                val list = imageListAdapter?.getImageList() as ArrayList<Image>
                val imageList =
                    ArrayList<String>()
                var index = 0
                list.forEachIndexed { i, item ->
                    imageList.add(item.imageName)
                    if (clickImage.imageName == item.imageName) {
                        index = i
                    }
                }
                startActivity(
                    ImageActivity.newIntent(
                        imageList, index
                    )
                )
            }

            override fun onDeleteClicked(image: Image?) {
                // The image is removed from both imageList and the adapter so the saved list and
                // the grid do not drift apart.
                imageList.remove(image!!)
                imageListAdapter?.removeImage(image)
            }
        })
        img_list.adapter = imageListAdapter

        add_commodity_layout.setOnClickListener(this)
        time_layout.setOnClickListener(this)
        save.setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory_record_add)
        val intent = getIntent()
        readIntent(intent)
        initViews()
        if (isModify) {
            initModifyMode()
        } else {
            initAddMode()
        }
    }

    /**
     * Blocks adding products once nine are selected; the picker itself does not enforce this
     * count.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.add_commodity_layout -> {
                val size = selectedCommodities?.size ?: 0
                if (size >= 9) {
                    showToast(
                        "一条记录最多只能添加9种产品哦"
                    )
                } else {
                    showCommodityPicker()
                }
            }
            R.id.time_layout -> showDatePicker()
            R.id.save -> save()
        }
    }

    /**
     * A date later than getTodayCalendar is rejected and the previous date is kept; otherwise the
     * formatted string is stored and shown.
     */
    private fun applyDate(calendar: Calendar) {
        if (calendar.after(DateUtils.instance.getTodayCalendar())) {
            showToast("不能大于当前时间哦")
            return
        }
        date = DateUtils.instance.formatDate(calendar.time)
        time.text = date
    }

    /**
     * Asks only for the remaining slots: a VIP user with 1 image may pick 4 - 1 = 3 more. The
     * result comes back under request code 529 in onActivityResult.
     */
    private fun startImagePicker() {
        val i = Intent(this, ImagesSelectorActivity::class.java)
        val maxImageCount =
            if (BkApp.currUser.isUserVip())
                4 else 1
        i.putExtra(
            "selector_max_image_number",
            maxImageCount - imageList.size
        )
        i.putExtra(
            "selector_min_image_size", 10000
        )
        i.putExtra("selector_show_camera", false)
        startActivityForResult(i, 529)
    }

    /**
     * The dialog is created once and reused, and it is reset to the current date string each time
     * it opens; months follow Calendar's zero-based numbering in both directions.
     */
    private fun showDatePicker() {
        if (datePickerDialog == null) {
            datePickerDialog = DatePickerDialog()
            datePickerDialog?.setAnimEnabled(true)
            datePickerDialog?.setDateListener(object :
                DatePickerDialog.OnDateSelListener {
                override fun onDateSelected(
                    year: Int,
                    month: Int,
                    dayOfMonth: Int
                ) {
                    val cal = DateUtils.instance.getTodayCalendar()
                    cal.set(Calendar.YEAR, year)
                    cal.set(Calendar.MONTH, month)
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    applyDate(cal)
                }
            })
        }
        val calendar = DateUtils.instance.getTodayCalendar()
        calendar.time =
            DateUtils.instance.parseDate(date)
        datePickerDialog?.setDate(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog?.show(supportFragmentManager, "DatePickerDialog")

    }

    /**
     * An existing picker fragment is reused; hideCommodityPicker clears it, so after that a new
     * one is built.
     */
    private fun showCommodityPicker() {
        var fragment = commodityPickerFragment
        if (fragment == null) {
            fragment = CommoditySelectFragment()
            commodityPickerFragment = fragment
        }
        showFragment(
            this,
            fragment,
            R.id.fragment_layout
        )
    }

    /**
     * The dialog takes 80% of the display width; the camera option asks for the CAMERA permission
     * first and hands off to ImageStorage.takePicture only when it is granted.
     */
    private fun showImageSourceDialog() {
        val dialog = Dialog(this, R.style.dialog1).apply {
            setContentView(R.layout.dialog_image_select)
            val display = windowManager.defaultDisplay
            window?.let {
                val lp = it.attributes
                lp.width = (display.width * 0.8).toInt()
                it.attributes = lp
            }
        }
        dialog.findViewById<View>(R.id.from_album)
            .setOnClickListener {
                startImagePicker()
                dialog.dismiss()
            }
        dialog.findViewById<View>(R.id.take_picture)
            .setOnClickListener {
                PermissionUtils.permission("CAMERA")
                    .callback(object :
                        PermissionUtils.SimpleCallback {
                        override fun onGranted() {
                            ImageStorage.instance.takePicture(
                                this@InventoryRecordAddActivity
                            )
                            dialog.dismiss()
                        }

                        override fun onDenied() {
                            showToast("请授予拍照权限")
                            dialog.dismiss()
                        }

                    })
                    .request()
            }
        dialog.show()
    }

    private fun showVipDialog() {
        AlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage("开通会员最多可添加4张图片哦")
            .setPositiveButton("立即开通") { dialog, _ ->
                startActivity(
                    Intent(
                        this,
                        VipActivity::class.java
                    )
                )
                dialog.dismiss()
            }
            .setNegativeButton("暂不开通", DismissClickListener)
            .show()
    }

    /**
     * Links the image to the current group id with the current user and group ids.
     */
    private fun buildImage(imageName: String): Image {
        return Image(
            imageName, this.groupId!!, 0,
            BkApp.currUserId,
            BkApp.currGroupId
        )
    }

    /**
     * 创建新的库存记录
     * */
    private fun buildRecord(commodity: CommodityData): InventoryRecord {
        // Gets a new id on every call and copies the current date, type and memoText, so it must
        // run after save has resolved memoText.
        return InventoryRecord(
            UuidGenerator.instance.newId(),
            commodity.warehouseId,
            commodity.commodityId,
            commodity.selAmount,
            sameGroupId = groupId,
            date = date,
            type = type,
            memo = memoText,
            userId = BkApp.currUserId,
            groupId = BkApp.currGroupId
        )
    }

    /**
     * 合并修改的库存记录
     * */
    private fun mergeRecord(commodity: CommodityData): InventoryRecord {
        // Changes the matching object in inventoryRecordList in place, keeping its id, warehouse
        // and group, and overwrites only the amount, date, type and memo; if no record matches, it
        // builds a new one instead.
        var inventoryRecord: InventoryRecord? = null
        for (r in inventoryRecordList) {
            if (r.commodityId == commodity.commodityId) {
                inventoryRecord = r
                break
            }
        }
        if (inventoryRecord == null) {
            return buildRecord(commodity)
        }
        with(inventoryRecord) {
            amount = commodity.selAmount
            date = this@InventoryRecordAddActivity.date
            type = this@InventoryRecordAddActivity.type
            memo = this@InventoryRecordAddActivity.memoText
        }
        return inventoryRecord
    }

    fun getWarehouseId(): String? {
        return warehouseId
    }

    fun getSelectedCommodities(): ArrayList<CommodityData>? {
        return selectedCommodities
    }

    fun hasWarehouseId(): Boolean {
        return hasWarehouseId
    }

    /**
     * Removes the picker and drops the reference so that the next opening starts fresh, then shows
     * the current selection in the list.
     */
    fun hideCommodityPicker() {
        removeFragment(
            this,
            commodityPickerFragment ?: CommoditySelectFragment(),
            R.id.fragment_layout
        )
        commodityPickerFragment = null
        selCommodityAdapter?.setNewData(selectedCommodities)
    }

    /**
     * Adds only commodities that are not already present, as judged by CommodityData equality, so
     * picking the same item twice does not duplicate it.
     */
    fun addSelectedCommodities(selectCommodityDatas: HashSet<CommodityData>) {
        if (selectedCommodities == null) {
            selectedCommodities = ArrayList()
        }
        for (d in selectCommodityDatas) {
            if (!selectedCommodities!!.contains(d)) {
                selectedCommodities!!.add(d)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // Request code 529 comes from startImagePicker and carries the chosen file paths.
            529 -> {
                addImages(
                    data?.getStringArrayListExtra(
                        "selector_results"
                    )
                )
            }
            // For request code 528 the photo path is read from ImageStorage rather than from the
            // result intent, and an empty path is ignored.
            528 -> {
                val imagePath = ImageStorage.instance.getPhotoPath()
                if (!imagePath.isNullOrEmpty()) {
                    addImages(listOf(imagePath))
                }
            }
        }
    }

    /**
     * Back closes an open commodity picker, applying its selection, before it would leave the
     * screen.
     */
    override fun onBackPressed() {
        if (commodityPickerFragment?.isVisible == true) {
            hideCommodityPicker()
            return
        }
        super.onBackPressed()
    }

    /**
     * Puts space on the right and bottom of each grid cell only, with a zero top, so rows do not
     * gain extra space at the top.
     */
    private class SpacingItemDecoration(private val spacing: Int) :
        RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.right = spacing
            outRect.bottom = spacing
            outRect.top = 0
        }
    }

    /**
     * Shared listener that only dismisses the dialog, used for the VIP prompt's decline button.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Only logs image loading failures; the grid simply stays empty.
     */
    private object InitImagesErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            LogUtils.e("initImages failed->", throwable)
        }
    }
}
