/*
 * Holds small UI helpers used by pages. They open the LoginByWX, VipActivity and app market
 * screens, build alert and layout-based dialogs, and adjust an EditText, a window's alpha or a
 * view's parent. Each method acts only on its arguments and keeps no state.
 */
package com.belnerel.bk.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import com.belnerel.bk.page.login.LoginByWX
import com.belnerel.bk.page.vip.VipActivity

/**
 * 游客登录引导、会员提示与页面上的通用对话框
 */
object LoginNavigator {

    /**
     * 游客需要登录后才能使用的功能，打开微信登录页
     */
    fun toLogin(context: Context) {
        val intent = Intent(context, LoginByWX::class.java)
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK because
        // there is no task to join.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * 非会员的限制提示，“立即开通”打开会员页
     */
    fun showVipTip(context: Context, msg: String) {
        AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage(msg)
                .setPositiveButton("立即开通") { dialog, _ ->
                    context.startActivity(Intent(context, VipActivity::class.java))
                    dialog.dismiss()
                }
                .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                .show()
    }

    fun showConfirmDialog(context: Context, title: String, msg: String, okText: String, cancelText: String,
                          onOk: () -> Unit, onCancel: () -> Unit) {
        AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(cancelText) { dialog, _ ->
                    dialog.dismiss()
                    // Each button dismisses the dialog before running its callback. Back or an
                    // outside tap closes it without calling onCancel.
                    onCancel()
                }
                .setPositiveButton(okText) { dialog, _ ->
                    dialog.dismiss()
                    onOk()
                }
                .show()
    }

    /**
     * 以布局创建的对话框，调用方自己 show
     */
    fun createDialog(context: Context, @LayoutRes layoutId: Int, cancelable: Boolean = true): Dialog {
        val dialog = Dialog(context)
        // The title feature has to be requested before setContentView, or Dialog throws. The
        // transparent background lets the layout's own shape show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layoutId)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(cancelable)
        // One flag governs both back-press and outside-tap dismissal.
        dialog.setCanceledOnTouchOutside(cancelable)
        return dialog
    }

    /**
     * 打开应用市场中本应用的页面
     */
    fun openGoodPraise(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW)
        // Needs an installed app that handles the market scheme; startActivity throws
        // ActivityNotFoundException when there is none.
        intent.data = Uri.parse("market://details?id=" + context.packageName)
        context.startActivity(intent)
    }

    fun setMaxLength(editText: EditText, maxLength: Int) {
        // Replaces every existing filter, so a later setDecimalFilter on the same field drops this
        // limit, and the other way round.
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
    }

    fun setWindowAlpha(activity: Activity?, alpha: Float) {
        val window = activity?.window ?: return
        val params = window.attributes
        params.alpha = alpha
        // The attributes must be assigned back for the window to apply them; for example, 0.5f
        // shows the whole window at half opacity.
        window.attributes = params
    }

    fun removeFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
