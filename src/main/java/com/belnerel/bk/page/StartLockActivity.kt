/*
 * Lock screen that unlocks by fingerprint, by a four-digit PIN, or by either, depending on which
 * passwords the current user has, and opens the main screen on success. onCreate picks the layout
 * from those settings before setupUnlockUi starts fingerprint auth and, unless fingerprint is the
 * only lock, wires the PIN pad. onDestroy cancels the fingerprint request.
 */
package com.belnerel.bk.page

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.belnerel.bk.BkApp
import com.belnerel.bk.page.main.MainActivity
import com.belnerel.bk.util.FingerprintHelper
import com.belnerel.bk.view.pinLockView.PinLockListener
import com.shengyi.bk.R
import kotlinx.android.synthetic.main.activity_start_lock_digital_fingerprint.*

class StartLockActivity : BaseActivity(), View.OnClickListener {

    // Counts wrong PINs in this activity instance only, so it starts at zero whenever the activity
    // is recreated.
    private var failedAttempts = 0
    private val fingerprintHelper = FingerprintHelper()

    private val isFingerprintEnabled: Boolean
        get() {
            return BkApp.currUser.userExtra.hasFingerprintPwd()
        }

    private val isFingerprintOnly: Boolean
        get() {
            val userExtra = BkApp.currUser.userExtra
            return !userExtra.hasDigitalPwd()
                    && userExtra.hasFingerprintPwd()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The PIN views are used only with the second layout, and setupUnlockUi touches them only
        // when isFingerprintOnly is false.
        if (isFingerprintOnly) {
            setContentView(R.layout.activity_start_lock_fingerprint)
        } else {
            setContentView(R.layout.activity_start_lock_digital_fingerprint)
        }

        setupUnlockUi()
    }

    private fun onLockLimitReached() { /* no-op */
    }

    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onClick(v: View) {}

    override fun onDestroy() {
        fingerprintHelper.cancel()
        super.onDestroy()
    }

    private fun setupUnlockUi() {
        if (isFingerprintEnabled) {
            // Success opens the main screen; failure only shows a toast and leaves the PIN pad
            // usable.
            fingerprintHelper.authenticate(this, Runnable { openMainActivity() }, Runnable {
                        showToast("指纹解锁失败，请重试！")
                    })
        }

        if (!isFingerprintOnly) {
            pin_lock_view.attachIndicatorDots(indicator_dots)
            pin_lock_view.setPinLockListener(object : PinLockListener {

                override fun onPinChange(pinLength: Int, intermediatePin: String) {
                    if (pinLength > 0) {
                        error_hint.visibility = View.INVISIBLE
                    }
                }

                override fun onComplete(pin: String) {
                    val digitalPwd = BkApp.currUser.userExtra.digitalPwd
                    if (!TextUtils.equals(digitalPwd, pin)) {
                        // Example: the first wrong PIN raises the count to 1 and shows 4 chances
                        // left; after the fifth it shows 0, and a sixth hits this check and
                        // returns without clearing the pad.
                        if (failedAttempts >= 5) {
                            onLockLimitReached()
                            return
                        }

                        failedAttempts = failedAttempts + 1
                        pin_lock_view.clear()
                        error_hint.visibility = View.VISIBLE
                        error_hint.text = String.format("密码输入错误，还剩%s次机会，请重试！", 5 - failedAttempts)
                    } else {
                        openMainActivity()
                    }
                }

                override fun onEmpty() {}
            })

            pin_lock_view.setPinLength(4)

            indicator_dots.setIndicatorType(0)

            // The fingerprint indicator shows only when a fingerprint password also exists.
            fingerprint_pwd.visibility = if (isFingerprintEnabled) View.VISIBLE else View.INVISIBLE

            forget_pwd.setOnClickListener(this)
        }
    }
}
