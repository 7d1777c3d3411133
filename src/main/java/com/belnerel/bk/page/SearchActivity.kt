/*
 * Searches the current group's trades by keyword and lists the matches, grouped by the adapter, in
 * a RecyclerView. A search starts from the search button or the Enter key. It runs a database
 * query and flattens the result to single trades so each can get its images attached. It then
 * collects them back into one list for the adapter. After each result the item decoration is
 * rebuilt, because the decoration keeps the adapter's data list and reads it to place gaps under
 * items whose itemType is 2.
 */
package com.belnerel.bk.page

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.TradeListAdapter
import com.belnerel.bk.bean.db.TradeItemData
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.util.ShapeDrawables
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.belnerel.bk.view.ClearEditText
import com.shengyi.bk.R

import io.reactivex.functions.Consumer

class SearchActivity: BaseActivity(), View.OnClickListener {

    private lateinit var mAdapter: TradeListAdapter

    /**
     * Holds the current decoration so the next rebuild can remove it before adding a new one; it
     * is null until the first search result arrives.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    private fun resetItemDecoration() {
        if (itemDecoration != null) {
            val rv = findViewById<RecyclerView>(R.id.search_result_list)
            rv.removeItemDecoration(itemDecoration!!)
        }
        itemDecoration = object : RecyclerView.ItemDecoration() {

            private val dividerDrawable = ColorDrawable(0)

            private val headerHeight = SizeUtils.dp2px(12f)

            // Read once, when the decoration is built, which is why a new decoration is made after
            // every result.
            private val items = mAdapter.data

            // A view gets a top gap when the item before it has itemType 2. Example: if items[3]
            // has itemType 2, the view at position 4 gets headerHeight (SizeUtils.dp2px(12f)) above it, and
            // every other view gets none.
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val lp = view.layoutParams as RecyclerView.LayoutParams
                // viewAdapterPosition is -1 for a view without a bound position; such a view keeps
                // the offsets left by super.
                val position = lp.viewAdapterPosition
                if (position > -1) {
                    if (position == 0) {
                        outRect.set(0, 0, 0, 0)
                    } else {
                        val tld = items[position - 1]
                        when (tld.itemType) {
                            2 -> outRect.set(0, headerHeight, 0, 0)
                            else -> outRect.set(0, 0, 0, 0)
                        }
                    }
                }
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                val left = parent.paddingLeft
                val right = parent.width - parent.paddingRight
                for (i in 0 until items.size) {
                    val item = items[i]
                    if (item.itemType == 2) {
                        // getChildAt takes i, the item index, as a child index; if that child is
                        // null the whole pass returns, so later items get no divider drawn.
                        val child = parent.getChildAt(i) ?: return
                        val params = child.layoutParams as RecyclerView.LayoutParams
                        // The band starts at the child's bottom plus its bottom margin and is
                        // headerHeight tall, which is the same gap getItemOffsets leaves above the
                        // next view.
                        val top = child.bottom + params.bottomMargin
                        val bottom = top + headerHeight
                        dividerDrawable.setBounds(left, top, right, bottom)
                        dividerDrawable.draw(c)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.search_result_list).addItemDecoration(itemDecoration!!)
    }

    private fun searchTrades(): Boolean {
        val et = findViewById<ClearEditText>(R.id.search_input)
        // Trims every char up to space from both ends, so a keyword made only of spaces or control
        // chars counts as empty.
        val keyword = et.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(keyword)) {
            // Returns false so callers leave the keyboard open.
            showToast("请输入有效的关键字")
            return false
        } else {
            // Returns true as soon as the query is subscribed, not when results arrive. Each
            // trade's images load through a blocking query inside map, one trade after another,
            // before toList emits the full list. Errors go to LoadErrorHandler, and the
            // subscription is tied to bindAutoDispose.
            BkDb.instance.tradeDao().searchTrade(BkApp.currGroupId, keyword).toFlowable()
                .flatMap(ListToObservable.instance)
                .map(ImageAttacher.instance)
                .toList().applyWorkerThreadSingle()
                .`as`(bindAutoDispose())
                .subscribe(Consumer<List<TradeItemData>> {
                    // Old rows are dropped before the grouped new ones are added, and then the
                    // decoration is rebuilt to read the new data.
                    mAdapter.clearData()
                    mAdapter.groupAndAdd(it)
                    resetItemDecoration()
                }, LoadErrorHandler.instance)
            return true
        }
    }

    private fun initViews() {
        setToolbarColor()
        findViewById<ImageView>(R.id.back_arrow).setOnClickListener({
            finish()
        })
        findViewById<RelativeLayout>(R.id.search_title_layout).setPadding(0, com.blankj.utilcode.util.BarUtils.getStatusBarHeight(), 0, 0)

        findViewById<ClearEditText>(R.id.search_input).apply {
            setBackground(ShapeDrawables.instance.createRoundedDrawable(this@SearchActivity, R.color.color_def_bg, 18))
        }
        findViewById<ClearEditText>(R.id.search_input).setOnClearListener(object : ClearEditText.OnClearListener {
            override fun onClear() {
                // Clearing the input empties the list and notifies the adapter explicitly.
                mAdapter.clearData()
                mAdapter.notifyDataSetChanged()
            }
        })
        findViewById<ClearEditText>(R.id.search_input).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Enter is consumed even when the keyword is blank. Other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Searches only on key down, so the matching up event does not start a second
                    // search; the keyboard hides only when a search was started.
                    if (event.action == KeyEvent.ACTION_DOWN && searchTrades()) {
                        KeyboardUtils.hideSoftInput(v)
                    }
                    return true
                }
                return false
            }
        })

        findViewById<RecyclerView>(R.id.search_result_list).apply {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            setHasFixedSize(true)
        }

        mAdapter = TradeListAdapter().apply {
            findViewById<RecyclerView>(R.id.search_result_list).adapter = this
            setEmptyView(R.layout.view_list_empty, findViewById<RecyclerView>(R.id.search_result_list))
            // getItem may return null, and so may the item's data; either case does nothing.
            setOnItemClickListener { _, _, position ->
                val tld = mAdapter.getItem(position)
                if (tld != null) {
                    val tid: TradeItemData? = tld.data
                    if (tid != null) {
                        // Types 0, 3 and 6 open the one-time detail screen, and types 1, 2, 4 and
                        // 5 open the other detail screen in book mode; any other type is ignored.
                        when (tid.type) {
                            0, 3, 6 -> {
                                startActivity(TradeOneTimeDetailActivity.newIntent(tid))
                            }

                            1, 2, 4, 5 -> {
                                startActivity(TradeMoreOneTimeDetailActivity.createBookModeIntent(tid))
                            }
                        }
                    }
                }
            }
        }

        findViewById<View>(R.id.search).setOnClickListener(this)

        // Shows the keyboard on the search field 200 ms after setup, through the app's main
        // handler.
        BkApp.mainHandler.postDelayed(object : Runnable {
            override fun run() {
                KeyboardUtils.showSoftInput(findViewById<ClearEditText>(R.id.search_input))
            }
        }, 200)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.search -> {
                // Same rule as Enter: the keyboard hides only for a non-blank keyword.
                if (searchTrades()) {
                    KeyboardUtils.hideSoftInput(v)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initViews()
    }
}
