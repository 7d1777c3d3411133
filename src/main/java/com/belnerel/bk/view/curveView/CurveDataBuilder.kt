package com.belnerel.bk.view.curveView

import io.reactivex.Single
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Turns the per-date sums of the analysis queries into the points of CurveView: one bucket per
 * day, month or year from the start date to the end date, each holding the money of the entries
 * dated in it (0 where there are none).
 */
object CurveDataBuilder {

    const val UNIT_DAY = 1
    const val UNIT_MONTH = 2
    const val UNIT_YEAR = 3

    /**
     * unit is UNIT_DAY, UNIT_MONTH or UNIT_YEAR. lineType 0 draws the balance as it is (income
     * minus expense); 1 (income) and 2 (expense) draw the amounts as positive values.
     */
    fun buildChartData(entries: List<CurveEntry>, start: Date, end: Date, unit: Int, lineType: Int): Single<CurveChartData> {
        return Single.fromCallable { build(entries, start, end, unit, lineType) }
    }

    private fun build(entries: List<CurveEntry>, start: Date, end: Date, unit: Int, lineType: Int): CurveChartData {
        val keyFormat = SimpleDateFormat(keyPattern(unit), Locale.CHINA)
        val labelFormat = SimpleDateFormat(labelPattern(unit), Locale.CHINA)
        val entryFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

        val sums = HashMap<String, Double>()
        for (entry in entries) {
            val date = entryFormat.parse(entry.time.take(10)) ?: continue
            val key = keyFormat.format(date)
            sums[key] = (sums[key] ?: 0.0) + entry.money
        }

        val xAxis = ArrayList<String>()
        val values = ArrayList<Double>()
        val calendar = Calendar.getInstance()
        calendar.time = start
        val endKey = keyFormat.format(end)
        while (true) {
            val key = keyFormat.format(calendar.time)
            xAxis.add(labelFormat.format(calendar.time))
            val sum = sums[key] ?: 0.0
            values.add(if (lineType == 0) sum else Math.abs(sum))
            if (key >= endKey) {
                break
            }
            calendar.add(field(unit), 1)
        }
        val maxValue = values.maxOfOrNull { Math.abs(it) } ?: 0.0
        return CurveChartData(listOf(lineType), listOf(values), maxValue, xAxis)
    }

    private fun keyPattern(unit: Int) = when (unit) {
        UNIT_YEAR -> "yyyy"
        UNIT_MONTH -> "yyyy-MM"
        else -> "yyyy-MM-dd"
    }

    private fun labelPattern(unit: Int) = when (unit) {
        UNIT_YEAR -> "yyyy"
        UNIT_MONTH -> "M月"
        else -> "M.d"
    }

    private fun field(unit: Int) = when (unit) {
        UNIT_YEAR -> Calendar.YEAR
        UNIT_MONTH -> Calendar.MONTH
        else -> Calendar.DAY_OF_MONTH
    }

    class CurveChartData(
        val lineTypes: List<Int>,
        val lineDatas: List<List<Double>>,
        val maxValue: Double,
        val xAxis: List<String>
    )
}
