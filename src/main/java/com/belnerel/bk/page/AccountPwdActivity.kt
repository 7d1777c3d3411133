/*
 * Shows account settings for BkApp.currUser: the nickname, whether a digital password is set, and
 * a fingerprint-protection switch. Tapping the digital-password row opens PinLockActivity directly
 * when no password exists. Otherwise it opens a reusable dialog whose modify and delete buttons
 * open it with other status codes. The switch writes openFingerprintPwd into the shared userExtra
 * and persists it on a worker thread, and programmatic switch changes go through
 * setFingerprintSwitchChecked so the listener does not re-enter. The digital-password label is
 * refreshed from an event bus subscription bound to this activity's lifecycle.
 */
package com.belnerel.bk.page

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton

import androidx.appcompat.app.AlertDialog

import com.belnerel.bk.BkApp
import com.belnerel.bk.bus.DigitalPwdUpdateEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.UserExtra
import com.belnerel.bk.util.FingerprintHelper
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.shengyi.bk.R
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_account_pwd.*

class AccountPwdActivity : BaseActivity(), View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_pwd)

        initToolbarAndLayout()
        initFingerprintPwd()
        observeDigitalPwdEvent()
    }

    private fun initToolbarAndLayout() {
        setupToolbar(toolbar)
        ToolbarHelper.setTitle("账号与密码")
        digital_pwd_layout.setOnClickListener(this)
    }

    private fun initFingerprintPwd() {
        weixin.text = BkApp.currUser.nickname

        val userExtra = BkApp.currUser.userExtra
        digital_pwd.text = if (userExtra.hasDigitalPwd())"已设置" else "未设置"

        //是否支持指纹
        val fingerprintCount = FingerprintHelper.fingerprintCount(this)
        val fingerPwd = findViewById<View>(R.id.fingerprint_pwd_layout)
        // A negative count hides the whole fingerprint row and returns before the switch or its
        // listener is set up.
        if (fingerprintCount < 0) {
            fingerPwd.visibility = View.GONE
            return
        }else{
            fingerPwd.visibility = View.VISIBLE
        }

        // Set before the listener is attached, so restoring the saved state does not run the
        // toggle logic.
        fingerprint_pwd_switch.isChecked = userExtra.hasFingerprintPwd()
        // Assigned only when the fingerprint row is shown. setFingerprintSwitchChecked reads this
        // lateinit field, so it must not run after the early return above.
        fingerprintSwitchCheckListener = CompoundButton.OnCheckedChangeListener { compoundButton, open ->
            if (BkApp.currUser.isUserVip()) {
                if (open) {
                    // Every branch sets the switch through setFingerprintSwitchChecked, so the
                    // visible state matches what was saved without re-firing this listener.
                    if (FingerprintHelper.fingerprintCount(getContext()) > 1) {
                        showToast("请先添加并开启指纹功能")
                        setFingerprintSwitchChecked(false)
                    } else {
                        setFingerprintSwitchChecked(true)
                        setFingerprintPwdOpen(1)
                    }
                } else {
                    setFingerprintSwitchChecked(false)
                    setFingerprintPwdOpen(0)
                }
            } else {
                setFingerprintSwitchChecked(false)
                AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage("开通会员才能开启指纹密码保护哦")
                        .setPositiveButton("立即开通") { dialog, _ -> dialog.dismiss() }
                        .setNegativeButton("取消", null)
                        .show()
            }
        }
        fingerprint_pwd_switch.setOnCheckedChangeListener(fingerprintSwitchCheckListener)
    }

    private fun observeDigitalPwdEvent() {
        BkApp.eventBus.observe()
                .`as`(bindAutoDispose())
                .subscribe(object : Consumer<Any> {
                    override fun accept(u: Any) {
                        if (u is DigitalPwdUpdateEvent) {
                            // The event's contents are not used here; the label is recomputed from
                            // the in-memory userExtra.digitalPwd, with an empty value meaning not
                            // set.
                            if (TextUtils.isEmpty(BkApp.currUser.userExtra.digitalPwd)) {
                                digital_pwd.text = "未设置"
                            } else {
                                digital_pwd.text ="已设置"
                            }
                        }
                    }
                })
    }


    // Created lazily by showDigitalPwdDialog and reused afterwards. The modify and delete branches
    // of onClick dereference it, which holds because those buttons live inside this dialog.
    private var pwdDialog: Dialog? = null
    private lateinit var fingerprintSwitchCheckListener: CompoundButton.OnCheckedChangeListener

    override fun onClick(v: View) {

        when (v.id) {
            R.id.digital_pwd_layout -> {
                if (BkApp.currUser.userExtra.hasDigitalPwd()) {
                    showDigitalPwdDialog()
                } else {
                    // Status 0 is used when no password exists; the dialog buttons pass 1 for
                    // modify_pwd and 2 for delete_pwd.
                    openPinLock(0)
                }
            }
            R.id.modify_pwd -> {
                openPinLock(1)
                pwdDialog!!.dismiss()
            }
            R.id.delete_pwd -> {
                openPinLock(2)
                pwdDialog!!.dismiss()
            }
        }
    }

    private fun openPinLock(status: Int) {
        startActivity(PinLockActivity.newIntent(status))
    }

    private fun setFingerprintSwitchChecked(isChecked: Boolean) {
        // Detaching the listener while isChecked is set keeps this programmatic change from
        // running the toggle logic again. The same listener instance is then reattached.
        fingerprint_pwd_switch.setOnCheckedChangeListener(null)
        fingerprint_pwd_switch.isChecked = isChecked
        fingerprint_pwd_switch.setOnCheckedChangeListener(fingerprintSwitchCheckListener)
    }


    private fun setFingerprintPwdOpen(open: Int) {
        val userExtra = BkApp.currUser.userExtra
        // Mutates the shared userExtra in place, so BkApp.currUser reflects the change before the
        // database write finishes.
        userExtra.openFingerprintPwd = open
        saveUserExtra(userExtra)
        if (open == 0) {
            showToast("已关闭指纹密码保护")
        } else {
            showToast("已开启指纹密码保护")
        }
    }

    @SuppressLint("AutoDispose")
    private fun saveUserExtra(userExtra: UserExtra) {
        // The update runs on a worker thread; the toast in setFingerprintPwdOpen is shown right
        // after this call, not after the write completes.
        RxSchedulers.applyWorkerThreadSingle(BkDb.getInstance().userExtraDao().updateUserExtra(userExtra)).subscribe()
    }


    private fun showDigitalPwdDialog() {
        if (pwdDialog == null) {
            pwdDialog = Dialog(this, R.style.dialog1)
            pwdDialog!!.setContentView(R.layout.dialog_digital_pwd_edit)
            val dis = windowManager.defaultDisplay
            pwdDialog!!.window?.let {
                val lp = it.attributes
                // Dialog width is 80% of the display width; for example, a 1080-pixel-wide display
                // gives 864.
                lp.width = (dis.width * 0.8).toInt()
                it.attributes = lp
            }
            pwdDialog!!.findViewById<View>(R.id.modify_pwd).setOnClickListener(this)
            pwdDialog!!.findViewById<View>(R.id.delete_pwd).setOnClickListener(this)
        }
        // Showing only when hidden avoids calling show again on an already visible dialog from
        // repeated taps.
        if (!pwdDialog!!.isShowing){
            pwdDialog!!.show()
        }
    }
}
