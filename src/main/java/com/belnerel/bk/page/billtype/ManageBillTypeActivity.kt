/*
 * Shows the categories of one book and direction from the local database. Every add, rename or
 * delete goes through submit, which checks the network, sends the change to the server, writes the
 * row the server returns into the local table and then reloads the list from that table. The
 * adapter is never edited in memory. It changes only after a successful round trip, and a refused
 * or failed request leaves it as it was.
 */
package com.belnerel.bk.page.billtype

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bus.BillTypeEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.BillType
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.ShapeDrawables
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.UuidGenerator
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

/**
 * The categories of one book and one direction (0 income, 1 expense): add, rename, delete. Each
 * change goes to the server first and posts a BillTypeEvent (0 add, 1 modify, 2 delete).
 */
class ManageBillTypeActivity : BaseActivity() {

    companion object IntentFactory {
        private const val PARAM_BOOK_ID = "PARAM_BOOK_ID"
        private const val PARAM_TYPE = "PARAM_TYPE"

        /**
         * The book id is required, because onCreate reads it with !! and throws if it is absent. A
         * missing direction falls back to 0.
         */
        fun createIntent(bookId: String, inOutFilter: Int): Intent {
            return Intent(BkApp.appContext, ManageBillTypeActivity::class.java)
                .putExtra(PARAM_BOOK_ID, bookId)
                .putExtra(PARAM_TYPE, inOutFilter)
        }
    }

    /**
     * Set once in onCreate from the intent, and used by the list query and by every new category.
     */
    private lateinit var bookId: String
    private var type = 0
    private val adapter = BillTypeListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_bill_type)
        bookId = intent.getStringExtra(PARAM_BOOK_ID)!!
        type = intent.getIntExtra(PARAM_TYPE, 0)

        setupToolbar(findViewById<RelativeLayout>(R.id.toolbar))
        ToolbarHelper.setTitle(if (type == 0) "收入分类" else "支出分类")
        ToolbarHelper.setSubTitle("添加")
        // The toolbar subtitle acts as the add button and opens the name dialog with no category.
        ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
            override fun onAction() {
                showNameDialog(null)
            }
        })

        val list = findViewById<RecyclerView>(R.id.bill_type_manage_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // Tapping a row offers two actions. Item 0 renames through the name dialog; item 1 deletes
        // at once, with no confirmation step.
        adapter.setOnItemClickListener { _, _, position ->
            val billType = adapter.getItem(position) ?: return@setOnItemClickListener
            AlertDialog.Builder(this)
                .setTitle(billType.name)
                .setItems(arrayOf("修改名称", "删除")) { _, which ->
                    if (which == 0) showNameDialog(billType) else submit(billType, 2)
                }
                .show()
        }
        loadBillTypes()
    }

    private fun loadBillTypes() {
        BkDb.getInstance().billTypeDao().getBookBtList(BkApp.currUserId, bookId, type)
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe({ list ->
                adapter.setNewData(list)
                // The empty hint is set again on every load from the row count, so it follows the
                // list after each change.
                findViewById<View>(R.id.bill_type_empty).visibility =
                    if (list.isEmpty()) View.VISIBLE else View.GONE
            }, { throwable ->
                LogUtils.e("getBookBtList failed->", throwable)
            })
    }

    /**
     * With no bill type a new one is added; it takes the icon and colour of the first category.
     */
    private fun showNameDialog(billType: BillType?) {
        val input = EditText(this)
        input.id = R.id.screens_name_input
        input.setText(billType?.name)
        AlertDialog.Builder(this)
            .setTitle(if (billType == null) "添加分类" else "修改分类")
            .setView(input)
            .setPositiveButton("保存") { _, _ ->
                val name = input.text.toString().trim()
                // A blank or space-only name only raises a toast. The dialog still closes, because
                // an AlertDialog button dismisses it, so the user has to open it again.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShort("请输入分类名称")
                } else if (billType == null) {
                    // The new category is appended at the end: orderNum is the current count, so
                    // with five categories shown it gets 5. With an empty list, the icon and
                    // colour fall back to empty strings.
                    val first = adapter.data.firstOrNull()
                    submit(BillType(billId = UuidGenerator.newId(), name = name, icon = first?.icon ?: "",
                        color = first?.color ?: "", type = type, orderNum = adapter.data.size,
                        groupId = BkApp.currGroupId, userId = BkApp.currUserId, bookId = bookId), 0)
                } else {
                    // copy leaves the adapter's item untouched until the reload replaces the list.
                    submit(billType.copy(name = name), 1)
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // opType：0 添加，1 修改，2 删除
    private fun submit(billType: BillType, opType: Int) {
        // When offline, nothing is sent and the list is not reloaded.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("请检查网络连接")
            return
        }
        val api = BkApp.apiService
        // Any opType other than 0 or 1 is sent as a delete.
        val call = when (opType) {
            0 -> api.addBillType(billType)
            1 -> api.modifyBillType(billType)
            else -> api.deleteBillType(billType)
        }
        call.singleOrError()
            .map { apiResult ->
                val data = apiResult.data
                // Rows are stored locally only when the server accepts the change and returns a
                // row. The server's copy is saved, not the one sent; opType 0 inserts it and any
                // other opType updates it.
                if (apiResult.isResultOk() && data != null) {
                    val dao = BkDb.getInstance().billTypeDao()
                    if (opType == 0) dao.insert(data) else dao.update(data)
                    Optional.of(data)
                } else {
                    ToastUtils.showShort(apiResult.desc)
                    // An empty result tells subscribe to skip both the event and the reload.
                    Optional.empty()
                }
            }
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe({ result ->
                if (result.isPresent) {
                    // Other screens learn of the change through the event, while this screen
                    // reloads its own list from the database.
                    BkApp.eventBus.post(BillTypeEvent(result.get(), opType))
                    loadBillTypes()
                }
            }, { throwable ->
                ToastUtils.showShort("保存失败")
                LogUtils.e("addModifyDeleteBillType failed->", throwable)
            })
    }

    private class BillTypeListAdapter :
        BaseQuickAdapter<BillType, BaseViewHolder>(R.layout.view_manage_bill_type_item) {

        override fun convert(helper: BaseViewHolder, item: BillType) {
            // Each row shows the drawable named by the category's icon field, next to its name.
            helper.setImageDrawable(R.id.bill_type_icon, ShapeDrawables.getDrawableByName(item.icon))
            helper.setText(R.id.bill_type_name, item.name)
        }
    }
}
