/*
 * Shows the cover names from the def_cover_name string array as drawables built by ShapeDrawables
 * and marks one as selected. The constructor selects the first entry equal to coverName, or
 * position 0 when none matches. setSelectedPosition moves the mark and redraws the list.
 */
package com.belnerel.bk.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belnerel.bk.util.ShapeDrawables
import com.shengyi.bk.R
import java.util.Arrays

/**
 * 封面列表适配器
 *
 */
class CoverListAdapter(
    context: Context,
    layoutResId: Int,
    coverName: String
) :
    BaseQuickAdapter<String, BaseViewHolder>(
        layoutResId
    ) {
    /**
     * Position 0 stays selected when no cover name matches.
     */
    private var selectedPosition = 0
    private var covers: List<String>

    override fun convert(
        helper: BaseViewHolder,
        item: String
    ) {
        // Each item is a cover name, turned into its drawable by ShapeDrawables.getDrawableByName.
        helper.setImageDrawable(R.id.image, ShapeDrawables.getDrawableByName(item))
        helper.getView<View>(R.id.image_sel)
            .visibility = if (selectedPosition == helper.adapterPosition) View.VISIBLE else View.GONE
    }

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        // A full refresh redraws both the old and the new selected rows.
        notifyDataSetChanged()
    }

    /**
     * 初始化，选中与 coverName 相同的封面
     */
    init {
        // This init block comes after the property declarations, so selectedPosition's initial 0
        // is set first and the matched index found here is not overwritten.
        val coverArray =
            context.resources.getStringArray(R.array.def_cover_name)
        covers = Arrays.asList(*coverArray)
        for (i in covers.indices) {
            if (TextUtils.equals(coverName, covers[i])) {
                selectedPosition = i
                break
            }
        }
        addData(covers)
    }
}
