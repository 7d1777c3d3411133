/*
 * Previews an image file whose path arrives as an intent extra, and shares that file to WeChat as
 * a chat or timeline post. onCreate reads the path before initViews, which waits for the preview's
 * layout and then scales the decoded image to the view width and crops it to the view height. Each
 * share button passes the same path to shareImage, which builds a content or file URI and sends it
 * to a fixed WeChat screen.
 */
package com.belnerel.bk.page

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.FileProvider

import com.belnerel.bk.BkApp
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.wxapi.LocalWXApi
import com.shengyi.bk.R

import java.io.File

class SharePreviewActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set once in onCreate from the extra that createIntent adds.
     */
    private var sharePath: String? = null

    private fun readSharePathExtra(intent: Intent) {
        sharePath = intent.getStringExtra(PARAM_SHARE_PATH)
    }

    private fun initViews() {
        val titleLayout = findViewById<RelativeLayout>(R.id.toolbar)
        setupToolbar(titleLayout)
        ToolbarHelper.instance.setTitle("分享")
        // Posted so it runs after layout, when the view's width and height are known.
        findViewById<ImageView>(R.id.share_preview).post(object : Runnable {
            override fun run() {
                val viewWidth = findViewById<ImageView>(R.id.share_preview).width
                val viewHeight = findViewById<ImageView>(R.id.share_preview).height
                val src = BitmapFactory.decodeFile(sharePath)
                if (src == null) {
                    showToast("生成截图失败！")
                    finish()
                } else {
                    // Scales the image to fill the view width and keeps only the source rows that
                    // fill the view height. Example: a 1080x1500 view and a 720x2400 source give
                    // ratio 1.5 and outputHeight 1000, so the top 1000 rows become 1080x1500. A
                    // 720x800 source is clamped to 800 rows, giving 1080x1200.
                    val ratio = viewWidth * 1.0f / src.width
                    val matrix = Matrix()
                    matrix.postScale(ratio, ratio)
                    var outputHeight = (viewHeight / ratio).toInt()
                    if (outputHeight > src.height) {
                        outputHeight = src.height
                    }
                    val bitmap = Bitmap.createBitmap(src, 0, 0, src.width, outputHeight, matrix, false)
                    // createBitmap can return the source itself, so the source is recycled only
                    // when a new bitmap was made.
                    if (bitmap !== src) src.recycle()
                    findViewById<ImageView>(R.id.share_preview).setImageBitmap(bitmap)
                }
            }
        })
        findViewById<LinearLayout>(R.id.share_weixin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.share_pengyouquan).setOnClickListener(this)
    }

    private fun shareImage(path: String, isPengyouquan: Boolean) {
        // Without the WeChat client, only a toast is shown.
        val mWxApi = LocalWXApi.createWXAPI(applicationContext, "YOUR_WECHAT_APP_ID")
        if (!mWxApi.isWXAppInstalled()) {
            showToast("您还未安装微信客户端")
        } else {
            var uri: Uri
            // On API 24 and up a FileProvider content URI is used. If getUriForFile throws, for
            // example when the path lies outside the provider's configured paths, a file URI is
            // used instead.
            if (Build.VERSION.SDK_INT > 23) {
                try {
                    uri = FileProvider.getUriForFile(this,
                            "com.shengyi.bk.fileprovider",
                            File(path))
                } catch (e: Throwable) {
                    uri = Uri.fromFile(File(path))
                }
            } else {
                uri = Uri.fromFile(File(path))
            }
            val intent = Intent()
            val comp: ComponentName
            // The flag picks the WeChat target screen: the timeline screen for true, the chat
            // image share screen for false.
            if (isPengyouquan) {
                comp = ComponentName("com.tencent.mm",
                        "com.tencent.mm.ui.tools.ShareToTimeLineUI")
            } else {
                comp = ComponentName("com.tencent.mm",
                        "com.tencent.mm.ui.tools.ShareImgUI")
            }
            intent.setComponent(comp)
            intent.setAction(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.setType("image/jpeg")
            startActivity(Intent.createChooser(intent, "分享图片"))
        }
    }

    override fun onClick(v: View) {
        // Both buttons need the path from createIntent; a null sharePath makes !! throw.
        if (v == findViewById<LinearLayout>(R.id.share_weixin)) {
            shareImage(sharePath!!, false)
        } else if (v == findViewById<LinearLayout>(R.id.share_pengyouquan)) {
            shareImage(sharePath!!, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_preview)
        readSharePathExtra(intent)
        initViews()
    }

    companion object Launcher {
        private const val PARAM_SHARE_PATH = "PARAM_SHARE_PATH"

        /**
         * Built from the application context; the path must point to a decodable image for the
         * preview to show.
         */
        fun createIntent(sharePath: String): Intent {
            return Intent(BkApp.appContext, SharePreviewActivity::class.java).apply {
                putExtra(PARAM_SHARE_PATH, sharePath)
            }
        }
    }
}
