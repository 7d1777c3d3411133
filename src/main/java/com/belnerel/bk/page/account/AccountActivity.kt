/*
 * Edits one Account in memory and saves it in one of two ways. Normally the save goes through the
 * server API, and the account the server returns is written to the local database; a visitor
 * adding an account writes straight into the local database instead. An account id in the intent
 * turns on edit mode, in which the account is loaded from the database; without one, a new account
 * is built with fresh ids and the first default type. A successful save or delete posts an
 * AccountChangeEvent carrying the op type and closes the screen, while every failure path leaves
 * the screen open.
 */
package com.belnerel.bk.page.account

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bus.AccountChangeEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Account
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.UuidGenerator
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.fasterxml.jackson.core.type.TypeReference
import com.shengyi.bk.R
import io.reactivex.Single

/**
 * Adds a payment account, or edits or deletes one; its type is one of the default accounts' types.
 * Visitors only add, and only locally.
 */
class AccountActivity : BaseActivity(), View.OnClickListener {

    companion object IntentFactory {
        private const val PARAM_ACCOUNT_ID = "PARAM_ACCOUNT_ID"

        fun createIntent(): Intent {
            return Intent(BkApp.appContext, AccountActivity::class.java)
        }

        fun createEditIntent(accountId: String): Intent {
            return createIntent().putExtra(PARAM_ACCOUNT_ID, accountId)
        }
    }

    /**
     * True when the screen was opened with createEditIntent. It picks the title, shows the delete
     * button and turns a save into a modify.
     */
    private var isModify = false
    /**
     * Replaced by the loaded account in edit mode, or by a new one in add mode; the form and the
     * type picker write into whichever object is current.
     */
    private var account = Account()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_edit)
        val accountId = intent.getStringExtra(PARAM_ACCOUNT_ID)
        isModify = accountId != null

        setupToolbar(findViewById<RelativeLayout>(R.id.toolbar))
        ToolbarHelper.setTitle(if (isModify) "修改账户" else "添加账户")
        ToolbarHelper.setSubTitle("保存")
        ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
            override fun onAction() {
                saveAccount()
            }
        })
        findViewById<View>(R.id.account_type_layout).setOnClickListener(this)
        findViewById<View>(R.id.account_delete).setOnClickListener(this)

        if (isModify) {
            findViewById<View>(R.id.account_delete).visibility = View.VISIBLE
            // Until this query returns, the form is empty and account is the default Account().
            BkDb.getInstance().accountDao().queryForAccountId(BkApp.currGroupId, accountId!!)
                .applyWorkerThreadSingle()
                .`as`(bindAutoDispose())
                .subscribe({
                    account = it
                    findViewById<EditText>(R.id.account_name).setText(it.name)
                    findViewById<EditText>(R.id.account_memo).setText(it.memo)
                    bindType()
                }, { throwable ->
                    LogUtils.e("queryForAccountId failed->", throwable)
                })
        } else {
            // id and accountId are two separate new ids; the account belongs to the current user
            // and group.
            account = Account(id = UuidGenerator.newId(), accountId = UuidGenerator.newId(),
                userId = BkApp.currUserId, groupId = BkApp.currGroupId)
            // The first entry of account_def is the default type; an empty list would throw here.
            selectType(loadAccountTypes()[0])
        }
    }

    /**
     * The account types are those of the default accounts (raw account_def).
     */
    private fun loadAccountTypes(): List<Account> {
        // The raw JSON is parsed again on every call, and use closes the stream even if Jackson
        // throws.
        resources.openRawResource(R.raw.account_def).use {
            return BkApp.objectMapper.readValue<List<Account>>(it, object : TypeReference<List<Account>>() {})
        }
    }

    private fun selectType(type: Account) {
        // Copies only the four type fields from the template, keeping the name, memo and ids
        // already on the account.
        account.accountTypeId = type.accountTypeId
        account.accountTypeIcon = type.accountTypeIcon
        account.accountTypeName = type.accountTypeName
        account.type = type.type
        bindType()
    }

    private fun bindType() {
        findViewById<TextView>(R.id.account_type).text = account.accountTypeName
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.account_type_layout -> {
                // The defaults can share a type, so duplicates by accountTypeId are dropped,
                // keeping the first of each. The index `which` refers to this filtered list, not
                // to the raw one.
                val types = loadAccountTypes().distinctBy { it.accountTypeId }
                AlertDialog.Builder(this)
                    .setItems(types.map { it.accountTypeName }.toTypedArray()) { _, which ->
                        selectType(types[which])
                    }
                    .show()
            }
            // Deletion always goes through submit as op 2, after a confirmation dialog.
            R.id.account_delete -> {
                AlertDialog.Builder(this)
                    .setMessage("确定删除该账户吗？")
                    .setPositiveButton("删除") { _, _ -> submit(2) }
                    .setNegativeButton("取消", null)
                    .show()
            }
        }
    }

    private fun saveAccount() {
        // The name is trimmed, so a name of only spaces counts as empty; the memo is stored as
        // typed.
        val name = findViewById<EditText>(R.id.account_name).text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort("请输入账户名称")
            return
        }
        account.name = name
        account.memo = findViewById<EditText>(R.id.account_memo).text.toString()
        // Only a visitor adding an account stays local; a visitor editing one goes to the server
        // like any other user.
        if (BkApp.currUser.userIsVisitor() && !isModify) {
            saveVisitorAccount()
        } else {
            submit(if (isModify) 1 else 0)
        }
    }

    // opType：0 添加，1 修改，2 删除
    private fun submit(opType: Int) {
        // Checked before the progress dialog is shown, so no dialog is left open when offline.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("请检查网络连接")
            return
        }
        showDialog("数据存储中，请稍后...")
        val single: Single<Optional<Account>> = when (opType) {
            // singleOrError turns the call into a Single. A stream that ends empty or emits more
            // than once fails into the error branch below.
            0, 1 -> (if (opType == 0) BkApp.apiService.addAccount(account) else BkApp.apiService.modifyAccount(account))
                .singleOrError()
                .map { apiResult ->
                    val data = apiResult.data
                    // Each refusal maps to an empty Optional after its toast, so the screen stays
                    // open; a null data maps to empty without a toast.
                    if (!apiResult.isResultOk()) {
                        ToastUtils.showShort(apiResult.desc)
                        Optional.empty()
                    } else if (data == null) {
                        Optional.empty()
                    } else if (data.hasSameNameAccount) {
                        ToastUtils.showShort("已存在同名账户")
                        Optional.empty()
                    } else {
                        // The server's account, not the local one, is stored and returned; opType
                        // 1 tells the DAO that this is a modify.
                        BkDb.getInstance().accountDao().addModifyAccount(data.account, opType == 1)
                        Optional.of(data.account)
                    }
                }
            else -> BkApp.apiService.deleteAccount(account)
                .singleOrError()
                .map { apiResult ->
                    val data = apiResult.data
                    // The account the server returns for the delete is written with update rather
                    // than removed, and it is what the event carries.
                    if (apiResult.isResultOk() && data != null) {
                        BkDb.getInstance().accountDao().update(data)
                        Optional.of(data)
                    } else {
                        ToastUtils.showShort(apiResult.desc)
                        Optional.empty()
                    }
                }
        }
        single.applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe({ result ->
                dismissProgressDialog()
                // An empty result means the map step has already shown the reason, so only the
                // progress dialog is closed.
                if (result.isPresent) {
                    ToastUtils.showShort(when (opType) {
                        0 -> "添加成功"
                        1 -> "修改成功"
                        else -> "删除成功"
                    })
                    BkApp.eventBus.post(AccountChangeEvent(result.get(), opType))
                    finish()
                }
            }, { throwable ->
                dismissProgressDialog()
                // Any thrown error, such as a failed request, shows this message, for deletes as
                // well.
                ToastUtils.showShort("保存失败")
                LogUtils.e("addModifyDeleteAccount failed->", throwable)
            })
    }

    private fun saveVisitorAccount() {
        BkDb.getInstance().accountDao().addVisitorUserAccount(account)
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe({ result ->
                if (result is Account) {
                    ToastUtils.showShort("添加成功")
                    BkApp.eventBus.post(AccountChangeEvent(result, 0))
                    finish()
                } else {
                    ToastUtils.showShort("已存在同名账户")
                }
            }, { throwable ->
                ToastUtils.showShort("添加失败")
                LogUtils.e("addVisitorUserAccount failed->", throwable)
            })
    }
}
