/*
 * A Runnable that marks page 0 of the MainPagerAdapter as visible, by casting it to LazyFragment
 * and setting its user-visible hint to true.
 */
package com.belnerel.bk.page.main

import com.belnerel.bk.adapter.MainPagerAdapter
import com.belnerel.bk.page.LazyFragment

/**
 * Report first page visible.
 */
class FirstPageVisibilityRunnable(private val pagerAdapter: MainPagerAdapter) : Runnable {

    override fun run() {
        (pagerAdapter.getItem(0) as LazyFragment).setUserVisibleHint(true)
    }
}
