/*
 * Makes the user type a four-digit code shown on screen before a delete action runs. A code is
 * generated at construction. The delete button is wrapped by wrapWithVerify: on a match it runs
 * the given action and dismisses, and on a mismatch it shows an error, a fresh code and a cleared
 * input. setDeleteAction replaces the default dismiss-only action and label, and returns the
 * dialog so calls can be chained.
 */
package com.belnerel.bk.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.StyleRes
import com.blankj.utilcode.util.ToastUtils
import com.belnerel.bk.view.CodeView
import com.shengyi.bk.R
import java.util.Random

class DeleteWarnDialog(context: Context,
                       @StyleRes theme: Int = R.style.dialog1) : Dialog(context, theme) {
    private val deleteButton: TextView
    private val cancelButton: TextView
    private val codeText: TextView
    private val codeView: CodeView

    init {
        setContentView(R.layout.dialog_delete_warn)

        deleteButton = findViewById(R.id.delete)
        cancelButton = findViewById(R.id.cancel)
        codeText = findViewById(R.id.tv_code)
        codeView = findViewById(R.id.cv_code)

        codeText.text = generateCode()

        val dismissListener: View.OnClickListener = View.OnClickListener { dismiss() }
        deleteButton.setOnClickListener(wrapWithVerify(dismissListener))
        cancelButton.setOnClickListener(dismissListener)
    }

    // Runs the listener only when the entered code matches the shown one, otherwise shows a new code
    private fun wrapWithVerify(listener: View.OnClickListener): View.OnClickListener {
        return View.OnClickListener { v ->
            if (codeView.verificationCode == codeText.text.toString()) {
                listener.onClick(v)
                dismiss()
            } else {
                ToastUtils.showShort("验证码错误, 请重新输入")

                // Every failed attempt replaces the code, so a guess cannot be retried against the
                // same code.
                codeText.text = generateCode()
                codeView.clear()
            }
        }
    }

    // Four random digits separated by two spaces
    private fun generateCode(): String {
        val sb = StringBuilder()
        val r = Random()
        // Runs four times, and only the first three append the separator, so there is no trailing
        // space.
        for (i in 0..3) {
            if (i < 3) {
                sb.append(r.nextInt(10))
                sb.append("  ")
            } else {
                sb.append(r.nextInt(10))
            }
        }

        return sb.toString()
    }

    fun setDeleteAction(text: CharSequence = "删除",
                        listener: View.OnClickListener): DeleteWarnDialog {
        deleteButton.text = text
        deleteButton.setOnClickListener(wrapWithVerify(listener))
        return this
    }
}
