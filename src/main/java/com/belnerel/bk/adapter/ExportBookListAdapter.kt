/*
 * Lists books for export and gives each row a selected or unselected background by checking its
 * bookId against a list of chosen ids kept in the adapter. updateSelectedBooks replaces that list
 * and redraws every row, and selectedBookIds hands the list out.
 */
package com.belnerel.bk.adapter

import android.widget.TextView
import com.belnerel.bk.db.table.Book
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class ExportBookListAdapter(layoutViewId: Int) :
        BaseQuickAdapter<Book, BaseViewHolder>(layoutViewId, null) {

    /**
     * Ids are compared rather than Book objects, and duplicates are kept, since entries are only
     * added.
     */
    private val bookIds: ArrayList<String> = ArrayList()

    override fun convert(helper: BaseViewHolder, bookValue: Book) {
        helper.setText(R.id.book_project_name, bookValue.name)
        helper.getView<TextView> (R.id.book_project_name).setBackgroundResource(
                if (bookIds.contains(bookValue.bookId)) R.drawable.bg_filter_list_item_sel_yes else R.drawable.bg_filter_list_item_sel_not)
    }

    /**
     * Hands out the adapter's own list, so edits made through it change what convert shows but
     * repaint nothing until the adapter is notified.
     */
    val selectedBookIds: ArrayList<String>
            get() = bookIds

    fun updateSelectedBooks(selectedBooks: List<Book>) {
        bookIds.clear()
        for (book in selectedBooks) {
            bookIds.add(book.bookId)
        }
        notifyDataSetChanged()
    }
}
