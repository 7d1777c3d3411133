/*
 * Stand-in for the WeChat app behind the served WeChat OpenSDK (com.tencent.mm.opensdk IWXAPI): no
 * WeChat app exists here. An auth request (SendAuth.Req) is answered at once with a local test
 * identity, posted as RequestWXInfoSuccessEvent, so that LoginByWX -> loginByWx -> token runs. A
 * pay request (PayReq) is always answered unpaid (BuyVipEvent CANCEL); VIP is never granted here.
 * Nothing leaves the device.
 */
package com.belnerel.bk.wxapi;

import android.content.Context;
import android.content.Intent;

import com.belnerel.bk.BkApp;
import com.belnerel.bk.bean.net.WXLoginResult;
import com.belnerel.bk.bus.BuyVipEvent;
import com.belnerel.bk.bus.BuyVipResultType;
import com.belnerel.bk.bus.RequestWXInfoSuccessEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.utils.ILog;

public final class LocalWXApi implements IWXAPI {

    /** Same arguments as WXAPIFactory.createWXAPI. */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalWXApi();
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req instanceof SendAuth.Req) {
            BkApp.Companion.getEventBus().post(new RequestWXInfoSuccessEvent(new WXLoginResult(
                    "local-test-open-id", "local-test-union-id", "测试用户", "", "0", "")));
            return true;
        }
        if (req instanceof PayReq) {
            BkApp.Companion.getEventBus().post(new BuyVipEvent(BuyVipResultType.CANCEL));
            return true;
        }
        return false;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean registerApp(String appId, long flags) {
        return true;
    }

    @Override
    public void unregisterApp() {
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return false;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return 0;
    }

    @Override
    public boolean openWXApp() {
        return false;
    }

    @Override
    public boolean sendResp(BaseResp resp) {
        return false;
    }

    @Override
    public void detach() {
    }

    @Override
    public void setLogImpl(ILog log) {
    }
}
