/*
 * Builds a new header map on each call, pairing fixed client, version and app id strings with the
 * access token saved in shared preferences.
 */
package com.belnerel.bk.net

import com.blankj.utilcode.util.SPStaticUtils
import java.util.HashMap

class ApiHeader {
    fun buildHeaders(): Map<String, String> {
        val map = HashMap<String, String>()
        map["appVersion"] = "2.0.0"
        map["client"] = "android"
        map["token"] = SPStaticUtils.getString("SP_KEY_ACCESS_TOKEN")
        map["appId"] = "com.shengyi.bk"
        return map
    }
}
