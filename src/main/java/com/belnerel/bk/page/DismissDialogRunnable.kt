package com.belnerel.bk.page

import android.app.Dialog

/**
 * Runnable to dismiss a dialog
 */
internal class DismissDialogRunnable(private val dialog: Dialog) : Runnable {
    override fun run() {
        dialog.dismiss()
    }
}
