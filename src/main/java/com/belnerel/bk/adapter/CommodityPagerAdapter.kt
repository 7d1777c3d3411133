/*
 * Feeds a view pager two fixed pages, the commodity list then inventory records, both created once
 * when the adapter is built.
 */
package com.belnerel.bk.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.belnerel.bk.page.commodity.CommodityListFragment
import com.belnerel.bk.page.commodity.InventoryRecordFragment

class CommodityPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val fragments = ArrayList<Fragment>()

    init {
        fragments.add(CommodityListFragment())
        fragments.add(InventoryRecordFragment())
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Only positions 0 and 1 exist; any other throws from the list lookup.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }
}
