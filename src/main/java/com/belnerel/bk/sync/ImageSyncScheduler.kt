package com.belnerel.bk.sync

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.belnerel.bk.BkApp

object ImageSyncScheduler {

    fun enqueueImageSync() {
        val request = OneTimeWorkRequest.Builder(ImageUploadWorker::class.java).build()

        WorkManager.getInstance(BkApp.getAppContext())
                .beginUniqueWork("syncImage", ExistingWorkPolicy.APPEND, request)
                .enqueue()
    }
}
