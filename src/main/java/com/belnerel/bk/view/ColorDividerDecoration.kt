package com.belnerel.bk.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a line of one colour after every item: below it in a vertical list, right of it in a
 * horizontal one. Margins inset the line (left/right for vertical lists, top/bottom for
 * horizontal ones); the line after the last item can be left out.
 */
class ColorDividerDecoration @JvmOverloads constructor(
    private val orientation: Int = RecyclerView.VERTICAL,
    private var size: Int = 1,
    color: Int = DEFAULT_COLOR
) : RecyclerView.ItemDecoration() {

    private val paint = Paint()
    private val margins = Rect()
    private var showLastDivider = true

    init {
        paint.color = color
    }

    /**
     * Thickness of the line in pixels.
     */
    fun setSpacing(size: Int) {
        this.size = size
    }

    fun hideLastDivider() {
        showLastDivider = false
    }

    fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        margins.set(left, top, right, bottom)
    }

    /**
     * Back to no margins and a line after every item.
     */
    fun reset() {
        margins.setEmpty()
        showLastDivider = true
    }

    private fun hasDivider(view: View, parent: RecyclerView): Boolean {
        if (showLastDivider) {
            return true
        }
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        return position != RecyclerView.NO_POSITION && position < count - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0)
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, size)
        } else {
            outRect.set(0, 0, size, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent)) {
                continue
            }
            if (orientation == RecyclerView.VERTICAL) {
                val top = child.bottom + child.translationY
                c.drawRect((parent.paddingLeft + margins.left).toFloat(), top,
                    (parent.width - parent.paddingRight - margins.right).toFloat(), top + size, paint)
            } else {
                val left = child.right + child.translationX
                c.drawRect(left, (parent.paddingTop + margins.top).toFloat(),
                    left + size, (parent.height - parent.paddingBottom - margins.bottom).toFloat(), paint)
            }
        }
    }

    companion object {
        private val DEFAULT_COLOR = Color.parseColor("#EEEEEE")
    }
}
