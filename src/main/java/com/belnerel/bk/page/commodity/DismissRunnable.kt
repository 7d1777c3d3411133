/*
 * Closes the dialog it holds when run, so a Handler can dismiss it later.
 */
package com.belnerel.bk.page.commodity

import android.app.Dialog

class DismissRunnable(private val dialog: Dialog) : Runnable {

    override fun run() {
        dialog.dismiss()
    }

}
