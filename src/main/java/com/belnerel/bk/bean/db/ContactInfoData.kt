/*
 * Wraps either a pinyin string or a contact as one adapter row; getItemType returns the type
 * passed to the constructor.
 */
package com.belnerel.bk.bean.db

import com.chad.library.adapter.base.entity.MultiItemEntity

data class ContactInfoData(
    var contactInfo: ContactInfo?,
    var pinyin: String?,
    private var type: Int
) : MultiItemEntity {

    override fun getItemType(): Int = type

    companion object {
        const val TYPE_PINYIN = 0
        const val TYPE_CONTACT = 1
    }
}
