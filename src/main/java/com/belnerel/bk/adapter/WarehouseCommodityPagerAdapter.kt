/*
 * Builds one page per warehouse id in the constructor, each a vertical RecyclerView with its own
 * CommoditySelectListAdapter, its empty view and a divider. viewList keeps the pages in
 * warehouseIds order, and adapterMap finds a page's adapter by id, so data can be loaded into a
 * page whether or not it is on screen. instantiateItem and destroyItem only attach and detach
 * these prebuilt views, so each list keeps its data across paging.
 */
package com.belnerel.bk.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.blankj.utilcode.util.SizeUtils
import com.belnerel.bk.bean.db.CommodityData
import com.belnerel.bk.view.ColorDividerDecoration
import com.shengyi.bk.R

class WarehouseCommodityPagerAdapter(private val context: Context, private val warehouseIds: List<String>) : PagerAdapter() {

    private val viewList = ArrayList<RecyclerView>()
    /**
     * With duplicate ids, the later page replaces the earlier one here, though both stay in
     * viewList.
     */
    private val adapterMap = HashMap<String, CommoditySelectListAdapter>()

    init {
        for (warehouseId in warehouseIds) {
            val recyclerView = RecyclerView(context).apply recyclerView@{
                layoutManager = LinearLayoutManager(context)
                overScrollMode = View.OVER_SCROLL_NEVER
                adapter = CommoditySelectListAdapter(R.layout.view_commodity_select_list_item_data).apply {
                    setEmptyView(R.layout.view_list_empty, this@recyclerView)
                }

                addItemDecoration(ColorDividerDecoration().apply {
                    hideLastDivider()
                    setMargins(SizeUtils.dp2px(16f), 0, 0, 0)
                })
            }
            viewList.add(recyclerView)
            adapterMap[warehouseId] = recyclerView.adapter as CommoditySelectListAdapter
        }
    }

    fun getAdapter(warehouseId: String): CommoditySelectListAdapter? {
        return adapterMap[warehouseId]
    }

    fun getRecyclerView(position: Int): RecyclerView {
        return viewList[position]
    }

    /**
     * An unknown id is ignored. The selected set is replaced before the data is added, so rows are
     * bound with the new selection.
     */
    fun updateData(warehouseId: String, datas: List<CommodityData>, selectDatas: List<CommodityData>) {
        val adapter = adapterMap[warehouseId] ?: return
        adapter.getSelectedItems().clear()
        adapter.getSelectedItems().addAll(selectDatas)
        adapter.addData(datas)
    }

    override fun getCount(): Int = warehouseIds.size

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(viewList[position])
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Each page's key object is its RecyclerView itself, as returned by instantiateItem.
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val recyclerView = viewList[position]
        container.addView(recyclerView)
        return recyclerView
    }

}
