/*
 * Formats and rounds numbers with HALF_UP and limits decimal input. setDecimalFilter installs
 * DecimalFilter, which checks each edit against the text it would produce.
 */
package com.belnerel.bk.util

import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.widget.EditText
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * 金额与数量的格式化、取整和金额输入限制
 */
object MoneyFormatter {

    val instance: MoneyFormatter get() = this

    /**
     * 保留两位小数；keepZeroDecimal 为 false 时省略末尾的 0
     */
    fun formatMoney(money: Number, keepZeroDecimal: Boolean = true): String {
        // For example, 3.456 gives "3.46" either way, and 3.5 gives "3.50" with keepZeroDecimal
        // and "3.5" without.
        val format = DecimalFormat(if (keepZeroDecimal) "0.00" else "0.##")
        format.roundingMode = RoundingMode.HALF_UP
        return format.format(if (money.toDouble() == 0.0) 0.0 else money) // no "-0.00" for a negated zero
    }

    /**
     * 四舍五入保留 scale 位小数
     */
    fun round(scale: Int, value: Number): Double {
        val d = value.toDouble()
        if (d.isNaN() || d.isInfinite()) {
            return d
        }
        // Going through the decimal string keeps the value as written, so round(2, 2.675) gives
        // 2.68 and not the lower result the binary double would round to.
        return BigDecimal(value.toString()).setScale(scale, RoundingMode.HALF_UP).toDouble()
    }

    fun isInteger(value: Double): Boolean {
        // NaN fails the equality; infinity passes it, so it is excluded explicitly.
        return value == Math.floor(value) && !value.isInfinite()
    }

    /**
     * 输入框只接受数字，小数点后最多 digits 位
     */
    fun setDecimalFilter(editText: EditText, digits: Int) {
        editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        editText.filters = arrayOf<InputFilter>(DecimalFilter(digits))
    }

    private class DecimalFilter(private val digits: Int) : InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int,
                            dend: Int): CharSequence? {
            // result is the text as it would read after the edit. With digits 2, typing 5 after
            // "12.34" gives "12.345", three places after the dot, so "" rejects the insertion,
            // while null keeps it.
            val result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) +
                    dest.subSequence(dend, dest.length)
            val dot = result.indexOf('.')
            if (dot >= 0 && result.length - dot - 1 > digits) {
                return ""
            }
            return null
        }
    }
}
