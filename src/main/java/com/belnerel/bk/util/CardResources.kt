/*
 * Maps an account type ID string to one of eight card background drawables.
 */
package com.belnerel.bk.util

import com.shengyi.bk.R

object CardResources {

    // 卡片图片数组
    private val cardArray = arrayListOf(
            R.drawable.bg_card_1,
            R.drawable.bg_card_2,
            R.drawable.bg_card_3,
            R.drawable.bg_card_4,
            R.drawable.bg_card_5,
            R.drawable.bg_card_6,
            R.drawable.bg_card_7,
            R.drawable.bg_card_8)

    /**
     * 根据账户类型ID获取对应的卡片背景资源ID。
     *
     * @param accountTypeId 账户类型ID。
     * @return 对应的卡片背景资源ID。
     */
    fun getCardResIdByType(accountTypeId: String): Int {
        // Only the exact strings "1" through "8" pick their own card, so "3" gives bg_card_3. Any
        // other value, such as "0", "9", "01" or " 1", falls back to bg_card_1.
        return when (accountTypeId) {
            "1" -> cardArray[0]
            "2" -> cardArray[1]
            "3" -> cardArray[2]
            "4" -> cardArray[3]
            "5" -> cardArray[4]
            "6" -> cardArray[5]
            "7" -> cardArray[6]
            "8" -> cardArray[7]
            else -> cardArray[0]
        }
    }
}
