package com.belnerel.bk.bean.db

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * itemType holds TYPE_PINYIN or TYPE_CONTACT to choose the row kind for the adapter.
 */
data class ContactInfoData(
    var contactInfo: ContactInfo?,
    var pinyin: String?,
    override var itemType: Int
) : MultiItemEntity {

    companion object {
        const val TYPE_PINYIN = 0
        const val TYPE_CONTACT = 1
    }
}
