package com.belnerel.bk.view.pieview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.belnerel.bk.bean.db.PieViewListData

/**
 * Ring chart: each entry gets a slice in its own colour, sized by its share of the total money
 * (amounts count by their absolute value). No data, or all zero, draws an empty grey ring.
 */
class PieView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val oval = RectF()
    private var slices: List<PieViewListData> = emptyList()

    init {
        paint.style = Paint.Style.STROKE
    }

    fun setPieData(data: List<PieViewListData>?) {
        slices = data?.toList() ?: emptyList()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val size = Math.min(width, height).toFloat()
        val ringWidth = size / 6
        paint.strokeWidth = ringWidth
        val left = (width - size) / 2 + ringWidth / 2
        val top = (height - size) / 2 + ringWidth / 2
        oval.set(left, top, left + size - ringWidth, top + size - ringWidth)

        val total = slices.sumOf { Math.abs(it.money) }
        if (total <= 0.0) {
            paint.color = EMPTY_COLOR
            canvas.drawArc(oval, 0f, 360f, false, paint)
            return
        }
        var start = -90f
        for (slice in slices) {
            val sweep = (Math.abs(slice.money) / total * 360).toFloat()
            paint.color = slice.colorInt
            canvas.drawArc(oval, start, sweep, false, paint)
            start += sweep
        }
    }

    companion object {
        private val EMPTY_COLOR = Color.parseColor("#EEEEEE")
    }
}
