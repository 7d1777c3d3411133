/*
 * Common base for the app's screens: it records the activity reference, sets a shared window
 * background, binds toolbars through ToolbarHelper and tints the status bar where supported. It
 * also offers lifecycle-bound Rx disposal, one reusable progress dialog, a toast helper, and
 * fragment helpers that animate and toggle a container view's visibility. Lifecycle hooks report
 * resume and pause to MobclickAgent, clear the ToolbarHelper view on destroy and free the
 * BkImageView memory cache when memory is low.
 */
package com.belnerel.bk.page

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.RomUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.util.AutoDisposeHelper
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.view.BkImageView
import com.shengyi.bk.R
import com.uber.autodispose.AutoDisposeConverter
import com.umeng.analytics.MobclickAgent

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {


    /**
     * Set in onCreate; calling getActivity before that throws because the property is lateinit.
     */
    protected lateinit var mActivity: Activity
    private var progressDialog: Dialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = this
        window.setBackgroundDrawableResource(R.drawable.bg_activity)
    }

    protected fun <T> bindAutoDispose(): AutoDisposeConverter<T> {
        // Streams converted with this are disposed by AutoDisposeHelper according to this
        // activity's lifecycle, as AccountPwdActivity does for its event bus subscription.
        return AutoDisposeHelper.autoDispose<T>(this)
    }

    fun showToast(toast: String) {
        ToastUtils.showShort(toast)
    }

    open fun isLightStatusBarEnabled(): Boolean {
        return true
    }

    /**
     * The defaults pass white and alpha 0 to StatusBarUtil.setColor; subclasses may override to
     * change either.
     */
    open fun setToolbarColor(@ColorRes colorId: Int = R.color.white, alpha: Int = 0x00) {
        com.jaeger.library.StatusBarUtil.setColor(this, ContextCompat.getColor(this, colorId), alpha)
        com.jaeger.library.StatusBarUtil.setLightMode(this)
    }

    open fun setupToolbar(toolbar: RelativeLayout) {
        ToolbarHelper.bindToolbar(this, toolbar)
        // Tinting runs only when both checks pass. For example, on API 21 with neither RomUtils
        // check true, the toolbar is bound but setToolbarColor is skipped.
        if (isDarkStatusBarSupported() && isLightStatusBarEnabled()) {
            setToolbarColor()
        }
    }

    /**
     * Below KITKAT this returns false. From KITKAT up to M-1 the result depends on RomUtils.isXiaomi() or RomUtils.isMeizu().
     * From M on it returns true.
     */
    private fun isDarkStatusBarSupported(): Boolean {
        val sdk = Build.VERSION.SDK_INT
        return if (sdk < Build.VERSION_CODES.KITKAT) {
            false
        } else if (sdk in Build.VERSION_CODES.KITKAT..(Build.VERSION_CODES.M - 1)) {
            RomUtils.isXiaomi() || RomUtils.isMeizu()
        } else {
            true
        }
    }

    protected fun setTransparentStatusBar(activity: Activity) {
        // Below LOLLIPOP this does nothing. From LOLLIPOP on, the status bar becomes transparent
        // and layout extends beneath it, so content can be drawn under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.statusBarColor = Color.TRANSPARENT//设置状态栏背景透明
            // 内容延伸到状态栏下方
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the toolbar view ToolbarHelper holds, so it no longer points at this destroyed
        // activity's view.
        ToolbarHelper.setToolbarView(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // A long press on the menu key is consumed; every other key goes to the default handling.
        return if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress || super.onKeyDown(keyCode, event)) {
            true
        } else {
            false
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        BkImageView.clearMemoryCache()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button behaves like back.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(getContext())
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {}

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(getContext())
    }

    open fun showFragment(
            activity: BaseActivity,
            fragment: BaseFragment?,
            @IdRes layoutId: Int
    ) {
        if (fragment != null) {
            // A fragment that is already added is only shown again; otherwise it is added with its
            // simple class name as tag. commitNowAllowingStateLoss runs the transaction
            // immediately, even after state was saved.
            if (FragmentUtils.getFragments(supportFragmentManager).contains(fragment)) {
                supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out)
                        .show(fragment).commitNowAllowingStateLoss()
            } else {
                supportFragmentManager.beginTransaction().add(layoutId, fragment, fragment.javaClass.simpleName)
                        .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out).show(fragment).commitNowAllowingStateLoss()
            }
        }
        // The container is made visible even when fragment is null.
        activity.findViewById<View>(layoutId)?.visibility = View.VISIBLE

    }

    open fun removeFragment(
            activity: BaseActivity,
            fragment: BaseFragment?,
            @IdRes layoutId: Int
    ) {
        if (fragment != null) {
            supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out)
                    .remove(fragment).commitNowAllowingStateLoss()
        }

        // The container is hidden 300 ms after removal rather than immediately, via the main
        // handler. The runnable holds the activity until it runs.
        BkApp.mainHandler.postDelayed(HideViewRunnable(activity, layoutId), 300)
    }

    protected fun getActivity(): Activity {
        return mActivity
    }

    fun getContext(): Context {
        return this
    }

    fun showDialog(
            dialogText: String = "数据处理中，请稍后..."
    ) {
        // Wrapped in runOnUiThread so callers on background threads can use it.
        runOnUiThread {
            // Created once and reused. The later setCancelable(false) overrides the earlier true,
            // so back cannot dismiss it.
            if (progressDialog == null) {
                progressDialog = Dialog(this, R.style.progressDialog)
                progressDialog?.setCancelable(true)
                progressDialog?.setContentView(R.layout.progress_dialog_content)
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
            // The text is replaced on every call, even when the dialog is already showing.
            progressDialog?.findViewById<TextView>(R.id.dialog_text)?.text = dialogText
            if (!progressDialog!!.isShowing) {
                progressDialog?.show()
            }
        }
    }

    fun dismissProgressDialog() {
        // Does nothing if showDialog was never called or the dialog is already hidden.
        if (progressDialog != null) {
            if (progressDialog?.isShowing!!) {
                progressDialog?.dismiss()
            }
        }
    }
}
