/*
 * Picks a random default cover name from the app's def_cover_name string array.
 */
package com.belnerel.bk.util

import com.belnerel.bk.BkApp
import com.shengyi.bk.R
import java.util.Random

object BookCoverPicker {

    val instance: BookCoverPicker get() = this

    /**
     * 随机获取一个默认的封面名称。
     *
     * @return 随机的封面名称。
     */
    fun randomCoverName(): String {
        // The array is read again on every call, and a new Random is made; an empty array would
        // make nextInt(0) throw IllegalArgumentException.
        val coverNames = BkApp.appContext.resources.getStringArray(R.array.def_cover_name)
        val random = Random()
        return coverNames[random.nextInt(coverNames.size)]
    }
}
