/*
 * Wraps FingerprintManagerCompat. authenticate starts a scan and runs the given callbacks on its
 * outcomes, and cancel stops it through the stored CancellationSignal. fingerprintCount reports
 * availability as a numeric code.
 */
package com.belnerel.bk.util

import android.content.Context
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal

/**
 * 指纹解锁
 */
class FingerprintHelper {

    private var cancellationSignal: CancellationSignal? = null

    /**
     * 每次识别成功调用 onSuccess，识别失败调用 onFail
     */
    fun authenticate(context: Context, onSuccess: Runnable, onFail: Runnable) {
        val manager = FingerprintManagerCompat.from(context)
        // Without hardware or an enrolled finger it returns at once and runs neither callback.
        if (!manager.isHardwareDetected || !manager.hasEnrolledFingerprints()) {
            return
        }
        // Any earlier scan is cancelled first, so only one signal is held and a new call replaces
        // the old scan.
        cancel()
        val signal = CancellationSignal()
        cancellationSignal = signal
        manager.authenticate(null, 0, signal, object : FingerprintManagerCompat.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
                onSuccess.run()
            }

            // An unrecognised finger runs onFail while the scan goes on. Errors such as
            // cancellation go to onAuthenticationError, which is not overridden, so they run
            // neither callback.
            override fun onAuthenticationFailed() {
                onFail.run()
            }
        }, null)
    }

    /**
     * 停止识别，页面关闭时调用
     */
    fun cancel() {
        cancellationSignal?.cancel()
        cancellationSignal = null
    }

    companion object {
        /**
         * -1：没有指纹硬件；2：没有录入指纹；1：可以使用指纹
         */
        @JvmStatic
        fun fingerprintCount(context: Context): Int {
            val manager = FingerprintManagerCompat.from(context)
            return when {
                !manager.isHardwareDetected -> -1
                !manager.hasEnrolledFingerprints() -> 2
                else -> 1
            }
        }
    }
}
