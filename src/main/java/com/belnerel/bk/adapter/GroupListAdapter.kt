/*
 * Lists groups, each row showing the group name, a mark on the current group, and a nested
 * RecyclerView of its members. Clicks on a row's click area go to the GroupClickListener set
 * through setListener; with none set, clicks do nothing. The inner member adapter marks admins and
 * shows each non-admin's bookkeeping permission.
 */
package com.belnerel.bk.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.db.GroupListItem
import com.belnerel.bk.bean.db.GroupMemberItem
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class GroupListAdapter : BaseQuickAdapter<GroupListItem, BaseViewHolder>(R.layout.view_group_list_item) {
    private var listener: GroupClickListener? = null

    override fun convert(helper: BaseViewHolder, item: GroupListItem) {
        helper.setText(R.id.group_name, item.group.groupName)
        // Only the group whose id equals BkApp.currGroupId shows the mark.
        helper.getView<ImageView>(R.id.group_mark).visibility =
            if (item.group.groupId == BkApp.currGroupId) View.VISIBLE else View.GONE

        val recyclerView = helper.getView<RecyclerView>(R.id.group_member_list)
        // A fresh member adapter is created on every bind, so a recycled row never keeps the
        // previous group's member adapter.
        val adapter = GroupMemberListAdapter()
        recyclerView.adapter = adapter
        adapter.setNewData(item.groupMembers)
        // The listener field is read at click time, not bind time, so setListener also works for
        // rows bound earlier.
        helper.getView<View>(R.id.click_view).setOnClickListener {
            listener?.onGroupClick(item)
        }
    }

    fun setListener(listener: GroupClickListener) {
        this.listener = listener
    }

    interface GroupClickListener {
        fun onGroupClick(item: GroupListItem)
    }

    /**
     * Because this inner class has the same name as the top-level GroupMemberListAdapter in this
     * package, references inside this file resolve to this nested one.
     */
    inner class GroupMemberListAdapter : BaseQuickAdapter<GroupMemberItem, BaseViewHolder>(R.layout.view_group_member_list_item) {
        override fun convert(helper: BaseViewHolder, item: GroupMemberItem) {
            helper.setText(R.id.member_name, item.memberName)

            val iconImgView = helper.getView<ImageView>(R.id.member_icon)
            Glide.with(iconImgView).load(item.memberIcon)
                .placeholder(R.drawable.ic_touxiang).into(iconImgView)

            // Admins get the admin hint and no permission status; non-admins get the reverse.
            helper.getView<TextView>(R.id.hint_user_manager).visibility = if (item.isGroupAdmin) {
                //是群组管理员
                View.VISIBLE
            } else {
                View.GONE
            }

            if (!item.isGroupAdmin) {
                //非群组管理员需要显示记账权限状态，否则隐藏记账权限的状态textview
                helper.getView<View>(R.id.member_status).visibility = View.VISIBLE
                // Only a value of 1 counts as granted; any other value shows as not granted.
                helper.setText(R.id.member_status, if (item.hasBkAuthority == 1) {
                    "已获得记账权"
                } else {
                    "未获得记账权"
                })
            } else {
                helper.getView<View>(R.id.member_status).visibility = View.GONE
            }
        }

    }
}
