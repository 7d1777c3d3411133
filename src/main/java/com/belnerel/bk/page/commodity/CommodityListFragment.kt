/*
 * Shows one warehouse's commodities as a paged list read from the local database, twenty rows per
 * page, with the warehouse id taken from the hosting WarehouseDetailActivity. lazyLoad fetches the
 * first page, and the adapter's load-more callback fetches each later page through the same
 * loader, which moves page forward only on success. Any CommodityEvent or InventoryRecordEvent on
 * the app event bus empties the adapter, resets page to 1 and reloads from the start. initView
 * must run before either path, since every step goes through adapter.
 */
package com.belnerel.bk.page.commodity

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.CommodityListAdapter1
import com.belnerel.bk.bus.CommodityEvent
import com.belnerel.bk.bus.InventoryRecordEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.page.LazyFragment
import com.belnerel.bk.showToast
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.belnerel.bk.view.ColorDividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CommodityListFragment: LazyFragment() {

    private var adapter: CommodityListAdapter1? = null
    private var recyclerView: RecyclerView? = null
    /**
     * One-based number of the next page to fetch. It is read to compute the offset and advanced
     * only after a page arrives, so a failed load retries the same page.
     */
    private var page = 1
    private val pageSize = 20

    private fun fetchWarehouseId(): String {
        // Throws ClassCastException if the fragment is hosted by any other activity.
        val activity = this.activity as WarehouseDetailActivity
        return activity.mWarehouse.warehouseId
    }

    private fun loadCommodityList() {
        // For example, page 3 gives offset (3 - 1) * 20 = 40, so rows 41 to 60 are requested.
        val offset = (page - 1) * pageSize
        BkDb.instance.commodityDao().getWarehouseCommodityData(BkApp.currGroupId, fetchWarehouseId(), pageSize, offset)
                .applyWorkerThreadSingle()
                .`as`(bindLifecycle())
                .subscribe({
                    adapter?.addData(it)
                    page++

                    if(it.size<pageSize){
                        adapter?.loadMoreEnd(true)
                    }else{
                        adapter?.loadMoreComplete()
                    }
                }, {
                    showToast("读取失败")
                    LogUtils.e("loadCommodityListData failed->", it)
                    adapter?.loadMoreFail()
                })
    }

    @SuppressLint("AutoDispose", "CheckResult")
    override fun afterViewCreated() {
        BkApp.eventBus.observe()
                .`as`(bindLifecycle())
                .subscribe {
                    if (it is CommodityEvent || it is InventoryRecordEvent) {
                        adapter?.clearData()
                        // Registering the listener again re-arms load-more after an earlier
                        // loadMoreEnd had switched it off.
                        adapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                            override fun onLoadMoreRequested() {
                                loadCommodityList()
                            }
                        }, recyclerView)
                        // Must be reset before the call below, because loadCommodityList reads
                        // page when it builds the offset.
                        page = 1
                        loadCommodityList()
                    }
                }
    }

    override fun initView(rootView: View) {
        super.initView(rootView)

        val commodityList = rootView.findViewById<RecyclerView>(com.belnerel.bk.R.id.commodity_list)

        adapter = CommodityListAdapter1(com.shengyi.bk.R.layout.view_commodity_list_item_data_1)
        commodityList.adapter = adapter
        adapter?.setEmptyView(com.shengyi.bk.R.layout.view_list_empty, commodityList)

        adapter?.setEnableLoadMore(true)
        adapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadCommodityList()
            }
        },commodityList)

        adapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val item = this@CommodityListFragment.adapter?.getItem(position)
                if (item != null) {
                    startActivity(CommodityDetailActivity.createIntent(item))
                }
            }
        }

        val decoration = ColorDividerDecoration()
        // Dividers start 70 dp in from the left edge, and the last row gets none.
        val paddingLeft = SizeUtils.dp2px(70f)
        decoration.setMargins(paddingLeft, 0, 0, 0)
        decoration.hideLastDivider()
        commodityList.addItemDecoration(decoration)

        rootView.findViewById<TextView>(com.belnerel.bk.R.id.add_commodity).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(CommodityAddActivity.newAddIntent(fetchWarehouseId()))
            }
        })
    }

    override fun lazyLoad() {

        loadCommodityList()
    }

    override fun getLayoutRes(): Int {
        return com.shengyi.bk.R.layout.fragment_inventory_commodity
    }
}
