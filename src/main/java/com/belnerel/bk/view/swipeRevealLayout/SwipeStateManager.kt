package com.belnerel.bk.view.swipeRevealLayout

/**
 * Keeps the open and locked state of SwipeRevealLayout rows by item id, so that a recycled row
 * view shows the state of the item it is bound to. Opening one row closes the other open one.
 */
class SwipeStateManager {

    private val layouts = HashMap<String, SwipeRevealLayout>()
    private val openIds = HashSet<String>()
    private val lockedIds = HashSet<String>()

    /**
     * Call from the adapter's bind for every row.
     */
    fun bind(layout: SwipeRevealLayout, id: String) {
        layouts.entries.removeAll { it.value === layout }
        layouts[id] = layout
        layout.onOpenChanged = null
        if (openIds.contains(id)) layout.open(false) else layout.close(false)
        layout.setLockDrag(lockedIds.contains(id))
        layout.onOpenChanged = { _, open -> onOpenChanged(id, open) }
    }

    private fun onOpenChanged(id: String, open: Boolean) {
        if (open) {
            for (other in openIds.filter { it != id }) {
                openIds.remove(other)
                layouts[other]?.close(true)
            }
            openIds.add(id)
        } else {
            openIds.remove(id)
        }
    }

    fun isOpened(id: String): Boolean = openIds.contains(id)

    /**
     * A locked row is closed and cannot be swiped.
     */
    fun lockSwipe(id: String) {
        lockedIds.add(id)
        openIds.remove(id)
        layouts[id]?.let {
            it.close(false)
            it.setLockDrag(true)
        }
    }

    fun unlockSwipe(id: String) {
        lockedIds.remove(id)
        layouts[id]?.setLockDrag(false)
    }

    /**
     * Forgets an item, e.g. after its row was removed.
     */
    fun removeState(id: String) {
        layouts.remove(id)
        openIds.remove(id)
        lockedIds.remove(id)
    }
}
