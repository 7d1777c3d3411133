package com.belnerel.bk.page.remind

import android.os.Bundle
import android.widget.RelativeLayout
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.util.ToolbarHelper
import com.shengyi.bk.R

/**
 * Bookkeeping reminders. Nothing stores reminders (schema v7 has no reminder table), so the list
 * is always empty.
 */
class RemindListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remind_list)
        setupToolbar(findViewById<RelativeLayout>(R.id.toolbar))
        ToolbarHelper.setTitle("记账提醒")
    }
}
