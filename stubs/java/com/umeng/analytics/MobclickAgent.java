// Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics). The served SDK (com.umeng.umsdk:common
// 9.8.9) fails bytecode verification when loaded under Robolectric, so this plain stand-in records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
