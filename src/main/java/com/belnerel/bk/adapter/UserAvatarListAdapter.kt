/*
 * Shows the entries of the R.array.user_avatar string array, loaded once at construction in array
 * order, each drawn as the drawable ShapeDrawables.getDrawableByName returns for its name.
 */
package com.belnerel.bk.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R
import com.belnerel.bk.util.ShapeDrawables

class UserAvatarListAdapter(
        context: Context,
        layoutResId: Int,
        avatarName: String = ""
) :
        BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {
    private var avatarList: List<String> = listOf(*context.resources.getStringArray(R.array.user_avatar))

    init {
        addData(avatarList)
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setImageDrawable(R.id.image, ShapeDrawables.getDrawableByName(item))
    }

    fun refreshData(position: Int) {
        notifyDataSetChanged()
    }
}
