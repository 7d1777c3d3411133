/*
 * Hides the view with the given id in the activity when run, and does nothing if no such view is
 * found.
 */
package com.belnerel.bk.page

import android.view.View

internal class HideViewRunnable (
        private val activity: BaseActivity,
        private val containerId: Int
): Runnable {
    override fun run() {
        activity.findViewById<View>(containerId)?.let {
            it.visibility = View.GONE
        }
    }
}
