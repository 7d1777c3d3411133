/*
 * Shows group members in a bottom-anchored DialogFragment and reports the tapped member's memberId
 * to a listener before closing. The caller sets the listener and the member list on the instance
 * it shows, normally before showing it. onCreateDialog styles the window, and onCreateView binds
 * the list to the adapter, which already holds the members.
 */
package com.belnerel.bk.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnerel.bk.bean.db.GroupMemberItem
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

/**
 * Bottom sheet listing the group's other members; tapping one hands the admin role to that member
 * through the OnAdminSelectListener and closes the sheet.
 */
class SetAdminDialog : DialogFragment() {

    private var listener: OnAdminSelectListener? = null
    /**
     * Built with the fragment rather than with its view, so setGroupMembers works before the
     * dialog is shown, and the rows stay while this instance lives.
     */
    private val adapter = MemberAdapter(R.layout.view_set_admin_list_item)

    fun setOnAdminSelectListener(listener: OnAdminSelectListener) {
        this.listener = listener
    }

    fun setGroupMembers(members: List<GroupMemberItem>) {
        // Copies the list, so later changes to the caller's list do not reach the adapter.
        adapter.setNewData(ArrayList(members))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity(), R.style.DatePickerBottomDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        if (window != null) {
            // The animation style is set on the live attributes, which are then written back along
            // with bottom gravity, full width and a 0.35 dim.
            window.attributes.windowAnimations = R.style.DatePickerDialogAnim
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.dimAmount = 0.35f
            window.attributes = layoutParams
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_set_admin, container)
        val memberList: RecyclerView = view.findViewById(R.id.member_list)
        memberList.layoutManager = LinearLayoutManager(context)
        memberList.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val member = adapter.getItem(position)
            // getItem yields null for a position outside the data; the tap is then ignored and the
            // sheet stays open.
            if (member != null) {
                // The listener is told first and the sheet closes afterwards. With no listener
                // set, the tap only closes it.
                listener?.onAdminSelected(member.memberId)
                dismiss()
            }
        }
        view.findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
        return view
    }

    private class MemberAdapter(layoutResId: Int) : BaseQuickAdapter<GroupMemberItem, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: GroupMemberItem) {
            helper.setText(R.id.member_name, item.memberName)
            val iconView = helper.getView<ImageView>(R.id.member_icon)
            // Glide shows the default avatar while the icon loads, and loading into the view
            // replaces any older request when the row is recycled.
            Glide.with(iconView).load(item.memberIcon).placeholder(R.drawable.ic_touxiang).into(iconView)
        }
    }

    interface OnAdminSelectListener {
        fun onAdminSelected(memberId: String)
    }
}
