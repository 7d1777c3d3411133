/*
 * Lists book sets and shows the selection mark only beside the row whose id equals currBookSetId.
 * The id starts as the current user's chosen book set and changes through setCurrBookSetId, which
 * redraws all rows.
 */
package com.belnerel.bk.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.belnerel.bk.BkApp
import com.belnerel.bk.db.table.BookSet
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class ExportBookSetListAdapter(layoutViewId: Int) :
        BaseQuickAdapter<BookSet, BaseViewHolder>(layoutViewId, null) {

    /**
     * Read once when the adapter is built, so later changes to the user's stored book set are not
     * seen unless setCurrBookSetId is called.
     */
    private var currBookSetId = BkApp.currUser.userExtra.currBookSetId

    override fun convert(helper: BaseViewHolder, bookSetValue: BookSet) {
        helper.setText(R.id.book_set, bookSetValue.name)
        val imageView = helper.getView<ImageView>(R.id.book_set_sel)
        // TextUtils.equals treats two nulls as equal, so a book set with a null id would be marked
        // when the current id is null too.
        imageView.visibility = if (TextUtils.equals(currBookSetId, bookSetValue.bookSetId))
            View.VISIBLE
        else
            View.GONE
    }

    fun setCurrBookSetId(currBookSetId: String) {
        this.currBookSetId = currBookSetId
        notifyDataSetChanged()
    }
}
