/*
 * Handles "next" on the rating prompt. It dismisses the dialog and stores the postpone count plus
 * one and the given date, which showGoodPraiseDialog reads. Once the count reaches 3 the prompt no
 * longer shows.
 */
package com.belnerel.bk.page.main

import android.app.Dialog
import android.view.View

import com.blankj.utilcode.util.SPStaticUtils
import com.belnerel.bk.util.DateUtils

import java.util.Date

class PraiseNextClickListener(private val dialog: Dialog,
                              private val showTime: Int,
                              private val date: Date) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        SPStaticUtils.put("SP_KEY_DIALOG_SHOW_TIME", showTime + 1)
        SPStaticUtils.put("SP_KEY_DIALOG_SHOW_LAST_DATE", DateUtils.formatDate(date))
    }

}
