/*
 * Lists book sets and shows the selection view only on the set whose id equals the current user's
 * currBookSetId.
 */
package com.belnerel.bk.adapter

import android.text.TextUtils
import android.view.View
import com.belnerel.bk.BkApp
import com.belnerel.bk.db.table.BookSet
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

/**
 * Book sets of the main screen's popup; the user's current book set is marked.
 */
class BookSetListAdapter(layoutResId: Int) : BaseQuickAdapter<BookSet, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, bookSet: BookSet) {
        helper.setText(R.id.book_set_name, bookSet.name)
        // This is checked on every bind, so after the current book set changes, a
        // notifyDataSetChanged moves the mark.
        val current = TextUtils.equals(bookSet.bookSetId, BkApp.currUser.userExtra.currBookSetId)
        helper.getView<View>(R.id.book_set_sel).visibility = if (current) View.VISIBLE else View.GONE
    }
}
