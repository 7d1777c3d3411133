/*
 * Lets the user create a group, rename an existing one, or join one by its key, depending on the
 * extras set by the two companion factories. onCreate reads the extras, sets up the toolbar and
 * input field, then either fills the field from the passed group or builds a fresh Group. The
 * toolbar action calls save, which validates the text and sends a create, modify or join request.
 * Each request runs through applyWorkerThreadSingle with auto-dispose binding. On success the
 * handler posts a GroupEvent (kind 0 for add or join, 1 for modify) and finishes; on a non-ok
 * result it shows the server's desc.
 */
package com.belnerel.bk.page.group

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.net.AddJoinResult
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Group
import com.belnerel.bk.net.ApiResult
import com.belnerel.bk.page.BaseActivity
import com.shengyi.bk.R
import com.belnerel.bk.bus.GroupEvent
import kotlinx.android.synthetic.main.activity_group.*
import com.blankj.utilcode.util.NetworkUtils
import com.belnerel.bk.util.UuidGenerator
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.belnerel.bk.util.LoginNavigator

class GroupActivity : BaseActivity() {

    companion object {

        private const val PARAM_TYPE = "PARAM_TYPE"
        private const val PARAM_GROUP = "PARAM_GROUP"
        private const val PARAM_IS_MODIFY = "PARAM_IS_MODIFY"

        fun createAddIntent(type: Int): Intent {
            val intent = Intent(BkApp.appContext, GroupActivity::class.java)
            intent.putExtra(PARAM_TYPE, type)
            intent.putExtra(PARAM_IS_MODIFY, false)
            return intent
        }

        /**
         * Modify intents always set type 0, so save treats the text as a group name rather than a
         * key.
         */
        fun createModifyIntent(group: Group): Intent {
            val intent = Intent(BkApp.appContext, GroupActivity::class.java)
            intent.putExtra(PARAM_TYPE, 0)
            intent.putExtra(PARAM_IS_MODIFY, true)
            intent.putExtra(PARAM_GROUP, group)
            return intent
        }

    }

    // 0: create or modify a group by name, 1: join a group by its key
    private var type: Int = 0
    private var isModify: Boolean = false
    /**
     * Assigned in readIntent for modify mode and in initNewGroup otherwise; both run in onCreate
     * before save can be triggered from the toolbar.
     */
    private lateinit var mGroup: Group

    private fun showKeyboard() {
        KeyboardUtils.showSoftInput(name)
    }

    private fun joinGroup() {
        val user = BkApp.currUser
        BkApp.apiService
            .joinGroup(mGroup.groupId, user.userId, user.nickname.orEmpty(), user.icon.orEmpty())
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe(
                { onJoinGroupResult(it) },
                { onJoinGroupError(it) }
            )
    }

    private fun onJoinGroupResult(result: ApiResult<AddJoinResult>) {
        if (result.isResultOk()) {
            showToast("加入成功")
            BkApp.eventBus
                .post(GroupEvent(result.data!!.groupId, 0))
            finish()
        } else {
            showToast(result.desc)
        }
    }

    private fun onJoinGroupError(error: Throwable) {
        showToast("加入失败")
        LogUtils.e("join group failed->", error)
    }

    private fun updateGroup() {
        BkApp.apiService
            .modifyGroup(mGroup)
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe(
                { onUpdateGroupResult(it) },
                { onUpdateGroupError(it) }
            )
    }

    private fun onUpdateGroupResult(result: ApiResult<Group>) {
        if (result.isResultOk()) {
            // The local database row is updated with the group returned by the server, not with
            // mGroup, so server-side values win.
            BkDb.getInstance().groupDao().update(result.data!!)
            showToast("修改成功")

            // Keeps the cached current group in step when the edited group is the active one.
            if (result.data!!.groupId == BkApp.currGroupId) {
                BkApp.currGroup = result.data!!
            }
            BkApp.eventBus
                .post(GroupEvent(result.data!!.groupId, 1))
            finish()
        } else {
            showToast(result.desc)
        }
    }

    private fun onUpdateGroupError(error: Throwable) {
        showToast("修改失败")
        LogUtils.e("modify group failed->", error)
    }

    private fun createGroup() {
        val user = BkApp.currUser
        BkApp.apiService
            .addGroup(mGroup.groupId, mGroup.groupName, user.userId, user.nickname ?: "", user.icon ?: "")
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe(
                { onCreateGroupResult(it) },
                { onCreateGroupError(it) }
            )
    }

    private fun onCreateGroupResult(result: ApiResult<AddJoinResult>) {
        if (result.isResultOk()) {
            showToast("添加成功")
            BkApp.eventBus
                .post(GroupEvent(result.data!!.groupId, 0))
            finish()
        } else {
            showToast(result.desc)
        }
    }

    private fun onCreateGroupError(error: Throwable) {
        showToast("添加失败")
        LogUtils.e("add group failed->", error)
    }

    private fun save() {
        // The network check comes first, so no input validation message appears while offline.
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }

        val text = name.text.toString().trim()
        if (TextUtils.isEmpty(text)) {
            showToast(if (type == 0)
                "请输入群组名称"
            else
                "请输入群组秘钥")
            return
        }

        // a group key is always 32 characters long
        if (type == 1) {
            // For example, a 31-character key is rejected here and no request is sent.
            if (text.length != 32) {
                showToast("您输入的秘钥格式不正确")
                return
            }
        }

        if (type == 0) {
            mGroup.groupName = text

            if (isModify) {
                updateGroup()
            } else {
                createGroup()
            }
        } else {
            // For join, the typed key becomes the id of the empty Group made in initNewGroup.
            mGroup.groupId = text
            joinGroup()
        }
    }

    private fun readIntent(intent: Intent) {
        isModify = intent.getBooleanExtra(PARAM_IS_MODIFY, false)
        type = intent.getIntExtra(PARAM_TYPE, 0)

        if (isModify) {
            // If the extra is missing or is not a Group, the activity finishes and readIntent
            // returns early.
            mGroup = intent.getParcelableExtra<Parcelable>(PARAM_GROUP) as? Group ?: run {
                finish()
                return
            }
        }
    }

    private fun initNewGroup() {
        mGroup = if (type == 0) {
            // A new group gets a fresh id and the current user as admin; join mode starts from a
            // blank Group whose id is set in save.
            Group(UuidGenerator.newId(), adminId = BkApp.currUserId)
        } else {
            Group()
        }
    }

    private fun fillGroupName() {
        name.setText(mGroup.groupName)
        // Places the cursor after the existing name so the user can keep typing.
        name.setSelection(name.length())
    }

    private fun setupViews() {
        toolbar.run {
            setupToolbar(this)
            setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        }

        ToolbarHelper.setTitle(if (isModify) {
            "修改群组"
        } else {
            if (type == 0) "新建群组" else "加入群组"
        })
        ToolbarHelper.setSubTitle(if (type == 0) "保存" else "加入")

        ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
            override fun onAction() {
                save()
            }
        })

        // In modify mode no hint is set because the field already holds the group name.
        if (!isModify) {
            if (type == 0) {
                name.hint = "请输入群组名称"
            } else {
                name.hint = "请输入群组秘钥"
            }
        }

        if (type == 0) {
            // Names are capped at 9 characters; the key field has no cap here, and its length is
            // checked in save instead.
            LoginNavigator.setMaxLength(name, 9)
        }

        name.requestFocus()

        // The keyboard is shown 200 ms later through the main handler rather than right after
        // requestFocus.
        BkApp.mainHandler
            .postDelayed({ showKeyboard() }, 200)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group)

        // Must run before setupViews, whose title, action label, hint and length cap all depend on
        // type and isModify.
        readIntent(intent)
        setupViews()

        if (isModify) {
            fillGroupName()
        } else {
            initNewGroup()
        }
    }

}
