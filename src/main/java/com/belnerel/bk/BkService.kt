/*
 * Runs the signed-in user's background work: start posts BkAppStateObserver to the main thread
 * once per process, and syncTraders syncs the current user's current group.
 */
package com.belnerel.bk

import android.content.Context
import com.belnerel.bk.sync.SyncHelper

/**
 * 已登录用户进入应用后要启动的后台工作
 */
object BkService {

    private var started = false

    /**
     * 注册前后台监听：每次回到前台检查群组成员状态并同步数据
     */
    fun start(context: Context) {
        if (started) {
            return
        }
        started = true
        BkApp.mainHandler.post(BkAppStateObserver)
    }

    /**
     * 同步当前群组的数据（客户等记录随同步写入本地库）
     */
    fun syncTraders(context: Context) {
        SyncHelper.startSync(BkApp.currUserId, BkApp.currGroupId)
    }
}
