/*
 * Gives each RecyclerView item a fixed gap below and to its right and no top gap, so spacing falls
 * between rows and columns.
 */
package com.belnerel.bk.page

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView item spacing decoration
 */
class SpacingItemDecoration(private val mSpacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = mSpacing
        outRect.right = mSpacing
        outRect.top = 0
    }
}
