/*
 * Background job that uploads the pending images of the current user and group. It loads the
 * candidates from the image table, keeps those whose trade, looked up by foreignId, is found and
 * has an operatorType other than 2, then resolves each name to a local file and passes it to the
 * app's uploader. Images with no local file are skipped.
 */
package com.belnerel.bk.sync

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.belnerel.bk.BkApp
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Image
import com.belnerel.bk.util.ImageStorage

class ImageUploadWorker (context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        // The ids are read when the job runs, not when it was queued.
        val list = BkDb.getInstance().imageDao().queryUploadImage(BkApp.currUserId, BkApp.currGroupId)
        val tradeDao = BkDb.getInstance().tradeDao()
        val images = mutableListOf<Image>()
        for (image in list) {
            val imageTrade = tradeDao.getTradeByTradeIdIgnoreDelete(image.foreignId)
            // only images whose trade exists and whose operator type is not 2 are uploaded
            if (imageTrade != null) {
                if (imageTrade.operatorType == 2) {
                    continue
                }
                images.add(image)
            }
        }
        for (image in images) {
            val imageFile = ImageStorage.getImageFile(BkApp.appContext,
                    image.imageName)
            if (imageFile != null) {
                BkApp.imageUploader.uploadFile(image.imageName, imageFile.absolutePath)
            }
        }
        // Reports success even when no image was uploaded.
        return Result.success()
    }
}
