/*
 * Lists inventory entries page by page from the local database. RecordGrouper merges the records
 * that share a sameGroupId into one InventoryRecordListData each, and each page is sorted newest
 * first. Both the adapter's load-more callback and the event bus call loadRecords, which uses the
 * date of the last loaded entry as its cursor. Tapping an entry opens the detail screen. An
 * InventoryRecordEvent clears the adapter and loads again from the first page.
 */
package com.belnerel.bk.page.commodity

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.R.id
import com.belnerel.bk.adapter.InventoryRecordListAdapter
import com.belnerel.bk.bean.db.InventoryRecordData
import com.belnerel.bk.bean.db.InventoryRecordListData
import com.belnerel.bk.bus.InventoryRecordEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.shengyi.bk.R
import io.reactivex.functions.Function
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Comparator

class InventoryRecordListActivity : BaseActivity() {

    private var mAdapter: InventoryRecordListAdapter? = null

    /**
     * The LinkedHashMap keeps groups in first-seen order, and a null sameGroupId is a valid key,
     * so all such records share one entry. For example, records A(g1), B(g2), C(g1) become two
     * entries, [A, C] and [B]. Each entry takes its type, date and memo from its first record,
     * then all entries are sorted by date descending.
     */
    private object RecordGrouper : Function<List<InventoryRecordData>, ArrayList<InventoryRecordListData>> {
        override fun apply(inventoryRecords: List<InventoryRecordData>): ArrayList<InventoryRecordListData> {
            val result = ArrayList<InventoryRecordListData>()
            val group = LinkedHashMap<String?, ArrayList<InventoryRecordData>>()
            val it = inventoryRecords.iterator()
            while (it.hasNext()) {
                val inventoryRecord = it.next()
                var array = group[inventoryRecord.sameGroupId]
                if (array == null) {
                    array = ArrayList()
                    group[inventoryRecord.sameGroupId] = array
                }
                array.add(inventoryRecord)
            }
            group.values.forEach {
                val listData = InventoryRecordListData()
                val inventoryRecord = it[0]
                listData.type = inventoryRecord.type
                listData.date = inventoryRecord.date
                listData.memo = inventoryRecord.memo
                listData.inventoryRecordDatas = it
                result.add(listData)
            }
            // Sorting covers only this page's entries; pages are appended in load order.
            result.sortWith(DateDescComparator)
            return result
        }

        private object DateDescComparator : Comparator<InventoryRecordListData> {
            override fun compare(o1: InventoryRecordListData, o2: InventoryRecordListData): Int {
                // Swapping o1 and o2 gives descending order. Dates are compared as strings, so
                // newest-first holds only while their format sorts lexicographically.
                return o2.date.compareTo(o1.date)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory_record_list)
        setupViews()
        loadRecords()
        subscribeBus()
    }

    private fun subscribeBus() {
        BkApp.eventBus.observe()
                .`as`(bindAutoDispose())
                .subscribe { o ->
                    if (o is InventoryRecordEvent) {
                        // Clearing first leaves the adapter data empty, so loadRecords falls back
                        // to the first-page cursor. The load-more listener is then registered
                        // again after the reset.
                        mAdapter?.clearData()
                        mAdapter?.setOnLoadMoreListener({ loadRecords() }, findViewById<RecyclerView>(id.inventory_record_list))
                        loadRecords()
                    }
                }
    }

    private fun setupViews() {
        setupToolbar(findViewById<RelativeLayout>(id.toolbar))
        ToolbarHelper.setTitle("库存记录")
        mAdapter = InventoryRecordListAdapter(R.layout.view_inventory_record_list_item)
        findViewById<RecyclerView>(id.inventory_record_list).adapter = mAdapter
        mAdapter?.setEmptyView(R.layout.view_list_empty, findViewById<RecyclerView>(id.inventory_record_list))
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val listData = mAdapter?.getItem(position) ?: return@setOnItemClickListener
            // The tapped entry is passed whole to the detail screen, which reads it back from the
            // intent extra.
            startActivity(InventoryRecordDetailActivity.createIntent(listData))
        }
        mAdapter?.setEnableLoadMore(true)
        mAdapter?.setOnLoadMoreListener({ loadRecords() }, findViewById<RecyclerView>(id.inventory_record_list))
    }

    private fun loadRecords() {
        var cursor: String? = null
        // mAdapter is set in setupViews, which onCreate calls before the first loadRecords.
        val data = mAdapter!!.data
        if (!data.isEmpty()) {
            // The last entry is the oldest one loaded so far, so its date is where the next page
            // continues.
            cursor = data[data.size - 1].date
        }
        // first page: start from the day after today
        if (cursor == null) {
            val cal = DateUtils.getTodayCalendar()
            cal.add(Calendar.DAY_OF_MONTH, 1)
            cursor = DateUtils.formatDate(cal.time)
        }
        // Each call fetches one page with the current group id, 7 and the cursor, then groups it
        // off the main subscriber.
        RxSchedulers.applyWorkerThreadSingle(BkDb.instance
                .inventoryRecordDao()
                .queryAllInventoryRecord(BkApp.currGroupId, 7, cursor!!)
                .map(RecordGrouper))
                .`as`(bindAutoDispose())
                .subscribe({ inventoryRecordList ->
                    mAdapter?.addData(inventoryRecordList)
                    // An empty page ends load-more. Any other page marks this load complete so the
                    // adapter can ask for the next one.
                    if (inventoryRecordList.isEmpty()) {
                        mAdapter?.loadMoreEnd(true)
                    } else {
                        mAdapter?.loadMoreComplete()
                    }
                }) { throwable ->
                    showToast("读取失败")
                    LogUtils.e("queryAllInventoryRecord failed->", throwable)
                    // Besides the toast and the log, the adapter is told this load failed.
                    mAdapter?.loadMoreFail()
                }
    }
}
