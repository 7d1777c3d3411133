/*
 * Shows the current group's commodity units in a list, lets the user pick one to return to the
 * calling screen, and manages units through add, rename and delete dialogs. onCreate attaches the
 * adapter and then calls loadUnits. loadUnits reads units from the local database if the group
 * already has default units; otherwise it asks the server to generate them, stores them and shows
 * them. Visitors save new units only to the local database, while other users call the server and
 * then mirror the returned unit locally before reloading. Every async chain is wrapped by
 * RxSchedulers.applyWorkerThreadSingle and bound with bindAutoDispose.
 */
package com.belnerel.bk.page.commodity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.R
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.CommodityUnit
import com.belnerel.bk.net.ApiResult
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.UuidGenerator
import com.belnerel.bk.view.ClearEditText
import com.belnerel.bk.view.ColorDividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import com.blankj.utilcode.util.NetworkUtils

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import com.belnerel.bk.util.LoginNavigator

class CommodityUnitActivity : BaseActivity() {

    /**
     * Binds only each unit's name into unit_text; the whole data set is replaced through
     * setNewData whenever loadUnits finishes.
     */
    private val adapter = object : BaseQuickAdapter<CommodityUnit, BaseViewHolder>(com.shengyi.bk.R.layout.view_commodity_unit_list_item) {
        override fun convert(helper: BaseViewHolder, item: CommodityUnit) {
            helper.setText(com.shengyi.bk.R.id.unit_text, item.name)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.shengyi.bk.R.layout.activity_commodity_unit)

        // Views come first so the adapter is attached to the RecyclerView before loadUnits hands
        // it data.
        initViews()
        loadUnits()
    }

    private fun initViews() {

        setupToolbar(findViewById<RelativeLayout>(R.id.toolbar))
        ToolbarHelper.setTitle("单位")
        ToolbarHelper.setSubTitle("添加")
        // The subtitle acts as the add button; passing null puts showEditDialog into create mode.
        ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
            override fun onAction() {
                showEditDialog(null)
            }

        })

        val list = findViewById<RecyclerView>(R.id.unit_list)
        list.adapter = adapter

        // list divider indented by 16dp on the left
        val decoration = ColorDividerDecoration()
        decoration.hideLastDivider()
        decoration.setMargins(SizeUtils.dp2px(16.0f), 0, 0, 0)
        // This looks up the same unit_list view as list above, so the decoration lands on the same
        // RecyclerView.
        findViewById<RecyclerView>(R.id.unit_list).addItemDecoration(decoration)

        // A tap returns the chosen unit to the caller under the "PARAM_UNIT" extra with RESULT_OK
        // and closes the screen; if getItem yields null for pos, nothing happens.
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, pos: Int) {
                val unit = adapter.getItem(pos)
                if (unit != null) {
                    val intent = Intent()
                    intent.putExtra("PARAM_UNIT", unit)
                    this@CommodityUnitActivity.setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })

        adapter.setOnItemLongClickListener(object : BaseQuickAdapter.OnItemLongClickListener {
            // Returns true to mark the long press handled once the options dialog opens, and false
            // when there is no item at pos.
            override fun onItemLongClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, pos: Int): Boolean {
                val unit = adapter.getItem(pos)
                if (unit != null) {
                    showOptionsDialog(unit)
                    return true
                }
                return false
            }
        })
    }

    private fun loadUnits() {
        // A positive count means the group already has default units locally, so only a local
        // query is needed; zero sends the request to the server to generate them.
        if (BkDb.getInstance().commodityUnitDao().checkDefUnit(BkApp.currGroupId) > 0) {
            RxSchedulers.applyWorkerThreadSingle(BkDb.getInstance().commodityUnitDao().queryAllCommodityUnits(BkApp.currGroupId))
                .`as`(bindAutoDispose())
                .subscribe(object : Consumer<List<CommodityUnit>> {
                    override fun accept(units: List<CommodityUnit>) {
                        adapter.setNewData(units)
                    }

                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        showToast("读取失败")
                        LogUtils.e("queryAllCommodityUnits failed->", t)
                    }

                })
        } else {
            val add = BkApp.apiService.generateDefCommodityUnit(BkApp.currGroupId, BkApp.currUserId)
                .map(object : Function<ApiResult<List<CommodityUnit>>, Optional<List<CommodityUnit>>> {
                    // Inserting the server's units before emitting them means the next loadUnits
                    // call finds them and takes the local branch. The !! assumes data is non-null
                    // whenever the result is OK. A failed result shows its desc and emits an empty
                    // Optional instead of an error.
                    override fun apply(result: ApiResult<List<CommodityUnit>>): Optional<List<CommodityUnit>> {
                        if (result.isResultOk()) {
                            BkDb.getInstance().commodityUnitDao().insert(result.data!!)
                            return Optional.of<List<CommodityUnit>>(result.data)
                        } else {
                            showToast(result.desc)
                            return Optional.empty<List<CommodityUnit>>()
                        }
                    }
                })
            RxSchedulers.applyWorkerThreadSingle(add)
                .`as`(bindAutoDispose())
                .subscribe(object : Consumer<Optional<List<CommodityUnit>>> {
                    override fun accept(data: Optional<List<CommodityUnit>>) {
                        // An empty Optional, meaning the server refused, leaves the list as it
                        // was.
                        if (data.isPresent()) {
                            adapter.setNewData(data.get())
                        }
                    }

                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        showToast("读取失败")
                        LogUtils.e("queryAllCommodityUnits failed->", t)
                    }
                })
        }
    }

    private fun showEditDialog(unitParam: CommodityUnit?) {
        // Edit mode is chosen purely by whether an existing unit was passed in.
        val isEdit = unitParam != null
        val dialog = LoginNavigator.createDialog(this, layoutId = com.shengyi.bk.R.layout.dialog_unit_add_modify)
        val unitText = dialog.findViewById<ClearEditText>(R.id.et_unit)
        if (isEdit) {
            unitText.setText(unitParam!!.name)
            // Puts the cursor after the prefilled name so typing appends to it.
            unitText.setSelection(unitText.length())
        }

        dialog.findViewById<TextView>(R.id.cancel)
        .setOnClickListener { dialog.dismiss() }

        val change = dialog.findViewById<TextView>(R.id.save)
        change.setOnClickListener {
            // The name is trimmed, so input made only of spaces counts as empty and is rejected.
            val newUnitName = unitText.text.toString().trim()
            if (newUnitName.isEmpty()) {
                showToast("名字不能为空哦")
                return@setOnClickListener
            }
            val unit: CommodityUnit
            if (!isEdit) {
                unit = CommodityUnit(UuidGenerator.newId(),
                    newUnitName, BkApp.currGroupId, BkApp.currUserId)
            } else {
                // copy keeps the unit's id, group and user and changes only the name, so the
                // server and local updates target the same record.
                unit = unitParam!!.copy(name = newUnitName)
            }

            // The check passes group, the unit's own id and the new name to the DAO; a positive
            // count blocks the save with a duplicate-name toast.
            if (BkDb.getInstance().commodityUnitDao().queryHasSameNameUnit(unit.groupId, unit.commodityUnitId, unit.name) > 0) {
                showToast("单位已经存在，请勿重复添加")
                return@setOnClickListener
            }


            // Visitors never reach the server here; their unit is written only to the local
            // database.
            if (BkApp.currUser.userIsVisitor()) {
                addVisitorUnit(unit)
            } else {
                addOrModifyUnit(unit, isEdit)
            }
            // The dialog closes as soon as the save starts, before any result arrives, so failures
            // are reported only by toast.
            dialog.dismiss()
        }
        dialog.show()
        // The soft keyboard is requested 200 ms after show() rather than immediately.
        BkApp.mainHandler.postDelayed(object : Runnable {
            override fun run() {
                KeyboardUtils.showSoftInput(unitText)
            }

        }, 200)
    }

    private fun addVisitorUnit(unit: CommodityUnit) {
        RxSchedulers.applyWorkerThreadSingle(BkDb.getInstance().commodityUnitDao().addVisitorUserCommodityUnit(unit))
            .`as`(bindAutoDispose())
            .subscribe(object : Consumer<Boolean> {
                // The Boolean value is not checked; any success emission reloads the list and
                // shows the added toast.
                override fun accept(result: Boolean) {
                    loadUnits()
                    showToast("添加成功")
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    showToast("添加失败")
                    LogUtils.e("addVisitorUserCommodityUnit failed->", t)
                }
            })

    }

    private fun addOrModifyUnit(unit: CommodityUnit, isModify: Boolean) {
        // Offline, the request is never made, and since the dialog is already dismissed, the typed
        // name is discarded.
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }
        val action = if (!isModify) {
            BkApp.apiService.addCommodityUnit(unit)
        } else {
            BkApp.apiService.modifyCommodityUnit(unit)
        }
        RxSchedulers.applyWorkerThreadSingle(action)
            .`as`(bindAutoDispose())
            .subscribe(object : Consumer<ApiResult<CommodityUnit>> {
                override fun accept(add: ApiResult<CommodityUnit>) {
                    if (add.isResultOk()) {
                        // 0 = added, 1 = modified
                        BkDb.getInstance().commodityUnitDao()
                            .addModifyDelete(add.data!!, if (isModify) 1 else 0)
                        // Reloading refreshes the list from the local database, which now holds
                        // the change.
                        loadUnits()
                        showToast(if (isModify) "修改成功" else "添加成功")
                    } else {
                        showToast(if (isModify) "修改失败" else "添加失败")
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    showToast(if (isModify) "修改失败" else "添加失败")
                    LogUtils.e("addModifyCommodityUnit failed->", t)
                }

            })
    }

    private fun showOptionsDialog(unit: CommodityUnit) {
        val dialog = LoginNavigator.createDialog(this@CommodityUnitActivity, layoutId = com.shengyi.bk.R.layout.dialog_unit_edit)
        val modify = dialog.findViewById<TextView>(R.id.modify_unit)
        modify.setOnClickListener {
            dialog.dismiss()
            // Visitors may add units but cannot modify or delete them; both options send them to
            // login instead.
            if (BkApp.currUser.userIsVisitor()) {
                LoginNavigator.toLogin(this@CommodityUnitActivity)
            } else {
                showEditDialog(unit)
            }
        }
        val del = dialog.findViewById<TextView>(R.id.delete_unit)
        del.setOnClickListener {
            dialog.dismiss()
            if (BkApp.currUser.userIsVisitor()) {
                LoginNavigator.toLogin(this@CommodityUnitActivity)
            } else {
                deleteUnit(unit)
            }
        }
        dialog.show()
    }

    private fun deleteUnit(unit: CommodityUnit) {
        // A unit that any commodity still references cannot be deleted; this is checked locally
        // before any request is made.
        if (BkDb.getInstance().commodityUnitDao().countCommoditiesUsingUnit(unit.commodityUnitId) > 0) {
            showToast("单位正在使用中，不可删除")
            return
        }
        RxSchedulers.applyWorkerThreadSingle(BkApp.apiService.deleteCommodityUnit(unit))
            .`as`(bindAutoDispose())
            .subscribe(object : Consumer<ApiResult<CommodityUnit>> {
                override fun accept(result: ApiResult<CommodityUnit>) {
                    if (result.isResultOk()) {
                        // 2 = deleted
                        BkDb.getInstance().commodityUnitDao().addModifyDelete(result.data!!, 2)
                        loadUnits()
                        showToast("删除成功")
                    } else {
                        showToast("删除失败")
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    showToast("删除失败")
                    LogUtils.e("deleteCommodityUnit failed->", t)

                }
            })
    }
}
