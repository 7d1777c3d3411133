/*
 * Callbacks for an OSS object download: the result, and completion.
 */
package com.belnerel.bk.listener

import com.alibaba.sdk.android.oss.model.GetObjectResult

interface OssCallback {
    fun onResult(result: GetObjectResult)
    fun onFinished()
}
