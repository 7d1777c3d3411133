/*
 * Shows one warehouse, which it looks up in the local database by the id in the intent; the screen
 * closes if no row is found. The layout has a name header, two tabs bound to a ViewPager, and a
 * total stock value read from the database. An event-bus subscription refreshes that total on
 * commodity, inventory-record and warehouse events, and on a warehouse event it also re-reads the
 * row. The edit menu sends visitor users to login; other users can open WarehouseActivity or a
 * delete confirmation. Deletion runs in a Single that refuses to remove a group's last warehouse
 * and applies the server's delete result to the database. It then posts a WarehouseEvent and
 * closes the screen. A search fragment overlays the page, and the back key closes it first.
 */
package com.belnerel.bk.page.commodity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.CommodityPagerAdapter
import com.belnerel.bk.bean.db.WarehouseTempData
import com.belnerel.bk.bean.net.WarehouseDeleteResult
import com.belnerel.bk.bus.CommodityEvent
import com.belnerel.bk.bus.InventoryRecordEvent
import com.belnerel.bk.bus.WarehouseEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Warehouse
import com.belnerel.bk.dialog.DeleteWarnDialog
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.view.BkImageView
import com.bossbk.tablayout.QMUITabSegment
import com.bossbk.tablayout.TabSelectedListener
import com.shengyi.bk.R

import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import com.belnerel.bk.util.LoginNavigator
import com.belnerel.bk.util.FileUtil

class WarehouseDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * This is swapped for a fresh database row on each WarehouseEvent, so the header follows edits
     * made elsewhere.
     */
    lateinit var mWarehouse: Warehouse
    private var pagerAdapter: CommodityPagerAdapter? = null
    /**
     * This is null whenever search is not shown; showSearch creates it and hideSearch clears it.
     */
    private var searchFragment: WarehouseSearchFragment? = null

    @SuppressLint("AutoDispose", "CheckResult")
    private fun observeEvents() {
        BkApp.eventBus.observe()
            .`as`(bindAutoDispose())
            .subscribe(Consumer<Any> { o ->
                when (o) {
                    is CommodityEvent -> {
                        refreshMoney()
                    }
                    is InventoryRecordEvent -> {
                        refreshMoney()
                    }
                    is WarehouseEvent -> {
                        // If the row is gone, for example after this screen's own delete, the
                        // consumer returns and keeps the old data.
                        val newWarehouse = BkDb.getInstance().warehouseDao().queryForId(mWarehouse.warehouseId)
                                ?: return@Consumer
                        mWarehouse = newWarehouse
                        findViewById<TextView>(R.id.warehouse).text = mWarehouse.name
                        refreshMoney()
                    }
                }
            })
    }

    private fun performDelete() {
        // network availability check
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }

        // deleteWarehouse(...).execute() is a blocking Retrofit call, so this body is wrapped by
        // applyWorkerThreadSingle below.
        Single.create(SingleOnSubscribe<Optional<Warehouse>> { s ->
            val size = BkDb.getInstance().warehouseDao().getAllWarehouses(BkApp.currGroupId).size

            // A count of 1 means this is the group's only warehouse; the Single emits empty, and
            // the subscriber then neither closes the screen nor posts an event.
            if (size == 1) {
                showToast("至少保留一个仓库")
                s.onSuccess(Optional.empty())
                return@SingleOnSubscribe
            }

            val execute = BkApp.apiService.deleteWarehouse(mWarehouse).execute()
            if (execute.isSuccessful) {
                // The raw response bytes go through FileUtil.saveBytesToFile, and objectMapper
                // parses the result into WarehouseDeleteResult. That parsed result, not
                // mWarehouse, drives the local deletion.
                val res: WarehouseDeleteResult = BkApp.objectMapper.readValue(
                        FileUtil.saveBytesToFile(execute.body()!!.bytes(), "deleteWarehouse"), WarehouseDeleteResult::class.java)
                BkDb.getInstance().warehouseDao().deleteWarehouse(res)
                s.onSuccess(Optional.of(res.warehouse))
            } else {
                // A non-2xx response also emits empty, so the user sees no message and the screen
                // stays open.
                s.onSuccess(Optional.empty())
            }
        }).let { RxSchedulers.applyWorkerThreadSingle(it) }
                .`as`(bindAutoDispose())
                .subscribe(Consumer<Optional<Warehouse>> { r ->
                    if (r.isPresent()) {
                        showToast("删除成功")
                        BkApp.eventBus.post(WarehouseEvent(r.get()))
                        finish()
                    }
                }, Consumer<Throwable> { t ->
                    showToast("删除失败")
                    // Network errors, parse errors and a null body all end up here.
                    LogUtils.e("deleteWarehouse failed->",t)
                })
    }

    private fun readIntent(intent: Intent) {
        val warehouseId = intent.getStringExtra("PARAM_WAREHOUSE_ID")
        val w = BkDb.getInstance().warehouseDao().queryForId(warehouseId)
        // A missing id or row finishes the screen. onCreate checks isFinishing, so initViews never
        // reads the uninitialized mWarehouse.
        if (w == null) {
            showToast("数据异常")
            finish()
            return
        }
        mWarehouse = w
    }

    private fun initViews() {
        val toolbar = findViewById<RelativeLayout>(R.id.toolbar)
        setupToolbar(toolbar)

        findViewById<TextView>(R.id.warehouse).text = mWarehouse.name

        findViewById<QMUITabSegment>(R.id.tab_title).apply {
            addTab(QMUITabSegment.Tab("库存产品"))
            addTab(QMUITabSegment.Tab("库存流水"))
            setDefaultSelectedColor(ColorUtils.getColor(R.color.text_primary))
            setDefaultNormalColor(ColorUtils.getColor(R.color.text_second))
            setTabTextSize(SizeUtils.dp2px(15F))
            setIndicatorDrawable(this.resources.getDrawable(R.drawable.bg_tab_indicator))
            addOnTabSelectedListener(TabListener())
        }

        pagerAdapter = CommodityPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.pager).apply {
            adapter = pagerAdapter
        }
        findViewById<QMUITabSegment>(R.id.tab_title).setupWithViewPager(findViewById(R.id.pager), false)
        // The first tab is selected on open.
        findViewById<QMUITabSegment>(R.id.tab_title).selectTab(0)

        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<BkImageView>(R.id.search).setOnClickListener(this)
        findViewById<BkImageView>(R.id.edit).setOnClickListener(this)
    }

    private fun refreshMoney() {
        loadMoney()
    }

    private fun loadMoney() {
        // TotalValueMapper turns the stored rows into one number. Rows with amount 3 at priceIn
        // 2.5 and amount 2 at priceIn 10.0 give 7.5 + 20.0 = 27.5.
        RxSchedulers.applyWorkerThreadSingle(BkDb.getInstance().warehouseDao().getWarehouseMoney(BkApp.currGroupId, mWarehouse.warehouseId)
                .map(TotalValueMapper.instance))
                .`as`(bindAutoDispose())
                .subscribe(Consumer<Double> { r ->
                    findViewById<TextView>(R.id.total_left_money).text = MoneyFormatter.formatMoney(r)
                }, Consumer<Throwable> { t ->
                    showToast("读取失败")
                    LogUtils.e("getWarehouseMoney failed->",t)
                })
    }

    private fun showDeleteDialog() {
        DeleteWarnDialog(this).apply {
            setDeleteAction(listener = View.OnClickListener {
                performDelete()
            })
            show()
        }
    }

    private fun showEditDialog() {
        // Both actions close the dialog before the visitor check, so a visitor goes to login
        // without the dialog staying behind.
        val d = LoginNavigator.createDialog(this, layoutId = R.layout.dialog_warehouse_edit)
        d.findViewById<View>(R.id.modify_warehouse).setOnClickListener {
            d.dismiss()
            if (BkApp.currUser.userIsVisitor()) {
                LoginNavigator.toLogin(this@WarehouseDetailActivity)
                return@setOnClickListener
            }
            startActivity(WarehouseActivity.createIntent(mWarehouse))
        }
        d.findViewById<View>(R.id.delete_warehouse).setOnClickListener {
            d.dismiss()
            if (BkApp.currUser.userIsVisitor()) {
                LoginNavigator.toLogin(this@WarehouseDetailActivity)
                return@setOnClickListener
            }
            showDeleteDialog()
        }
        d.show()
    }

    private fun showSearch() {
        // One instance is reused across taps until hideSearch clears it.
        if (null == searchFragment) {
            searchFragment = WarehouseSearchFragment()
        }

        showFragment(this, searchFragment!!, R.id.search_fragment_layout)
    }

    fun hideSearch() {
        removeFragment(this, searchFragment, R.id.search_fragment_layout)
        searchFragment = null
    }

    override fun onBackPressed() {
        // Back closes a visible search overlay instead of leaving the screen.
        if (searchFragment != null && searchFragment!!.isVisible) {
            hideSearch()
            return
        }
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        // The clicked view is matched against fresh findViewById lookups, tried in order.
        when (v) {
            findViewById<ImageView>(R.id.back) -> onBackPressed()
            findViewById<BkImageView>(R.id.search) -> showSearch()
            findViewById<BkImageView>(R.id.edit) -> showEditDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_warehouse_detail)

        readIntent(intent)
        // readIntent may already have called finish, and the view setup below needs mWarehouse.
        if (isFinishing) {
            return
        }
        initViews()
        // initViews must run first, because loadMoney writes into the total_left_money view that
        // the layout provides.
        refreshMoney()
        observeEvents()
    }

    /**
     * The mapper is stateless, so a single shared instance is reused, and the private constructor
     * stops others from being made.
     */
    private class TotalValueMapper private constructor() : Function<List<WarehouseTempData>, Double> {
        override fun apply(warehouseTempData: List<WarehouseTempData>): Double {
            // An empty list gives 0.0.
            var total = 0.0
            for (data in warehouseTempData) {
                total += data.amount * data.priceIn
            }
            return total
        }

        companion object {
            val instance = TotalValueMapper()
        }
    }

    class TabListener : TabSelectedListener() {
        // tab changes need no extra handling here
        override fun onTabSelected(index: Int) {
        }
    }
}
