/*
 * Lets the user browse, pick, add, rename and delete the product categories of the current group.
 * The list is read from the local database into one shared adapter and reloaded after each
 * successful change, and tapping a row hands that category back to the caller as the activity
 * result. New categories from visitors are written only to the local database. Changes from
 * signed-in users go to the server first, and the record it returns is then stored locally with an
 * add, modify or delete code. Visitors who try to rename or delete are sent to login, and every
 * asynchronous chain is bound with bindAutoDispose to the activity's lifecycle.
 */
package com.belnerel.bk.page.commodity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.R.id
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.CommodityType
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.view.ClearEditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.shengyi.bk.R
import com.belnerel.bk.bus.CommodityTypeEvent
import kotlinx.android.synthetic.main.activity_commodity_type.*
import com.belnerel.bk.util.UuidGenerator
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.view.ColorDividerDecoration
import com.belnerel.bk.util.LoginNavigator

class CommodityTypeActivity : BaseActivity() {
    companion object

    /**
     * Shared by the loader and every handler here; loadCommodityTypes replaces its whole data set.
     */
    private val adapter = CommodityTypeAdapter()

    private fun initViews() {
        setupToolbar(toolbar)
        ToolbarHelper.setTitle("产品类别")
        ToolbarHelper.setSubTitle("添加")

        toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)

        // The subtitle acts as the add button, and passing null to showAddModifyDialog selects add
        // mode.
        ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
            override fun onAction() {
                showAddModifyDialog(null)
            }
        })

        commodity_type_list.adapter = adapter

        // Rows are divided by lines indented 16 dp from the left edge and flush with the right.
        val spacingItemDecoration = ColorDividerDecoration().let {
            it.reset()
            it.setMargins(ConvertUtils.dp2px(16f), 0, 0, 0)
            it
        }
        commodity_type_list.addItemDecoration(spacingItemDecoration)

        // The adapter shows this view while its data set is empty, with the text replaced by the
        // no-categories message.
        adapter.setEmptyView(R.layout.view_list_empty, commodity_type_list)
        adapter.emptyView.findViewById<TextView>(R.id.empty_text).text = "暂无产品类别"

        adapter.setOnItemClickListener { adapter, view, i ->
            run {
                // The lambda's adapter parameter shadows the field, so this.adapter reaches the
                // activity's typed adapter; a null item does nothing.
                val item = this.adapter.getItem(i)
                item?.let {
                    val data = Intent()
                    // The caller reads the chosen type from the result under PARAM_COMMODITY_TYPE.
                    data.putExtra("PARAM_COMMODITY_TYPE", it)
                    setResult(RESULT_OK, data)
                    finish()
                }
            }
        }

        adapter.onItemLongClickListener = object : BaseQuickAdapter.OnItemLongClickListener {
            // Consumes the long press only when a row exists at that position, opening the edit
            // and delete menu for it.
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int): Boolean {
                this@CommodityTypeActivity.adapter.getItem(i)?.let {
                    showEditDialog(it)
                    return true
                }
                return false
            }
        }
    }

    private fun loadCommodityTypes() {
        // Reads every type of the current group. On success the list is replaced; on failure a
        // toast is shown and the old rows stay.
        val disposable = BkDb.instance.commodityTypeDao().queryAllCommodityTypes(BkApp.currGroupId)
        RxSchedulers.applyWorkerThreadSingle(disposable)
            .`as`(bindAutoDispose())
            .subscribe({
                adapter.setNewData(it)
            }, {
                showToast("读取失败")
                LogUtils.e("queryAllCommodityTypes failed->", it)
            })
    }

    private fun checkAndDeleteCommodityType(data: CommodityType) {
        // One chain counts the products in the type and, only when that count is zero, calls the
        // delete endpoint synchronously through blockingGet inside map. It then marks the returned
        // record deleted locally.
        val disposable = BkDb.instance.commodityDao().getCommodityCountInCommodityType(data.commodityTypeId)
            .map {
                var success = false
                if (it > 0) {
                    showToast("产品类别下有产品，不可删除")
                } else {
                    val result = BkApp.apiService.deleteCommodityType(data).blockingGet()
                    if (result.isResultOk()) {
                        val commodityTypeDao = BkDb.instance.commodityTypeDao()
                        // 2: delete
                        commodityTypeDao.addModifyDelete(result.data!!, 2)
                        success = true
                    } else {
                        showToast("删除失败")
                    }
                }

                // False means a toast has already explained the refusal or failure, so the
                // subscriber neither reloads nor reports success.
                success
            }
        RxSchedulers.applyWorkerThreadSingle(disposable)
            .`as`(bindAutoDispose())
            .subscribe({
                if (it) {
                    loadCommodityTypes()
                    showToast("删除成功")
                }
            }, {
                showToast("删除失败")
                LogUtils.e("deleteCommodityUnit failed->", it)
            })
    }

    private fun saveCommodityType(commodityType: CommodityType, isModify: Boolean) {
        // Server saves need a connection; without one nothing is sent, although the dialog still
        // closes.
        val networkAvailable = NetworkUtils.isConnected()
        if (!networkAvailable) {
            showToast("请检查网络连接")
            return
        }

        val apiService = BkApp.apiService
        // isModify false picks the add endpoint, and true picks modify.
        val disposable = if (!isModify) apiService.addCommodityType(commodityType) else apiService.modifyCommodityType(commodityType)

        // A non-ok result is turned into an exception, so it reaches the error handler below and
        // no local row is written.
        val d = disposable.map { result ->
            if (result.isResultOk()) {
                // 1: modify, 0: add
                BkDb.instance.commodityTypeDao().addModifyDelete(
                    result.data!!,
                    if (isModify) 1 else 0)
            } else {
                throw IllegalStateException("addModifyCommodityType result not ok")
            }
        }

        RxSchedulers.applyWorkerThreadSingle(d)
            .`as`(bindAutoDispose())
            .subscribe({
                loadCommodityTypes()
                // The event carries the locally built object, not the data the server returned.
                BkApp.eventBus.post(CommodityTypeEvent(commodityType))
                showToast(if (isModify) "修改成功" else "添加成功")
            }, {
                showToast(if (isModify) "修改失败" else "添加失败")
                LogUtils.e("addModifyCommodityType failed->", it)
            })
    }

    private fun addVisitorCommodityType(commodityType: CommodityType) {
        // Visitors skip the network check and the server; the type is stored only in the local
        // database.
        val disposable = BkDb.instance.commodityTypeDao().addVisitorUserCommodityType(commodityType)
        RxSchedulers.applyWorkerThreadSingle(disposable)
            .`as`(bindAutoDispose())
            .subscribe({
                loadCommodityTypes()
                showToast("添加成功")
                BkApp.eventBus.post(CommodityTypeEvent(commodityType))
            }, {
                showToast("添加失败")
                LogUtils.e("addVisitorUserCommodityUnit failed->", it)
            })
    }

    private fun showAddModifyDialog(data: CommodityType?) {
        // A null item means add mode; otherwise the dialog edits that item.
        val modify = (data != null)

        val dialog = LoginNavigator.createDialog(this, layoutId = R.layout.dialog_commodity_type_add_modify)
        val title = dialog.findViewById<TextView>(id.title)
        val contentView = dialog.findViewById<ClearEditText>(id.et_commodity_type)
        if (modify) {
            title.text = "修改产品分类"
            contentView.setText(data!!.name)
            // Puts the cursor after the existing name.
            contentView.setSelection(contentView.length())
        } else {
            title.text = "添加产品分类"
        }
        dialog.findViewById<TextView>(id.cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(id.save).setOnClickListener {
            // Surrounding spaces are trimmed, so a name made only of spaces counts as empty.
            val text = contentView.text.toString().trim()
            if (text.isEmpty()) {
                showToast("名字不能为空哦")
                return@setOnClickListener
            }

            // Editing saves a copy of the passed item, with its id, so the listed item keeps its
            // name until a save succeeds. A new type gets a fresh id and the current user and group.
            val commodityType = if (!modify) {
                CommodityType(
                    commodityTypeId = UuidGenerator.newId(),
                    name = text,
                    userId = BkApp.currUserId,
                    groupId = BkApp.currGroupId
                )
            } else {
                data!!.copy(name = text)
            }

            // Runs synchronously inside the click handler with the type's id, group and name. Any
            // positive count rejects the name and leaves the dialog open.
            val existCommodityType = BkDb.instance
                .commodityTypeDao()
                .queryHasSameNameCommodityType(
                    commodityType.commodityTypeId,
                    BkApp.currGroupId,
                    commodityType.name
                )
            if (existCommodityType > 0) {
                showToast("产品类别已经存在，请勿重复添加")
                return@setOnClickListener
            }

            val user = BkApp.currUser

            // Both paths report their outcome later by toast and by reloading the list.
            if (user.userIsVisitor()) {
                addVisitorCommodityType(commodityType)
            } else {
                saveCommodityType(commodityType, modify)
            }

            // Closes as soon as the save starts, before its result is known.
            dialog.dismiss()
        }

        dialog.show()
        // The keyboard is requested 200 ms after show(), once the dialog is on screen.
        BkApp.mainHandler.postDelayed({
            KeyboardUtils.showSoftInput(contentView)
        }, 200)
    }

    /**
     * Offers rename and delete for one type, and each choice closes the menu first.
     */
    private fun showEditDialog(data: CommodityType) {
        val dialog = LoginNavigator.createDialog(this, layoutId = R.layout.dialog_commodity_type_edit)
        dialog.findViewById<TextView>(id.modify_commodity_type).setOnClickListener {
            dialog.dismiss()

            val user = BkApp.currUser
            if (user.userIsVisitor()) {
                LoginNavigator.toLogin(this)
                return@setOnClickListener
            }

            showAddModifyDialog(data)
        }
        dialog.findViewById<TextView>(id.delete_commodity_type).setOnClickListener {
            dialog.dismiss()

            val user = BkApp.currUser
            if (user.userIsVisitor()) {
                LoginNavigator.toLogin(this)
                return@setOnClickListener
            }

            checkAndDeleteCommodityType(data)
        }

        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commodity_type)

        // The list, its adapter and its listeners are set up before the first load fills them.
        initViews()
        loadCommodityTypes()
    }
}
