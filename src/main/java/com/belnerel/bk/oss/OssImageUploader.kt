/*
 * Moves image files between the device and one OSS bucket through the given OSS client. Uploads
 * use the image name both as the object key and to resolve the local file through ImageStorage;
 * uploadImages and uploadImage start asynchronous puts, while uploadFile blocks. After a put
 * succeeds, updateUploadState runs ImageStateUpdater, which sets the matching Image row's
 * uploadState to 1. Downloads are asynchronous and answer only through the OssCallback wrapped in
 * GetCallback. Upload failures are only logged, while download failures reach the caller through
 * onFinished.
 */
package com.belnerel.bk.oss

import android.util.Log
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.belnerel.bk.BkApp
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Image
import com.belnerel.bk.listener.OssCallback
import com.belnerel.bk.util.ImageStorage
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

/**
 * 图片在 OSS 上的上传与下载。
 */
class OssImageUploader(
    private var mOss: OSS,
    private var mBucket: String
) {

    /**
     * Optional URL sent as callback parameters with each asynchronous upload; while it is null, no
     * callback is attached to the request.
     */
    private var callbackUrl: String? = null

    /**
     * Starts one asynchronous put for the named image and returns at once. An empty name, an
     * unresolved file or a missing file ends it early with at most a warning log, so the caller is
     * never told the upload did not start.
     */
    private fun uploadImage(mObject: String) {
        val startTime = System.currentTimeMillis()
        OSSLog.logDebug("upload start")
        if (mObject == "") {
            Log.w("AsyncPutImage", "ObjectNull")
            return
        }

        val localFile = ImageStorage.getImageFile(BkApp.appContext, mObject)
            ?: return

        if (!localFile.exists()) {
            Log.w("AsyncPutImage", "FileNotExist")
            Log.w("LocalFile", localFile.absolutePath)
            return
        }

        OSSLog.logDebug("create PutObjectRequest ")
        val put = PutObjectRequest(
            mBucket,
            mObject,
            localFile.absolutePath
        )
        
        // Asks the SDK to verify the transfer with a CRC64 checksum; uploadFile does not set this.
        put.setCRC64(OSSRequest.CRC64Config.YES)

        if (callbackUrl != null) {
            val callbackMap = HashMap<String, String>()
            callbackMap["callbackUrl"] = callbackUrl!!
            
            // Body sent with the callback; for example, object abc.jpg gives filename=abc.jpg.
            callbackMap["callbackBody"] = "filename=$mObject"
            put.setCallbackParam(callbackMap)
        }

        OSSLog.logDebug(" asyncPutObject ")
        // These callbacks run after uploadImage has returned. On failure only logs are written,
        // and the image row keeps its previous uploadState.
        mOss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onFailure(request: PutObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace()
                    Log.e("putImageFailureInfo", clientExcepion.toString())
                }
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.errorCode)
                    Log.e("RequestId", serviceException.requestId)
                    Log.e("HostId", serviceException.hostId)
                    Log.e("RawMessage", serviceException.rawMessage)
                    Log.e("putImageFailureInfo", serviceException.toString())
                }
            }

            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                Log.d("PutObject", "UploadSuccess")
                Log.d("ETag", result.eTag)
                Log.d("RequestId", result.requestId)
                // Elapsed milliseconds divided by 1000 give seconds; for example, 2350 ms is
                // logged as 2.35.
                OSSLog.logDebug("upload cost: " + (System.currentTimeMillis() - startTime).toFloat() / 1000)

                // The row is marked as uploaded only after the service has confirmed the put.
                updateUploadState(mObject)
            }
        })
    }

    /**
     * Looks up the Image by its name and, if one is found, sets uploadState to 1 and saves it.
     * When no row matches, it completes without changing anything.
     */
    class ImageStateUpdater(private val mObject: String) : CompletableOnSubscribe {
        override fun subscribe(it: CompletableEmitter) {
            val img = BkDb.getInstance().imageDao().queryImageByName(mObject)
            if (img != null) {
                img.uploadState = 1
                BkDb.getInstance().imageDao().update(img)
            }
            it.onComplete()
        }
    }


    private fun updateUploadState(mObject: String)
    {
        // No scheduler is applied, so the lookup and update run synchronously on the calling
        // thread. For asynchronous uploads that is the SDK callback thread; for uploadFile it is
        // the caller's own thread.
        Completable.create(ImageStateUpdater(mObject)).subscribe()
    }

    /**
     * Bridges an SDK get result to OssCallback: success calls only onResult, and failure calls
     * only onFinished.
     */
    class GetCallback(private val mOssCallback: OssCallback, private val startTime: Long) : OSSCompletedCallback<GetObjectRequest, GetObjectResult>
    {
        override fun onFailure(request: GetObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
            // The caller is notified before any of the failure details are logged.
            mOssCallback.onFinished()
            if (clientExcepion != null) {
                clientExcepion.printStackTrace()
                Log.e("getImageFailureInfo", clientExcepion.toString())
            }
            if (serviceException != null) {
                Log.e("ErrorCode", serviceException.errorCode)
                Log.e("RequestId", serviceException.requestId)
                Log.e("HostId", serviceException.hostId)
                Log.e("RawMessage", serviceException.rawMessage)
                Log.e("getImageFailureInfo", serviceException.toString())
            }
        }

        override fun onSuccess(request: GetObjectRequest, result: GetObjectResult) {
            mOssCallback.onResult(result)
            val getTime = System.currentTimeMillis() - startTime
            OSSLog.logDebug("get cost: " + getTime.toFloat() / 1000)
        }
    }

    /**
     * Starts an asynchronous get of the object with a CRC64 check. A null or empty name returns
     * without ever calling callBack, so a caller waiting on it gets no answer in that case.
     */
    fun downloadImage(mObject: String?, callBack: OssCallback)
    {
        val startTime = System.currentTimeMillis()
        OSSLog.logDebug("get start")
        if (mObject == null || mObject == "") {
            Log.w("AsyncGetImage", "ObjectNull")
            return
        }
        OSSLog.logDebug("create GetObjectRequest")
        val get = GetObjectRequest(mBucket, mObject)

        get.setCRC64(OSSRequest.CRC64Config.YES)
        OSSLog.logDebug("asyncGetObject")
        mOss.asyncGetObject(get, GetCallback(callBack, startTime))
    }

    /**
     * Fires one asynchronous upload per remaining image without waiting for any of them to finish;
     * a null list does nothing.
     */
    fun uploadImages(imgs: List<Image>?) {
        if (imgs != null) {
            // operatorType 2 marks deleted images, which are not uploaded
            imgs.filter { it.operatorType != 2 }.forEach {
                uploadImage(it.imageName)
            }
        }
    }

    /**
     * Uploads localFile under imageName with a blocking putObject, so it must run off the main
     * thread. Unlike uploadImage, it skips the file-existence check, the CRC64 setting and the
     * callback. Both exception types are logged and swallowed, so the caller cannot tell a failure
     * from a success.
     */
    fun uploadFile(imageName: String, localFile: String)
    {
        val put = PutObjectRequest(mBucket, imageName, localFile)
        try {
            val result = mOss.putObject(put)
            Log.d("PutObject", "UploadSuccess")
            Log.d("ETag", result.eTag)
            Log.d("RequestId", result.requestId)
            // Reached only when mOss.putObject returns without throwing.
            updateUploadState(imageName)

        } catch (e: ClientException) {
            e.printStackTrace()
            Log.e("putImageFailureInfo", e.toString())
        } catch (e: ServiceException) {
            Log.e("RequestId", e.requestId)
            Log.e("ErrorCode", e.errorCode)
            Log.e("HostId", e.hostId)
            Log.e("RawMessage", e.rawMessage)
            Log.e("putImageFailureInfo", e.toString())
        }
    }

}
