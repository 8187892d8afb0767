/*
 * Acts as the activity through which the WeChat client hands back responses. onCreate and
 * onNewIntent pass the incoming intent to WechatWrapper.handleIntent with this activity as
 * handler, and the SDK then calls onReq or onResp. onResp routes the response by its type to the
 * wrapper's login, share or pay result method and then closes the activity.
 */
package com.calralix.sdks.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryBaseActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from the client are not processed; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {//登录回调
            Log.d("loginWithWechat", "got resp! errorCode = " + baseResp.errCode);
            // The cast relies on send-auth responses arriving as SendAuth.Resp.
            WechatWrapper.getInstance().onLoginResult((SendAuth.Resp) baseResp);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {//分享回调
            Log.d("shareApp2Wechat", "got resp! errorCode = " + baseResp.errCode);
            WechatWrapper.getInstance().onShareAppResult(baseResp);
        }  else if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {//支付回调
            Log.d("payWithWechat", "got resp! errorCode = " + baseResp.errCode);
            WechatWrapper.getInstance().onPayResult( baseResp);
        }

        // Runs for every response type, including types none of the branches match.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("WXEntryBaseActivity", "============ onCreate!!!!!!");
        super.onCreate(savedInstanceState);
        // Dispatch happens only after super.onCreate, so the activity is fully set up before
        // onResp can call finish().
        WechatWrapper.getInstance().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WechatWrapper.getInstance().handleIntent(intent, this);
    }
}
