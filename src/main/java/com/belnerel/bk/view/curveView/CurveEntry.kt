package com.belnerel.bk.view.curveView

import androidx.room.ColumnInfo
import androidx.room.Ignore

/**
 * One point of the curve: the net money of a day, month or year. time is that period's first
 * date; timeType tells which period it is (1 year, 2 month, 3 day).
 */
class CurveEntry : Comparable<CurveEntry> {

    var money: Double = 0.0

    @ColumnInfo(name = "date")
    var time: String = ""

    @Ignore
    var timeType: Int = 0

    /**
     * Oldest first, the order of the chart's x axis.
     */
    override fun compareTo(other: CurveEntry): Int {
        return time.compareTo(other.time)
    }
}
