/*
 * Runnable singleton that, once run, registers a process-wide lifecycle observer so that each time
 * the app comes to the foreground it checks whether the current user still belongs to the current
 * group. If the user is the group's admin, the check is skipped and sync starts at once. For other
 * users a server call decides between starting sync and sending the user back to the login screen.
 * Each call to run() adds another anonymous observer, so it is meant to be called once.
 */
package com.belnerel.bk

import android.annotation.SuppressLint
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.page.login.LoginByWX
import com.belnerel.bk.sync.SyncHelper
import com.belnerel.bk.util.applyWorkerThreadSingle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

object BkAppStateObserver : Runnable {

    /**
     * The Disposable returned by subscribe is not kept, which is why the CheckResult lint warning
     * is suppressed here.
     */
    @SuppressLint("CheckResult")
    private fun checkCurrUserGroupMemberState() {
        val user = BkApp.currUser
        val group = BkApp.currGroup
        if (user.userId == group.adminId) {
            //如果当前用户是当前群组的管理员，那么没有必要检测用户在群组的状态
            SyncHelper.startSync(BkApp.currUserId, BkApp.currGroupId)
            return
        }

        BkApp.apiService
            .checkUserInGroupState(group.groupId, user.userId)
            .applyWorkerThreadSingle()
            .subscribe(
                {
                    // Only a successful response whose data is 0 counts as "removed from group";
                    // any other data value, or a non-OK result, falls through to starting sync.
                    if (it.isResultOk() && it.data == 0) {
                        ToastUtils.showShort("您已被管理员移除当前群组，请重新登录")

                        // The top activity starts the login screen with argument 1 and then
                        // finishes itself, so going back does not return to it.
                        val currentTopActivity = ActivityUtils.getTopActivity()
                        currentTopActivity.startActivity(LoginByWX.createIntent(1))
                        currentTopActivity.finish()
                    } else {
                        SyncHelper.startSync(BkApp.currUserId, BkApp.currGroupId)
                    }
                },
                {
                    // On a request error only a log line is written; neither sync nor logout
                    // happens.
                    LogUtils.e("checkCurrUserGroupMemberState failed->", it)
                }
            )

    }

    /**
     * 注册生命周期的监听，判断应用当前是在前台还是后台
     */
    override fun run() {
        // Process-level ON_START fires when the app first becomes visible and again whenever it
        // returns from the background, so the membership check runs on each return; the ON_STOP
        // handler does nothing.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onEnterForeground() {
                checkCurrUserGroupMemberState()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onEnterBackground() {
            }
        })
    }
}
