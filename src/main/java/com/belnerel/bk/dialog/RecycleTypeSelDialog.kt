/*
 * Dialog anchored to the bottom of the screen for picking a recycle-bin type, which passes the
 * chosen type id to a listener. onCreateView builds the type list once, an entry with id -1
 * followed by the ids and names from resource arrays, and then applies the preselected id. Called
 * before the view exists, setSelectedTypeId only stores the id because typeList is still empty and
 * its loop never reaches the adapter. The id stored that way is used only when the dialog has no
 * arguments.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.belnerel.bk.bean.db.RecycleBinTypeData
import com.belnerel.bk.view.ColorDividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R
import java.util.ArrayList

class RecycleTypeSelDialog : DialogFragment(), View.OnClickListener {

    private var listener: OnTypeSelectedListener? = null
    private var adapter: RecycleBinTypeListAdapter? = null
    /**
     * Read only in onCreateDialog; when false the window keeps its default animation.
     */
    private var animated = true
    /**
     * Maps type ids to row indexes for setSelectedTypeId; row i of the adapter holds typeList[i].
     */
    private val typeList = ArrayList<RecycleBinTypeData>()

    fun setListener(listener: OnTypeSelectedListener) {
        this.listener = listener
    }

    private var selectedTypeId: Int = 0

    /**
     * An id missing from typeList leaves the adapter's previous selection in place, which starts
     * as row 0.
     */
    fun setSelectedTypeId(selectedTypeId: Int) {
        this.selectedTypeId = selectedTypeId
        for (i in typeList.indices) {
            if (typeList[i].typeId == selectedTypeId) {
                adapter!!.setSelectedPosition(i)
                break
            }
        }
    }

    override fun onClick(v: View) {
        // Only the cancel view is wired to this handler, so any other id is ignored.
        when (v.id) {
            R.id.cancel -> dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity!!
        val dialog = Dialog(activity, R.style.DatePickerBottomDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_recycle_type_sel)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        if (window != null) {
            if (animated) {
                window.attributes.windowAnimations = R.style.DatePickerDialogAnim
            }
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.dimAmount = 0.35f

            window.attributes = layoutParams
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_recycle_type_sel, container)
        val recyclerView: RecyclerView = view.findViewById(R.id.recycle_bin_type_list)
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager

        val colorDividerDecoration = ColorDividerDecoration()
        colorDividerDecoration.hideLastDivider()
        colorDividerDecoration.setMargins(SizeUtils.dp2px(16F), 0, 0, 0)
        recyclerView.addItemDecoration(colorDividerDecoration)

        // Built only once, so re-creating the view neither adds the -1 entry and resource types
        // twice nor resets the selection.
        if (adapter == null) {
            adapter = RecycleBinTypeListAdapter(R.layout.view_recycle_bin_type_list_item)
            val context = context!!
            val recycleBinTypeId = context.resources.getIntArray(R.array.recycle_bin_type_id)
            val names = context.resources.getStringArray(R.array.recycle_bin_type_name)
            typeList.add(RecycleBinTypeData(-1, "\u5168\u90e8"))
            // Ids and names are paired by index, so the name array needs at least as many entries
            // as the id array or names[i] throws.
            for (i in recycleBinTypeId.indices) {
                typeList.add(RecycleBinTypeData(recycleBinTypeId[i], names[i]))
            }
            adapter!!.addData(typeList)

            // getInt returns 0 when arguments exist but lack SEL_TYPE_ID, so this.selectedTypeId
            // is used only when there are no arguments at all. For example, empty arguments select
            // type 0, not the stored id.
            val selectedTypeId = arguments?.getInt("SEL_TYPE_ID") ?: this.selectedTypeId
            setSelectedTypeId(selectedTypeId)
        }
        recyclerView.adapter = adapter
        adapter!!.setOnItemClickListener { _, _, position ->
            val recordType = adapter!!.getItem(position)
            if (recordType != null) {
                // A tap reports and dismisses only when a listener is set; otherwise the dialog
                // stays open.
                if (listener != null) {
                    listener!!.onTypeSelected(recordType.typeId)
                    dismiss()
                }
            }
        }

        val cancel: View = view.findViewById(R.id.cancel)
        cancel.setOnClickListener(this)
        return view
    }

    class RecycleBinTypeListAdapter(layoutResId: Int) : BaseQuickAdapter<RecycleBinTypeData,
            BaseViewHolder>(layoutResId) {

        /**
         * Starts at 0, so the first row, the -1 entry, is checked until setSelectedPosition runs.
         */
        private var selectedPosition: Int = 0

        override fun convert(helper: BaseViewHolder, item: RecycleBinTypeData) {
            helper.setText(R.id.name, item.typeName)
            helper.getView<View>(R.id.ic_sel)
                    .visibility = if (helper.adapterPosition == selectedPosition) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        /**
         * Takes a row index, not a type id; the full refresh lets every visible row update its
         * check view.
         */
        fun setSelectedPosition(selectedPosition: Int) {
            this.selectedPosition = selectedPosition
            notifyDataSetChanged()
        }
    }

    interface OnTypeSelectedListener {
        fun onTypeSelected(typeId: Int)
    }

}
