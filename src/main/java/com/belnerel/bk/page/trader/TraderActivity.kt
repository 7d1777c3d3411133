/*
 * Lists the traders of one type, with three tabs whose index is used directly as the type. Rows
 * are grouped by initial, and a letter slide bar jumps between groups. Tapping a trader either
 * opens its detail or, when the activity is started in selection mode via PARAM_SEL_TRADER,
 * returns that trader as the activity result. The last full load is kept in traders, so clearing a
 * search restores the list without another query. Full loads run on create, on every tab change
 * and on every TraderEvent, and each one cancels the one before. readIntentParams must run before
 * initViews because the tab selected there comes from traderType.
 */
package com.belnerel.bk.page.trader

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaeger.library.StatusBarUtil
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.TraderListAdapter
import com.belnerel.bk.bus.TraderEvent
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ShapeDrawables
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Trader
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.view.ClearEditText
import com.belnerel.bk.view.LetterSlideBar
import com.bossbk.tablayout.OnTabSelectedListener
import com.bossbk.tablayout.QMUITabSegment
import com.shengyi.bk.R
import io.reactivex.disposables.Disposable

/**
 * 客户、供应商、其他联系人管理
 */
class TraderActivity : BaseActivity(), View.OnClickListener {

    companion object {
        const val PARAM_SEL_TRADER = "PARAM_SEL_TRADER"
        const val PARAM_SEL_TRADER_TYPE = "PARAM_SEL_TRADER_TYPE"
        const val PARAM_TRADER = "PARAM_TRADER"

        /**
         * When a trader is passed, the picker opens on that trader's own type. Otherwise it opens
         * on traderType, which defaults to 1.
         */
        fun createIntent(selectTrader: Boolean, trader: Trader? = null, traderType: Int = 1): Intent {
            val intent = Intent(BkApp.appContext, TraderActivity::class.java)
            intent.putExtra(TraderActivity.PARAM_SEL_TRADER, selectTrader)
            intent.putExtra(TraderActivity.PARAM_TRADER, trader)
            intent.putExtra(TraderActivity.PARAM_SEL_TRADER_TYPE, traderType)
            return intent
        }
    }

    /**
     * Serves both as the selected tab index and as the type sent to the DAO queries, so tab 0
     * queries type 0.
     */
    private var traderType = 1

    /**
     * Holds the latest full load for the current type. Search results are never written here.
     */
    private val traders = ArrayList<Trader>()
    private lateinit var traderAdapter: TraderListAdapter
    private var loadDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_trader)
        readIntentParams()
        initViews()
        loadTradersByType()
        subscribeToEvents()
    }

    private fun subscribeToEvents() {
        BkApp.eventBus.observe()
                .`as`(bindAutoDispose())
                .subscribe {
                    if (it is TraderEvent) {
                        loadTradersByType()
                    }
                }
    }

    /**
     * Parameters are read only in selection mode; outside it, traderType stays 1 whatever the
     * intent carries. Inside it, the passed trader's type wins over PARAM_SEL_TRADER_TYPE, and 1
     * is the final fallback. For example, a trader of type 2 opens the third tab.
     */
    private fun readIntentParams() {
        if (intent.getBooleanExtra(PARAM_SEL_TRADER, false)) {
            val trader = intent.getParcelableExtra<Trader>(PARAM_TRADER)
            traderType = trader?.traderType
                    ?: intent.getIntExtra(PARAM_SEL_TRADER_TYPE, 1)
        }
    }

    private fun initViews() {
        setTransparentStatusBar(this)
        StatusBarUtil.setLightMode(this)
        // The status bar is made transparent, so the title layout is padded down by its height to
        // avoid being drawn under it.
        findViewById<RelativeLayout>(R.id.search_title_layout).setPadding(0, com.blankj.utilcode.util.BarUtils.getStatusBarHeight(), 0, 0)
        findViewById<ImageView>(R.id.back_arrow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        val searchInput = findViewById<ClearEditText>(R.id.search_input)
        searchInput.background =
                ShapeDrawables.createRoundedDrawable(this, R.color.color_def_bg, 18)
        searchInput.setOnClearListener(object : ClearEditText.OnClearListener {
            override fun onClear() {
                // Clearing the input regroups the cached full list, undoing any search without a
                // query.
                traderAdapter.groupByInitial(traders)
            }
        })
        // Enter is consumed on both key down and key up, but the search runs only on ACTION_DOWN,
        // so one key press searches once. The keyboard hides only when a search actually started.
        searchInput.setOnKeyListener { v, keyCode, event ->
            var consumed = false
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                consumed = true
                if (event.action == KeyEvent.ACTION_DOWN && searchTraders()) {
                    KeyboardUtils.hideSoftInput(v)
                }
            }
            consumed
        }

        val tabSegment = findViewById<QMUITabSegment>(R.id.tab_title)
        tabSegment.addTab(QMUITabSegment.Tab("客户"))
        tabSegment.addTab(QMUITabSegment.Tab("供应商"))
        tabSegment.addTab(QMUITabSegment.Tab("其他"))
        tabSegment.setDefaultSelectedColor(ColorUtils.getColor(R.color.text_primary))
        tabSegment.setDefaultNormalColor(ColorUtils.getColor(R.color.text_second))
        tabSegment.setTabTextSize(tabSegment.resources.getDimension(R.dimen.sub_title_text_size).toInt())
        tabSegment.setItemSpaceInScrollMode(100)
        tabSegment.setIndicatorDrawable(tabSegment.resources.getDrawable(R.drawable.bg_tab_indicator))
        tabSegment.addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(index: Int) {
                traderType = index
                loadTradersByType()
            }
        })
        // Shows the tab matching the type read from the intent. The listener above is already
        // attached, so any load this triggers is superseded through loadDisposable.
        tabSegment.selectTab(traderType)

        val traderList = findViewById<RecyclerView>(R.id.trader_list)
        val linearLayoutManager = LinearLayoutManager(this)
        traderList.layoutManager = linearLayoutManager
        traderList.setHasFixedSize(true)
        traderAdapter = TraderListAdapter(null)
        traderList.adapter = traderAdapter
        traderAdapter.setEmptyView(R.layout.view_list_empty, traderList)
        traderAdapter.setOnItemClickListener { _, _, position ->
            val trader = traderAdapter.getItem(position)
            trader?.let {
                // letter header rows are not selectable
                if (it.itemType == 0) {
                    return@setOnItemClickListener
                }
                // In selection mode, the row's trader is returned under PARAM_TRADER with
                // RESULT_OK and the activity finishes. Otherwise, the detail page opens only if
                // the row has a trader.
                if (intent.getBooleanExtra(PARAM_SEL_TRADER, false)) {
                    val data = Intent()
                    data.putExtra(PARAM_TRADER, trader.trader)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                } else {
                    it.trader?.let {
                        startActivity(TraderDetailActivity.newIntent(it))
                    }
                }
            }
        }

        val slideBar = findViewById<LetterSlideBar>(R.id.slide_bar)
        slideBar.setOnTouchLetterListener(object : LetterSlideBar.OnLetterTouchListener {
            override fun onLetterSelected(letter: String) {
                // The position comes from the adapter's current grouping, and an offset of 0 puts
                // that letter's header at the top of the list.
                val position = traderAdapter.getPositionForLetter(letter)
                linearLayoutManager.scrollToPositionWithOffset(position, 0)
            }
        })

        val searchButton = findViewById<View>(R.id.search)
        searchButton.setOnClickListener(this)

        val traderAddButton = findViewById<View>(R.id.add_trader)
        traderAddButton.setOnClickListener(this)
    }

    private fun loadTradersByType() {
        // This local name shadows the field, which is why the success handler writes through
        // this.traders.
        val traders = RxSchedulers.applyWorkerThreadSingle(BkDb.getInstance().traderDao()
                .getTradersByType(BkApp.currGroupId, traderType))
                .`as`(bindAutoDispose())

        // The previous load is disposed so that switching tabs quickly cannot leave an older
        // type's traders on screen.
        loadDisposable?.dispose()
        loadDisposable = traders.subscribe({
            // The same list is refilled rather than replaced, so the clear listener always
            // regroups the latest full load.
            this.traders.clear()
            this.traders.addAll(it)
            traderAdapter.groupByInitial(this.traders)
        }, {
            showToast("读取失败")
            LogUtils.e("getTradersByType failed->", it)
        })
    }

    /**
     * Returns true when a search was started and false when the trimmed keyword is blank, with
     * trim removing every character up to and including space. Callers hide the keyboard only on
     * true. The search is limited to the current traderType, and its results go straight to the
     * adapter, leaving traders untouched.
     */
    private fun searchTraders(): Boolean {
        val keyword =
                findViewById<AppCompatEditText>(R.id.search_input).text!!.toString().trim { it <= ' ' }

        if (TextUtils.isEmpty(keyword)) {
            showToast("请输入有效的关键字")
            return false
        }

        val search =
                RxSchedulers.applyWorkerThreadSingle(BkDb.getInstance().traderDao()
                        .searchTraders(
                                BkApp.currGroupId,
                                keyword,
                                traderType
                        ))
                        .`as`(bindAutoDispose())
        search.subscribe({
            val adapter = traderAdapter
            adapter.groupByInitial(it)
        }, {
            showToast("搜索出错啦")
            LogUtils.e("searchSupplier failed->", it)
        })
        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.search -> {
                if (searchTraders()) {
                    KeyboardUtils.hideSoftInput(v)
                }
            }
            R.id.add_trader -> {
                // A new trader is created with the type of the tab currently shown.
                val intent = TraderAddActivity.newAddIntent(traderType)
                startActivity(intent)
            }
        }
    }
}
