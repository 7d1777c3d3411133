/*
 * Pager adapter with a single fixed page: an AnalysisFragment that receives the FilterFragment at
 * construction. The page is created once, and getItem returns that same instance each time.
 */
package com.belnerel.bk.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.belnerel.bk.page.main.AnalysisFragment
import com.belnerel.bk.page.main.FilterFragment

class FormFragmentPagerAdapter(fm: FragmentManager, formFragment: FilterFragment)
    : FragmentPagerAdapter(fm) {

    private val fragments = ArrayList<Fragment>()

    init {
        fragments.add(AnalysisFragment().apply {
            setFormFragment(formFragment)
        })
    }

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]
}
