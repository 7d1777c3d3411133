/*
 * Edits a memo and returns it to the caller. The starting text comes from the PARAM_MEMO extra.
 * Tapping the toolbar's save subtitle puts the current text back under the same key with RESULT_OK
 * and finishes. A counter shows the length against 140 as the user types. Leaving any other way
 * sets no result.
 */
package com.belnerel.bk.page

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.belnerel.bk.listener.EmptyTextWatcher
import com.belnerel.bk.util.ToolbarHelper
import com.shengyi.bk.R

import kotlinx.android.synthetic.main.activity_memo.*

class MemoActivity : BaseActivity() {
	private fun setupViews(intent:Intent) {
		toolbar.let {
			setupToolbar(toolbar)
			ToolbarHelper.instance.setTitle("输入备注")
			ToolbarHelper.instance.setSubTitle("保存")
			ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
				override fun onAction() {
					val data = Intent()
					data.putExtra("PARAM_MEMO",memo.text.toString())
					setResult(Activity.RESULT_OK,data)
					finish()
				}
			})
		}

		val stringExtra = intent.getStringExtra("PARAM_MEMO")
		memo.setText(stringExtra)
		// Puts the caret after the existing text, so typing appends to it.
		memo.setSelection(memo.length())
		// A null or empty starting memo shows "0 / 140".
		left_words.text = String.format("%s / 140", if (TextUtils.isEmpty(stringExtra)) 0 else stringExtra.length)
		memo.addTextChangedListener(object :
			EmptyTextWatcher() {
			// After each edit, the counter shows the new length. Above 1000 characters, the
			// toast-and-delete branch runs instead of the counter update.
			override fun afterTextChanged(s: Editable) {
				val selectionEnd = s.length
				if (selectionEnd > 1000) {
					ToastUtils.showShort("不能超过140字哦~")
					s.delete(selectionEnd,selectionEnd+1)
				} else {
					left_words.text = String.format("%s / 140", selectionEnd)
				}
			}
		})
		// Focuses the field and opens the keyboard, so the user can type at once.
		memo.requestFocus()
		KeyboardUtils.showSoftInput(memo)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_memo)

		setupViews(intent)
	}
}
