/*
 * Receives WeChat Open SDK callbacks. When it is created, or relaunched with a new intent, it
 * hands the intent to an IWXAPI built with the module's app id, and the SDK then calls onReq or
 * onResp on this activity. onResp turns the response into a WeChatAuthInfo, sets a message from
 * the error code, and publishes it on WeChatModule.subject before the activity closes. onReq only
 * logs and closes.
 */
package org.solmera.plugin.wx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.solmera.plugin.wx.WeChatAuthInfo;
import org.solmera.plugin.wx.WeChatModule;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, WeChatModule.APP_ID, false);
        // handleIntent dispatches to this handler's onReq or onResp, so api must be assigned
        // first; onNewIntent reuses the same instance.
        api.handleIntent(getIntent(), this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        Log.e("", "isShareSuccess");
        finish();
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        //登录回调
        WeChatAuthInfo weChatAuthInfo;
        // Auth responses carry code, state, country and language; any other response type keeps
        // only errCode and errStr.
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp result = ((SendAuth.Resp) resp);
            //转换授权结果
            weChatAuthInfo = switchRespToAuthInfo(result);
            weChatAuthInfo.code = result.code;
            weChatAuthInfo.state = result.state;
            weChatAuthInfo.country = result.country;
        } else {
            weChatAuthInfo = new WeChatAuthInfo();
            weChatAuthInfo.errCode = resp.errCode;
            weChatAuthInfo.errMsg = resp.errStr;
        }

        // This switch overwrites errMsg in every case, including the errStr copied above; res is
        // set true only for ERR_OK, so a denied, cancelled or unknown code leaves it at its
        // default.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                weChatAuthInfo.errMsg = "发送被拒绝";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                weChatAuthInfo.errMsg = "发送取消";
                break;
            case BaseResp.ErrCode.ERR_OK:
                weChatAuthInfo.errMsg = "发送成功";
                weChatAuthInfo.res = true;
                break;
            default:
                weChatAuthInfo.errMsg = "发送返回";
                break;
        }

        // The result is published before finish(), so the activity closes only after the result
        // has been handed on.
        WeChatModule.subject.onNext(weChatAuthInfo);
        finish();

    }

    private WeChatAuthInfo switchRespToAuthInfo(SendAuth.Resp resp) {
        WeChatAuthInfo weChatAuthInfo = new WeChatAuthInfo();
        weChatAuthInfo.code = resp.code;
        weChatAuthInfo.country = resp.country;
        weChatAuthInfo.errCode = resp.errCode;
        weChatAuthInfo.language = resp.lang;
        weChatAuthInfo.state = resp.state;
        return weChatAuthInfo;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the intent being handled when an existing
        // instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
}
