/*
 * Grid spacing: each item gets a gap of spacing pixels on its right and below, no top gap, and its
 * left offset unchanged.
 */
package com.belnerel.bk.page.loan

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = spacing
        outRect.right = spacing
        outRect.top = 0
    }
}
