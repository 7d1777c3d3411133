/*
 * Shows a dimmed, bottom-anchored picker for a single day number, capped at 28, and returns the
 * choice to a listener on confirm. setSelectedDay stores the day and forwards it to the DayPicker
 * when the view exists. onCreateView repeats this after creating the picker, so a day set before
 * showing is still applied. The close button and outside taps dismiss without calling the
 * listener.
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
import com.bk.datepicker.date.DayPicker
import com.shengyi.bk.R

class DayPickerDialog : DialogFragment() {
    private var dayListener: OnDaySelListener? = null
    private var titleView: TextView? = null
    private var dayPicker: DayPicker? = null
    /**
     * Set to -1 when unset; onCreateView pushes only positive values to the picker.
     */
    private var selectedDay = -1
    private var animEnabled = true

    private fun updateDay() {
        if (dayPicker != null) {
            dayPicker!!.setSelectedDay(selectedDay, false)
        }
    }

    fun setDayListener(listener: OnDaySelListener) {
        dayListener = listener
    }

    fun setSelectedDay(selectedDay: Int) {
        this.selectedDay = selectedDay

        updateDay()
    }

    /**
     * Reaches the title only after onCreateView has found it; a title passed before then is not
     * stored and is lost.
     */
    fun setDialogTitle(title: String) {
        if (titleView != null) {
            titleView!!.setText(title)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context: Context = activity!!
        val dialog = Dialog(context, R.style.DatePickerBottomDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_day_picker)
        dialog.setCanceledOnTouchOutside(true)

        val window: Window? = dialog.window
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
        val root: View = inflater.inflate(R.layout.dialog_day_picker, container)

        dayPicker = root.findViewById(R.id.day_picker)
        // Caps the selectable day at 28, a day that exists in every month.
        dayPicker?.setMaxDay(28)
        titleView = root.findViewById(R.id.title)

        val closeBtn: View = root.findViewById(R.id.close)
        val completeBtn: View = root.findViewById(R.id.complete_sel)

        closeBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        completeBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (dayListener != null) {
                    // Reports the picker's current selection rather than selectedDay, so a scroll
                    // after setSelectedDay is what gets returned.
                    dayListener!!.onDaySelected(dayPicker!!.getSelectedDay())
                }
                // Dismisses whether or not a listener was set.
                dismiss()
            }
        })

        // Applies a day that setSelectedDay stored before the picker existed.
        if (selectedDay > 0) {
            updateDay()
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnDaySelListener {
        fun onDaySelected(day: Int)
    }
}
