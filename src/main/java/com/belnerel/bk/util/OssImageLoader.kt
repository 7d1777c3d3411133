/*
 * Fetches one object from a fixed OSS bucket asynchronously. On success it passes the result to
 * OssCallback.onResult; on failure it calls onFinished.
 */
package com.belnerel.bk.util

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.belnerel.bk.listener.OssCallback

/**
 * 从 OSS 读取图片，宽高都大于 0 时按该尺寸缩放。
 */
class OssImageLoader(private val oss: OSS, private val bucket: String) {

    fun load(key: String, width: Int, height: Int, callback: OssCallback) {
        val request = GetObjectRequest(bucket, key)
        if (width > 0 && height > 0) {
            // Both sizes must be positive. For example, 200 by 100 asks the service for
            // "image/resize,m_fill,w_200,h_100"; otherwise the stored image comes back unchanged.
            request.setxOssProcess("image/resize,m_fill,w_$width,h_$height")
        }
        oss.asyncGetObject(request, object : OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
            override fun onSuccess(request: GetObjectRequest, result: GetObjectResult) {
                callback.onResult(result)
            }

            override fun onFailure(request: GetObjectRequest, clientException: ClientException?,
                                   serviceException: ServiceException?) {
                // Both exceptions are dropped; the callback learns only that the request ended.
                callback.onFinished()
            }
        })
    }
}
