/*
 * Settings screen with a toolbar title and three rows, each of which opens another screen: account
 * password, reminder list, and about. All rows share this activity as their click listener, and
 * onClick routes by view id.
 */
package com.belnerel.bk.page

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.belnerel.bk.page.remind.RemindListActivity
import com.belnerel.bk.util.ToolbarHelper
import com.shengyi.bk.R

class SetupActivity : BaseActivity(), View.OnClickListener {

    private fun initViews() {
        val titleLayout = findViewById<RelativeLayout>(R.id.toolbar)
        setupToolbar(titleLayout)
        ToolbarHelper.instance.setTitle("设置")
        findViewById<LinearLayout>(R.id.account_pwd_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.remind_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.about_us_layout).setOnClickListener(this)
    }

    /**
     * A click from a view with any other id is ignored; each row starts a new activity without
     * finishing this one.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.account_pwd_layout -> startActivity(Intent(this, AccountPwdActivity::class.java))
            R.id.remind_layout -> startActivity(Intent(this, RemindListActivity::class.java))
            R.id.about_us_layout -> startActivity(Intent(this, AboutUsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup)
        initViews()
    }
}
