/*
 * Shows a dimmed, bottom-anchored dialog with a horizontal list of cover names and reports the
 * cover the user taps. The adapter is built when the fragment is constructed, with the initially
 * highlighted name. Its click handler passes the tapped name to the listener set through
 * setCoverListener, then moves the highlight. onCreateDialog styles the window, and onCreateView
 * attaches that same adapter to the list. setAnimEnabled is read only in onCreateDialog, so it
 * must be called before the dialog is shown.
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
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.CoverListAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.shengyi.bk.R

class CoverSelDialog(selCoverName: String = "") : DialogFragment() {
    /**
     * Uses the application context so the adapter can be built in the constructor, before any
     * activity is attached; selCoverName is the cover highlighted at start.
     */
    private val coverAdapter: CoverListAdapter = CoverListAdapter(
        BkApp.appContext,
        R.layout.view_book_cover_list_item,
        selCoverName
    )
    private var coverListener: OnCoverSelListener? = null
    private var animEnabled: Boolean = true

    init {
        coverAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int
            ) {
                // A null item is ignored: the listener is not called and the highlight stays where
                // it was.
                val item: String? = coverAdapter.getItem(position)
                if (item != null) {
                    // The listener is notified before the highlight moves; with no listener set,
                    // the highlight still moves.
                    coverListener?.onCoverSelected(item)
                    coverAdapter.setSelectedPosition(position)
                }
            }
        })
    }

    fun setCoverListener(listener: OnCoverSelListener) {
        coverListener = listener
    }

    fun setAnimEnabled(enabled: Boolean) {
        animEnabled = enabled
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context: Context = activity!!
        val dialog: Dialog = Dialog(context, R.style.DatePickerBottomDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_cover_sel)
        dialog.setCanceledOnTouchOutside(true)

        val window: Window? = dialog.window
        if (window != null) {
            // animEnabled is read only here, so changing it after the dialog is created has no
            // effect.
            if (animEnabled) {
                window.attributes.windowAnimations = R.style.DatePickerDialogAnim
            }
            val lp: WindowManager.LayoutParams = window.attributes
            lp.gravity = Gravity.BOTTOM
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            // The 0.35 dim amount takes effect only together with FLAG_DIM_BEHIND, which is added
            // below.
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
        // The RecyclerView the adapter is bound to is the one in this inflated view.
        val root: View = inflater.inflate(R.layout.dialog_cover_sel, container)

        val coverList: RecyclerView = root.findViewById(R.id.cover_list)

        val linearLayoutManager: LinearLayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        coverList.layoutManager = linearLayoutManager
        // Lets the list skip re-measuring itself when the adapter contents change.
        coverList.setHasFixedSize(true)
        coverList.adapter = coverAdapter

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnCoverSelListener {
        fun onCoverSelected(coverName: String)
    }
}
