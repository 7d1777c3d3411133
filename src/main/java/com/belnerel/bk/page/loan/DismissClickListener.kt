/*
 * Dialog button handler that only dismisses the dialog, whatever button fired.
 */
package com.belnerel.bk.page.loan

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        dialogInterface?.dismiss()
    }
}
