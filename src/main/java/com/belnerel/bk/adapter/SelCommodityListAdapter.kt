/*
 * Binds the chosen commodities into swipeable rows with an editable amount field that writes back
 * into each CommodityData's selAmount. Because rows are recycled, convert first detaches the
 * watcher stored in the field's tag under R.id.amount, then sets the text, and only then attaches
 * a watcher for the current item. A swipe delete removes the item from mData and drops its swipe
 * state.
 */
package com.belnerel.bk.adapter

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.belnerel.bk.bean.db.CommodityData
import com.belnerel.bk.listener.EmptyTextWatcher
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.view.swipeRevealLayout.SwipeRevealLayout
import com.belnerel.bk.view.swipeRevealLayout.SwipeStateManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class SelCommodityListAdapter(layoutResId: Int)
    : BaseQuickAdapter<CommodityData, BaseViewHolder>(layoutResId) {

    private val swipeStates = SwipeStateManager()

    override fun convert(helper: BaseViewHolder, data: CommodityData?) {

        val swipeLayout = helper.getView<SwipeRevealLayout>(R.id.swipe_layout)
        // data must not be null. Swipe state is keyed by commodityId.
        swipeStates.bind(swipeLayout, data!!.commodityId)

        helper.setText(R.id.name, data.name)
        helper.setText(R.id.unit_name, data.unitName)

        if (TextUtils.isEmpty(data.specification)) {
            helper.getView<TextView>(R.id.specification).visibility = View.GONE
        } else {
            helper.getView<TextView>(R.id.specification).visibility = View.VISIBLE
            helper.setText(R.id.specification, data.specification)
        }

        val amountView = helper.getView<EditText>(R.id.amount)
        (amountView.getTag(R.id.amount) as? AmountWatcher)?.let { amountView.removeTextChangedListener(it) }
        // The old watcher is already detached, so setting the text here cannot overwrite the
        // previous item's selAmount.
        val selAmount = data!!.selAmount
        // For example, 3.0 shows "3", 2.5 shows "2.5", and zero or a negative amount shows an
        // empty field.
        if (selAmount > 0) {
            if (MoneyFormatter.instance.isInteger(selAmount)) {
                helper.setText(R.id.amount, selAmount.toInt().toString())
            } else {
                helper.setText(R.id.amount, selAmount.toString())
            }
        } else {
            helper.setText(R.id.amount, "")
        }
        helper.setText(R.id.warehouse, data.warehouseName)

        helper.getView<TextView>(R.id.tv_delete).setOnClickListener {
            // adapterPosition is negative when the row is no longer bound to a position, and the
            // tap is then ignored.
            val curPos:Int = helper.adapterPosition
            if (curPos < 0) return@setOnClickListener
            mData.remove(data)
            notifyItemRemoved(curPos)
            swipeStates.removeState(data.commodityId)
        }

        // The tag holds this watcher so the next bind of this view can remove it.
        val watcher = AmountWatcher(data)
        amountView.addTextChangedListener(watcher)
        amountView.setTag(R.id.amount, watcher)

    }

    class AmountWatcher(private val data: CommodityData) : EmptyTextWatcher() {

        /**
         * Text that does not parse as a double stores 0.0. For example, "1.5" stores 1.5 and "."
         * stores 0.0.
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (TextUtils.isEmpty(s)) {
                data.selAmount = 0.0
            } else {
                data.selAmount = s.toString().toDoubleOrNull() ?: 0.0
            }
        }
    }
}
