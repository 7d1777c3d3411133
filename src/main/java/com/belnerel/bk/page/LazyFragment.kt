/*
 * Defers a subclass's data loading until the view exists and the page is marked visible.
 * onActivityCreated and setUserVisibleHint may arrive in either order, and each records its flag
 * and then retries the load.
 */
package com.belnerel.bk.page

import android.os.Bundle

abstract class LazyFragment : BaseFragment() {
    private var viewCreated = false
    private var isVisibleToUser = false
    private var dataLoaded = false
    /**
     * lazyLoad runs at most once per instance, because dataLoaded is never cleared and
     * shouldReload always returns false.
     */
    private fun tryLoadData() {
        if (viewCreated) {
            if (isVisibleToUser) {
                if (!dataLoaded || this.shouldReload()) {
                    lazyLoad()
                    dataLoaded = true
                }
            }
        }
    }

    protected fun shouldReload(): Boolean {
        return false
    }

    protected abstract fun lazyLoad()
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewCreated = true
        tryLoadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        tryLoadData()
    }
}
