/*
 * Dismisses the dialog whichever of its buttons was pressed, ignoring the button index.
 */
package com.belnerel.bk.page

import android.content.DialogInterface

/**
 * Dialog dismiss listener
 */
internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
