/*
 * Member-management list in which each row is a SwipeRevealLayout whose hidden buttons toggle
 * bookkeeping permission or delete the member. Swiping is unlocked only when the viewing user is
 * the group admin and the row is not an admin's row; every other row is locked. Button clicks go
 * to the MemberOperateListener with the member's group id and member id, and do nothing if no
 * listener is set.
 */
package com.belnerel.bk.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.db.GroupMemberItem
import com.belnerel.bk.view.swipeRevealLayout.SwipeRevealLayout
import com.belnerel.bk.view.swipeRevealLayout.SwipeStateManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class GroupMemberListAdapter : BaseQuickAdapter<GroupMemberItem, BaseViewHolder>(R.layout.view_group_member_manager_list_item) {
    /**
     * Swipe state is tracked by memberId, and each bind attaches the recycled layout to the
     * current member's id.
     */
    private val swipeHelper = SwipeStateManager()
    private var operateListener: MemberOperateListener? = null

    override fun convert(helper: BaseViewHolder, item: GroupMemberItem) {
        val swipeLayout: SwipeRevealLayout = helper.getView(R.id.swipe_layout)
        swipeHelper.bind(swipeLayout, item.memberId)
        // When the admin is viewing, admin rows are locked and other rows unlocked; for any other
        // viewer, every row is locked.
        if (BkApp.currUserId == item.groupAdminId) {
            if (item.isGroupAdmin) {
                swipeHelper.lockSwipe(item.memberId)
            } else {
                swipeHelper.unlockSwipe(item.memberId)
            }
        } else {
            swipeHelper.lockSwipe(item.memberId)
        }

        helper.setText(R.id.member_name, item.memberName)
        val iconImgView = helper.getView<ImageView>(R.id.member_icon)
        Glide.with(iconImgView).load(item.memberIcon)
            .placeholder(R.drawable.ic_touxiang).into(iconImgView)

        // Admin rows set only the status text; the permission button text is left unset, but those
        // rows cannot be swiped open.
        if (item.isGroupAdmin) {
            helper.setText(R.id.member_status, "管理员")
        } else {
            helper.setText(R.id.member_status, if (item.hasBkAuthority == 1) {
                "已获得记账权"
            } else {
                "未获得记账权"
            })

            helper.setText(R.id.tv_op_authority, if (item.hasBkAuthority == 1) {
                "解除记账权"
            } else {
                "授予记账权"
            })
        }

        helper.getView<TextView>(R.id.tv_op_authority).setOnClickListener {
            // The flag passed is the member's current state (0 stays 0, any other value becomes
            // 1), leaving the listener to decide whether to grant or revoke.
            operateListener?.onAuthorityClick(item.groupId, item.memberId, if (item.hasBkAuthority == 0) 0 else 1)
        }
        helper.getView<TextView>(R.id.tv_delete).setOnClickListener {
            operateListener?.onDeleteClick(item.groupId, item.memberId, item.memberName)
        }
        // The empty handler makes item_layout clickable while doing nothing on click.
        helper.getView<View>(R.id.item_layout).setOnClickListener {
        }
    }

    fun setOperateListener(listener: MemberOperateListener) {
        this.operateListener = listener
    }

    interface MemberOperateListener {
        fun onAuthorityClick(groupId: String, memberId: String, hasAuthority: Int)
        fun onDeleteClick(groupId: String, memberId: String, memberName: String)
    }
}
