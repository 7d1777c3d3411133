package com.belnerel.bk.view.numKeyboard

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The amount field filled by NumKeyboardView. It keeps its cursor but never opens the system
 * keyboard.
 */
class NumMoneyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Makes this the input of the app's keypad: no system keyboard, focus and cursor on.
     */
    fun defInput() {
        showSoftInputOnFocus = false
        isCursorVisible = true
        requestFocus()
    }
}
