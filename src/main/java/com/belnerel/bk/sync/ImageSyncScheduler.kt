/*
 * Queues ImageUploadWorker as a one-time job under the unique name "syncImage"; with APPEND, a new
 * request runs after any pending one instead of replacing it.
 */
package com.belnerel.bk.sync

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.belnerel.bk.BkApp

object ImageSyncScheduler {

    val instance: ImageSyncScheduler get() = this

    fun enqueueImageSync() {
        val request = OneTimeWorkRequest.Builder(ImageUploadWorker::class.java).build()

        WorkManager.getInstance(BkApp.appContext)
                .beginUniqueWork("syncImage", ExistingWorkPolicy.APPEND, request)
                .enqueue()
    }
}
