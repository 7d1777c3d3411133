/*
 * Reads the device's phone rows and returns one ContactInfo per contact, with an index letter from
 * the first character of the name. getContactInfo runs the query and calls firstLetter for each
 * row it keeps.
 */
package com.belnerel.bk.util

import android.content.Context
import android.provider.ContactsContract
import com.belnerel.bk.bean.db.ContactInfo
import com.github.promeg.pinyinhelper.Pinyin

/**
 * 读取手机通讯录
 */
object ContactHelper {

    /**
     * 每个联系人一条，带姓名首字母（汉字取拼音首字母，非字母归入 #），按首字母排序
     */
    fun getContactInfo(context: Context): List<ContactInfo> {
        val list = mutableListOf<ContactInfo>()
        val cursor = context.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID),
                null, null, null) ?: return list
        cursor.use {
            val seen = HashSet<Long>()
            while (it.moveToNext()) {
                val name = it.getString(0) ?: continue
                // Rows come one per phone number, so a contact with several numbers keeps only the
                // first row's number. The name check runs first, so a nameless row never claims
                // its contact id.
                if (!seen.add(it.getLong(2))) continue
                val phone = (it.getString(1) ?: "").replace(" ", "")
                list.add(ContactInfo(name, firstLetter(name), phone))
            }
        }
        // sortBy is stable and '#' sorts before 'A', so names without a letter come first. Each
        // letter group keeps the order the query returned.
        list.sortBy { it.firstLetterOfName }
        return list
    }

    private fun firstLetter(name: String): String {
        if (name.isEmpty()) {
            return "#"
        }
        val c = name[0]
        val letter = if (Pinyin.isChinese(c)) Pinyin.toPinyin(c)[0] else c.toUpperCase()
        return if (letter in 'A'..'Z') letter.toString() else "#"
    }
}
