/*
 * Shows a bottom sheet dialog with a group's invitation code and copies the code to the clipboard
 * on request. onCreateDialog builds a dialog with no title, pinned to the bottom of the screen at
 * full width over a dimmed background. onCreateView then inflates the layout into it and wires up
 * the copy and cancel buttons.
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
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.shengyi.bk.R

/**
 * Invites a member: shows the group's invitation code, which is its key (argument "GROUP_ID"),
 * with a button that copies it. The new member enters the key under "加入群组".
 */
class AddMemberDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity(), R.style.DatePickerBottomDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        // Kotlin sees Dialog.getWindow as nullable, so the styling is skipped when it returns
        // null.
        if (window != null) {
            window.attributes.windowAnimations = R.style.DatePickerDialogAnim
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.dimAmount = 0.35f
            // Reassigning attributes calls setAttributes, which applies the edited gravity, width
            // and dim amount to the window.
            window.attributes = layoutParams
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_add_member, container)
        // A missing bundle or argument gives an empty string, which is then shown and copied as it
        // is.
        val groupId = arguments?.getString("GROUP_ID").orEmpty()
        view.findViewById<TextView>(R.id.group_key).text = groupId
        view.findViewById<View>(R.id.copy_key).setOnClickListener {
            ClipboardUtils.copyText(groupId)
            ToastUtils.showShort("邀请码已复制")
            dismiss()
        }
        view.findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
        return view
    }
}
