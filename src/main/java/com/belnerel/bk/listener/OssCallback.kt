package com.belnerel.bk.listener

import com.alibaba.sdk.android.oss.model.c_2

/**
 * onResult receives the result object; onFinished takes no arguments.
 */
interface OssCallback {
    fun onResult(result: c_2)
    fun onFinished()
}
