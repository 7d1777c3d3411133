/*
 * A screen listing book types read from a bundled raw JSON resource. loadBookTypes parses the file
 * off the main thread into Book objects and appends them to the list adapter. Tapping a row opens
 * the add-book screen. The screen finishes itself when a BookEvent arrives on the app event bus.
 * onCreate runs initView first, because it creates the adapter that loadBookTypes fills.
 */
package com.belnerel.bk.page.book

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.BookTypeListAdapter
import com.belnerel.bk.bean.db.BookData
import com.belnerel.bk.bus.BookEvent
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.view.ColorDividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fasterxml.jackson.core.type.TypeReference
import com.shengyi.bk.R
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import kotlinx.android.synthetic.main.activity_book_type.*

class BookTypeActivity : BaseActivity() {

    // Created in initView, and the load callback adds to it, so it must exist before loadBookTypes
    // subscribes.
    private lateinit var adapter: BookTypeListAdapter

    @SuppressLint("CheckResult")
    private fun observeFinishEvent() {
        BkApp.eventBus.observe()
            .`as`(bindAutoDispose())
            .subscribe {
                // Every other event type on the bus is ignored.
                if (it is BookEvent) {
                    finish()
                }
            }
    }

    @SuppressLint("CheckResult")
    private fun loadBookTypes() {
        // Emits the whole parsed list once, and a read or parse exception thrown inside goes to
        // the error callback below.
        val op = Single.create(SingleOnSubscribe<List<Book>> {
            val bookTypeJsonStream = resources.openRawResource(R.raw.book_type)
            val list = BkApp.objectMapper.readValue<List<BookData>>(bookTypeJsonStream, object : TypeReference<List<BookData>>() {})
            val bookList: MutableList<Book> = mutableListOf()
            list.forEach {
                // Only name, memo and book_type_id come from the JSON, and every other field is
                // left empty or 0.
                bookList.add(Book(
                    "", it.name, it.memo, "",
                    0, it.book_type_id, "", "",
                    "", "", "", 0, 0))
            }
            it.onSuccess(bookList)
        })
        RxSchedulers.applyWorkerThreadSingle(op)
            .`as`(bindAutoDispose())
            .subscribe({
                // addData appends, so calling this load twice would show each type twice.
                adapter.addData(it)
            }, {
                showToast("读取失败")
                LogUtils.e("read book data failed->", it)
            })
    }

    private fun initView() {
        setupToolbar(toolbar)
        ToolbarHelper.setTitle("选择账本类型")

        book_type_list.layoutManager = LinearLayoutManager(this)
        val decoration = ColorDividerDecoration()
        // Insets each divider 16dp from the left edge only.
        decoration.setMargins(SizeUtils.dp2px(16f), 0, 0, 0)
        decoration.hideLastDivider()
        book_type_list.addItemDecoration(decoration)
        adapter = BookTypeListAdapter(R.layout.view_book_type_list_item)
        book_type_list.adapter = adapter
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    position: Int
            ) {
                val bookType = this@BookTypeActivity.adapter.getItem(position)
                // A position with no item opens nothing.
                bookType?.also {
                    startActivity(BookActivity.newAddIntent())
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_type)
        initView()
        loadBookTypes()
        observeFinishEvent()
    }
}
