package com.belnerel.bk.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.belnerel.bk.view.CodeView
import com.shengyi.bk.R
import java.util.Random

/**
 * Confirmation for risky actions: shows a title, a message and a four-digit code, and runs the
 * confirm action only after the code has been typed back. A wrong code is replaced by a new one.
 */
class ConfirmDialog(context: Context) {

    private val dialog = Dialog(context, R.style.dialog1)
    private val titleText: TextView
    private val contentText: TextView
    private val codeText: TextView
    private val codeView: CodeView
    private val confirmButton: TextView
    private var confirmListener: ((ConfirmDialog) -> Unit)? = null

    init {
        dialog.setContentView(R.layout.dialog_confirm)
        titleText = dialog.findViewById(R.id.title)
        contentText = dialog.findViewById(R.id.content)
        codeText = dialog.findViewById(R.id.tv_code)
        codeView = dialog.findViewById(R.id.cv_code)
        confirmButton = dialog.findViewById(R.id.confirm)
        titleText.text = "温馨提示"
        codeText.text = generateCode()
        dialog.findViewById<TextView>(R.id.cancel).setOnClickListener { dialog.dismiss() }
        confirmButton.setOnClickListener {
            if (codeView.verificationCode == codeText.text.toString()) {
                dialog.dismiss()
                confirmListener?.invoke(this)
            } else {
                ToastUtils.showShort("验证码错误, 请重新输入")
                codeText.text = generateCode()
                codeView.clear()
            }
        }
    }

    fun setTitle(title: String): ConfirmDialog {
        titleText.text = title
        return this
    }

    fun setContent(content: String): ConfirmDialog {
        contentText.text = content
        return this
    }

    /**
     * The action runs after the right code is entered, once the dialog has closed.
     */
    fun setConfirmButton(text: String = "确定", listener: (ConfirmDialog) -> Unit): ConfirmDialog {
        confirmButton.text = text
        confirmListener = listener
        return this
    }

    fun show() {
        dialog.show()
    }

    // Four random digits separated by two spaces, as CodeView reads them back
    private fun generateCode(): String {
        val r = Random()
        return (0..3).joinToString("  ") { r.nextInt(10).toString() }
    }
}
