/*
 * Shows a dimmed, bottom-anchored date picker, loads it with a preset date and hands the chosen
 * date back on confirm. setDate stores the date and pushes it to the picker at once if the view
 * exists. Otherwise onCreateView applies it after finding the picker, so setDate works both before
 * and after showing. On complete, a date later than now can be refused when filtering is on.
 * Otherwise the date goes to the listener with a zero-based month and the dialog closes. The
 * title, close button and outside taps only dismiss.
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
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bk.datepicker.date.DatePicker
import com.blankj.utilcode.util.ToastUtils
import com.shengyi.bk.R
import java.util.Calendar

class DatePickerDialog : DialogFragment() {
    private var dateListener: OnDateSelListener? = null
    private var titleView: TextView? = null
    private var completeView: TextView? = null
    private var closeView: TextView? = null
    private var datePicker: DatePicker? = null
    /**
     * Set to -1 when no date has been given; onCreateView pushes the stored date only when year is
     * positive.
     */
    private var year = -1
    private var month = -1
    private var day = -1
    private var animEnabled: Boolean = true
    private var filterFutureDate = false

    /**
     * Does nothing until onCreateView has found the picker, which is why onCreateView calls it
     * again.
     */
    private fun updateDate() {
        if (datePicker != null) {
            datePicker!!.setDate(year, month, day, false)
        }
    }

    fun setDateListener(listener: OnDateSelListener) {
        dateListener = listener
    }

    // month is zero-based here, the picker expects one-based months
    fun setDate(year: Int, month: Int, day: Int) {
        this.year = year
        // For example, setDate(2020, 0, 15) stores month 1 for January.
        this.month = month + 1
        this.day = day

        updateDate()
    }

    fun setAnimEnabled(enabled: Boolean) {
        animEnabled = enabled
    }

    /**
     * When set, a date after today is refused: complete shows a hint and the dialog stays open.
     */
    fun setIsFilterFutureDate(filter: Boolean) {
        filterFutureDate = filter
    }

    /**
     * Takes a one-based month, as the picker reports it, and compares midnight of that day with
     * the current instant. Today is accepted. On the 10th, picking the 11th gives the 11th at
     * 00:00:00, which is after now, so it is refused.
     */
    private fun isFutureDate(year: Int, month: Int, day: Int): Boolean {
        val picked = Calendar.getInstance()
        picked.set(year, month - 1, day, 0, 0, 0)
        return picked.after(Calendar.getInstance())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context: Context = activity!!
        val dialog: Dialog = Dialog(context, R.style.DatePickerBottomDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_date_picker)
        dialog.setCanceledOnTouchOutside(true)

        val window: Window? = dialog.window
        // The animation is applied only if it was enabled when the dialog is created.
        if (animEnabled && window != null && window.attributes != null) {
            window.attributes.windowAnimations = R.style.DatePickerDialogAnim
        }

        val lp: WindowManager.LayoutParams? = window?.attributes
        lp?.gravity = Gravity.BOTTOM
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.dimAmount = 0.35f
        window?.attributes = lp

        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: View = inflater.inflate(R.layout.dialog_date_picker, container)

        datePicker = root.findViewById<DatePicker>(R.id.day_picker)
        titleView = root.findViewById(R.id.title)
        completeView = root.findViewById(R.id.complete_sel)
        closeView = root.findViewById(R.id.close)

        titleView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        completeView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The picker's month is one-based, which is what isFutureDate expects. Returning
                // here keeps the dialog open so the user can pick again.
                if (filterFutureDate && isFutureDate(datePicker!!.year, datePicker!!.month, datePicker!!.day)) {
                    ToastUtils.showShort("不能大于当前时间哦")
                    return
                }
                if (dateListener != null) {
                    // The month is turned back to zero-based for the listener, reversing the +1 in
                    // setDate.
                    dateListener!!.onDateSelected(
                        datePicker!!.year,
                        datePicker!!.month - 1, datePicker!!.day
                    )
                }
                // Dismisses whether or not a listener was set.
                dismiss()
            }
        })
        closeView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })

        // Applies a date that setDate stored before the picker existed.
        if (year > 0) {
            updateDate()
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnDateSelListener {
        fun onDateSelected(year: Int, month: Int, day: Int)
    }
}
