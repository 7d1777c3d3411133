/*
 * Formats and parses dates. Each thread gets its own cached SimpleDateFormat, because
 * SimpleDateFormat is not thread-safe. Date strings use yyyy-MM-dd and time strings use yyyy-MM-dd
 * HH:mm:ss.SSS. The day-difference and "today" helpers all truncate through clearTimeOfDay.
 */
package com.belnerel.bk.util

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {

    val instance: DateUtils get() = this

    private val dateFormat: ThreadLocal<DateFormat> = ThreadLocal()
    private val timeFormat: ThreadLocal<DateFormat> = ThreadLocal()

    private val dateFormatValue: DateFormat
        get() {
            // The first call on each thread creates and stores the format, and later calls on that
            // thread reuse it.
            var df = dateFormat.get()
            if (df == null) {
                df = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                dateFormat.set(df)
            }
            return df
        }

    /**
     * 格式化日期
     */
    fun formatDate(date: Date): String = dateFormatValue.format(date)

    /**
     * 根据指定格式格式化日期
     */
    fun formatDateWithPattern(date: Date, formatString: String): String {
        // A new format is built on every call and uses the device default locale, unlike the
        // cached Locale.CHINA formats.
        return SimpleDateFormat(formatString, Locale.getDefault()).format(date)
    }

    /**
     * 格式化今天的日期
     *
     */
    fun formatToday(): String = formatDate(Date())

    /**
     * @return 两个日期相隔的天数
     */
    fun daysBetween(d1: Date, d2: Date): Int {
        // Both dates reuse one Calendar and are cut to midnight before subtracting, so 23:00 one
        // day and 01:00 the next count as 1. Because of abs, the argument order does not matter.
        val cal = Calendar.getInstance()
        cal.time = d1
        clearTimeOfDay(cal)
        val time1 = cal.timeInMillis
        cal.time = d2
        clearTimeOfDay(cal)
        val time2 = cal.timeInMillis
        return Math.abs((time1 - time2) / (1000 * 3600 * 24)).toInt()
    }

    /**
     * 获取今天的日期
     */
    fun getTodayCalendar(): Calendar {
        val cal = Calendar.getInstance()
        clearTimeOfDay(cal)
        return cal
    }

    /**
     * 获取今日零点零分零秒的date
     */
    fun getTodayStartDate(): Date {
        val cal = Calendar.getInstance()
        clearTimeOfDay(cal)
        return cal.time
    }

    val timeFormatValue: DateFormat
        get() {
            // Lazily created per thread, the same way as dateFormatValue.
            var df = timeFormat.get()
            if (df == null) {
                df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA)
                timeFormat.set(df)
            }
            return df
        }

    /**
     * 格式化现在时间
     */
    fun formatNow(): String = timeFormatValue.format(Date())

    /**
     * 解析日期
     */
    fun parseDate(date: String?): Date = if (date != null) {
        try {
            var strDate = date
            // Longer input is cut to its first 10 characters, so a formatNow string parses to
            // midnight of its date.
            if (date.length > 10) {
                strDate = date.substring(0, 10)
            }
            dateFormatValue.parse(strDate)
        } catch (e: ParseException) {
            // A parse failure becomes an unchecked RuntimeException, and null input throws
            // IllegalArgumentException instead.
            throw RuntimeException(e)
        }
    } else {
        throw IllegalArgumentException("date can't be null")
    }

    /**
     * 解析日期
     */
    fun parseTime(time: String): Date = try {
        timeFormatValue.parse(time)
    } catch (e: ParseException) {
        throw RuntimeException(e)
    }

    /**
     * 清空时间
     *
     * @param c 需要清空时间可分秒的Calendar
     * @return 清空时间的Calendar
     */
    fun clearTimeOfDay(c: Calendar): Calendar {
        // The passed Calendar is changed in place and returned; the date fields and the time zone
        // stay as they were.
        c[Calendar.MILLISECOND] = 0
        c[Calendar.SECOND] = 0
        c[Calendar.MINUTE] = 0
        c[Calendar.HOUR_OF_DAY] = 0
        return c
    }
}
