package com.belnerel.bk.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * Round icon made of a filled circle with one or two characters on it, e.g. the last character of
 * a trader's name.
 */
class TextIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        circlePaint.color = DEFAULT_COLOR
    }

    fun setTextAndColor(text: String, color: Int) {
        circlePaint.color = color
        setText(text)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = Math.min(width, height) / 2f
        canvas.drawCircle(width / 2f, height / 2f, radius, circlePaint)
        super.onDraw(canvas)
    }

    companion object {
        private val DEFAULT_COLOR = Color.parseColor("#FF9A3E")
    }
}
