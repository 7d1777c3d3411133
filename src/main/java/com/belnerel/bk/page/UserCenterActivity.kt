/*
 * Builds the user center screen from BkApp.currUser, showing the avatar, the nickname and a
 * login-type label under a toolbar padded below the status bar. Logout blanks the stored access
 * token, finishes every activity and opens LoginByWX. The data-clean and membership-gift rows are
 * set to GONE but keep click listeners. Each listener runs an apiService call through
 * RxSchedulers.applyWorkerThreadSingle and binds it with bindAutoDispose.
 */
package com.belnerel.bk.page

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.net.LoginResult
import com.belnerel.bk.net.ApiResult
import com.belnerel.bk.page.login.LoginByWX
import com.belnerel.bk.sync.SyncHelper
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.bumptech.glide.Glide
import com.shengyi.bk.R
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.functions.Consumer

class UserCenterActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_center)
        setupViews()
    }

    private fun setupViews() {
        val toolbar = findViewById<RelativeLayout>(com.belnerel.bk.R.id.toolbar)
        setupToolbar(toolbar)
        val top = BarUtils.getStatusBarHeight()
        // Top padding equal to the status bar height keeps the toolbar content below the status
        // bar.
        findViewById<RelativeLayout>(com.belnerel.bk.R.id.toolbar).setPadding(0, top, 0, 0)
        val helper = ToolbarHelper.instance
        helper.setTitle("个人中心")
        val user = BkApp.currUser
        // The placeholder drawable is shown while the avatar loads.
        Glide.with(this)
            .load(user.icon)
            .placeholder(R.drawable.ic_touxiang)
            .into(findViewById<CircleImageView>(com.belnerel.bk.R.id.user_image))
        findViewById<TextView>(com.belnerel.bk.R.id.nickname).setText(user.nickname)
        // Visitors get one label, and every other user gets the WeChat label.
        findViewById<TextView>(com.belnerel.bk.R.id.login_type).setText(
            if (BkApp.currUser.userIsVisitor()) "无" else "微信"
        )

        // The token is overwritten with an empty string rather than removed. All activities are
        // then finished before the login screen is started from this one.
        findViewById<TextView>(com.belnerel.bk.R.id.logout).setOnClickListener { _ ->
            SPStaticUtils.put("SP_KEY_ACCESS_TOKEN", "")
            com.blankj.utilcode.util.ActivityUtils.finishAllActivities()
            startActivity(Intent(this, LoginByWX::class.java))
        }
        findViewById<FrameLayout>(com.belnerel.bk.R.id.data_clean_layout)
            .setVisibility(View.GONE)
        // The progress dialog is shown before the request and dismissed first on both the success
        // path and the error path.
        findViewById<FrameLayout>(com.belnerel.bk.R.id.data_clean_layout).setOnClickListener { _ ->
            showDialog("正在进行格式化，请稍后...")
            RxSchedulers.applyWorkerThreadSingle(
                BkApp.apiService.dataClean(BkApp.currUserId)
            )
                .`as`(bindAutoDispose())
                .subscribe(
                    Consumer<ApiResult<LoginResult>> { loginResultApiResult ->
                        dismissProgressDialog()
                        // Success needs both an ok result and non-null data. The new user id and
                        // token replace the stored ones before sync starts with that user and
                        // group.
                        if (loginResultApiResult.isResultOk() && loginResultApiResult.data != null) {
                            val loginResult = loginResultApiResult.data
                            SPStaticUtils.put("SP_KEY_USER_ID", loginResult!!.userId)
                            SPStaticUtils.put("SP_KEY_ACCESS_TOKEN", loginResult.token)
                            val syncHelper = SyncHelper.instance
                            syncHelper.startSync(loginResult.userId, loginResult.groupId)
                        } else {
                            // A result that is not ok shows the server's desc text, while errors
                            // signalled by the Single go to the error consumer below.
                            showToast(loginResultApiResult.desc)
                        }
                    },
                    Consumer<Throwable> { throwable ->
                        dismissProgressDialog()
                        showToast("格式化失败")
                        LogUtils.e("dataClean failed->", throwable)
                    }
                )
        }
        findViewById<FrameLayout>(com.belnerel.bk.R.id.sent_vip_layout).setVisibility(View.GONE)
        findViewById<FrameLayout>(com.belnerel.bk.R.id.sent_vip_layout).setOnClickListener { _ ->
            val org = "样例机构"
            val userCount = 1
            val endTime = "2020-12-06"
            RxSchedulers.applyWorkerThreadSingle(
                BkApp.apiService.sentVip(org, userCount, "2020-11-06", endTime)
            )
                .`as`(bindAutoDispose())
                .subscribe(Consumer<ApiResult<Boolean>> { apiResult ->
                    if (apiResult.isResultOk()) {
                        showToast("赠送会员成功")
                    }
                }, IgnoreErrorConsumer)
        }
    }
}
