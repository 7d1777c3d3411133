/*
 * Binds a read-only project summary row: name, memo, a cover drawable looked up by name, a status
 * view shown only when state is 1, and totalLeft formatted as money.
 */
package com.belnerel.bk.adapter

import android.text.TextUtils
import android.view.View
import com.belnerel.bk.bean.db.ProjectListItem
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.ShapeDrawables
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class ProjectListAdapter(layoutResId: Int) : BaseQuickAdapter<ProjectListItem, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: ProjectListItem) {
        helper.setText(R.id.project_name, item.name)
        helper.setText(R.id.project_memo, item.memo)

        val projectFreezeView = helper.getView<View>(R.id.project_status)
        projectFreezeView.visibility = if (item.state == 1) View.VISIBLE else View.GONE

        helper.setImageDrawable(R.id.project_cover, ShapeDrawables.getDrawableByName(item.cover))

        val memoView = helper.getView<View>(R.id.project_memo)
        // A null or empty memo collapses the memo view, so rows without a memo don't keep an empty
        // line under the name.
        memoView.visibility = if (TextUtils.isEmpty(item.memo)) View.GONE else View.VISIBLE


        // totalLeft goes through MoneyFormatter.formatMoney unchanged, with no sign flip applied
        // here.
        helper.setText(R.id.money, MoneyFormatter.formatMoney(item.totalLeft))
    }
}
