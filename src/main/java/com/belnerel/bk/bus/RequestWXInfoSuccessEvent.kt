/*
 * Data-class event carrying one non-null WXLoginResult, with equality based on that result.
 */
package com.belnerel.bk.bus

import com.belnerel.bk.bean.net.WXLoginResult

data class RequestWXInfoSuccessEvent(
    val wxLoginResult: WXLoginResult
)
