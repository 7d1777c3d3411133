package com.belnerel.bk.view.drag

/**
 * Receives the list changes made by dragging rows with ItemTouchCallback.
 */
interface ItemDragListener {
    /**
     * Returns whether the move was made.
     */
    fun move(fromPosition: Int, toPosition: Int): Boolean

    fun removeItem(position: Int)
}
