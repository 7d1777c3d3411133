package com.belnerel.bk.view.numKeyboard

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The amount keypad: digits, point, + and -, delete, "再记" (save and enter another) and "完成"
 * (save). While a + or - is in use the sum goes to the NumEquationView and its result to the
 * NumMoneyView, and the save key turns into "=", which puts the result in place of the sum.
 * Amounts keep at most two decimals and eight integer digits.
 */
class NumKeyboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var moneyView: NumMoneyView? = null
    private var equationView: NumEquationView? = null
    private var listener: KeyboardListener? = null
    private lateinit var saveKey: TextView

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.parseColor("#EEEEEE"))
        val rows = arrayOf(
            arrayOf("1", "2", "3", KEY_DELETE),
            arrayOf("4", "5", "6", "+"),
            arrayOf("7", "8", "9", "-"),
            arrayOf(".", "0", KEY_AGAIN, KEY_SAVE)
        )
        val gap = resources.displayMetrics.density.toInt().coerceAtLeast(1)
        val keyHeight = (52 * resources.displayMetrics.density).toInt()
        for (row in rows) {
            val rowLayout = LinearLayout(context)
            rowLayout.orientation = HORIZONTAL
            for (key in row) {
                val keyView = TextView(context)
                keyView.text = key
                keyView.gravity = Gravity.CENTER
                keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                keyView.setTextColor(Color.parseColor("#333333"))
                keyView.setBackgroundColor(Color.WHITE)
                keyView.setOnClickListener { onKey(key) }
                val params = LayoutParams(0, keyHeight, 1f)
                params.setMargins(gap, gap, 0, 0)
                rowLayout.addView(keyView, params)
                if (key == KEY_SAVE) {
                    saveKey = keyView
                }
            }
            addView(rowLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setInputView(moneyView: NumMoneyView, equationView: NumEquationView) {
        this.moneyView = moneyView
        this.equationView = equationView
    }

    fun setKeyboardListener(listener: KeyboardListener) {
        this.listener = listener
    }

    /**
     * Empties the amount and the sum.
     */
    fun clear() {
        show("")
    }

    private fun currentInput(): String {
        val equation = equationView?.text?.toString().orEmpty()
        return if (equation.isNotEmpty()) equation else moneyView?.text?.toString().orEmpty()
    }

    private fun onKey(key: String) {
        val input = currentInput()
        when (key) {
            KEY_DELETE -> show(input.dropLast(1))
            KEY_SAVE -> if (hasOperator(input)) show(format(evaluate(input))) else listener?.onSave()
            KEY_AGAIN -> {
                if (hasOperator(input)) {
                    show(format(evaluate(input)))
                }
                listener?.onSaveAndContinue()
            }
            "+", "-" -> show(appendOperator(input, key))
            "." -> show(appendPoint(input))
            else -> show(appendDigit(input, key))
        }
    }

    private fun show(input: String) {
        val operator = hasOperator(input)
        equationView?.text = if (operator) input else ""
        val money = if (operator) format(evaluate(input)) else input
        moneyView?.setText(money)
        moneyView?.setSelection(money.length)
        saveKey.text = if (operator) "=" else KEY_SAVE
    }

    companion object {
        private const val KEY_DELETE = "删除"
        private const val KEY_AGAIN = "再记"
        private const val KEY_SAVE = "完成"
        private const val MAX_INT_DIGITS = 8
        private const val MAX_DECIMALS = 2

        /**
         * Index of the last + or - that joins two numbers; a leading minus is a sign.
         */
        private fun operatorIndex(input: String): Int {
            for (i in input.length - 1 downTo 1) {
                if (input[i] == '+' || input[i] == '-') {
                    return i
                }
            }
            return -1
        }

        private fun hasOperator(input: String) = operatorIndex(input) > 0

        private fun lastNumber(input: String) = input.substring(operatorIndex(input) + 1).removePrefix("-")

        private fun appendDigit(input: String, digit: String): String {
            val number = lastNumber(input)
            val point = number.indexOf('.')
            return when {
                point >= 0 && number.length - point - 1 >= MAX_DECIMALS -> input
                number == "0" -> input.dropLast(1) + digit
                point < 0 && number.length >= MAX_INT_DIGITS -> input
                else -> input + digit
            }
        }

        private fun appendPoint(input: String): String {
            val number = lastNumber(input)
            return when {
                number.contains('.') -> input
                number.isEmpty() -> input + "0."
                else -> "$input."
            }
        }

        /**
         * A second operator replaces one just typed; after a complete sum the sum is worked out
         * first, so "5+3" then "-" gives "8-".
         */
        private fun appendOperator(input: String, operator: String): String {
            if (input.isEmpty() || input == "-") {
                return input
            }
            if (input.length > 1 && (input.last() == '+' || input.last() == '-')) {
                return input.dropLast(1) + operator
            }
            var base = input.removeSuffix(".")
            if (hasOperator(base)) {
                base = format(evaluate(base))
            }
            return base + operator
        }

        /**
         * Adds and subtracts from left to right; a trailing operator or point is ignored.
         */
        private fun evaluate(input: String): BigDecimal {
            var total = BigDecimal.ZERO
            var negative = false
            val number = StringBuilder()
            for (i in input.indices) {
                val c = input[i]
                if ((c == '+' || c == '-') && i > 0) {
                    total = add(total, number, negative)
                    number.setLength(0)
                    negative = c == '-'
                } else if (c == '-') {
                    negative = true
                } else {
                    number.append(c)
                }
            }
            return add(total, number, negative)
        }

        private fun add(total: BigDecimal, number: CharSequence, negative: Boolean): BigDecimal {
            val text = number.toString().removeSuffix(".")
            if (text.isEmpty()) {
                return total
            }
            val value = BigDecimal(text)
            return if (negative) total.subtract(value) else total.add(value)
        }

        private fun format(value: BigDecimal): String {
            return value.setScale(MAX_DECIMALS, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
        }
    }
}
