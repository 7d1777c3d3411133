/*
 * Lists the commodity types of the group in BkApp.currGroupId in a bottom sheet, and reports
 * either a picked type or a request to add one to its Listener. The rows live in an adapter held
 * by the fragment. refreshTypes fills that adapter from the database, and onCreateView calls it
 * only while the adapter is still empty, so a caller that adds a type must call refreshTypes
 * itself to see the change. Picking a type and adding one both close the sheet before the listener
 * is told.
 */
package com.belnerel.bk.dialog

import android.annotation.SuppressLint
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
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.CommodityType
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.belnerel.bk.view.ColorDividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

/**
 * Bottom sheet of the commodity types of the current group: a tap picks one, "添加类别" asks for a
 * new one. refreshTypes reads the list again, e.g. after a type was added.
 */
class TypePickerDialog : DialogFragment() {

    private var listener: Listener? = null
    private val adapter = TypeAdapter(R.layout.view_type_picker_list_item)

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    @SuppressLint("CheckResult")
    fun refreshTypes() {
        // Reads the group id at call time, so a change of group is picked up on the next call. On
        // success the whole list is replaced; a failure is only logged and the old rows stay.
        BkDb.getInstance().commodityTypeDao().queryAllCommodityTypes(BkApp.currGroupId)
            .applyWorkerThreadSingle()
            .subscribe({ adapter.setNewData(it) }, { LogUtils.e("queryAllCommodityTypes failed->", it) })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity(), R.style.DatePickerBottomDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        if (window != null) {
            window.attributes.windowAnimations = R.style.DatePickerDialogAnim
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.dimAmount = 0.35f
            window.attributes = layoutParams
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_type_picker, container)
        val typeList: RecyclerView = view.findViewById(R.id.type_list)
        typeList.layoutManager = LinearLayoutManager(context)
        typeList.addItemDecoration(ColorDividerDecoration().apply {
            // Dividers start 16 dp from the left edge, and none is drawn under the last row.
            setMargins(SizeUtils.dp2px(16f), 0, 0, 0)
            hideLastDivider()
        })
        typeList.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            dismiss()
            adapter.getItem(position)?.let { listener?.onTypeSelected(it) }
        }
        view.findViewById<View>(R.id.add_type).setOnClickListener {
            dismiss()
            listener?.onAddType()
        }
        view.findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
        // Only the first show queries the database; later shows of the same instance reuse the
        // rows unless refreshTypes has been called.
        if (adapter.data.isEmpty()) {
            refreshTypes()
        }
        return view
    }

    private class TypeAdapter(layoutResId: Int) : BaseQuickAdapter<CommodityType, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: CommodityType) {
            helper.setText(R.id.type_name, item.name)
        }
    }

    interface Listener {
        fun onAddType()

        fun onTypeSelected(commodityType: CommodityType)
    }
}
