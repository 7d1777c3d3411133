/*
 * Lists the current user's groups and handles creating, joining, editing, deleting and switching
 * the active group. onCreate builds the views first. It then makes sure the current group has a
 * member row, asking the server for a default one if needed, before the list is loaded. It also
 * subscribes to the app event bus, so sync and group events reload the list or start a sync. The
 * list is always rebuilt from the local database by loadData. Delete and switch update the server
 * first, then the local database, then the screen.
 */
package com.belnerel.bk.page.group

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.GroupListAdapter
import com.belnerel.bk.bean.db.GroupListItem
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Group
import com.belnerel.bk.db.table.UserExtra
import com.belnerel.bk.page.BaseActivity
import com.shengyi.bk.R
import com.belnerel.bk.bus.BookEvent2
import com.belnerel.bk.bus.GroupSwitchEvent
import com.belnerel.bk.bus.GroupUpdateEvent
import com.belnerel.bk.bus.GroupEvent
import com.belnerel.bk.bus.ProjectEvent
import com.belnerel.bk.bus.SyncDataEvent
import io.reactivex.Single
import com.belnerel.bk.sync.SyncHelper
import com.belnerel.bk.dialog.ConfirmDialog
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.belnerel.bk.view.ColorDividerDecoration
import com.belnerel.bk.util.LoginNavigator

class GroupListActivity : BaseActivity() {

    /**
     * Created in setupViews. deleteGroup dereferences it with !!, so it must exist before any
     * delete result arrives.
     */
    private var groupAdapter: GroupListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_list)

        // setupViews runs first so the adapter exists before any asynchronous load delivers items
        // to setNewData.
        setupViews()
        checkAndLoadData()
        observeSyncEvents()
    }

    private fun observeSyncEvents() {
        // Every bus event arrives here and events of types not matched below are ignored.
        // bindAutoDispose ends the subscription with the activity.
        BkApp.eventBus.observe()
                .`as`(bindAutoDispose())
                .subscribe { event ->
                    when (event) {
                        is GroupEvent -> {//同步数据
                            // Type 0 shows a progress dialog and starts a sync for event.groupId.
                            // Type 1 only reloads from the database. Any other value does nothing.
                            when (event.type) {
                                0 -> {
                                    showDialog("数据同步中，请稍后...")
                                    SyncHelper.startSync(BkApp.currUserId, event.groupId)
                                }
                                1 -> loadData()
                            }
                        }
                        is SyncDataEvent -> {
                            // Closes the dialog opened for GroupEvent type 0. syncState 0 reports
                            // failure, and 1 reports success and reloads so the list shows the
                            // synced rows.
                            when (event.syncState) {
                                0 -> {
                                    dismissProgressDialog()
                                    showToast("数据同步失败，请稍后重试")
                                }
                                1 -> {
                                    dismissProgressDialog()
                                    showToast("数据同步成功")
                                    loadData()
                                }
                            }
                        }
                        is GroupUpdateEvent -> {
                            loadData()
                        }
                        is GroupSwitchEvent -> {
                            // Starts a sync for the newly chosen group without opening the
                            // progress dialog.
                            SyncHelper.startSync(BkApp.currUserId, event.group.groupId)
                        }
                    }
                }
    }

    private fun checkAndLoadData() {
        // Blocking calls are made inside this Single. Anything thrown here, including from
        // blockingGet, reaches the error handler below instead of crashing.
        Single.create<Boolean> { emitter ->
            var member = BkDb.instance.groupMemberNewDao().getCurrGroupMembersIgnoreDelete(BkApp.currGroupId)
            // A default member is requested only when the DAO returns null or an empty list.
            // Otherwise the list loads straight away.
            if (member == null || member.isEmpty()) {
                var response = BkApp.apiService.generateDefGroupMemberNew(BkApp.currGroupId, BkApp.currUserId, BkApp.currUser.nickname ?: "", BkApp.currUser.icon
                        ?: "").blockingGet()
                // A successful response with null data still emits true, so the list loads even
                // though nothing was inserted.
                if (response.isResultOk()) {
                    response.data?.let {
                        BkDb.instance.groupMemberNewDao().insert(it)
                    }
                    emitter.onSuccess(true)
                } else {
                    // On failure the server's desc is shown and false is emitted, so loadData is
                    // skipped and the list stays empty.
                    ToastUtils.showShort(response.desc)
                    emitter.onSuccess(false)
                }
            } else {
                emitter.onSuccess(true)
            }
        }.applyWorkerThreadSingle()
                .`as`(bindAutoDispose())
                .subscribe({
                   if (it) {
                       loadData()
                   }
                }, {
                    LogUtils.e("checkAndLoadData failed->", it)
                })
    }

    private fun deleteGroup(groupListItem: GroupListItem) {
        // The local group row is replaced by the server's returned group only when the result is
        // OK. The code asserts that data is non-null.
        BkApp.apiService.deleteGroup(groupListItem.group).map { response ->
            val isResultOk = if (response.isResultOk()) {
                BkDb.instance.groupDao().update(response.data!!)
                true
            } else {
                false
            }
            isResultOk
        }.applyWorkerThreadSingle().`as`(bindAutoDispose()).subscribe ({
            if (it) {
                // Finds the first index whose groupId matches. return@forEachIndexed only skips to
                // the next element, so the position == -1 check keeps the first match. Example:
                // ids [a, b, c] with b deleted gives position 1. With no match, position stays -1.
                var position = -1
                groupAdapter!!.data.forEachIndexed { index, it ->
                    if (position == -1 && it!!.group.groupId == groupListItem.group.groupId) {
                        position = index
                        return@forEachIndexed
                    }
                }
                // Removal uses element equality on the list, while the position passed to
                // notifyItemRemoved came from the groupId match.
                groupAdapter?.data?.remove(groupListItem)
                groupAdapter?.notifyItemRemoved(position)
                showToast("删除群组成功")
            }
        }, {
            LogUtils.e("deleteGroup failed->", it)
            showToast("删除群组失败")
        })
    }


    private fun setupViews() {
        setupToolbar(findViewById(R.id.toolbar))
        ToolbarHelper.setTitle("我的群组")

        // Top padding equals the status bar height, so the toolbar content is not drawn under the
        // status bar.
        findViewById<RelativeLayout>(R.id.toolbar).setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)

        groupAdapter = GroupListAdapter()
        findViewById<RecyclerView>(R.id.group_list).setLayoutManager(LinearLayoutManager(getActivity()))
        val decoration = ColorDividerDecoration(RecyclerView.VERTICAL, 0)
        // 9dp gap between group rows.
        decoration.setSpacing(SizeUtils.dp2px(9f))
        findViewById<RecyclerView>(R.id.group_list).addItemDecoration(decoration)
        findViewById<RecyclerView>(R.id.group_list).setAdapter(groupAdapter)
        groupAdapter?.setListener(object : GroupListAdapter.GroupClickListener {
            override fun onGroupClick(item: GroupListItem) {
                showEditDialog(item)
            }
        })

        findViewById<ImageView>(R.id.add_group).setOnClickListener {
            showAddGroupDialog()
        }
    }

    private fun loadData() {
        // One GroupListItem is built per group, with a member query for each group inside map.
        // Example: adminId u1 with members u1 and u2 flags only u1 as admin.
        BkDb.instance.groupDao().getCurrUserGroups(BkApp.currUserId).map {
            val items = arrayListOf<GroupListItem>()
            val memberDao = BkDb.instance.groupMemberNewDao()
            it.forEach {
                val item = GroupListItem(it)
                val members = memberDao.getGroupMemberList(it.groupId)
                members.forEach { member ->
                    if (it.adminId == member.memberId) {
                        member.isGroupAdmin = true
                    }
                }
                // The item gets its own ArrayList copy of the member list.
                item.groupMembers = ArrayList(members)
                items.add(item)
            }
            return@map items
        }.applyWorkerThreadSingle().`as`(bindAutoDispose()).subscribe({ items ->
            groupAdapter?.setNewData(items)
        }, {
            LogUtils.e("loadData failed->", it)
            showToast("读取数据失败")
        })
    }

    private fun showAddGroupDialog() {
        val dialog = LoginNavigator.createDialog(this, layoutId = R.layout.dialog_group_add_join)
        dialog.findViewById<View>(R.id.add_group).setOnClickListener {
            // Only creating a group needs VIP. When the tip is shown the dialog stays open.
            // Joining has no such check.
            if (!BkApp.currUser.isUserVip()) {
                LoginNavigator.showVipTip(this, "开通会员才能创建群组哦")
                return@setOnClickListener
            }
            // The argument 0 opens GroupActivity for creating and 1 for joining.
            startActivity(GroupActivity.createAddIntent(0))
            dialog.dismiss()
        }

        dialog.findViewById<View>(R.id.join_group).setOnClickListener {
            startActivity(GroupActivity.createAddIntent(1))
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun confirmDeleteGroup(groupListItem: GroupListItem) {
        // deleteGroup runs only after the user confirms.
        ConfirmDialog(this)
                .setConfirmButton {
                    deleteGroup(groupListItem)
                }
                .show()
    }

    private fun showEditDialog(groupListItem: GroupListItem) {
        val dialog = LoginNavigator.createDialog(this, layoutId = R.layout.dialog_group_edit)
        // Only the group's admin sees the modify and delete entries and their divider lines.
        // Select and manage are shown to every member.
        val isAdmin = BkApp.currUserId == groupListItem.group.adminId
        dialog.findViewById<View>(R.id.line_2).setVisibility(if (isAdmin) View.VISIBLE else View.GONE)
        dialog.findViewById<TextView>(R.id.modify_group).setVisibility(if (isAdmin) View.VISIBLE else View.GONE)
        dialog.findViewById<View>(R.id.line_3).setVisibility(if (isAdmin) View.VISIBLE else View.GONE)
        dialog.findViewById<TextView>(R.id.delete_group).setVisibility(if (isAdmin) View.VISIBLE else View.GONE)
        val selectGroup = dialog.findViewById<TextView>(R.id.select_group)
        selectGroup?.let {
            it.setOnClickListener {
                // Choosing the group that is already current just closes the dialog.
                // TextUtils.equals also treats two nulls as equal.
                if (TextUtils.equals(BkApp.currUser.userExtra.currGroupId, groupListItem.group.groupId)) {
                    dialog.dismiss()
                } else {
                    switchCurrentGroup(groupListItem.group)
                    dialog.dismiss()
                }
            }
        }
        dialog.findViewById<TextView>(R.id.manage_group)?.let {
            it.setOnClickListener {
                startActivity(GroupMemberManagerActivity.createIntent(groupListItem.group.groupId))
                dialog.dismiss()
            }
        }
        dialog.findViewById<TextView>(R.id.modify_group)?.let {
            it.setOnClickListener {
                if (BkApp.currUser.userIsVisitor()) {
                    LoginNavigator.toLogin(this)
                    return@setOnClickListener
                }
                startActivity(GroupActivity.createModifyIntent(groupListItem.group))
                dialog.dismiss()
            }
        }
        dialog.findViewById<TextView>(R.id.delete_group)?.let {
            it.setOnClickListener {
                // Checks run in order: visitors are sent to login, the current group is refused,
                // and a group with more than one member row is refused. Only a group with at most
                // one member reaches the confirm dialog.
                if (BkApp.currUser.userIsVisitor()) {
                    LoginNavigator.toLogin(this)
                    return@setOnClickListener
                }
                if (BkApp.currUser.userExtra.currGroupId == groupListItem.group.groupId) {
                    showToast("群组正在使用中，不可删除")
                    return@setOnClickListener
                }
                val members = BkDb.instance.groupMemberNewDao().getGroupMemberList(groupListItem.group.groupId)
                if (members.size > 1) {
                    showToast("请先移除群组成员再删除")
                    return@setOnClickListener
                }
                confirmDeleteGroup(groupListItem)
                dialog.dismiss()
            }
        }
        dialog.show()
    }


    @SuppressLint("AutoDispose", "CheckResult")
    private fun switchCurrentGroup(group: Group) {
        // The worker changes this same userExtra object in place, so its four ids are saved first.
        // restoreExtra writes them back when the switch ends empty or with an error.
        val prevExtra = BkApp.currUser.userExtra
        val prevGroupId = prevExtra.currGroupId
        val prevBookSetId = prevExtra.currBookSetId
        val prevBookId = prevExtra.currBookId
        val prevProjectId = prevExtra.currProjectId
        fun restoreExtra() {
            prevExtra.currGroupId = prevGroupId
            prevExtra.currBookSetId = prevBookSetId
            prevExtra.currBookId = prevBookId
            prevExtra.currProjectId = prevProjectId
        }
        // Sets the group, takes the first book set, then the first book or first project depending
        // on currType, and sends the result to the server. Example: currType book with book sets
        // [s1, s2] picks s1 and its first book.
        Single.create<Optional<GroupSwitchEvent>> { emitter ->
            if (NetworkUtils.isConnected()) {
                val userExtra = BkApp.currUser.userExtra
                userExtra.currGroupId = group.groupId
                val bookSets = BkDb.instance.bookSetDao().queryAllBookSet(group.groupId).blockingGet()
                // An empty list makes bookSets[0] throw. Single.create sends that to the error
                // handler, which restores the ids. The same applies to empty book or project
                // lists.
                userExtra.currBookSetId = bookSets[0].bookSetId
                val ledgerEvent: Any
                if (userExtra.currType == UserExtra.CURR_TYPE_BOOK) {
                    val books = BkDb.instance.bookDao().queryAllBookInBookSet(group.groupId, bookSets[0].bookSetId).blockingGet()
                    userExtra.currBookId = books[0].bookId
                    ledgerEvent = BookEvent2(books[0])
                } else {
                    val projects = BkDb.instance.projectDao().queryAllProjectInBookSet(group.groupId, bookSets[0].bookSetId).blockingGet()
                    userExtra.currProjectId = projects[0].projectId
                    ledgerEvent = ProjectEvent(projects[0])
                }
                val userExtraResponse = BkApp.apiService.updateUserExtra(userExtra).blockingGet()
                if (userExtraResponse.isResultOk()) {
                    if (userExtraResponse.data != null) {
                        BkDb.instance.userExtraDao().update(userExtraResponse.data!!)
                        BkApp.currGroup = group
                        BkApp.currGroupMember = BkDb.instance.groupMemberNewDao().getCurrGroupMember(group.groupId, BkApp.currUserId)
                        // The ledger event is posted only after the local userExtra row, the
                        // current group and the current member have been updated.
                        BkApp.eventBus.post(ledgerEvent)
                        emitter.onSuccess(Optional.of(GroupSwitchEvent(group)))
                    } else {
                        emitter.onSuccess(Optional.empty())
                    }
                } else {
                    // A rejected update emits empty, so the subscriber restores the saved ids. The
                    // local database is not written on this path.
                    showToast(userExtraResponse.desc)
                    emitter.onSuccess(Optional.empty())
                }
            } else {
                // When offline the emitter never signals, so no handler runs. userExtra is
                // unchanged because it is only modified in the connected branch.
                showToast("请检查网络连接")
            }
        }.applyWorkerThreadSingle().subscribe({
            // The wrapped GroupSwitchEvent only marks success here. The sync for the new group is
            // started directly.
            if (it.isPresent()) {
                showToast("切换群组成功")
                SyncHelper.startSync(BkApp.currUserId, group.groupId)
            } else {
                restoreExtra()
            }
        }, {
            restoreExtra()
            LogUtils.e("updateCurrSelGroup failed->", it)
            showToast("切换群组失败")
        })
    }
}
