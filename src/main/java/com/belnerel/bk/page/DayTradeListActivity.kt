/*
 * Shows one day's trades from the books in the current user's book set, and reloads them when the
 * calendar date changes or a TradeEvent is posted. The date field holds the day as DateUtils
 * formats it. onCreate wires the list, the calendar and the event bus, then loadTrades queries for
 * that date and also writes it into the title. Tapping a row opens one of two detail screens,
 * chosen by the row's type and bill id.
 */
package com.belnerel.bk.page

import android.os.Bundle
import android.view.View
import android.widget.CalendarView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.DayTradeListAdapter
import com.belnerel.bk.bus.TradeEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.shengyi.bk.R
import java.util.Calendar

/**
 * The trades of one day (today at first) in the books of the current book set; a row opens its
 * detail screen.
 */
class DayTradeListActivity : BaseActivity() {

    private val adapter = DayTradeListAdapter(R.layout.view_trade_list_item_data)
    /**
     * Starts as today and is replaced on each calendar pick; loadTrades always reads the current
     * value.
     */
    private var date: String = DateUtils.formatToday()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_day_trade_list)
        setupToolbar(findViewById<RelativeLayout>(R.id.toolbar))

        val list = findViewById<RecyclerView>(R.id.day_trade_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            when (item.type) {
                // For types 1, 2, 4 and 5, a bill id shorter than four characters (e.g. "12")
                // opens the one-time detail, and a longer one (e.g. "1234") opens the book-mode
                // detail. Every other type opens the one-time detail.
                1, 2, 4, 5 -> if (item.billId.length < 4)
                    startActivity(TradeOneTimeDetailActivity.newIntent(item))
                else
                    startActivity(TradeMoreOneTimeDetailActivity.createBookModeIntent(item))
                else -> startActivity(TradeOneTimeDetailActivity.newIntent(item))
            }
        }

        findViewById<CalendarView>(R.id.day_calendar).setOnDateChangeListener { _, year, month, day ->
            val calendar = Calendar.getInstance()
            // CalendarView's month is zero-based, as Calendar's is, so it passes straight through.
            // The hour and minute stay those of now, and the result is formatted with
            // DateUtils.formatDate.
            calendar.set(year, month, day)
            date = DateUtils.formatDate(calendar.time)
            loadTrades()
        }

        // Any posted TradeEvent reloads the day shown, whatever trade or day it concerns.
        BkApp.eventBus.observe()
            .`as`(bindAutoDispose())
            .subscribe { event ->
                if (event is TradeEvent) {
                    loadTrades()
                }
            }
        loadTrades()
    }

    private fun loadTrades() {
        findViewById<TextView>(R.id.main_title).text = date // this screen's own title, whatever screen was set up last
        val groupId = BkApp.currGroupId
        val bookSetId = BkApp.currUser.userExtra.currBookSetId
        // Runs two queries in sequence: the books of the book set, then the trades among those
        // book ids on the date. Group and book set are read at load time, so a change to either
        // shows on the next reload.
        BkDb.getInstance().bookDao().queryAllBookInBookSet(groupId, bookSetId)
            .flatMap { books ->
                BkDb.getInstance().tradeDao().getTradesInDate(groupId, books.map { it.bookId }, date)
            }
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe({ trades ->
                adapter.setNewData(trades)
                // The empty view shows only when the query returns no trades. A failed query is
                // logged and leaves the list as it was.
                findViewById<View>(R.id.day_trade_empty).visibility =
                    if (trades.isEmpty()) View.VISIBLE else View.GONE
            }, { throwable ->
                LogUtils.e("getTradesInDate failed->", throwable)
            })
    }
}
