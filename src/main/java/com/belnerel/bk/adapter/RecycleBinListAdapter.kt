/*
 * Binds recycle-bin entries of four kinds into swipeable rows that show an icon, a name, a
 * deletion time and a remaining-days hint, and adds a multi-select edit mode. Three pieces of
 * state drive everything: editMode, selectedIds and swipeStates. A long press on a row whose swipe
 * is closed selects just that row and calls setEditMode(1), which locks swiping. In edit mode a
 * tap toggles the row's selection, and the partial rebind only refreshes the selector image. The
 * restore and delete buttons pass the recycleBinId to the ActionListener given to setListener.
 */
package com.belnerel.bk.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.db.RecycleListData
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.bus.IdEvent
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.BookSet
import com.belnerel.bk.db.table.Project
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.ShapeDrawables
import com.belnerel.bk.view.swipeRevealLayout.SwipeRevealLayout
import com.belnerel.bk.view.swipeRevealLayout.SwipeStateManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R
import java.util.Date

class RecycleBinListAdapter(layoutResId: Int)
    : BaseQuickAdapter<RecycleListData, BaseViewHolder>(layoutResId) {

    /**
     * 0 means normal mode. convert shows the selector for any non-zero value, but taps toggle
     * selection only when the value is 1.
     */
    private var editMode = 0

    /**
     * Computed once at construction, so every row's daysBetween is measured from the same start of
     * day.
     */
    private val today = DateUtils.instance.getTodayStartDate()
    /**
     * Retention is 15 days for VIP users and 3 otherwise, as RecyclerBinActivity filters and says.
     * It is read only at construction.
     */
    private val retentionDays = if (BkApp.currUser.isUserVip()) 15 else 3
    /**
     * Holds recycleBinIds, so a selection survives view recycling. getSelectedIds returns this
     * live set, not a copy.
     */
    private val selectedIds = HashSet<String>()
    /**
     * Keyed by recycleBinId, so the swipe open and lock state follows the entry rather than the
     * recycled view.
     */
    private val swipeStates = SwipeStateManager()

    override fun convert(helper: BaseViewHolder, item: RecycleListData) {

        val swipeLayout = helper.getView<SwipeRevealLayout>(R.id.swipe_layout)
        // Binding by id restores this entry's swipe state onto whichever view is reused.
        swipeStates.bind(swipeLayout, item.recycleBinId)

        // These defaults stay in place only if item.type is outside 0 to 3. In that case date
        // stays null and the date!! below throws.
        var icon: String? = ""
        var name : String?= ""
        var date: Date? = null
        var daysBetween = 0

        // Each branch casts item.data to the class that matches the type, so data of the wrong
        // class throws ClassCastException.
        when (item.type) {
            0 -> {
                val tradeItemData = item.data as TradeItemData
                name = tradeItemData.name
                icon = tradeItemData.icon
                date = DateUtils.instance.parseDate(tradeItemData.updateTime)
                daysBetween = DateUtils.instance.daysBetween(today, date)
            }
            1 -> {
                val bookData = item.data as Book
                name = bookData.name
                date = DateUtils.instance.parseDate(bookData.updateTime)
                daysBetween = DateUtils.instance.daysBetween(today, date)
                icon = "ic_zhangben"
            }
            2 -> {
                val bookSetData = item.data as BookSet
                name = bookSetData.name
                date = DateUtils.instance.parseDate(bookSetData.updateTime)
                daysBetween = DateUtils.instance.daysBetween(today, date)

                icon = "ic_zhangtao"
            }
            3 -> {
                val projectData = item.data as Project
                name = projectData.projectName
                date = DateUtils.instance.parseDate(projectData.updateTime)
                daysBetween = DateUtils.instance.daysBetween(today, date)
                icon = "ic_xiangmu"
            }
        }
        // Trades use their own icon name, while books, book sets and projects use fixed names.
        helper.setImageDrawable(R.id.icon, ShapeDrawables.instance.getDrawableByName(icon))
        helper.setText(R.id.name, name)
        helper.setText(R.id.delete_time,DateUtils.instance.formatDateWithPattern(date!!,"yyyy-MM-dd HH:mm"))
        // Remaining days is retention minus daysBetween. For example, a non-VIP entry with
        // daysBetween 2 shows 1.
        val hint = "%s天后删除".format(retentionDays - daysBetween)
        helper.setText(R.id.delete_day_hint, hint)

        // Visibility and image are set in both branches because the same view may last have shown
        // another entry or mode.
        if (editMode == 0) {
            helper.getView<View>(R.id.ic_mutil_sel).visibility = View.GONE
        } else {
            helper.getView<View>(R.id.ic_mutil_sel).visibility = View.VISIBLE
            if (selectedIds.contains(item.recycleBinId)) {
                helper.setImageResource(R.id.ic_mutil_sel, R.drawable.ic_mutil_sel_yes)
            } else {
                helper.setImageResource(R.id.ic_mutil_sel, R.drawable.ic_mutil_sel_not)
            }
        }
        helper.getView<RelativeLayout>(R.id.item_layout).setOnClickListener {
            if (editMode == 1) {
                if (selectedIds.contains(item.recycleBinId)) {
                    selectedIds.remove(item.recycleBinId)
                } else {
                    selectedIds.add(item.recycleBinId)
                }
                // A non-empty payload routes to the partial branch of onBindViewHolder, which only
                // swaps the selector image.
                notifyItemChanged(helper.adapterPosition, 0)
            }
        }

        helper.getView<SwipeRevealLayout>(R.id.swipe_layout)
        helper.getView<RelativeLayout>(R.id.item_layout).setOnLongClickListener {
            // The long press is ignored in edit mode or while this row is swiped open. Returning
            // false leaves the event unconsumed.
            if (editMode != 1 && !swipeStates.isOpened(item.recycleBinId)) {
                selectedIds.clear()
                selectedIds.add(item.recycleBinId)
                BkApp.eventBus.post(IdEvent(1))
                setEditMode(1)
                return@setOnLongClickListener true
            }
            return@setOnLongClickListener false
        }


        helper.getView<TextView>(R.id.tv_reduction).setOnClickListener {
            // Until setListener is called, listener is null and these taps do nothing.
            listener?.restore(item.recycleBinId)
        }

        helper.getView<TextView>(R.id.tv_delete).setOnClickListener {
            listener?.delete(item.recycleBinId)
        }

    }

    fun getEditMode(): Int {
        return editMode
    }

    fun getSelectedIds(): Set<String> {
        return selectedIds
    }

    /**
     * Replaces the selection with every id currently in mData without changing editMode, then
     * redraws all rows.
     */
    fun selectAll() {

        selectedIds.clear()
        for (data in mData) {
            selectedIds.add(data.recycleBinId)
        }
        notifyDataSetChanged()
    }

    /**
     * Mode 0 clears the selection and unlocks swiping for every current entry. Any other value
     * locks swiping for them. The full refresh lets each row re-evaluate its selector.
     */
    fun setEditMode(mode: Int) {
        editMode = mode
        if (mode == 0) {
            selectedIds.clear()
            for (data in mData) {
                swipeStates.unlockSwipe(data.recycleBinId)
            }
        } else {
            for (data in mData) {
                swipeStates.lockSwipe(data.recycleBinId)
            }
        }
        notifyDataSetChanged()
    }

    private var listener: ActionListener? = null

    fun setListener(listener: ActionListener) {
        this.listener = listener
    }

    /**
     * With any payload, only the selector image is updated from selectedIds. position must index
     * into data.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            if (selectedIds.contains(data[position].recycleBinId)) {
                holder.setImageResource(R.id.ic_mutil_sel, R.drawable.ic_mutil_sel_yes)
            } else {
                holder.setImageResource(R.id.ic_mutil_sel, R.drawable.ic_mutil_sel_not)
            }
        }
    }

    /**
     * Both callbacks receive only the recycleBinId of the tapped row.
     */
    interface ActionListener {
        fun restore(recycleBinId: String)
        fun delete(recycleBinId: String)
    }

}
