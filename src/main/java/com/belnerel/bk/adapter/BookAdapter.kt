/*
 * Edits mData through the add, update, remove and set methods, each followed by its matching
 * notify call, and draws the selection mark by comparing selectedPosition with each row's adapter
 * position. While a drag moves a row, the listener flags the order as changed; at drag end it
 * finds the selected book's new index, and saveOrder numbers the books and posts the list.
 * SaveOrderMapper stores the server's answer locally, and toasts report the outcome.
 */
package com.belnerel.bk.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.UserExtra
import com.belnerel.bk.net.ApiResult
import com.belnerel.bk.util.applyWorkerThreadObservable
import com.belnerel.bk.util.ShapeDrawables
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.shengyi.bk.R
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/**
 * Draggable book list of the drawer, the counterpart of ProjectAdapter. The selection is kept as a
 * position and as a book, so the position can be found again after a drag; a drag that moved a
 * book saves the new order on the server and then locally.
 */
class BookAdapter(layoutId: Int) : BaseItemDraggableAdapter<Book, BaseViewHolder>(layoutId, null) {
    /**
     * A value of -1 means no row is marked; removals and drags keep it in step so that convert
     * marks the right row.
     */
    private var selectedPosition = -1
    /**
     * This is kept beside the position because a drag reorders mData, and only the bookId can find
     * the row again.
     */
    private var selectedBook: Book? = null
    private var orderChanged = false

    init {
        setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                viewHolder.itemView.scaleX = 1.05f
                viewHolder.itemView.scaleY = 1.05f
            }

            override fun onItemDragMoving(source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder, to: Int) {
                // A target past the end of the list doesn't count as a move.
                if (to > mData.size) {
                    return
                }
                // Only a real move sets this, so a drag dropped in place sends nothing.
                orderChanged = true
            }

            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                viewHolder.itemView.scaleX = 1.0f
                viewHolder.itemView.scaleY = 1.0f

                val book = selectedBook
                if (book != null) {
                    for (i in mData.indices) {
                        if (mData[i].bookId == book.bookId) {
                            selectedPosition = i
                            break
                        }
                    }
                }
                saveOrder()
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun saveOrder() {
        if (!orderChanged) {
            return
        }
        // This is reset before the request, so a later drag end sends again only after another
        // move.
        orderChanged = false
        for ((pos, book) in mData.withIndex()) {
            // orderNum is the list index: moving the third of three books to the top gives it 0
            // and the other two 1 and 2.
            book.orderNum = pos
        }
        BkApp.apiService.updateBookOrder(mData)
                .map(SaveOrderMapper)
                .applyWorkerThreadObservable()
                .subscribe(SaveOrderSuccessConsumer, SaveOrderErrorConsumer)
    }

    private fun indexOfBook(book: Book): Int {
        for (i in mData.indices) {
            if (mData[i].bookId == book.bookId) {
                return i
            }
        }
        return -1
    }

    fun addBook(book: Book) {
        mData.add(book)
        notifyItemInserted(mData.size - 1)
    }

    /**
     * Replaces the entry with the same bookId; a book that isn't listed is ignored.
     */
    fun updateBook(book: Book) {
        val pos = indexOfBook(book)
        if (pos < 0) {
            return
        }
        mData[pos] = book
        notifyItemChanged(pos)
    }

    fun removeBook(book: Book) {
        val pos = indexOfBook(book)
        if (pos < 0) {
            return
        }
        mData.removeAt(pos)
        // Removing a row above the mark shifts the mark up, e.g. selection 3 becomes 2 when row 1
        // goes; removing the marked row clears the selection.
        if (pos == selectedPosition) {
            selectedPosition = -1
            selectedBook = null
        } else if (pos < selectedPosition) {
            selectedPosition--
        }
        notifyItemRemoved(pos)
    }

    fun selectBook(book: Book) {
        selectedBook = book
        selectedPosition = indexOfBook(book)
        // A full refresh redraws both the old and the new mark; a book not in the list gives
        // position -1, so no row is marked.
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedPosition = -1
        selectedBook = null
        notifyDataSetChanged()
    }

    /**
     * isAdd appends; otherwise the list is replaced. When the user's current selection is a book
     * (currType 1), that book is marked.
     */
    fun setBooks(books: List<Book>, isAdd: Boolean) {
        val originalCount = mData.size
        if (!isAdd) {
            mData.clear()
            // Replacing the list drops the old selection before the user's current book is
            // searched for again.
            selectedPosition = -1
            selectedBook = null
        }
        mData.addAll(books)
        val extra = BkApp.currUser.userExtra
        // Only the first row with currBookId is marked; with no match the selection stays as it
        // was, which after a replace means cleared.
        if (extra.currType == UserExtra.CURR_TYPE_BOOK) {
            for (i in mData.indices) {
                if (mData[i].bookId == extra.currBookId) {
                    selectedPosition = i
                    selectedBook = mData[i]
                    break
                }
            }
        }
        if (isAdd) {
            // Appending notifies only the new range, e.g. 5 rows plus 3 new ones inserts positions
            // 5 to 7.
            notifyItemRangeInserted(originalCount, books.size)
        } else {
            notifyDataSetChanged()
        }
    }

    override fun convert(helper: BaseViewHolder, book: Book) {
        helper.setText(R.id.book_name, book.name)
        helper.setText(R.id.book_memo, book.memo)
        // TextUtils.isEmpty is true for both null and empty, so the memo view is hidden in both
        // cases.
        helper.getView<View>(R.id.book_memo).visibility = if (TextUtils.isEmpty(book.memo)) View.GONE else View.VISIBLE
        helper.getView<ImageView>(R.id.book_mark).setImageResource(
                if (selectedPosition == helper.adapterPosition) R.drawable.bg_card_book_mark_sel else R.drawable.bg_card_book_mark_nor)
        helper.setImageDrawable(R.id.book_cover, ShapeDrawables.getDrawableByName(book.cover))
    }

    private object SaveOrderMapper : Function<ApiResult<List<Book>>, Unit> {
        override fun apply(result: ApiResult<List<Book>>) {
            // Only an ok result saves the server's list locally; otherwise desc is toasted and the
            // throw sends the stream to SaveOrderErrorConsumer, which shows a second toast.
            if (result.isResultOk()) {
                BkDb.getInstance().bookDao().saveOrder(result.data)
            } else {
                ToastUtils.showShort(result.desc)
                throw RuntimeException(result.desc)
            }
        }
    }

    private object SaveOrderSuccessConsumer : Consumer<Unit> {
        override fun accept(o: Unit) {
            ToastUtils.showShort("保存顺序成功")
        }
    }

    private object SaveOrderErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            ToastUtils.showShort("保存顺序失败")
            LogUtils.e("saveBookOrder failed!", throwable)
        }
    }
}
