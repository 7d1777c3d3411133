/*
 * Shows the commodities of one warehouse that have no commodity type, lets the user select
 * several, and files them under a type picked from a dialog. The list comes from the local
 * database, filtered by the current group and by the warehouse id that createIntent puts in the
 * intent. Tapping rows changes the adapter's selection and the state of the confirm button. The
 * button opens a reused TypePickerDialog, which leads either to an add-type dialog (saved on the
 * server, then locally) or to a confirm dialog that assigns the type, syncs it and reloads the
 * list.
 */
package com.belnerel.bk.page.commodity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.CommodityTypeManageListAdapter2
import com.belnerel.bk.bean.db.CommodityData
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.CommodityType
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.view.ClearEditText
import com.shengyi.bk.R
import com.belnerel.bk.dialog.TypePickerDialog
import com.belnerel.bk.bus.CommodityRefreshEvent
import com.belnerel.bk.bus.CommodityTypeEvent
import kotlinx.android.synthetic.main.activity_commodity_type_manage.*
import com.blankj.utilcode.util.NetworkUtils
import com.belnerel.bk.util.UuidGenerator
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.belnerel.bk.util.LoginNavigator

class CommodityTypeManageActivity : BaseActivity() {

    /**
     * Holds the list rows and the selection that the click handler and the confirm button both
     * read; it stays null until initView runs.
     */
    private var adapter: CommodityTypeManageListAdapter2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commodity_type_manage)
        initView()
        loadCommodityList()
    }

    /**
     * Built on the first showTypePicker call and kept; modifyType and the confirm dialog show this
     * same instance again.
     */
    private var pickerDialog: TypePickerDialog? = null

    private fun initView() {
        setupToolbar(toolbar)
        ToolbarHelper.setTitle("产品类别管理")
        toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)

        adapter = CommodityTypeManageListAdapter2(R.layout.view_commodity_type_manage_list_item_2).apply {
            commodity_list.adapter = this
            setEmptyView(R.layout.view_list_empty, commodity_list)
            emptyView?.findViewById<TextView>(R.id.empty_text)?.text = "暂无未分类产品"
            // Toggles the tapped row in the adapter's selected list and redraws only that row. The
            // button is then enabled only while at least one row is selected: selecting one row
            // enables it, and deselecting that row greys it out again.
            setOnItemClickListener { adapter, _, position ->
                val item = adapter.getItem(position) as CommodityData? ?: return@setOnItemClickListener
                val selectedItems = this@CommodityTypeManageActivity.adapter?.getSelectedItems() ?: return@setOnItemClickListener
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item)
                } else {
                    selectedItems.add(item)
                }
                this@CommodityTypeManageActivity.adapter?.notifyItemChanged(position)
                if (selectedItems.isEmpty()) {
                    select_complete.isEnabled = false
                    select_complete.setBackgroundColor(resources.getColor(R.color.greyish))
                } else {
                    select_complete.isEnabled = true
                    select_complete.setBackgroundColor(resources.getColor(R.color.text_third))
                }
            }
        }

        // Starts disabled because nothing is selected when the screen is built.
        select_complete.isEnabled = false
        select_complete.setBackgroundColor(resources.getColor(R.color.greyish))

        select_complete.setOnClickListener {
            val selectedItems = adapter?.getSelectedItems() ?: return@setOnClickListener
            if (selectedItems.isEmpty()) {
                showToast("请选择产品")
                return@setOnClickListener
            }

            showTypePicker(selectedItems)
        }
    }


    /**
     * The listener is attached only when the dialog is first built, so it closes over the list
     * passed on that first call.
     */
    private fun showTypePicker(selectedItems: List<CommodityData>) {
        if (pickerDialog == null) {
            pickerDialog = TypePickerDialog().apply {
                setListener(object : TypePickerDialog.Listener {

                    override fun onAddType() {
                        showAddDialog()
                    }

                    override fun onTypeSelected(commodityType: CommodityType) {
                        showCheckAgainDialog(selectedItems, commodityType)
                    }
                })
            }
        }
        pickerDialog?.show(supportFragmentManager, "MonthPickerDialog")

    }

    /**
     * Confirming assigns the type and closes the picker; the second button shows the picker again
     * so another type can be chosen.
     */
    private fun showCheckAgainDialog(items: List<CommodityData>, type: CommodityType) {
        LoginNavigator.showConfirmDialog(this, "温馨提示", "确认将以上产品分到类别" + type.name + "下吗？",
                "确定", "重新选择",
                {
                    assignCommodityType(items, type)
                    pickerDialog?.dismiss()
                },
                {
                    pickerDialog?.show(supportFragmentManager, "MonthPickerDialog")
                })
    }

    private fun loadCommodityList() {
        // createIntent supplies this extra; without it an empty id is passed to the query.
        val warehouseId = intent.getStringExtra("PARAM_WAREHOUSE_ID") ?: ""
        BkDb.instance.commodityDao().getWarehouseCommodityDataWithNoCommodityType(BkApp.currGroupId, warehouseId)
                .applyWorkerThreadSingle()
                .`as`(bindAutoDispose())
                .subscribe({
                    // The selection is cleared before new rows are set, and the confirm button is
                    // hidden when no untyped commodities remain.
                    adapter?.clearSelection()
                    adapter?.setNewData(it)
                    select_complete.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
                },
                        {
                            showToast("读取失败")
                            LogUtils.e("loadCommodityListData failed->", it)

                        })
    }

    private fun showAddDialog() {
        val dialog = LoginNavigator.createDialog(this, layoutId = R.layout.dialog_commodity_type_add_modify)
        dialog.findViewById<TextView>(com.belnerel.bk.R.id.title).text = "添加产品分类"
        val etType = dialog.findViewById<ClearEditText>(com.belnerel.bk.R.id.et_commodity_type)
        dialog.findViewById<TextView>(com.belnerel.bk.R.id.cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<TextView>(com.belnerel.bk.R.id.save).setOnClickListener {
            // Input is trimmed, so a name of only spaces counts as empty and is rejected.
            val typeName = etType.text.toString().trim()

            if (typeName.isEmpty()) {
                showToast("名字不能为空哦")
                return@setOnClickListener
            }

            val type = CommodityType(UuidGenerator.newId(), typeName,
                    groupId = BkApp.currGroupId,
                    userId = BkApp.currUserId)


            // This query runs synchronously in the click handler. A count above zero means this
            // user already has a type with that name, so nothing is sent.
            val hasSameNameCommodityType =
                    BkDb.instance.commodityTypeDao().queryHasSameNameCommodityType(type.commodityTypeId,
                    type.userId, type.name)

            if (hasSameNameCommodityType > 0) {
                showToast("产品类别已经存在，请勿重复添加")
                return@setOnClickListener
            }

            // The add dialog closes right after the request starts; success or failure is reported
            // later by toast.
            this.modifyType(type)
            dialog.dismiss()
        }
        dialog.show()

        // The 200 ms delay lets the dialog show before KeyboardUtils.showSoftInput runs on the text field.
        BkApp.mainHandler.postDelayed({
            KeyboardUtils.showSoftInput(etType)
        }, 200)
    }

    private fun modifyType(type: CommodityType) {
        // With no connection the request is skipped, so nothing is written to the server or the
        // local database.
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }

        BkApp.apiService.modifyCommodityType(type)
                .map {
                    if (it.isResultOk()) {
                        BkDb.instance.commodityTypeDao().addModifyDelete(it.data!!, 0)
                    }
                    it.isResultOk()
                }
                .applyWorkerThreadSingle()
                .`as`(bindAutoDispose())
                .subscribe({
                    if (!it) {
                        showToast("添加失败")
                        return@subscribe
                    }
                    // After a successful add, the picker reloads its types and is shown again so
                    // the new type can be chosen at once; the event tells other listeners about
                    // the new type.
                    pickerDialog?.refreshTypes()
                    pickerDialog?.show(supportFragmentManager, "MonthPickerDialog")
                    BkApp.eventBus.post(CommodityTypeEvent(type))
                    showToast("添加成功")
                },
                        {
                            showToast("添加失败")
                            LogUtils.e("addModifyCommodityType failed->", it)

                        })
    }

    private fun assignCommodityType(items: List<CommodityData>, type: CommodityType) {
        // Full commodity rows are read by id so complete records, not the list's CommodityData,
        // are changed and sent.
        val commodityIds = items.map { it.commodityId }
        BkDb.instance.commodityDao().queryCommodityByIds(commodityIds)
                .map {
                    it.forEach {
                        it.commodityTypeId = type.commodityTypeId
                    }

                    // blockingGet makes the server call part of this single chain, so the local
                    // update and refresh event happen before the result reaches the subscriber.
                    val result = BkApp.apiService.modifyCommodityList(it)
                            .blockingGet()

                    // Only the rows returned by the server are written back locally;
                    // CommodityRefreshEvent is posted only on this path.
                    if (result.isResultOk()) {
                        BkDb.instance.commodityDao().update(result.data!!)
                        BkApp.eventBus.post(CommodityRefreshEvent())
                        return@map true
                    }

                    return@map false
                }
                .applyWorkerThreadSingle()
                .`as`(bindAutoDispose())
                .subscribe({
                    // Reloading drops the assigned items from the list, because the query returns
                    // only commodities with no type.
                    if (it) {
                        showToast("分类成功")
                        loadCommodityList()
                    } else {
                        showToast("分类失败")
                    }
                },
                        {
                            showToast("分类失败")
                            LogUtils.e("setCommodityType failed->", it)
                        })

    }

    companion object {

        /**
         * Puts the warehouse id under the same key loadCommodityList reads, and uses the
         * application context, so no Activity is needed to build the intent.
         */
        fun createIntent(wareHouseId: String): Intent {
            return Intent(BkApp.appContext, CommodityTypeManageActivity::class.java).apply {
                putExtra("PARAM_WAREHOUSE_ID", wareHouseId)
            }
        }
    }
}
