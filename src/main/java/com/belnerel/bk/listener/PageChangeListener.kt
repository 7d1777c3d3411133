/*
 * Implements every ViewPager page-change callback as a no-op, letting subclasses override only the
 * ones they use.
 */
package com.belnerel.bk.listener

import androidx.viewpager.widget.ViewPager

open class PageChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {

    }

}
