/*
 * Shows a dimmed bottom dialog with two tabs that picks either a year and month or a year alone,
 * and returns the result to the matching listener. showType drives everything: it is read from the
 * SHOW_TYPE argument in onCreateView and switched by the tab clicks. updateTabs recolors the tabs
 * and shows one picker while hiding the other. Values preset through setYearMonth or
 * setSelectedYear reach the pickers at once if they exist, and again in onCreateView, but there
 * only for the picker matching the starting mode. On complete, the current showType is saved to
 * shared preferences and only that mode's listener is called.
 */
package com.belnerel.bk.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bk.datepicker.date.YearMonthPicker
import com.bk.datepicker.date.YearPicker
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.shengyi.bk.R

class YearMonthPickerDialog : DialogFragment() {
    private var yearMonthListener: OnYearMonthSelListener? = null
    private var yearListener: OnYearSelListener? = null
    private var yearTab: TextView? = null
    private var monthTab: TextView? = null
    private var yearMonthPicker: YearMonthPicker? = null
    private var yearPickerLayout: FrameLayout? = null
    private var yearPicker: YearPicker? = null
    /**
     * Holds -1 until setYearMonth is called; month is stored one-based.
     */
    private var year = -1
    private var month = -1
    /**
     * 0 selects year-month mode and any other value selects year-only mode; the tab clicks set 1
     * and 0.
     */
    private var showType = 0
    /**
     * Kept apart from year because setSelectedYear presets the year-only picker, while
     * setYearMonth presets the year-month picker.
     */
    private var selectedYear = -1

    // showType 0 shows the year-month picker, any other value the year picker
    private fun updateTabs() {
        yearTab?.setTextColor(
            ColorUtils.getColor(if (showType == 0) R.color.text_second else R.color.text_third)
        )
        monthTab?.setTextColor(
            ColorUtils.getColor(if (showType == 0) R.color.text_third else R.color.text_second)
        )

        // The backgrounds swap so the active tab gets the selected shape: the right (month) tab in
        // mode 0, otherwise the left (year) tab.
        yearTab?.setBackgroundResource(if (showType == 0) R.drawable.bg_title_tab_left_nor else R.drawable.bg_title_tab_left_sel)
        monthTab?.setBackgroundResource(if (showType == 0) R.drawable.bg_title_tab_right_sel else R.drawable.bg_title_tab_right_nor)

        // Exactly one of the two pickers is visible at a time.
        yearMonthPicker?.visibility = if (showType == 0) View.VISIBLE else View.GONE
        yearPickerLayout?.visibility = if (showType == 0) View.GONE else View.VISIBLE
    }

    private fun updateYearMonth() {
        yearMonthPicker?.setYearMonth(year, month, false)
    }

    private fun updateYear() {
        yearPicker?.setSelectedYear(selectedYear, false)
    }

    fun setYearMonthListener(listener: OnYearMonthSelListener) {
        yearMonthListener = listener
    }

    fun setYearListener(listener: OnYearSelListener) {
        yearListener = listener
    }

    /**
     * month arrives zero-based and is stored one-based, so 11 becomes 12 for December. updateTabs
     * repaints for the current showType without changing it.
     */
    fun setYearMonth(year: Int, month: Int) {
        this.year = year
        this.month = month + 1

        updateTabs()
        updateYearMonth()
    }

    fun setSelectedYear(selectedYear: Int) {
        this.selectedYear = selectedYear

        updateTabs()
        updateYear()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context: Context = activity!!
        val dialog: Dialog = Dialog(context, R.style.DatePickerBottomDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_month_picker)
        dialog.setCanceledOnTouchOutside(true)

        val window: Window? = dialog.window
        if (window != null) {
            // There is no switch here: the animation is applied whenever the window exists.
            window.attributes.windowAnimations = R.style.DatePickerDialogAnim

            val lp: WindowManager.LayoutParams = window.attributes
            lp.gravity = Gravity.BOTTOM
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.dimAmount = 0.35f
            window.attributes = lp

            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: View = inflater.inflate(R.layout.dialog_month_picker, container)

        yearMonthPicker = root.findViewById(R.id.month_picker)
        yearPicker = root.findViewById(R.id.year_picker)
        yearPickerLayout = root.findViewById(R.id.year_picker_layout)

        yearTab = root.findViewById(R.id.year)
        monthTab = root.findViewById(R.id.month)

        val arguments: Bundle? = this.arguments
        if (arguments != null) {
            // getInt returns 0 when the key is missing, so without arguments the dialog opens in
            // year-month mode.
            showType = arguments.getInt("SHOW_TYPE")
        }
        updateTabs()

        root.findViewById<View>(R.id.close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        root.findViewById<View>(R.id.complete_sel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Saved before branching, so the mode in use is stored even when no listener is
                // set.
                SPStaticUtils.put("SP_KEY_LAST_YEAR_MONTH_TYPE", showType)
                if (showType == 0) {
                    if (yearMonthListener != null) {
                        // The month is turned back to zero-based for the listener, reversing the
                        // +1 in setYearMonth.
                        yearMonthListener!!.onYearMonthSelected(
                            yearMonthPicker!!.year, yearMonthPicker!!.month - 1
                        )
                    }
                } else {
                    if (yearListener != null) {
                        yearListener!!.onYearSelected(yearPicker!!.selectedYear)
                    }
                }
                dismiss()
            }
        })
        yearTab?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Switching tabs changes only visibility, so each picker keeps its value and
                // switching back shows the earlier choice.
                showType = 1
                updateTabs()
            }
        })
        monthTab?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showType = 0
                updateTabs()
            }
        })

        // Only the picker for the starting mode gets its preset here; a preset for the other mode,
        // given before the view existed, is not applied.
        if (showType == 0) {
            if (year > 0) {
                updateYearMonth()
            }
        } else {
            if (selectedYear > 0) {
                updateYear()
            }
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnYearMonthSelListener {
        fun onYearMonthSelected(year: Int, month: Int)
    }

    interface OnYearSelListener {
        fun onYearSelected(year: Int)
    }
}
