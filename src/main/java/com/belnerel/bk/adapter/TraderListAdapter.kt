/*
 * Turns a list of traders into a flat list of letter-header rows (type 0) and trader rows (type
 * 1), grouped by the initial of each name, and can find where a letter's group starts for a side
 * index. groupByInitial must run first, because it fills the letter list and row list that
 * getPositionForLetter searches.
 */
package com.belnerel.bk.adapter

import com.github.promeg.pinyinhelper.Pinyin
import com.belnerel.bk.bean.db.TraderData
import com.belnerel.bk.db.table.Trader
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R
import java.util.Collections

class TraderListAdapter(
    data: List<TraderData>?
) : BaseMultiItemQuickAdapter<TraderData, BaseViewHolder>(data) {

    /**
     * Holds the distinct initials, in the order their groups appear after sorting.
     */
    private val pinyinLetters = mutableListOf<String>()
    private val traderDataList = mutableListOf<TraderData>()

    init {
        addItemType(0, R.layout.view_trader_list_item_pinyin)
        addItemType(1, R.layout.view_trader_list_item_trader)
    }

    // Chinese characters are grouped by the first letter of their pinyin
    private fun getInitial(trader: Trader) =
        trader.name!![0].let {
            // Only the first character of the name is used; a non-Chinese character is
            // upper-cased, so 'a' and 'A' share a group.
            if (Pinyin.isChinese(it)) Pinyin.toPinyin(it)[0] else it.toUpperCase()
        }

    override fun convert(helper: BaseViewHolder, item: TraderData) {
        if (item.getItemType() == 0) { // 拼音
            helper.setText(R.id.pinyin, item.pinyin)
        } else { // 客户
            helper.setText(R.id.name, item.trader!!.name)
        }
    }

    /**
     * Returns the adapter position of the first trader row whose initial is the letter,
     * counting header views, or -1 when no group uses that letter.
     */
    fun getPositionForLetter(character: String): Int {
        if (pinyinLetters.contains(character)) {
            traderDataList.forEachIndexed { index, traderData ->
                if (traderData.getItemType() == 1 &&
                    getInitial(traderData.trader!!).toString() == character
                ) return index + headerLayoutCount
            }
        }
        return -1
    }

    fun groupByInitial(customerList: List<Trader>) {
        pinyinLetters.clear()
        traderDataList.clear()
        // Sorts by initial only, by subtracting the characters. For example, 'Bob', 'ann' and
        // 'Carl' give A, B and C, and the loop then emits header A, ann, header B, Bob, header C,
        // Carl.
        Collections.sort(customerList, object : Comparator<Trader> {
            override fun compare(a: Trader?, b: Trader?): Int =
                getInitial(a!!) - getInitial(b!!)
        })
        customerList.forEach {
            val letter = getInitial(it).toString()
            if (!pinyinLetters.contains(letter)) {
                pinyinLetters.add(letter)
                traderDataList.add(TraderData(null, letter, 0))
            }
            traderDataList.add(TraderData(it, null, 1))
        }
        setNewData(traderDataList)
    }

}
