/*
 * A bottom-sheet dialog that lets the user pick a year and month through a YearMonthMixPicker and
 * reports the choice to a listener. Configuration setters (animation, minimum, initial selection,
 * total option) should be called before the dialog is shown, because onCreateDialog and
 * onCreateView copy them into the window and the picker. Pressing complete reads the picker's
 * selection. A year of -1 is passed on only when the total option is on; otherwise the press is
 * ignored and the dialog stays open.
 */
package com.belnerel.bk.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.bk.datepicker.date.YearMonthMixPicker
import com.shengyi.bk.R

class YearMonthPickerDialog2 : DialogFragment() {
    private var animationEnabled = true
    /**
     * Null until onCreateView inflates the layout.
     */
    protected var picker: YearMonthMixPicker? = null
    private var listener: OnYearMonthSelectListener? = null

    private var minYear: Int = 0
    private var minMonth: Int = 0
    /**
     * Both start at -1 and are handed to the picker as-is if no selection is set.
     */
    private var selectedYear = -1
    private var selectedMonth = -1

    fun setAnimationEnabled(isEnabled: Boolean) {
        animationEnabled = isEnabled
    }

    fun setMinYearMonth(minYear: Int, minMonth: Int) {
        this.minYear = minYear
        this.minMonth = minMonth
    }

    private var showTotalOption = false

    /**
     * Whether "all" (year -1) may be chosen besides a year or a month.
     */
    fun setShowTotalOption(show: Boolean) {
        showTotalOption = show
    }

    fun setListener(listener: OnYearMonthSelectListener) {
        this.listener = listener
    }

    /**
     * Can be called before or after the view exists. The values are stored for onCreateView and,
     * when the picker already exists, applied to it right away.
     */
    fun setSelectedYearMonth(year: Int, month: Int) {
        this.selectedYear = year
        this.selectedMonth = month
        picker?.setSelectedYearMonth(year, month, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached to an activity.
        val dialog = Dialog(activity!!, R.style.DatePickerBottomDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_year_month_picker)
        dialog.setCanceledOnTouchOutside(true)

        val window = dialog.window
        if (window != null) {
            if (animationEnabled)
                window.attributes.windowAnimations = R.style.DatePickerDialogAnim
            val lp = window.attributes
            lp.gravity = Gravity.BOTTOM
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.dimAmount = 0.35f
            window.attributes = lp
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        return dialog
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_year_month_picker, container)
        picker = v.findViewById(R.id.year_month_picker)
        // The minimum is set before the selection is restored.
        picker!!.setMinMonth(minYear, minMonth)
        setSelectedYearMonth(selectedYear, selectedMonth)
        v.findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        v.findViewById<View>(R.id.complete_sel).setOnClickListener {
            // Without a listener, complete simply closes the dialog.
            if (listener != null) {
                val yearMonth = picker!!.selectedYearMonth
                // For example, a selection of [-1, x] with the total option off returns here
                // without notifying the listener or dismissing the dialog.
                if (!showTotalOption && yearMonth[0] == -1) return@setOnClickListener
                listener!!.onYearMonthSelected(yearMonth[0], yearMonth[1])
            }
            dismiss()
        }
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnYearMonthSelectListener {
        fun onYearMonthSelected(year: Int, month: Int)
    }
}
