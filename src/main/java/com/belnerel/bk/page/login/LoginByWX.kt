/*
 * Drives sign-in through events. requestWxAuth sends an auth request to WeChat, and its answer
 * comes back on the app event bus. login exchanges that answer for a token and starts a sync, and
 * the sync's own event decides whether MainActivity opens. One progress dialog spans both login
 * and sync, and whichever step ends the flow dismisses it. The visitor entry needs no network and
 * opens MainActivity once a local visitor exists.
 */
package com.belnerel.bk.page.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.ToastUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.net.LoginResult
import com.belnerel.bk.bean.net.WXLoginResult
import com.belnerel.bk.bus.LoginSuccessEvent
import com.belnerel.bk.bus.RequestWXInfoSuccessEvent
import com.belnerel.bk.bus.SyncDataEvent
import com.belnerel.bk.bus.UserLoginEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.GenerateDefUserData
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.page.main.MainActivity
import com.belnerel.bk.sync.SyncHelper
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.belnerel.bk.wxapi.LocalWXApi
import com.shengyi.bk.R
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import io.reactivex.Single

/**
 * Sign-in: WeChat (the auth answer arrives as RequestWXInfoSuccessEvent, then loginByWx gives the
 * token) or the visitor entry, which seeds a local visitor user. Both end on MainActivity.
 */
class LoginByWX : BaseActivity(), View.OnClickListener {

    companion object IntentFactory {
        private const val PARAM_TYPE = "PARAM_TYPE"
        private const val WX_APP_ID = "YOUR_WX_APP_ID"

        /**
         * Type 1: the session ended elsewhere (the user left or was removed from the group), so
         * the stored token no longer counts and the user signs in again.
         */
        fun createIntent(type: Int): Intent {
            return Intent(BkApp.appContext, LoginByWX::class.java)
                .putExtra(PARAM_TYPE, type)
        }
    }

    /**
     * Null until onCreate runs. While it is null, requestWxAuth sends nothing and shows nothing.
     */
    private var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_by_wx)
        if (intent.getIntExtra(PARAM_TYPE, 0) == 1) {
            // Emptying the stored token here means later reads find no session until a new login
            // saves one.
            SPStaticUtils.put("SP_KEY_ACCESS_TOKEN", "")
        }
        findViewById<View>(R.id.wx_login).setOnClickListener(this)
        findViewById<View>(R.id.visitor_enter).setOnClickListener(this)

        wxApi = LocalWXApi.createWXAPI(applicationContext, WX_APP_ID)
        wxApi?.registerApp(WX_APP_ID)

        // The subscription is tied to this screen through bindAutoDispose. It handles only the
        // auth answer and sync results, and ignores every other event type.
        BkApp.eventBus.observe()
            .`as`(bindAutoDispose())
            .subscribe { event ->
                if (event is RequestWXInfoSuccessEvent) {
                    login(event.wxLoginResult)
                } else if (event is SyncDataEvent) {
                    // The first sync after sign-in brings the user's rows into the local database.
                    dismissProgressDialog()
                    // Any other sync state only dismisses the dialog.
                    if (event.syncState == 1) {
                        openMainActivity()
                    } else if (event.syncState == 0) {
                        ToastUtils.showShort("数据同步失败，请稍后重试")
                    }
                }
            }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.wx_login -> requestWxAuth()
            R.id.visitor_enter -> enterAsVisitor()
        }
    }

    private fun requestWxAuth() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("请检查网络连接")
            return
        }
        val req = SendAuth.Req()
        // snsapi_userinfo asks WeChat for profile access, which supplies the nickname, icon,
        // gender and location that login sends. state is a fixed tag.
        req.scope = "snsapi_userinfo"
        req.state = "bk_login"
        wxApi?.sendReq(req)
    }

    private fun login(wx: WXLoginResult) {
        showDialog("正在登录，请稍后...")
        BkApp.apiService.loginByWx(wx.openId, wx.unionId, wx.nickName, wx.icon, wx.gender, wx.location)
            .singleOrError()
            .map { apiResult ->
                val data = apiResult.data
                if (apiResult.isResultOk() && data != null) {
                    // The token and user id are saved inside map, before the result reaches
                    // subscribe. The two events posted below are therefore sent only after both
                    // values are stored.
                    SPStaticUtils.put("SP_KEY_ACCESS_TOKEN", data.token)
                    SPStaticUtils.put("SP_KEY_USER_ID", data.userId)
                    Optional.of(data)
                } else {
                    ToastUtils.showShort(apiResult.desc)
                    Optional.empty<LoginResult>()
                }
            }
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe({ result ->
                if (result.isPresent) {
                    BkApp.eventBus.post(UserLoginEvent())
                    BkApp.eventBus.post(LoginSuccessEvent())
                    showDialog("正在同步数据，请稍后...")
                    // The dialog stays up here. It is dismissed when the SyncDataEvent for this
                    // sync arrives.
                    SyncHelper.startSync(result.get().userId, result.get().groupId)
                } else {
                    // A refused login has already shown the server's message inside map.
                    dismissProgressDialog()
                }
            }, { throwable ->
                dismissProgressDialog()
                ToastUtils.showShort("登录失败")
                LogUtils.e("loginByWx failed->", throwable)
            })
    }

    private fun enterAsVisitor() {
        Single.fromCallable {
            // A visitor made earlier on this device is taken up again; otherwise one is seeded.
            val visitor = BkDb.getInstance().userDao().getVisitorUser()
            if (visitor != null) {
                SPStaticUtils.put("SP_KEY_USER_ID", visitor.userId)
                true
            } else {
                // The boolean from generateDefUserData decides the outcome. false leaves the user
                // on this screen with no message.
                GenerateDefUserData.generateDefUserData().blockingGet()
            }
        }
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe({ ok ->
                if (ok) {
                    // A visitor session runs with an empty stored token.
                    SPStaticUtils.put("SP_KEY_ACCESS_TOKEN", "")
                    openMainActivity()
                }
            }, { throwable ->
                ToastUtils.showShort("进入失败")
                LogUtils.e("generateDefUserData failed->", throwable)
            })
    }

    private fun openMainActivity() {
        // NEW_TASK together with CLEAR_TASK removes this screen and everything under it, so Back
        // from the main screen does not return to sign-in.
        startActivity(Intent(this, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
