// Stand-in for com.qq.e.ads.splash.SplashAD (Tencent GDT ads SDK, which no registry here serves): a plain
// stand-in, not a rebuild; it fetches no ad and always reports that there is none (onNoAD).
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    public static final int NO_AD_ERROR_CODE = 5004;

    private final SplashADListener listener;

    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener,
                    int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError(NO_AD_ERROR_CODE, "no ad")));
    }
}
