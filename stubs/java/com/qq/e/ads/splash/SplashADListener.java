// Stand-in for com.qq.e.ads.splash.SplashADListener (Tencent GDT ads SDK, which no registry here serves);
// only the members the app implements.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();
}
