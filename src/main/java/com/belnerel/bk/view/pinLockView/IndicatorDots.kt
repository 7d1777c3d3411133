package com.belnerel.bk.view.pinLockView

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * One dot per PIN digit, filled for the digits entered so far. PinLockView updates it once it is
 * attached.
 */
class IndicatorDots @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var indicatorType = TYPE_FIXED

    init {
        orientation = HORIZONTAL
    }

    /**
     * Only TYPE_FIXED, a dot for every digit from the start, is drawn.
     */
    fun setIndicatorType(type: Int) {
        indicatorType = type
    }

    fun setPinLength(length: Int) {
        removeAllViews()
        val density = resources.displayMetrics.density
        val size = (14 * density).toInt()
        val margin = (10 * density).toInt()
        for (i in 0 until length) {
            val dot = View(context)
            val params = LayoutParams(size, size)
            params.setMargins(margin, 0, margin, 0)
            addView(dot, params)
        }
        updateDot(0)
    }

    fun updateDot(filled: Int) {
        val stroke = resources.displayMetrics.density.toInt().coerceAtLeast(1)
        for (i in 0 until childCount) {
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.OVAL
            shape.setStroke(stroke, DOT_COLOR)
            shape.setColor(if (i < filled) DOT_COLOR else Color.TRANSPARENT)
            getChildAt(i).background = shape
        }
    }

    companion object {
        const val TYPE_FIXED = 0
        private val DOT_COLOR = Color.parseColor("#333333")
    }
}
