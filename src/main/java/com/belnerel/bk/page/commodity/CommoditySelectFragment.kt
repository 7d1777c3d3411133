/*
 * Lets the user pick up to nine commodities from one or more warehouses and hands the choice back
 * to the hosting InventoryRecordAddActivity. initWarehouses fills warehouseIds, warehouseNames and
 * singleWarehouse, and initView then builds the tabs and the per-warehouse pager from them, so it
 * must run first. loadPage reads database pages for one warehouse, twenty rows at a time, tracked
 * in currPageMap. Taps in the warehouse lists and in the keyword search list all go through
 * toggleCommoditySelection, which edits the shared selectedCommodities set and the bottom bar.
 * refreshSelectionAdapters copies that set back into the warehouse lists after search mode ends.
 */
package com.belnerel.bk.page.commodity

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.showToast
import com.belnerel.bk.adapter.CommoditySelectListAdapter
import com.belnerel.bk.adapter.WarehouseCommodityPagerAdapter
import com.belnerel.bk.bean.db.CommodityData
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.listener.EmptyTextWatcher
import com.belnerel.bk.page.BaseFragment
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ShapeDrawables
import com.belnerel.bk.view.ClearEditText
import com.belnerel.bk.view.ColorDividerDecoration
import com.bossbk.tablayout.OnTabSelectedListener
import com.bossbk.tablayout.QMUITabSegment
import com.shengyi.bk.R

class CommoditySelectFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set to 1 when only one warehouse is shown, which hides the tab strip in initView; 0 means
     * tabs are built.
     */
    private var singleWarehouse: Int = 0
    private lateinit var hostActivity: InventoryRecordAddActivity
    /**
     * Position in this list is the tab index and pager page index, so onTabSelected and the
     * adapter setup loop look up warehouses by index here.
     */
    private val warehouseIds = ArrayList<String>()
    private val warehouseNames = ArrayList<String>()

    // 已选产品
    private val selectedCommodities: LinkedHashSet<CommodityData> = LinkedHashSet()
    // 每页20条
    private val pageSize = 20
    // 当前页数
    private val currPageMap = HashMap<String, Int>()
    /**
     * Created in initView; refreshSelectionAdapters dereferences it with !!, so that must not run
     * before initView.
     */
    private var pagerAdapter: WarehouseCommodityPagerAdapter? = null
    private var searchAdapter: CommoditySelectListAdapter? = null
    private lateinit var rootView: View

    /**
     * 切换选中状态（选中/取消）
     */
    private fun toggleCommoditySelection(adapter: CommoditySelectListAdapter, data: CommodityData) {
        // Items the host activity already holds cannot be picked again, whether or not they are
        // selected here.
        if (getHostSelection()?.contains(data) == true) {
            showToast("该产品已经选择过了")
            return
        }
        // Membership is tested by commodityId, but removal below uses the list's and set's own
        // equality on the data object.
        val selectedItems = adapter.getSelectedItems()
        var isSelected = false
        selectedItems.forEach {
            if (it.commodityId == data.commodityId) {
                isSelected = true
                return@forEach
            }
        }
        // Position in the adapter's current data, used only to redraw that one row.
        val index = adapter.data.indexOf(data)
        if (isSelected) {
            selectedItems.remove(data)
            selectedCommodities.remove(data)
            adapter.notifyItemChanged(index)
        } else {
            // The limit counts the shared set across all warehouses and search, so with 9 chosen a
            // tenth tap only shows the toast; deselecting is still allowed because this check sits
            // only in the add branch.
            if (selectedCommodities.size >= 9) {
                showToast("一条记录最多只能添加9种产品哦")
                return
            }
            selectedItems.add(data)
            selectedCommodities.add(data)
            adapter.notifyItemChanged(index)
        }

        // Keeps the cart icon, count badge and finish button in step with the set: empty disables
        // the finish button and greys it, otherwise the badge shows the count, e.g. "3".
        if(selectedCommodities.isEmpty()){
            rootView.findViewById<ImageView>(R.id.icon_shop_car).setImageResource(R.drawable.ic_gouwuche_nor)
            rootView.findViewById<TextView>(R.id.sel_amount).visibility = View.GONE
            rootView.findViewById<TextView>(R.id.select_complete).isEnabled = false
            rootView.findViewById<TextView>(R.id.select_complete).setBackgroundColor(ColorUtils.getColor(R.color.greyish))
        } else {
            rootView.findViewById<ImageView>(R.id.icon_shop_car).setImageResource(R.drawable.ic_gouwuche_sel)
            rootView.findViewById<TextView>(R.id.sel_amount).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.sel_amount).text = selectedCommodities.size.toString()
            rootView.findViewById<TextView>(R.id.select_complete).isEnabled = true
            rootView.findViewById<TextView>(R.id.select_complete).setBackgroundColor(ColorUtils.getColor(R.color.text_third))
        }
    }

    /**
     * 刷新所有仓库Adapter的选中状态
     */
    private fun refreshSelectionAdapters() {
        // Rebuilds each warehouse adapter's selection from scratch, keeping only commodities whose
        // warehouseId matches, so picks made in search results show up in the right tab.
        warehouseIds.forEach { id ->
            pagerAdapter!!.getAdapter(id)!!.apply {
                val tempAdapter = this
                tempAdapter.getSelectedItems().clear()
                selectedCommodities.forEach { commodity ->
                    if (commodity.warehouseId == id) {
                        tempAdapter.getSelectedItems().add(commodity)
                    }
                }
                tempAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * 确认选择
     */
    private fun confirmSelection() {
        // Hands over the set itself in insertion order, then closes the picker.
        hostActivity.addSelectedCommodities(selectedCommodities)
        hostActivity.hideCommodityPicker()
    }

    /**
     * 获取宿主Activity中已选中的产品
     */
    private fun getHostSelection(): ArrayList<CommodityData>? {
        return hostActivity.getSelectedCommodities()
    }

    /**
     * 加载分页数据
     */
    private fun loadPage(warehouseId: String) {
        // Pages start at 1 when the map has no entry, as in the preset-warehouse case; page 3
        // gives offset (3 - 1) * 20 = 40.
        val curr = currPageMap[warehouseId] ?: 1
        val offset = (curr - 1) * pageSize
        RxSchedulers.applyWorkerThreadSingle(
            BkDb.getInstance().commodityDao().getWarehouseCommodityDataOpen(
                BkApp.currGroupId,
                warehouseId,
                pageSize,
                offset
            )
        ).`as`(bindLifecycle()).subscribe({
            // The adapter receives only this warehouse's selections so its rows are drawn as
            // checked.
            val selectedItems = ArrayList<CommodityData>()
            selectedCommodities.forEach { commodity ->
                if (commodity.warehouseId == warehouseId) {
                    selectedItems.add(commodity)
                }
            }
            pagerAdapter?.updateData(warehouseId, it, selectedItems)
            val adapter: CommoditySelectListAdapter? = pagerAdapter?.getAdapter(warehouseId)
            // A short page, e.g. 12 rows of 20, marks the list as finished; a full page keeps
            // load-more active.
            if (it.size < pageSize) {
                adapter?.loadMoreEnd(true)
            } else {
                adapter?.loadMoreComplete()
            }
            // The page number advances only on success, so a failed load retries the same offset;
            // every tab selection also calls loadPage, so each one requests the following page.
            currPageMap[warehouseId] = curr + 1
        }, {
            showToast("读取失败")
            LogUtils.e("getWarehouseCommodityData failed->", it)
            // Lets the adapter show its load-more failure state for this warehouse.
            pagerAdapter?.getAdapter(warehouseId)?.loadMoreFail()
        })
    }

    /**
     * 初始化需要的仓库，先把ID查出来
     */
    private fun initWarehouses() {
        // The cast throws if the fragment is hosted by any other activity.
        hostActivity = activity as InventoryRecordAddActivity
        // 先判断读取条件
        if (hostActivity.hasWarehouseId()) {
            // 特殊情况，已有某仓库的条件
            warehouseIds.add(hostActivity.getWarehouseId()!!)
            // With a preset warehouse no name or page entry is stored; the tab strip is hidden, so
            // names are not needed.
            singleWarehouse = 1
        } else {
            // 读取所有仓库
            val warehouseList = BkDb.getInstance().warehouseDao().getAllWarehouses(BkApp.currGroupId)
            if (warehouseList != null && warehouseList.isNotEmpty()) {
                warehouseList.forEach {
                    warehouseIds.add(it.warehouseId)
                    warehouseNames.add(it.name)
                    currPageMap[it.warehouseId] = 1
                }
                // One warehouse behaves like the preset case and hides the tabs.
                singleWarehouse = if (warehouseList.size == 1) {
                    1
                } else {
                    0
                }
            } else {
                // 意外情况，没找到仓库
                showToast("数据异常")
                // warehouseIds stays empty here, so initListeners loads nothing and the pager gets
                // no pages.
                hostActivity.hideCommodityPicker()
            }
        }
    }

    /**
     * 搜索产品
     */
    private fun searchCommodities(): Boolean {
        val editText = rootView.findViewById<ClearEditText>(
            R.id.search_input
        )
        // Surrounding spaces are dropped; blank input starts no query and returns false.
        val keywords = editText.text.toString().trim()
        if (keywords.isEmpty()) {
            showToast("请输入搜索关键字")
            return false
        }
        // Wraps the keywords for a SQL LIKE match anywhere in the text, e.g. "tea" becomes
        // "%tea%"; the query is scoped by group only, not by warehouse.
        RxSchedulers.applyWorkerThreadSingle(
            BkDb.getInstance().commodityDao().searchCommodityData(
                BkApp.currGroupId,
                "%$keywords%"
            )
        ).`as`(bindLifecycle()).subscribe({
            rootView.findViewById<LinearLayout>(R.id.commodity_list_layout).visibility = View.GONE
            rootView.findViewById<RecyclerView>(R.id.commodity_search_list).visibility = View.VISIBLE
            // Search results can come from any warehouse, so the whole selection is copied in
            // rather than a filtered part.
            searchAdapter?.getSelectedItems()?.clear()
            searchAdapter?.getSelectedItems()?.addAll(selectedCommodities)
            searchAdapter?.setNewData(it)
        }, {
            showToast("搜索出错")
            LogUtils.e("searchCommodityData failed->", it)
        })
        // True means a query was started, not that it succeeded; callers use it only to hide the
        // keyboard.
        return true
    }

    /**
     * Needs pagerAdapter from initView, since loadPage hands its results to it.
     */
    override fun initListeners() {
        // Loads the first warehouse, if any.
        warehouseIds.firstOrNull()?.let { loadPage(it) }
    }

    override fun initData() {
        initWarehouses()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_commodity_select
    }

    override fun initView(view: View) {
        super.initView(view)
        rootView = view
        // Closes the picker without passing the current selection to the host.
        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            (activity as InventoryRecordAddActivity).hideCommodityPicker()
        }

        val searchInput = view.findViewById<EditText>(R.id.search_input)
        // Rounded background with an 18 radius argument over the default background color.
        searchInput.setBackground(ShapeDrawables.instance.createRoundedDrawable(requireActivity(),R.color.color_def_bg,18))

        // Clearing the field leaves search mode and redraws the warehouse lists with selections
        // made during search.
        view.findViewById<ClearEditText>(R.id.search_input).setOnClearListener(object : ClearEditText.OnClearListener{
            override fun onClear() {
                view.findViewById<LinearLayout>(R.id.commodity_list_layout).visibility = View.VISIBLE
                view.findViewById<RecyclerView>(R.id.commodity_search_list).visibility = View.GONE
                refreshSelectionAdapters()
            }
        })

        // Deleting the text by hand leaves search mode the same way the clear button does.
        view.findViewById<ClearEditText>(R.id.search_input).addTextChangedListener(object : EmptyTextWatcher(){
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(s.isEmpty()){
                    view.findViewById<LinearLayout>(R.id.commodity_list_layout).visibility = View.VISIBLE
                    view.findViewById<RecyclerView>(R.id.commodity_search_list).visibility = View.GONE
                    refreshSelectionAdapters()
                }
            }
        })

        view.findViewById<ClearEditText>(R.id.search_input).setOnKeyListener { v, keyCode, event ->
            when (keyCode){
                KeyEvent.KEYCODE_ENTER ->{
                    // Searching only on key down avoids a second query on key up; Enter is
                    // consumed for both actions.
                    if(event.action == KeyEvent.ACTION_DOWN && searchCommodities()){
                        KeyboardUtils.hideSoftInput(v)
                    }
                    return@setOnKeyListener true
                }
            }
            // Other keys are left to the default handling.
            return@setOnKeyListener false
        }
        if (singleWarehouse == 1) {
            // 单仓库，不用展示分页，隐藏
            view.findViewById<FrameLayout>(R.id.tab_title_layout).visibility = View.GONE
        } else {
            // 多仓库，初始化分页
            view.findViewById<FrameLayout>(R.id.tab_title_layout).visibility = View.VISIBLE
            // 初始化选择器
            val tabTitle = view.findViewById<QMUITabSegment>(R.id.tab_title)
            for (name in warehouseNames) {
                tabTitle.addTab(QMUITabSegment.Tab(name))
            }
            tabTitle.setDefaultSelectedColor(ColorUtils.getColor(R.color.text_primary))
            tabTitle.setDefaultNormalColor(ColorUtils.getColor(R.color.text_second))
            tabTitle.setTabTextSize(tabTitle.resources.getDimension(R.dimen.sub_title_text_size).toInt())
            tabTitle.setItemSpaceInScrollMode(50)
            tabTitle.setIndicatorDrawable(tabTitle.resources.getDrawable(R.drawable.bg_tab_indicator))
            // 绑定ViewPager
            tabTitle.setupWithViewPager(view.findViewById<ViewPager>(R.id.pager), false)
            // Selects the first tab; the first page load itself comes from initListeners.
            tabTitle.selectTab(0)
            // 设置Tab切换事件
            tabTitle.addOnTabSelectedListener(object : OnTabSelectedListener {
                override fun onTabSelected(index: Int) {
                    // Tab index maps straight to warehouseIds because tabs were added in
                    // warehouseNames order, which matches it.
                    loadPage(warehouseIds[index])
                }

            })
        }
        // 初始化分页容器
        pagerAdapter = WarehouseCommodityPagerAdapter(requireActivity(), warehouseIds)
        view.findViewById<ViewPager>(R.id.pager).adapter = pagerAdapter
        // 设定缓存页数
        view.findViewById<ViewPager>(R.id.pager).offscreenPageLimit = warehouseIds.size
        // Counts alongside forEach so getRecyclerView gets the page index matching warehouseId.
        var index = 0
        warehouseIds.forEach { warehouseId ->
            val adapter: CommoditySelectListAdapter? = pagerAdapter!!.getAdapter(warehouseId)
            val rv = pagerAdapter!!.getRecyclerView(index)
            adapter?.apply {
                val tempAdapter = this
                setEnableLoadMore(true)
                // Each adapter's load-more fetches the next page of its own warehouse.
                setOnLoadMoreListener({
                    loadPage(warehouseId)
                }, rv)
                setOnItemClickListener { _, _, position ->
                    val item = tempAdapter.getItem(position)
                    if (item != null) {
                        toggleCommoditySelection(tempAdapter, item)
                    }
                }
            }
            index++
        }
        // One search adapter is reused for every query; setNewData replaces its rows each time.
        searchAdapter = CommoditySelectListAdapter(R.layout.view_commodity_select_list_item_data)
        view.findViewById<RecyclerView>(R.id.commodity_search_list).adapter = searchAdapter
        val dividerDecoration = ColorDividerDecoration()
        dividerDecoration.hideLastDivider()
        dividerDecoration.setMargins(SizeUtils.dp2px(16F), 0, 0, 0)
        view.findViewById<RecyclerView>(R.id.commodity_search_list).addItemDecoration(dividerDecoration)
        searchAdapter?.setOnItemClickListener { _, _, position ->
            val item = searchAdapter!!.getItem(position)
            if (item != null) {
                toggleCommoditySelection(searchAdapter!!, item)
            }
        }

        // Sets the empty-selection state of the bottom bar before any tap, matching
        // toggleCommoditySelection's empty branch.
        rootView.findViewById<ImageView>(R.id.icon_shop_car).setImageResource(R.drawable.ic_gouwuche_nor)
        rootView.findViewById<TextView>(R.id.sel_amount).visibility = View.GONE
        rootView.findViewById<TextView>(R.id.select_complete).isEnabled = false
        rootView.findViewById<TextView>(R.id.select_complete).setBackgroundColor(ColorUtils.getColor(R.color.greyish))
        // 搜索
        view.findViewById<TextView>(R.id.search).setOnClickListener(this)
        // 完成
        view.findViewById<TextView>(R.id.select_complete).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // The fragment is the click listener for the search and finish buttons only.
        when (v.id) {
            R.id.search -> {
                // 搜索
                if (searchCommodities()) {
                    KeyboardUtils.hideSoftInput(rootView.findViewById<ClearEditText>(
                        R.id.search_input))
                }
            }
            R.id.select_complete -> {
                // 确认选择
                confirmSelection()
            }
        }
    }

    /**
     * Adds nothing beyond the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
