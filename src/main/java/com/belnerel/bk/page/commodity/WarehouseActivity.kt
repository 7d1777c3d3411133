/*
 * Adds a new warehouse or renames an existing one, then syncs the result to the server and the
 * local database. readIntent must run first, because it sets the mode flag that decides the
 * toolbar title and whether the form is filled from the passed Warehouse or a fresh one is built.
 * The toolbar's action text triggers doSave. doSave trims and checks the name and calls the add or
 * modify API. On an OK result it writes the returned record to the warehouse table, posts a
 * WarehouseEvent and closes the screen.
 */
package com.belnerel.bk.page.commodity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.widget.RelativeLayout

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bus.WarehouseEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Warehouse
import com.belnerel.bk.net.ApiResult
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.UuidGenerator
import com.shengyi.bk.R

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_warehouse.*

class WarehouseActivity : BaseActivity() {
    // In edit mode this comes from the intent, and otherwise initNewWarehouse builds it. Reading
    // it before either step throws, because it is lateinit.
    private lateinit var mWarehouse: Warehouse
    // This is true only when the intent carries the flag, so an intent without it opens the add
    // form.
    private var isModify = false

    companion object Launcher {
        /**
         * This is the edit-mode entry point shown here; readIntent reads the warehouse back with
         * getParcelableExtra under the same key.
         */
        fun createIntent(warehouse: Warehouse): Intent {
            return Intent(BkApp.appContext, WarehouseActivity::class.java).apply {
                putExtra("PARAM_IS_MODIFY", true)
                putExtra("PARAM_WAREHOUSE", warehouse)
            }
        }
    }

    private fun doSave() {
        val input = name.text.toString()
        // Trimming makes an all-space name count as empty, and an input of "  Main  " is saved as
        // "Main".
        val trimName = input.trim()
        if (TextUtils.isEmpty(trimName)) {
            showToast("名称不能为空哦")
            return
        }
        // The name is set before the network check, so a failed check still leaves the trimmed
        // name on mWarehouse.
        mWarehouse.name = trimName
        // network availability check
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }

        // The same object goes to either endpoint, and both return a Single of
        // ApiResult<Warehouse> that is handled the same way below.
        val single = if (isModify) {
            BkApp.apiService.modifyWarehouse(mWarehouse)
        } else {
            BkApp.apiService.addWarehouse(mWarehouse)
        }
        RxSchedulers.applyWorkerThreadSingle(single)
            .`as`(bindAutoDispose())
            .subscribe(Consumer<ApiResult<Warehouse>> { result ->
                if (result.isResultOk()) {
                    if (isModify) {
                        // The local row is replaced with the server's returned copy, not the
                        // object that was sent.
                        BkDb.getInstance().warehouseDao().update(result.data!!)
                    } else {
                        BkDb.getInstance().warehouseDao().insert(result.data!!)
                    }
                    showToast(if (isModify) "修改成功" else "添加成功")
                    // Listeners such as WarehouseDetailActivity re-read the row from the database
                    // when this event arrives.
                    BkApp.eventBus.post(WarehouseEvent(result.data))
                    finish()
                } else {
                    // A server-side rejection shows the server's own message, while transport
                    // errors reach the error consumer below.
                    showToast(result.desc)
                }
            }, Consumer<Throwable> {
                showToast(if (isModify) "修改失败" else "添加失败")
                LogUtils.e("save warehouse failed->",it)
            })
    }

    private fun readIntent(intent: Intent) {
        isModify = intent.getBooleanExtra("PARAM_IS_MODIFY", false)
        if (isModify) {
            // This only runs in edit mode, where createIntent always puts the warehouse extra.
            mWarehouse = intent.getParcelableExtra<Parcelable>("PARAM_WAREHOUSE") as Warehouse
        }
    }

    private fun initNewWarehouse() {
        val warehouseId = UuidGenerator.newId()
        val userId = BkApp.currUserId
        val accountBookId = BkApp.currGroupId
        // The id is generated on the device and bound to the current user and group before
        // the first save.
        mWarehouse = Warehouse(warehouseId, groupId = accountBookId, userId = userId)
    }

    private fun fillForm() {
        name.setText(mWarehouse.name)
        // This puts the cursor after the existing name so the user can edit it at the end.
        name.setSelection(name.length())
    }

    private fun initToolbar() {
        val toolbar = findViewById<RelativeLayout>(R.id.toolbar)
        setupToolbar(toolbar)
        ToolbarHelper.setTitle(if (isModify) "修改仓库" else "添加仓库")
        ToolbarHelper.setSubTitle("保存")
        ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
            override fun onAction() {
                doSave()
            }
        })

        name.requestFocus()
        // The keyboard is opened 200 ms later through the main handler rather than right away.
        BkApp.mainHandler.postDelayed({ KeyboardUtils.showSoftInput(name) }, 200)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_warehouse)
        // This must come before initToolbar and fillForm, because both read isModify and fillForm
        // also reads mWarehouse.
        readIntent(intent)

        initToolbar()
        if (isModify) {
            fillForm()
        } else {
            initNewWarehouse()
        }
    }
}
