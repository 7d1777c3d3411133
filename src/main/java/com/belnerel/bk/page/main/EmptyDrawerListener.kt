/*
 * Implements every DrawerLayout.DrawerListener callback as a no-op, so MainActivity can register a
 * drawer listener that ignores all drawer events.
 */
package com.belnerel.bk.page.main

import android.view.View

import androidx.drawerlayout.widget.DrawerLayout

class EmptyDrawerListener : DrawerLayout.DrawerListener {
    override fun onDrawerStateChanged(newState: Int) {
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    override fun onDrawerClosed(drawerView: View) {
    }

    override fun onDrawerOpened(drawerView: View) {
    }
}
