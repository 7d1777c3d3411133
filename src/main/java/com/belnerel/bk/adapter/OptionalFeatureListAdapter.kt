/*
 * Keeps optional features in ascending featureOrder, with at most one entry per featureType for
 * items added through addSorted; removal goes by featureType.
 */
package com.belnerel.bk.adapter

import com.belnerel.bk.bean.db.FeatureType
import com.belnerel.bk.bean.db.OptionalFeatureListData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class OptionalFeatureListAdapter(layoutResId: Int) :
    BaseQuickAdapter<OptionalFeatureListData, BaseViewHolder>(layoutResId, null) {

    override fun convert(helper: BaseViewHolder, item: OptionalFeatureListData) {
        helper.setText(R.id.feature_name, item.featureName)
    }

    fun addSorted(item: OptionalFeatureListData) {
        //首先查找是否已经存在
        val existItem = findByFeatureType(item.featureType)

        //查找符合唯一添加的位置
        var position = if (existItem == null && data.isNotEmpty()) {
            data.indexOfFirst {
                it.featureOrder > item.featureOrder
            }
        } else {
            -1
        }

        // When no larger order exists, or the list is empty, the item is appended at the end.
        if (position == -1) {
            position = data.size
        }

        // An item whose featureType is already present is ignored.
        if (existItem == null) {
            addData(position, item)
        }
    }

    fun removeByFeatureType(featureType: FeatureType) {
        val index = data.indexOfFirst {
            it.featureType == featureType
        }

        if (index != -1) {
            // Removes only the first match, and does nothing when the type is absent.
            remove(index)
        }
    }

    private fun findByFeatureType(type: FeatureType): OptionalFeatureListData? {
        data.forEach {
            if (it.featureType == type) {
                return it
            }
        }

        return null
    }
}
