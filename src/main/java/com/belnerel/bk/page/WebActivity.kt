/*
 * Shows a web address inside an embedded full-screen browser, with an optional toolbar title.
 * newIntent packs the address and the title into extras under fixed keys. onCreate inflates the
 * layout, then initWebView reads those extras back and loads the address with AgentWeb.
 */
package com.belnerel.bk.page

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import com.blankj.utilcode.util.BarUtils
import com.belnerel.bk.BkApp
import com.just.agentweb.AgentWeb
import com.shengyi.bk.R
import kotlinx.android.synthetic.main.activity_web.*
import com.belnerel.bk.util.ToolbarHelper

class WebActivity : BaseActivity() {
    companion object {
        fun newIntent(url: String, title: String): Intent {
            val intent = Intent(BkApp.appContext, WebActivity::class.java)
            intent.putExtra("PARAM_TITLE", title)
            intent.putExtra("PARAM_URL", url)
            return intent
        }
    }

    private fun initWebView() {
        val title = intent.getStringExtra("PARAM_TITLE")
        val url = intent.getStringExtra("PARAM_URL")

        // A null or empty address closes the screen before any web view is created.
        if (TextUtils.isEmpty(url)) {
            finish()
            return
        }

        // With no title the toolbar is left untouched; otherwise its top padding equals the status
        // bar height, keeping it below the status bar.
        title?.let {
            setupToolbar(toolbar)

            toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
            ToolbarHelper.setTitle(title)
        }

        AgentWeb.with(this)
            .setAgentWebParent(web_view_container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .createAgentWeb()
            .ready()
            .go(url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        initWebView()
    }
}
