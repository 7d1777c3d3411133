/*
 * Shows an about screen with a rounded launcher icon, the app name, fixed version text and two
 * contact values read from SPStaticUtils. One onClick handles taps on four rows. Tapping
 * weixin_layout copies the shown weixin text and offers to launch package com.tencent.mm. Tapping
 * qq_layout fires a custom-scheme intent built from a stored key, and the remaining two rows open
 * PrivacyProtocolActivity with argument 1 or 0.
 */
package com.belnerel.bk.page

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.SizeUtils
import com.belnerel.bk.util.ToolbarHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.shengyi.bk.R
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        initViews()
        loadAppInfo()
    }

    private fun initViews() {
        setupToolbar(toolbar)
        // Pads the toolbar's top by the status bar height so its content sits below the status
        // bar.
        toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        ToolbarHelper.setTitle("关于我们")
        weixin_layout.setOnClickListener(this)
        qq_layout.setOnClickListener(this)
        protocol_layout.setOnClickListener(this)
        privacy_layout.setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n")
    private fun loadAppInfo() {
        Glide.with(this).load(R.mipmap.ic_launcher)
                .transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(12f))).into(app_logo)
        app_name.text = resources.getString(R.string.app_name)
        app_version.text = "版本：2.0.0"
        weixin.text = SPStaticUtils.getString("SP_KEY_WEIXIN")
        qq.text = SPStaticUtils.getString("SP_KEY_QQ_GROUP")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.weixin_layout -> {
                copyWechatToClipboard()
            }
            R.id.qq_layout -> {
                // The key is read at tap time, so a value saved after the screen opened is still
                // used.
                var key = SPStaticUtils.getString("SP_KEY_QQ_GROUP_KEY")
                joinQqGroup(key)
            }
            R.id.protocol_layout -> {
                startActivity(PrivacyProtocolActivity.createIntent(1))
            }
            R.id.privacy_layout -> {
                startActivity(PrivacyProtocolActivity.createIntent(0))
            }
        }
    }

    fun joinQqGroup(key: String): Boolean {
        val intent = Intent()
        // The key is appended raw after the already percent-encoded k= parameter. startActivity
        // throws when no app handles this scheme, and the catch turns that into a false result.
        intent.data = Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D$key")
        return try {
            startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }

    }

    private fun copyWechatToClipboard() {
        val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // Copies whatever weixin currently displays, which is the value set in loadAppInfo.
        cmb.primaryClip = ClipData.newPlainText("微信号", weixin.text)
        AlertDialog.Builder(this).setTitle("温馨提示").setMessage("已复制微信号，快点去加好友吧！")
                .setPositiveButton("打开微信") { dialog, which ->
                    try {
                        val packageManager = packageManager
                        // getLaunchIntentForPackage returns null when the package is not
                        // installed. startActivity then throws, the catch shows the toast, and the
                        // dialog stays open because dismiss is skipped.
                        val intent = packageManager.getLaunchIntentForPackage("com.tencent.mm")
                        startActivity(intent)
                        dialog.dismiss()
                    } catch (e: Exception) {
                        showToast("未安装微信")
                    }
                }.setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }.show()
    }
}
