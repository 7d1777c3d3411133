/*
 * Draws a full-width rounded track and, over it, a rounded bar whose width is the stored fraction
 * of the view width. setProgress sets the colour and fraction, either directly or through a short
 * animation.
 */
package com.belnerel.bk.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Horizontal bar filled from the left to a fraction (0 to 1) of its width, on a light track.
 */
class HorizontalProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var fraction = 0f

    init {
        trackPaint.color = Color.parseColor("#F2F2F2")
    }

    /**
     * The fraction is clamped to 0..1; animate grows the bar from empty.
     */
    fun setProgress(percent: Float, color: Int, animate: Boolean) {
        barPaint.color = color
        // For example, 1.4 becomes 1 and -0.2 becomes 0.
        val target = Math.max(0f, Math.min(1f, percent))
        if (animate) {
            // Each call animates from 0 over 300 ms, whatever fraction was shown before; every
            // update stores the value and redraws.
            val animator = ValueAnimator.ofFloat(0f, target)
            animator.duration = 300
            animator.addUpdateListener {
                fraction = it.animatedValue as Float
                invalidate()
            }
            animator.start()
        } else {
            fraction = target
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Half the height as corner radius gives round ends; for example, a 600 by 20 view at
        // fraction 0.25 draws the bar 150 px wide.
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        if (fraction > 0f) {
            rect.set(0f, 0f, width * fraction, height.toFloat())
            canvas.drawRoundRect(rect, radius, radius, barPaint)
        }
    }
}
