/*
 * Shows the members of one group, whose id comes from the launching intent, and lets the user add
 * members, toggle a member's authority flag, remove a member, quit, or hand over the admin role.
 * onCreate reads the group from the local database, builds the toolbar and list, then loads the
 * members. Each server-changing action follows the same shape: a Single does the local lookup and
 * a blocking API call, writes the returned record back locally, and on success reloads the list
 * with the group re-read and posts a GroupUpdateEvent. The isAdmin field decides which controls
 * are shown and which dialog the footer opens, and a successful transfer clears it. Quitting goes
 * through removeMember in mode 0 and then quitGroup, which may switch the user's current group.
 */
package com.belnerel.bk.page.group

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.R
import com.belnerel.bk.adapter.GroupMemberListAdapter
import com.belnerel.bk.bean.db.GroupMemberItem
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Group
import com.belnerel.bk.db.table.UserExtra
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.page.login.LoginByWX
import io.reactivex.Single
import com.belnerel.bk.bus.GroupSwitchEvent
import com.belnerel.bk.bus.GroupUpdateEvent
import com.belnerel.bk.dialog.AddMemberDialog
import com.belnerel.bk.dialog.ConfirmDialog
import com.belnerel.bk.dialog.SetAdminDialog
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.view.ColorDividerDecoration
import com.belnerel.bk.util.LoginNavigator

class GroupMemberManagerActivity : BaseActivity() {

    companion object Launcher {
        /**
         * The extra key must match the one read in loadGroupFromIntent, or the page closes at
         * once.
         */
        fun createIntent(groupId: String): Intent {
            val mIntent = Intent(BkApp.appContext, GroupMemberManagerActivity::class.java)
            mIntent.putExtra("PARAM_GROUP_ID", groupId)
            return mIntent
        }
    }

    /**
     * Assigned in loadGroupFromIntent and replaced whenever loadMembers runs with reload set, so
     * reading it before a non-empty id has been resolved throws.
     */
    private lateinit var group: Group
    /**
     * Created in initViews; its data list is what the add-permission check and the admin dialog
     * read.
     */
    private var memberAdapter: GroupMemberListAdapter? = null
    private var isAdmin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.shengyi.bk.R.layout.activity_group_member_manager)
        loadGroupFromIntent()
        // A missing id makes loadGroupFromIntent call finish() and leave group unassigned, so this
        // return keeps initViews and loadMembers away from the uninitialized field.
        if (isFinishing) return
        initViews()
        loadMembers()
    }

    private fun loadGroupFromIntent() {
        // A missing extra becomes an empty string, so both a null and an empty id end the
        // activity.
        val groupId = intent.getStringExtra("PARAM_GROUP_ID") ?: ""
        if (TextUtils.isEmpty(groupId)) {
            finish()
            return
        }

        // The group is read synchronously here, before any view that shows its name is built.
        group = BkDb.getInstance().groupDao().getGroupById(groupId)
    }

    private fun initViews() {
        setupToolbar(findViewById<RelativeLayout>(R.id.toolbar))
        ToolbarHelper.setTitle(group.groupName)
        // Pads the toolbar's top by the status bar height so its content sits below the status
        // bar.
        findViewById<RelativeLayout>(R.id.toolbar).setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)

        memberAdapter = GroupMemberListAdapter()
        findViewById<RecyclerView>(R.id.member_list).layoutManager = LinearLayoutManager(this)
        val itemDecoration = ColorDividerDecoration()
        // The last row gets no divider, and dividers are inset 16dp on the left only.
        itemDecoration.hideLastDivider()
        itemDecoration.setMargins(SizeUtils.dp2px(16f), 0, 0, 0)
        findViewById<RecyclerView>(R.id.member_list).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.member_list).adapter = memberAdapter
        // Row callbacks: delete opens a removal confirmation, and the authority click toggles that
        // member's flag on the server.
        memberAdapter?.setOperateListener(object : GroupMemberListAdapter.MemberOperateListener {
            override fun onDeleteClick(groupId: String, memberId: String, memberName: String) {
                showRemoveMemberDialog(groupId, memberId, memberName)
            }

            override fun onAuthorityClick(groupId: String, memberId: String, authority: Int) {
                setMemberAuthority(groupId, memberId, authority)
            }
        })
        // Set here and cleared by a transfer; the add button's visibility, the footer label and the
        // footer click branch below all use this value.
        isAdmin = BkApp.currUserId == group.adminId
        if (isAdmin) {
            findViewById<ImageView>(R.id.add_group_member).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.add_group_member).visibility = View.GONE
        }

        // VIP users go straight to the add dialog; others go through the member-count check first.
        findViewById<ImageView>(R.id.add_group_member).setOnClickListener {
            if (BkApp.currUser.isUserVip()) {
                showAddMemberDialog()
            } else {
                checkAddMemberPermission()
            }
        }

        if (isAdmin) {
            findViewById<TextView>(R.id.quit_group).text = "转让管理员"
        } else {
            findViewById<TextView>(R.id.quit_group).text = "退出群组"
        }
        findViewById<TextView>(R.id.quit_group).setOnClickListener {
            if (isAdmin) {
                showSetAdminDialog()
            } else {
                showQuitConfirmDialog()
            }
        }
    }

    private fun loadMembers(reload: Boolean = false) {
        val single = Single.create<List<GroupMemberItem>> { emitter ->
            if (reload) {
                // When reloading, the group row is re-read first, so an adminId changed by a
                // transfer shows up in the flags set below.
                group = BkDb.getInstance().groupDao().getGroupById(group.groupId)
            }

            val users = BkDb.getInstance().groupMemberNewDao().getGroupMemberList(
                group.groupId
            )
            // Every row gets the group's adminId, and only the row whose memberId equals it is
            // flagged; with adminId "a", only member "a" is marked admin.
            for (user in users) {
                user.groupAdminId = group.adminId
                if (group.adminId == user.memberId) {
                    user.isGroupAdmin = true
                }
            }
            emitter.onSuccess(users)
        }
        RxSchedulers.applyWorkerThreadSingle(single).`as`(bindAutoDispose()).subscribe({ users ->
            memberAdapter?.setNewData(users)
            // With one member or none, the footer is hidden, so a sole member sees neither quit
            // nor transfer.
            if (users.size <= 1) {
                findViewById<FrameLayout>(R.id.quit_group_layout).visibility = View.GONE
            } else {
                findViewById<FrameLayout>(R.id.quit_group_layout).visibility = View.VISIBLE
            }
        }) { throwable ->
            LogUtils.e("loadData failed->", throwable)
            showToast("加载失败")
        }
    }

    private fun checkAddMemberPermission() {
        // Does nothing when no adapter exists. A list of 3 or more rows shows the VIP prompt; 0 to
        // 2 rows open the add dialog.
        val groupMemberList = memberAdapter?.data ?: return
        if (groupMemberList.size > 2) {
            LoginNavigator.showVipTip(
                this,
                "开通会员可以添加任意多个群组成员哦"
            )
        } else {
            showAddMemberDialog()
        }
    }

    private fun setMemberAuthority(groupId: String, memberId: String, authority: Int) {
        val single = Single.create<Boolean> { emitter ->
            val groupMember =
                BkDb.getInstance().groupMemberNewDao().getGroupMember(groupId, memberId)!!
            // The passed value is flipped: 0 becomes 1, and any other value (1, 2, ...) becomes 0.
            if (authority == 0) {
                groupMember.hasBkAuthority = 1
            } else {
                groupMember.hasBkAuthority = 0
            }
            val opResult = BkApp.apiService.modifyGroupMember(
                groupMember
            ).blockingGet()

            // Only a successful server result is written locally; a false result reaches the
            // success callback and shows nothing.
            if (opResult.isResultOk()) {
                BkDb.getInstance().groupMemberNewDao().update(opResult.data!!)
                emitter.onSuccess(true)
            } else {
                emitter.onSuccess(false)
            }
        }
        RxSchedulers.applyWorkerThreadSingle(single).`as`(bindAutoDispose()).subscribe({ aBoolean ->
            if (aBoolean) {
                showToast("授权成功")
                loadMembers(true)
                BkApp.eventBus.post(GroupUpdateEvent())
            }
        }) { throwable ->
            LogUtils.e("opMemberAuthority failed->", throwable)
            showToast("授权失败")
        }
    }

    private fun quitGroup() {
        val single = Single.create<Boolean> { emitter ->
            val groups = BkDb.getInstance().groupDao().getCurrUserGroups(
                BkApp.currUserId
            ).blockingGet()
            // If the group being left is not the current one, the branch below is skipped and the
            // page simply closes.
            val currGroupId = BkApp.currGroup.groupId
            if (currGroupId == group.groupId) {
                if (groups.isNotEmpty()) {
                    // 设置数据
                    val userExtra = BkApp.currUser.userExtra
                    // The first of the user's groups becomes current, with its first book set and
                    // that set's first book.
                    userExtra.currGroupId = groups[0].groupId
                    val bookSets = BkDb.getInstance().bookSetDao().queryAllBookSet(
                        groups[0].groupId
                    ).blockingGet()
                    // An empty book set or book list throws here, and the error handler below does
                    // nothing, so the page stays open without a message.
                    userExtra.currBookSetId = bookSets[0].bookSetId
                    val books = BkDb.getInstance().bookDao().queryAllBookInBookSet(
                        groups[0].groupId, bookSets[0].bookSetId
                    ).blockingGet()
                    userExtra.currBookId = books[0].bookId
                    userExtra.currType = UserExtra.CURR_TYPE_BOOK
                    val opResult =
                        BkApp.apiService.updateUserExtra(userExtra).blockingGet()
                    if (opResult.isResultOk()) {
                        BkDb.getInstance().userExtraDao().update(opResult.data!!)
                        BkApp.currUser.userExtra = userExtra
                        showToast("退出成功")
                        BkApp.eventBus.post(GroupSwitchEvent(groups[0]))
                    } else {
                        showToast(opResult.desc)
                    }
                    // Emits true whether the server accepted the update or not, so the page closes
                    // either way.
                    emitter.onSuccess(true)
                } else {
                    emitter.onSuccess(false)
                }
            } else {
                emitter.onSuccess(true)
            }
        }
        RxSchedulers.applyWorkerThreadSingle(single).`as`(bindAutoDispose()).subscribe({ aBoolean ->
            if (aBoolean) {
                finish()
            } else {
                // No groups are left, so every activity is finished and the login page is opened
                // with argument 1.
                ActivityUtils.finishAllActivities()
                startActivity(LoginByWX.createIntent(1))
            }
        }) { throwable -> }
    }

    private fun removeMember(groupId: String, memberId: String, mode: Int) {
        // The network check runs before any work; offline, only a toast appears.
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }
        val single = Single.create<Boolean> { emitter ->
            val groupMember =
                BkDb.getInstance().groupMemberNewDao().getGroupMember(groupId, memberId)!!
            val opResult = BkApp.apiService.deleteGroupMember(
                groupMember
            ).blockingGet()
            // The local row is updated with the returned record rather than deleted.
            if (opResult.isResultOk()) {
                BkDb.getInstance().groupMemberNewDao().update(opResult.data!!)
                emitter.onSuccess(true)
            } else {
                emitter.onSuccess(false)
            }
        }
        RxSchedulers.applyWorkerThreadSingle(single).`as`(bindAutoDispose()).subscribe({ aBoolean ->
            if (aBoolean) {
                // Mode 0 is the current user quitting, from showQuitConfirmDialog, and continues
                // into quitGroup. Mode 1 is removing another member and reloads the list.
                if (mode == 0) {
                    quitGroup()
                } else {
                    showToast("移除成功")
                    // 刷新
                    loadMembers(true)
                }
                // Posted in both modes after a successful delete.
                BkApp.eventBus.post(GroupUpdateEvent())
            }
        }) { throwable ->
            LogUtils.e("quitGroup failed->", throwable)
            // The failure text follows the mode, for example "退出失败" for mode 0.
            showToast(if (mode == 0) "退出失败" else "移除失败")
        }
    }

    // 1.添加成员
    private fun showAddMemberDialog() {
        val addGroupMemberDialog = AddMemberDialog()
        val bundle = Bundle()
        // AddMemberDialog reads the target group from this "GROUP_ID" argument.
        bundle.putString("GROUP_ID", group.groupId)
        addGroupMemberDialog.arguments = bundle
        addGroupMemberDialog.show(supportFragmentManager, "AddGroupMemberDialog")
    }

    // 2.1.群管理员设置页面（仅群管理员显示）
    private fun showSetAdminDialog() {
        val setAdminDialog = SetAdminDialog()
        setAdminDialog.setOnAdminSelectListener(object : SetAdminDialog.OnAdminSelectListener {
            override fun onAdminSelected(groupAdminId: String) {
                transferGroupAdmin(groupAdminId)
            }
        })
        // The dialog is shown before it has members. If no adapter exists, the return below leaves
        // it with no list.
        setAdminDialog.show(
            supportFragmentManager, "SetGroupAdminDialog"
        )
        // The current admin is taken out of a copy of the shown list, so it cannot be picked as the
        // successor. Only the first admin-flagged item is removed.
        val groupMemberList = ArrayList(memberAdapter?.data ?: return)
        val iterator = groupMemberList.iterator()
        while (iterator.hasNext()) {
            val user = iterator.next()
            if (user.isGroupAdmin) {
                iterator.remove()
                break
            }
        }

        // setGroupMembers is posted to the main handler rather than called here, so it runs on a
        // later main-thread turn, after show() has been issued.
        BkApp.mainHandler.post { setAdminDialog.setGroupMembers(groupMemberList) }
    }

    // 2.2.退出群组（仅非群管理员显示），弹出对话框
    private fun showQuitConfirmDialog() {
        val mConfirmDialog = ConfirmDialog(this)
        mConfirmDialog.setContent(
            "您正在退出群组“" + group.groupName + "”，" +
                    "退出后，将不能再查看该群组的数据，继续退出，请输入验证码："
        )
        mConfirmDialog.setConfirmButton(
            "退出"
        ) { dialog -> removeMember(group.groupId, BkApp.currUserId, 0) }
        mConfirmDialog.show()
    }

    // 3.移除群组成员
    private fun showRemoveMemberDialog(groupId: String, memberId: String, memberName: String) {
        val confirmDialog = ConfirmDialog(this)
        confirmDialog.setContent(
            "您正在将“" + memberName + "”移除群组，" +
                    "移除后，将不能再查看该群组的数据，继续移除，请输入验证码："
        )
        confirmDialog.setConfirmButton(
            "移除"
        ) { dialog -> removeMember(groupId, memberId, 1) }
        confirmDialog.show()
    }

    private fun transferGroupAdmin(groupAdminId: String) {
        // The new admin id is written into the held group, which is the object sent to
        // modifyGroup.
        group.adminId = groupAdminId

        // Here the API Single is mapped directly. Success needs both an ok result and non-null
        // data, and the saved record also replaces BkApp.currGroup.
        val single = BkApp.apiService.modifyGroup(
            group
        ).map<Boolean> { opResult ->
            if (opResult.isResultOk() && opResult.data != null) {
                BkDb.getInstance().groupDao().update(opResult.data!!)
                BkApp.currGroup = opResult.data!!
                true
            } else {
                false
            }
        }
        RxSchedulers.applyWorkerThreadSingle(single).`as`(bindAutoDispose()).subscribe({ aBoolean ->
            if (aBoolean) {
                showToast("转让成功")
                // After a transfer, the add button is hidden and the footer switches to the quit
                // label, so the next footer click opens the quit dialog. The reload re-reads the
                // group, so the new admin's row is flagged.
                isAdmin = false
                findViewById<ImageView>(R.id.add_group_member).visibility = View.GONE
                findViewById<TextView>(R.id.quit_group).text = "退出群组"
                loadMembers(true)
                BkApp.eventBus.post(GroupUpdateEvent())
            }
        }) { throwable ->
            LogUtils.e("transferGroupAdmin failed->", throwable)
            showToast("转让失败")
        }
    }

}
