/*
 * Searches the current warehouse's commodities by keyword and shows the matches, swapping in an
 * empty-state view when nothing matches. The query runs when the Enter key goes down in the input
 * or when the search button is tapped. Both paths hide the keyboard only if search reports that a
 * query started. The keyboard opens 200 ms after setup, clearing the input empties the list, and
 * the cancel button asks the hosting WarehouseDetailActivity to hide the search. rootView is saved
 * in initView so that search and onClick can reach the input later.
 */
package com.belnerel.bk.page.commodity

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.R
import com.belnerel.bk.adapter.CommodityListAdapter
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.page.BaseFragment
import com.belnerel.bk.showToast
import com.belnerel.bk.util.ShapeDrawables
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.belnerel.bk.view.ClearEditText
import com.belnerel.bk.view.ColorDividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class WarehouseSearchFragment : BaseFragment(), View.OnClickListener {

    private var adapter: CommodityListAdapter? = null
    private var rootView: View? = null

    /**
     * Reads and trims the input and rejects an empty keyword with a toast. Otherwise it starts the
     * database search on a worker thread and returns at once.
     */
    private fun search(): Boolean {
        val input: String = rootView?.findViewById<ClearEditText>(R.id.search_input)?.text.toString().trim()
        if (input.isEmpty()) {
            showToast("请输入关键字")
            return false
        }

        // The cast throws if the host is any other activity.
        val warehouseId = (activity as WarehouseDetailActivity).mWarehouse.warehouseId

        BkDb.instance.commodityDao()
                .searchWarehouseCommodityData(BkApp.currGroupId, warehouseId, "%$input%")
                .applyWorkerThreadSingle()
                .`as`(bindLifecycle())
                .subscribe({
                    // After each search, exactly one of the empty-state view and the result list
                    // is visible.
                    if (it.isEmpty()) {
                        requireView().findViewById<View>(R.id.search_list_empty).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.search_list).visibility = View.GONE
                    } else {
                        requireView().findViewById<View>(R.id.search_list_empty).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.search_list).visibility = View.VISIBLE
                    }
                    // Replaces any earlier results rather than appending to them.
                    adapter?.setNewData(it)
                }, {
                    showToast("搜索出错")
                    LogUtils.e("searchWarehouseCommodityData failed->", it)
                })
        // This returns true once a query has started, not when it succeeds. Callers use it only to
        // decide whether KeyboardUtils.hideSoftInput runs.
        return true
    }

    override fun initView(rootView: View) {
        super.initView(rootView)

        this.rootView = rootView

        val searchInput = rootView.findViewById<ClearEditText>(R.id.search_input)
        searchInput.background =
                ShapeDrawables.createRoundedDrawable(requireActivity(), com.shengyi.bk.R.color.color_def_bg, 18)

        val list = rootView.findViewById<RecyclerView>(R.id.search_list)
        adapter = CommodityListAdapter(com.shengyi.bk.R.layout.view_commodity_list_item_data)
        list.adapter = adapter

        adapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val item = this@WarehouseSearchFragment.adapter?.getItem(position)
                if (item != null) {
                    startActivity(CommodityDetailActivity.createIntent(item))
                }
            }
        }

        val decoration = ColorDividerDecoration()
        val paddingLeft = SizeUtils.dp2px(16f)
        decoration.setMargins(paddingLeft, 0, 0, 0)
        decoration.hideLastDivider()
        list.addItemDecoration(decoration)

        rootView.findViewById<TextView>(R.id.cancel).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.search).setOnClickListener(this)

        rootView.findViewById<ClearEditText>(R.id.search_input).setOnClearListener(object : ClearEditText.OnClearListener {
            override fun onClear() {
                // Empties the adapter's backing list in place and redraws it, leaving both views'
                // visibility as the last search set it.
                adapter?.data?.clear()
                adapter?.notifyDataSetChanged()
            }
        })
        // Opens the keyboard on the search input 200 ms after setup, through the main-thread
        // handler.
        BkApp.mainHandler.postDelayed(ShowKeyboardRunnable(rootView), 200)

        rootView.findViewById<ClearEditText>(R.id.search_input).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Every Enter event is consumed, but only ACTION_DOWN runs the search. A single
                // key press therefore runs one query, not two for its down and up events.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    //调用搜索
                    if (event.action == KeyEvent.ACTION_DOWN && search()) {
                        KeyboardUtils.hideSoftInput(v)
                    }
                    return true
                }
                return false
            }
        })
    }

    override fun onClick(v: View) {
        // Views are matched by identity against the fragment's own buttons, so neither branch runs
        // if the fragment's view is gone.
        if (v === view?.findViewById<TextView>(R.id.cancel)) {
            (activity as WarehouseDetailActivity).hideSearch()
            val view: View = rootView!!.findViewById(R.id.search_input)
            KeyboardUtils.hideSoftInput(view)
        } else if (v === view?.findViewById<TextView>(R.id.search)) {
            // The keyboard stays open when the keyword was empty, so the user can type one.
            if (search()) {
                val view: View = rootView!!.findViewById(R.id.search_input)
                KeyboardUtils.hideSoftInput(view)
            }
        }
    }

    override fun getLayoutRes(): Int {
        return com.shengyi.bk.R.layout.fragment_warehouse_search
    }

    /**
     * Being a nested class, it holds no reference to the fragment, only to the view passed in.
     */
    private class ShowKeyboardRunnable(private val rootView: View) : Runnable {

        override fun run() {
            KeyboardUtils.showSoftInput(rootView.findViewById<ClearEditText>(R.id.search_input))
        }
    }
}
