package com.belnerel.bk.view.drag

/**
 * A view holder that ItemTouchCallback tells about its own drag: onAddClick when a long press
 * picks it up, notifyChanged when it is dropped so that it is bound again.
 */
interface ChangeableViewHolder {
    fun notifyChanged()

    fun onAddClick() {}
}
