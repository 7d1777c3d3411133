/*
 * Builds a list of text rows from a string array and shows it with one of two adapters, chosen by
 * the intent's type extra. Each array entry is parsed into a TextData holding a number and a text.
 * The privacy policy also gets one extra TYPE_TEXT_4 row, taken from a string resource.
 */
package com.belnerel.bk.page

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.TextAdapter
import com.belnerel.bk.adapter.TextItemAdapter
import com.belnerel.bk.bean.db.TextData
import com.belnerel.bk.util.ToolbarHelper
import com.shengyi.bk.R

/**
 * Shows the user agreement (type 1) or the privacy policy (type 0). Each text line is "type|text";
 * the privacy policy ends with the analytics SDK's privacy link, which TextAdapter opens.
 */
class PrivacyProtocolActivity : BaseActivity() {

    companion object IntentFactory {
        private const val PARAM_TYPE = "PARAM_TYPE"

        fun createIntent(type: Int): Intent {
            return Intent(BkApp.appContext, PrivacyProtocolActivity::class.java)
                .putExtra(PARAM_TYPE, type)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_protocol)
        // A missing extra reads as 0, so only an explicit 1 shows the agreement.
        val isAgreement = intent.getIntExtra(PARAM_TYPE, 0) == 1
        setupToolbar(findViewById<RelativeLayout>(R.id.toolbar))
        ToolbarHelper.setTitle(if (isAgreement) "用户协议" else "隐私政策")

        val texts = arrayListOf<TextData>()
        val lines = resources.getStringArray(
            if (isAgreement) R.array.screens_user_agreement else R.array.screens_privacy_policy)
        for (line in lines) {
            // Splits at the first bar only, so "2|a|b" gives type 2 and text "a|b". An entry with
            // no bar, or with a non-numeric prefix, throws here.
            val parts = line.split("|", limit = 2)
            texts.add(TextData(parts[0].toInt(), parts[1]))
        }

        val list = findViewById<RecyclerView>(R.id.protocol_text_list)
        list.layoutManager = LinearLayoutManager(this)
        if (isAgreement) {
            val adapter = TextItemAdapter(this)
            list.adapter = adapter
            adapter.replaceData(texts)
        } else {
            // Appended after the array's rows, so it is always the last row.
            texts.add(TextData(TextAdapter.TYPE_TEXT_4,
                getString(R.string.privacy_agreement_sub_title_umeng_5_content)))
            val adapter = TextAdapter(this)
            list.adapter = adapter
            adapter.setDataList(texts)
        }
    }
}
