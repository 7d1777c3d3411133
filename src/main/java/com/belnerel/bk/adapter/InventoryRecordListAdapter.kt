/*
 * Shows inventory records: type 0 gets the ic_chuku icon and its caption, any other type ic_ruku
 * and the other caption. The date, a memo hidden when empty, and the record lines passed to
 * InventoryRecordLayout follow.
 */
package com.belnerel.bk.adapter

import android.text.TextUtils
import android.view.View
import com.belnerel.bk.bean.db.InventoryRecordListData
import com.belnerel.bk.view.InventoryRecordLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class InventoryRecordListAdapter(layoutViewId: Int) : BaseQuickAdapter<InventoryRecordListData, BaseViewHolder>(layoutViewId) {

    /**
     * Empties the backing list and calls no notify method, so rows stay on screen until the caller
     * refreshes the adapter.
     */
    fun clearData() {
        data.clear()
    }

    override fun convert(helper: BaseViewHolder, item: InventoryRecordListData) {
        helper.setImageResource(R.id.icon, if (item.type == 0) R.drawable.ic_chuku else R.drawable.ic_ruku)
        helper.setText(R.id.name, if (item.type == 0) "出库" else "入库")
        helper.setText(R.id.time, item.date)
        helper.setText(R.id.memo, item.memo)
        val memoView = helper.getView<View>(R.id.memo)
        // An empty or null memo hides the view with GONE, leaving no blank line in the row.
        memoView.visibility = if (TextUtils.isEmpty(item.memo)) View.GONE else View.VISIBLE

        // Every bind passes this item's lines, so a recycled view never keeps the previous
        // record's lines.
        helper.getView<InventoryRecordLayout>(R.id.inventory_record_layout).setRecords(item.inventoryRecordDatas)
    }
}
