/*
 * Builds a contact list with a letter header row (type 0) before each run of contacts that share a
 * first letter (type 1). setContactList sorts the input, rebuilds letters and dataList together
 * and hands dataList to the adapter. findPositionByLetter then searches that same list for a
 * header's position, for index-bar jumps.
 */
package com.belnerel.bk.adapter

import com.belnerel.bk.bean.db.ContactInfo
import com.belnerel.bk.bean.db.ContactInfoData
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R
import java.util.ArrayList
import java.util.Collections

class ContactListAdapter(list: List<ContactInfoData>) :
    BaseMultiItemQuickAdapter<ContactInfoData, BaseViewHolder>(list) {
    private val letters: ArrayList<String> = arrayListOf()
    private val dataList: ArrayList<ContactInfoData> = arrayListOf()

    init {
        addItemType(0, R.layout.view_contact_list_item_pinyin)
        addItemType(1, R.layout.view_contact_list_item_contact)
    }

    // 取联系人名字的首字母
    private fun getFirstLetter(info: ContactInfo): Char {
        // firstLetterOfName must be non-empty, or indexing throws.
        return info.firstLetterOfName[0]
    }

    // 比较两个联系人名字的首字母
    private fun compareByLetter(info1: ContactInfo, info2: ContactInfo): Int {
        // Subtracting chars gives the difference of their codes, so the order is by character
        // code: 'A' (65) sorts before 'B' (66).
        return getFirstLetter(info1) - getFirstLetter(info2)
    }

    override fun convert(helper: BaseViewHolder, item: ContactInfoData) {
        if (item.itemType == 0) {
            helper.setText(R.id.pinyin, item.pinyin)
        } else {
            // setContactList always builds type 1 items with a non-null contactInfo.
            val contactInfo = item.contactInfo!!
            helper.setText(R.id.name, contactInfo.userName)
        }
    }

    /**
     * Returns the adapter position of the section header for the letter, offset by
     * the header count; -1 if the letter has no section.
     */
    fun findPositionByLetter(character: String): Int {
        // Checking letters first skips the scan when the letter has no section.
        if (letters.contains(character)) {
            dataList.forEachIndexed { index, contactInfoData ->
                if (contactInfoData.itemType == 0 &&
                    contactInfoData.pinyin == character
                ) {
                    // headerLayoutCount shifts the index past adapter headers, so with one header,
                    // a section at index 3 maps to position 4.
                    return index + headerLayoutCount
                }
            }
        }

        return -1
    }

    fun setContactList(contactInfoList: List<ContactInfo>) {
        letters.clear()
        dataList.clear()
        // 对集合进行排序
        Collections.sort(contactInfoList) { info1, info2 -> compareByLetter(info1, info2) }

        contactInfoList.forEach { contactInfo ->
            val key = getFirstLetter(contactInfo).toString()
            // Because the input is sorted, each letter is added once, just before its first
            // contact: Alice, Amy, Bob gives A, Alice, Amy, B, Bob.
            if (!letters.contains(key)) {
                letters.add(key)
                dataList.add(ContactInfoData(null, key, 0))
            }
            dataList.add(ContactInfoData(contactInfo, null, 1))
        }

        // dataList itself is passed, so the adapter and findPositionByLetter read the same list.
        setNewData(dataList)
    }
}
