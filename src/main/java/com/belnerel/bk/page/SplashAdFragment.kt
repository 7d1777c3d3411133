/*
 * Fetches and shows a splash ad with SplashAD and then asks the host SplashActivity to open the
 * main screen. When permissions are missing, or the stored ids are empty, it navigates without
 * loading an ad. The SDK reports back through the SplashADListener methods. onResume and onPause
 * toggle readyToFinish, which decides whether a dismissal navigates at once or waits for the next
 * resume.
 */
package com.belnerel.bk.page

import android.Manifest
import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.shengyi.bk.R
import kotlin.math.roundToInt

class SplashAdFragment : BaseFragment(), SplashADListener {
    private var splashContainer: ViewGroup? = null
    private var skipView: TextView? = null
    private var splashHolder: ImageView? = null
    private var readyToFinish = false

    /**
     * The fetch start time is stored so onNoAD can measure how long the attempt has already taken.
     */
    private var fetchStartTime: Long = 0
    private val skipFormat = "%ds  |  跳过 "

    private val splashTimeout = 2000
    private var splashAd: SplashAD? = null

    // === 开屏的广告监听器：SplashADListener 需要实现的方法 ===
    override fun onADDismissed() {
        Log.i("AD_GDT", "SplashADDismissed")
        finishIfReady()
    }

    override fun onNoAD(error: AdError) {
        Log.i(
            "AD_GDT", String.format(
                "LoadSplashADFail, eCode=%d, errorMsg=%s",
                error.errorCode, error.errorMsg
            )
        )
        // 无广告时，从开始拉取算起满 splashTimeout 后再跳转
        val alreadyDelayMills = System.currentTimeMillis() - fetchStartTime
        // For example, a failure after 500 ms waits 1500 ms more, and one after 2500 ms navigates
        // with no delay.
        val shouldDelayMills = if (alreadyDelayMills > splashTimeout) 0L else splashTimeout - alreadyDelayMills
        handler.postDelayed(Runnable { finishSplash() }, shouldDelayMills)
    }

    private fun requestPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finishSplash()
            return
        }
        PermissionUtils.permission(*permissions)
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    finishSplash()
                }

                override fun onDenied() {
                    finishSplash()
                }
            })
            .request()
    }

    override fun onADTick(l: Long) {
        Log.i("AD_GDT", "SplashADTick " + l + "ms")
        skipView?.visibility = View.VISIBLE
        // l is logged as milliseconds. For example, 2600 becomes 2.6 and rounds to 3 for the %d.
        skipView?.text = String.format(skipFormat, (l / 1000f).roundToInt())
    }

    override fun onADExposure() {
        Log.i("AD_GDT", "SplashADExposure")
    }

    override fun onADPresent() {
        Log.i("AD_GDT", "SplashADPresent")
        splashHolder?.visibility = View.INVISIBLE
    }

    override fun onADClicked() {
        Log.i("AD_GDT", "SplashADClicked")
    }

    private fun loadSplashAd(
        activity: Activity,
        adContainer: ViewGroup,
        skipContainer: View,
        appId: String,
        posId: String,
        adListener: SplashADListener,
        timeout: Int
    ) {
        fetchStartTime = System.currentTimeMillis()
        splashAd = SplashAD(activity, skipContainer, appId, posId, adListener, timeout)
        splashAd!!.fetchAndShowIn(adContainer)
    }

    /**
     * The host must be SplashActivity; any other activity makes this cast throw
     * ClassCastException.
     */
    private fun finishSplash() {
        (requireActivity() as SplashActivity).openMainActivity()
    }

    // 页面在前台时广告关闭立即跳转；在后台时等回到前台再跳转
    private fun finishIfReady() {
        // While resumed the flag is true, so this navigates. While paused it is false, so this
        // only sets it, and the next onResume sees true and calls back here.
        if (readyToFinish) {
            finishSplash()
        } else {
            readyToFinish = true
        }
    }

    override fun initView(rootView: View) {
        splashContainer = rootView.findViewById(R.id.splash_container)
        skipView = rootView.findViewById(R.id.skip_view)
        splashHolder = rootView.findViewById(R.id.splash_holder)

        // Granted or denied, the callbacks in requestPermissions navigate without fetching an ad.
        if (!PermissionUtils.isGranted(*permissions)) {
            requestPermissions()
            return
        }
        val appId = SPStaticUtils.getString("SP_KEY_GDT_APP_ID")
        val posId = SPStaticUtils.getString("SP_KEY_SPLASH_AD_ID")
        // 如果 APPID 或者 CodeID 为空则直接跳转至主页面
        if (appId.isNullOrEmpty() || posId.isNullOrEmpty()) {
            finishSplash()
            return
        }

        loadSplashAd(requireActivity(), splashContainer!!, skipView!!, appId, posId, this, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending finishSplash posted by onNoAD, which would otherwise call
        // requireActivity after detach and throw.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        // The first resume finds the flag false and only marks the page ready.
        if (readyToFinish) {
            finishIfReady()
        }
        readyToFinish = true
    }

    override fun onPause() {
        super.onPause()
        readyToFinish = false
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_ad_gdt
    }

    private val handler = Handler(Looper.getMainLooper())

    /**
     * All four must already be granted for the ad to load.
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )}
