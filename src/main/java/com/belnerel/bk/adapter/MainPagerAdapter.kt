/*
 * Holds three fixed main pages, built once and returned by getItem in the order main, filter,
 * mine. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the current page is resumed.
 * setPrimaryItem also sets the visible hint of each page it makes primary.
 */
package com.belnerel.bk.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.belnerel.bk.page.LazyFragment
import com.belnerel.bk.page.main.FilterFragment
import com.belnerel.bk.page.main.MainFragment
import com.belnerel.bk.page.main.MineFragment

class MainPagerAdapter(fm: FragmentManager)
    : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = ArrayList<Fragment>()

    init {
        fragments.add(MainFragment())
        fragments.add(FilterFragment())
        fragments.add(MineFragment())
    }

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    // The shown page loads, also one the fragment manager restored in place of getItem's.
    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        // Every page must extend LazyFragment or this cast throws. The hint is set again on every
        // call, not only the first time a page is shown.
        super.setPrimaryItem(container, position, obj)
        (obj as LazyFragment).userVisibleHint = true
    }

}
