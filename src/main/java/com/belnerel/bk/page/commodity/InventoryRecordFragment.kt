/*
 * Lists a warehouse's inventory records from the local database, fetched in chunks keyed by date
 * rather than by page number. Each query starts from the date of the last row already in the
 * adapter, or from tomorrow when there is none. The result is handed to the adapter's groupByDate.
 * lazyLoad triggers the first chunk and the load-more callback triggers each later one, while an
 * InventoryRecordEvent or CommodityEvent empties the adapter and reloads. Tapping a row opens a
 * detail screen only for rows whose type is 1.
 */
package com.belnerel.bk.page.commodity

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.R
import com.belnerel.bk.adapter.WarehouseInventoryRecordListAdapter
import com.belnerel.bk.bean.db.InventoryRecordListItem
import com.belnerel.bk.bus.CommodityEvent
import com.belnerel.bk.bus.InventoryRecordEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.page.LazyFragment
import com.belnerel.bk.showToast
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.Calendar

class InventoryRecordFragment: LazyFragment() {

    private var adapter: WarehouseInventoryRecordListAdapter? = null

    private fun fetchWarehouseId(): String {
        val activity = this.activity as WarehouseDetailActivity
        return activity.mWarehouse.warehouseId
    }

    /**
     * Requires initView to have run, since adapter is dereferenced with !! below.
     */
    private fun loadInventoryRecords() {

        val groupId = BkApp.currGroupId
        val warehouseId = fetchWarehouseId()
        val limit = 7
        // The cursor comes from the adapter's current contents, so there is no separate paging
        // field to reset. Emptying the items makes the next call start over from the default date.
        val items = adapter!!.data
        var beginDate: String? = null
        if (items.isNotEmpty()) {
            // Throws ClassCastException if the last element is not an InventoryRecordListItem. A
            // last item with null data falls through to the default date below.
            beginDate = (items[items.size-1] as InventoryRecordListItem).data?.date
        }

        // Nothing loaded yet: query from tomorrow's date
        if (beginDate == null) {
            val tomorrow = DateUtils.getTodayCalendar()
            tomorrow.add(Calendar.DAY_OF_MONTH, 1)
            beginDate = DateUtils.formatDate(tomorrow.time)
        }

        // The value 7 is passed unchanged as the query's limit argument, and beginDate is the
        // cursor.
        BkDb.instance.inventoryRecordDao().queryWarehouseInventoryRecord(groupId, warehouseId, limit, beginDate)
                .applyWorkerThreadSingle()
                .`as`(bindLifecycle())
                .subscribe({
                    adapter?.groupByDate(it)
                    // Unlike the commodity list, paging ends only when a query returns nothing,
                    // not when it returns fewer rows than limit.
                    if(it.isEmpty()){
                        adapter?.loadMoreEnd(true)
                    }else{
                        adapter?.loadMoreComplete()
                    }
                }, {
                    showToast("读取失败")
                    LogUtils.e("loadInventoryRecord failed->", it)
                    adapter?.loadMoreFail()
                })
    }

    @SuppressLint("AutoDispose", "CheckResult")
    override fun afterViewCreated() {
        BkApp.eventBus.observe()
                .`as`(bindLifecycle())
                .subscribe({
                    if (it is InventoryRecordEvent || it is CommodityEvent) { // rows show the product's name
                        // Clearing must come first. With no items left, loadInventoryRecords falls
                        // back to tomorrow's date instead of continuing from the old last row.
                        adapter?.clearItems()
                        adapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                            override fun onLoadMoreRequested() {
                                loadInventoryRecords()
                            }
                        }, view?.findViewById<RecyclerView>(R.id.inventory_record_list))
                        loadInventoryRecords()
                    }
                })
    }

    override fun initView(rootView: View) {
        super.initView(rootView)

        val inventoryRecordList = rootView.findViewById<RecyclerView>(com.belnerel.bk.R.id.inventory_record_list)
        adapter = WarehouseInventoryRecordListAdapter()
        inventoryRecordList.adapter = adapter
        adapter?.setEmptyView(com.shengyi.bk.R.layout.view_list_empty, inventoryRecordList)

        adapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val item = this@InventoryRecordFragment.adapter?.getItem(position)
                if (item != null) {
                    // The cast throws if the item has any other type, and it smart-casts item for
                    // the lines below.
                    item as InventoryRecordListItem
                    // Rows of any other type ignore the tap. Type 1 rows must carry non-null data,
                    // or the !! below throws.
                    if (item.type == 1) {
                        startActivity(
                                CommodityInventoryRecordDetailActivity.createIntent(item.data!!))
                    }
                }
            }
        }

        adapter?.setEnableLoadMore(true)
        // Load-more is enabled before the first chunk arrives, so scrolling to the end calls the
        // same date-cursor loader.
        adapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadInventoryRecords()
            }
        },inventoryRecordList)

        rootView.findViewById<TextView>(com.belnerel.bk.R.id.add_inventory_record).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(InventoryRecordAddActivity.newIntent(fetchWarehouseId()))
            }
        })

    }

    override fun lazyLoad() {
        loadInventoryRecords()
    }

    override fun getLayoutRes(): Int {
        return com.shengyi.bk.R.layout.fragment_inventory_record
    }
}
