/*
 * Gives each grid item the given gap on its right and bottom and none on top. The left offset is
 * left as it was passed in.
 */
package com.belnerel.bk.page.commodity

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.right = spacing
        outRect.bottom = spacing
        outRect.top = 0
    }
}
