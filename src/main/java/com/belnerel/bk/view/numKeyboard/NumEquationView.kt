package com.belnerel.bk.view.numKeyboard

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shows the sum being typed on NumKeyboardView, e.g. "12+5.5", while the amount field shows its
 * result. Empty when no + or - is in use.
 */
class NumEquationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)
