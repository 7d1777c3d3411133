/*
 * Screen for creating a commodity or editing an existing one. The intent picks the mode, and the
 * form is then either filled from the stored commodity or backed by a new commodity with a fresh
 * id. Form values go into mCommodity only when a save passes validation. Visitors save to the
 * local database; other users send the commodity and its images to the API, then store the
 * returned data locally. The images list and imageAdapter are changed together at every add and
 * delete, and the single picture comes from the album picker or the camera through
 * onActivityResult. After a save, an event carries the commodity to listeners, and the screen
 * either finishes or resets the form for another entry.
 */
package com.belnerel.bk.page.commodity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.ImageGridAdapter
import com.belnerel.bk.bean.net.CommodityData
import com.belnerel.bk.bus.CommodityEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Commodity
import com.belnerel.bk.db.table.CommodityUnit
import com.belnerel.bk.db.table.Image
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.page.ImageActivity
import com.belnerel.bk.util.ImageStorage
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.UuidGenerator
import com.shengyi.bk.R
import com.zfdang.multiple_images_selector.ImagesSelectorActivity
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_commodity_add.*
import kotlinx.android.synthetic.main.dialog_add_success.text_hint
import java.util.ArrayList
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.LoginNavigator
import com.blankj.utilcode.util.NetworkUtils

/**
 * @desc: 商品添加页
 */
class CommodityAddActivity : BaseActivity(), View.OnClickListener {

    /**
     * Commodity behind the form. It is set in readIntentExtras when modifying and in
     * initNewCommodity otherwise, and it receives the typed values only in validateAndSave.
     */
    private lateinit var mCommodity: Commodity

    /**
     * True only when launched through newModifyIntent. It picks fillForm over initNewCommodity,
     * the title, the API call and the toast texts.
     */
    private var isModify = false

    /**
     * Images attached to the commodity. The add button refuses a second one once this holds any,
     * and saveCommodityRemote sends this list with the commodity.
     */
    private var images: MutableList<Image> = ArrayList(1)

    private var imageAdapter: ImageGridAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commodity_add)
        // Must run before initViews, which reads isModify for the toolbar title.
        readIntentExtras(intent)
        initViews()
        if (isModify) {
            fillForm()
        } else {
            initNewCommodity()
        }
    }

    /** 读取Intent传递的参数 */
    private fun readIntentExtras(intent: Intent) {
        isModify = intent.getBooleanExtra("PARAM_IS_MODIFY", false)
        if (isModify) {
            mCommodity = intent.getParcelableExtra("PARAM_COMMODITY")
        }
    }

    private fun initNewCommodity() {
        // Each opening of the screen in add mode gets a new id. The warehouse falls back to an
        // empty string when the extra is missing, and the commodity starts with state 1 and not
        // marked as common use.
        val commodityId = UuidGenerator.newId()
        val warehouseId = intent.getStringExtra("PARAM_WAREHOUSE_ID")
        val userId = BkApp.currUserId
        val shopId = BkApp.currGroupId
        mCommodity = Commodity(commodityId, warehouseId = warehouseId ?: "", state = 1, isCommonUse = 0, userId = userId, groupId = shopId)
    }


    private fun initViews() {
        setupToolbar(toolbar)
        ToolbarHelper.setTitle(if (isModify) "修改产品" else "添加产品")

        // 名字最多输入9个字
        LoginNavigator.setMaxLength(name, 9)

        //进价输入框
        MoneyFormatter.setDecimalFilter(price_in, 2)
        //售价输入框
        MoneyFormatter.setDecimalFilter(price_out, 2)

        // 备注最多输入15个字
        LoginNavigator.setMaxLength(memo, 15)

        //图片列表
        img_list.layoutManager = GridLayoutManager(this, 5)
        // The same pixel value is the gap used by SpacingItemDecoration and is passed to the
        // adapter along with the five-column count.
        val imgSize = SizeUtils.dp2px(5f)
        img_list.addItemDecoration(SpacingItemDecoration(imgSize))
        imageAdapter = ImageGridAdapter(this, imgSize, 5)
        imageAdapter?.setListener(object : ImageGridAdapter.ImageActionListener<Image> {
            override fun onAddClicked() {
                // Visitors are sent to login instead of adding a picture.
                if (BkApp.currUser.userIsVisitor()) {
                    LoginNavigator.toLogin(this@CommodityAddActivity)
                } else {
                    // Limits the commodity to one image; the album picker is also limited to one
                    // selection.
                    if (images.size > 0) {
                        showToast("最多只能添加一张图片")
                    } else {
                        showImageSelectDialog()
                    }
                }
            }

            override fun onPreviewClicked(clickImage: Image) {
                // Builds the list of names and finds the clicked image's position by matching
                // names. If nothing matches, the preview opens at index 0; if two names are equal,
                // the later match wins.
                val list = imageAdapter?.getImageList() as ArrayList<Image>
                var index = 0
                val size = list.size
                val imageNames = ArrayList<String>()
                for (i in 0 until size) {
                    val image = list[i]
                    imageNames.add(image.imageName)
                    if (clickImage.imageName == image.imageName) {
                        index = i
                    }
                }
                startActivity(ImageActivity.newIntent(imageNames, index))
            }

            override fun onDeleteClicked(image: Image?) {
                // Removes the image from both lists so the saved data and the grid stay in step.
                images.remove(image!!)
                imageAdapter?.removeImage(image)
            }
        })
        img_list.adapter = imageAdapter

        //常用状态
        common_use_state.setOnCheckedChangeListener { _, isChecked -> mCommodity.commonUse = if (isChecked) 1 else 0 }

        // All three clicks go to onClick, which tells them apart by view id.
        unit_layout.setOnClickListener(this)
        save.setOnClickListener(this)
        add_again.setOnClickListener(this)
    }

    /**
     * Shows the stored values. The unit name and the images arrive later from asynchronous
     * database reads.
     */
    private fun fillForm() {
        name.setText(mCommodity.name)
        name.setSelection(name.length())
        name.requestFocus()
        price_in.setText(MoneyFormatter.formatMoney(mCommodity.priceIn))
        // The sale price is optional, so the field stays empty when it is null.
        if (mCommodity.priceOut != null) {
            price_out.setText(MoneyFormatter.formatMoney(mCommodity.priceOut!!))
        }
        specification.setText(mCommodity.specification)
        memo.setText(mCommodity.memo)
        loadUnit()
        loadImages()
    }


    /** 读取单位 */
    private fun loadUnit() {
        val unitDao = BkDb.getInstance().commodityUnitDao()
        // Looks up the unit by id only to show its name. A failure shows a toast and is logged.
        val unitSingle = unitDao.queryForId(mCommodity.unitId)
        RxSchedulers.applyWorkerThreadSingle(unitSingle)
            .`as`(bindAutoDispose())
            .subscribe({ commodityUnit -> unit.text = commodityUnit.name }) { throwable ->
                showToast("读取失败")
                LogUtils.e("initUnit failed->", throwable)
            }
    }

    /** 读取商品图片 */
    private fun loadImages() {
        val imageDao = BkDb.getInstance().imageDao()
        // Loads the images stored under this commodity's id. Errors are only logged by
        // InitImagesErrorHandler.
        RxSchedulers.applyWorkerThreadSingle(imageDao.getImageByForeignId(mCommodity.commodityId))
            .`as`(bindAutoDispose())
            .subscribe({ images1 ->
                    //把数据库中的图片列表作为images，用于删除时，直接操作images
                    images = images1 as MutableList<Image>
                    imageAdapter?.addImages(images1, true)
                }, InitImagesErrorHandler)
    }

    /**
     * 验证数据并保存商品
     * addAgain:点击再次添加按钮时为true，保存后清空表单继续添加，否则结束当前界面。
     */
    private fun validateAndSave(addAgain: Boolean) {
        // Name, purchase price and unit are required, and the first missing one stops the save
        // with a toast. Sale price, specification and memo are optional.
        val nameStr = name.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(nameStr)) {
            showToast("请输入名称")
            return
        } else {
            mCommodity.name = nameStr
        }
        val priceInStr = price_in!!.text.toString().trim { it <= ' ' }
        if (priceInStr.toDoubleOrNull() == null) {
            showToast("请输入进价")
            return
        } else {
            mCommodity.priceIn = MoneyFormatter.round(2, priceInStr.toDouble())
        }
        // The unit is not typed in. unitId comes only from the stored commodity or from the unit
        // picker result in onActivityResult.
        if (TextUtils.isEmpty(mCommodity.unitId)) {
            showToast("请输入单位")
            return
        }
        val priceOutStr = price_out!!.text.toString().trim()
        // An empty or non-numeric sale price leaves the commodity's earlier value in place.
        if (priceOutStr.toDoubleOrNull() != null) {
            mCommodity.priceOut = MoneyFormatter.round(2, priceOutStr.toDouble())
        }
        val specificationStr = specification.text.toString().trim()
        // As with the sale price, an empty specification or memo keeps the previous value.
        if (!TextUtils.isEmpty(specificationStr)) {
            mCommodity.specification = specificationStr
        }
        val memoStr = memo.text.toString().trim()
        if (!TextUtils.isEmpty(memoStr)) {
            mCommodity.memo = memoStr
        }
        // Visitors save only locally; everyone else goes through the API and needs a network.
        if (BkApp.currUser.userIsVisitor()) {
            saveVisitorCommodity(addAgain)
        } else {
            saveCommodityRemote(addAgain)
        }
    }

    private fun saveVisitorCommodity(addAgain: Boolean) {
        val commodityDao = BkDb.getInstance().commodityDao()
        // A false result changes nothing visible: no toast appears and the screen stays open.
        val successSingle = commodityDao.addVisitorUserCommodity(mCommodity)
        RxSchedulers.applyWorkerThreadSingle(successSingle)
            .`as`(bindAutoDispose())
            .subscribe({ success ->
                    if (success) {
                        if (addAgain) {
                            showAddSuccessDialog()
                            clearForm()
                            BkApp.eventBus.post(CommodityEvent(mCommodity))
                        } else {
                            showToast(if (isModify) "修改成功" else "添加成功")
                            BkApp.eventBus.post(CommodityEvent(mCommodity))
                            finish()
                        }
                    }
                }) { throwable ->
                    showToast("添加失败")
                    LogUtils.e("addVisitorUserCommodity failed->", throwable)
                }
    }

    private fun saveCommodityRemote(addAgain: Boolean) {
        // Checked before building the request. Without a connection nothing is sent and the form
        // keeps its contents.
        if (!com.blankj.utilcode.util.NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }
        val data = CommodityData(mCommodity, images)
        // The commodity and the current images travel in one request; isModify chooses modify or
        // add.
        val result = if (isModify) BkApp.apiService.modifyCommodity(data) else BkApp.apiService.addCommodity(data)
        // The mapping runs inside the Single, so for an accepted result the local database write
        // happens before the subscriber sees it. A rejected result shows the server's description
        // and yields an empty Optional, which the subscriber ignores.
        val optionalResult = result.map<Optional<CommodityData>> { apiResult ->
            if (apiResult.isResultOk()) {
                BkDb.getInstance().commodityDao()
                    .addModifyCommodity(apiResult.data!!.commodity, apiResult.data.imageList, isModify)
                Optional.of(apiResult.data)
            } else {
                showToast(apiResult.desc)
                Optional.empty()
            }
        }
        RxSchedulers.applyWorkerThreadSingle(optionalResult)
            .`as`(bindAutoDispose())
            .subscribe({ data1 ->
                    if (data1.isPresent()) {
                        val com = data1.get().commodity
                        // Images are uploaded only after the server accepted the data and it was
                        // stored, using the image list from the response.
                        BkApp.imageUploader.uploadImages(data1.get().imageList)
                        if (addAgain) {
                            showAddSuccessDialog()
                            clearForm()
                            // Here the event carries the commodity returned by the server, not
                            // mCommodity.
                            BkApp.eventBus.post(CommodityEvent(com))
                        } else {
                            showToast(if (isModify) "修改成功" else "添加成功")
                            BkApp.eventBus.post(CommodityEvent(com))
                            finish()
                        }
                    }
                }) { throwable ->
                    showToast(if (isModify) "修改失败" else "添加失败")
                    LogUtils.e("addModifyCommodity failed->", throwable)
                }
    }

    /** 清空表单。连续添加商品时用到 */
    private fun clearForm() {
        // A new id makes the next save create a separate commodity. The warehouse, state, user and
        // group values are kept for the next entry.
        mCommodity.commodityId = UuidGenerator.newId()
        mCommodity.name = ""
        mCommodity.priceIn = 0.0
        mCommodity.priceOut = null
        mCommodity.specification = ""
        mCommodity.memo = ""
        mCommodity.unitId = ""
        mCommodity.commonUse = 0
        name.setText("")
        name.requestFocus()
        price_in.setText("")
        price_out.setText("")
        specification.setText("")
        memo.setText("")
        common_use_state.isChecked = false
        unit.text = ""
        // 图片连续添加时清空
        images.clear()
        imageAdapter?.clearImages()
    }

    @SuppressLint("CheckResult", "AutoDispose")
    private fun saveImages(imagePaths: List<String>?) {
        // A null or empty selection does nothing.
        if (imagePaths != null && !imagePaths.isEmpty()) {
            showToast("图片存储中，请稍后...")
            // Each path is stored under a fresh id and turned into an Image. toList collects them
            // so the images list and the grid are updated once with the whole batch.
            val imageSingle = Flowable.fromIterable(imagePaths)
                .map<Image> { path ->
                        val id = UuidGenerator.newId()
                        ImageStorage.saveImage(application, path, id)
                        // Stored images join images on the main thread, together with the
                        // adapter refresh.
                        buildImage(id)
                    }
                .toList()
            RxSchedulers.applyWorkerThreadSingle(imageSingle)
                .subscribe({ imageList ->
                        images.addAll(imageList)
                        imageAdapter?.addImages(imageList, true)
                    }) { throwable ->
                    showToast("保存图片出错")
                    LogUtils.e("addImages failed!", throwable)
                }
        }
    }

    /**
     * Links the image to mCommodity's id at the moment of saving, so after clearForm new images
     * get the new commodity id.
     */
    private fun buildImage(id: String): Image {
        val user_id = BkApp.currUserId
        val shop_id = BkApp.currGroupId
        val commodityId = mCommodity.commodityId
        return Image(id, commodityId, 0, user_id, shop_id)
    }

    /** 从相册选图 */
    private fun pickImage() {
        // The selection comes back in onActivityResult under request code 529 as the
        // selector_results list.
        val intent = Intent(this, ImagesSelectorActivity::class.java)
        // 最多选择1张图片
        intent.putExtra("selector_max_image_number", 1)
        // 选择图片最小大小
        intent.putExtra("selector_min_image_size", 10000)
        // 图片选择界面是否显示相机
        intent.putExtra("selector_show_camera", false)
        startActivityForResult(intent, 529)
    }


    /** 显示选择图片方式的对话框 */
    private fun showImageSelectDialog() {
        val dialog = LoginNavigator.createDialog(this, layoutId = R.layout.dialog_image_select)
        dialog.findViewById<View>(R.id.from_album).setOnClickListener {
            pickImage()
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.take_picture).setOnClickListener {
            // The camera path asks for permission first. The dialog closes on either answer, and a
            // denial only shows a toast.
            val helper = PermissionUtils.permission("CAMERA")
            helper.callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    ImageStorage.takePicture(this@CommodityAddActivity)
                    dialog.dismiss()
                }

                override fun onDenied() {
                    showToast("请授予拍照权限")
                    dialog.dismiss()
                }
            })
            helper.request()
        }
        dialog.show()
    }

    /** 显示保存成功提示，1秒后自动关闭 */
    private fun showAddSuccessDialog() {
        val dialog = Dialog(this, R.style.dialog1)
        dialog.setContentView(R.layout.dialog_add_success)
        dialog.text_hint.text = "保存成功，继续添加吧"
        dialog.show()
        // The main handler runs DismissRunnable one second later to close the dialog.
        BkApp.mainHandler.postDelayed(DismissRunnable(dialog), 1000L)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            16 -> {
                // Only a non-null unit updates unitId and the label; otherwise the earlier choice
                // stays.
                val selectedUnit = data?.getParcelableExtra<CommodityUnit>("PARAM_UNIT")
                if (selectedUnit != null) {
                    mCommodity.unitId = selectedUnit.commodityUnitId
                    unit.text = selectedUnit.name
                }
            }

            528 -> {
                // 获取拍照得到的图片
                val result = ImageStorage.getPhotoPath()
                if (result != null) {
                    if (!TextUtils.isEmpty(result)) {
                        saveImages(listOf(result))
                    }
                }
            }

            529 -> {
                // A null list, for example when no data intent is returned, reaches saveImages and
                // is ignored there.
                val images = data?.getStringArrayListExtra("selector_results")
                saveImages(images)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.unit_layout -> startActivityForResult(Intent(this, CommodityUnitActivity::class.java), 16)
            R.id.save -> validateAndSave(false)
            R.id.add_again -> validateAndSave(true)
        }
    }


    companion object {

        /**
         * Add mode needs only the warehouse id; initNewCommodity fills in the rest.
         */
        fun newAddIntent(warehouseId: String): Intent {
            val intent = Intent(BkApp.appContext, CommodityAddActivity::class.java)
            intent.putExtra("PARAM_WAREHOUSE_ID", warehouseId)
            intent.putExtra("PARAM_IS_MODIFY", false)
            return intent
        }

        /**
         * Modify mode passes the whole commodity as a parcelable extra, which readIntentExtras
         * reads back.
         */
        fun newModifyIntent(commodity: Commodity): Intent {
            val intent = Intent(BkApp.appContext, CommodityAddActivity::class.java)
            intent.putExtra("PARAM_COMMODITY", commodity)
            intent.putExtra("PARAM_IS_MODIFY", true)
            return intent
        }
    }
}
