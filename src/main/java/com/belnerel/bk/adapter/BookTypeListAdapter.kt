package com.belnerel.bk.adapter

import android.text.TextUtils
import android.view.View
import com.belnerel.bk.db.table.Book
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

/**
 * The book types offered when a book is added: name and description of each.
 */
class BookTypeListAdapter(layoutResId: Int) : BaseQuickAdapter<Book, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, book: Book) {
        helper.setText(R.id.book_type_name, book.name)
        helper.setText(R.id.book_type_memo, book.memo)
        helper.getView<View>(R.id.book_type_memo).visibility = if (TextUtils.isEmpty(book.memo)) View.GONE else View.VISIBLE
    }
}
