/*
 * Bridges the game's SDK listener interfaces to the WeChat open SDK through one shared instance.
 * initApp stores the app id, and createApi must come after it: it builds and registers the IWXAPI
 * and keeps the activity used for assets and resources. The share, login and pay methods each send
 * a request. Results come back through WXEntryBaseActivity into onShareAppResult, onLoginResult or
 * onPayResult, which report to whichever listener was set with the matching reg method. When the
 * API is missing or the client is not installed, each entry point reports failure at once. The
 * login listener is dropped after any report, and the pay listener only after an early failure.
 */
package com.calralix.sdks.wechat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.calralix.game.sdkcommon.SDKLoginListener;
import com.calralix.game.sdkcommon.SDKPayListener;
import com.calralix.game.sdkcommon.SDKPayResult;
import com.calralix.game.sdkcommon.SDKShareListener;
import com.calralix.game.sdkcommon.SDKUser;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatWrapper {
    private String TAG = "WechatWrapper";
    private Activity _mContext;//程序上下文
    private IWXAPI _mApi = null; //微信api接口
    private String _mAppId;//微信开放平台的APPID
    /**
     * Set by each share method before its request is sent and echoed back in the success JSON.
     * There is a single slot, so with overlapping shares the result carries the most recent scene.
     */
    private int lastShareScene;//上一次分享场景 朋友圈、朋友....
    private static WechatWrapper _instance = null;
    private SDKShareListener _mShareListener = null;
    private SDKLoginListener _mLoginListener = null;
    private SDKPayListener _mPayListener = null;

    /**
     * Creates the instance lazily under the class lock, so the entry activity and the game code
     * share the same API, listeners and scene.
     */
    public static synchronized WechatWrapper getInstance() {
        if (_instance == null) {
            _instance = new WechatWrapper();
        }
        return _instance;
    }

    public void initApp(String appId) {
        Log.d(TAG, String.format("============ initApp with appId = %s !!!!!!", appId));
        // Only stores the id; createApi reads it, so call this first.
        _mAppId = appId;
    }

    public void createApi(final Activity context) {
        Log.d(TAG, "============ createApi!!!!!!");
        // A null or empty id leaves _mApi null, and every later share, login or pay call then
        // reports an initialisation failure.
        if (_mAppId == null || _mAppId.length() <= 0) {
            return;
        }
        _mContext = context;
        // 通过IWXAPI将APP_ID注册到微信客户端
        this._mApi = WXAPIFactory.createWXAPI(context, _mAppId, true);
        this._mApi.registerApp(_mAppId);
        // 收到微信刷新广播时重新注册APP_ID
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                _mApi.registerApp(_mAppId);
            }
        };
        // Each createApi call registers one more receiver on the given activity.
        context.registerReceiver(receiver, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // With no API the intent is dropped, and onReq/onResp are never called.
        if (_mApi != null) {
            _mApi.handleIntent(intent, handler);
        }
    }

    public void regShareListener(SDKShareListener listener) {
        this._mShareListener = listener;
    }

    /**
     * 分享图片
     * @param scene 0好友 1朋友圈
     * @param title 未使用
     * @param imgAssetPath 图片资源路径
     */
    public void shareImage(int scene, final String title, String imgAssetPath) {
        // Each failure exit reports (false, null) only if a share listener is set; otherwise the
        // call returns silently.
        if (_mApi == null) {
            if (_mShareListener != null) {
                _mShareListener.onShareCompleted(false, null);
            }
            return;
        }
        // 检查是否安装微信
        if (!_mApi.isWXAppInstalled()) {
            if (_mShareListener != null) {
                _mShareListener.onShareCompleted(false, null);
            }
            return;
        }

        // Recorded before the message is built, so onShareAppResult can report the scene used.
        lastShareScene = scene;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            InputStream imgStream = _mContext.getAssets().open(imgAssetPath);
            Bitmap bmp = BitmapFactory.decodeStream(imgStream, null, options);
            imgStream.close();
            WXImageObject imgObj = new WXImageObject(bmp);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // 设置缩略图
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 125, 100, true);
            bmp.recycle();
            msg.thumbData = bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is a type prefix followed by the current time in milliseconds,
            // for example "img" plus the millisecond count.
            req.transaction = "img" + System.currentTimeMillis();
            req.message = msg;
            // Only 0 selects a chat session; any other value, such as 1 or 2, goes to the
            // timeline.
            if (scene == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }

            _mApi.sendReq(req);
        } catch (IOException ex) {
            // Only an IOException from reading the asset is caught here and reported as a failed
            // share.
            Log.e(TAG, ex.getLocalizedMessage(), ex);
            if (_mShareListener != null) {
                _mShareListener.onShareCompleted(false, null);
            }
        } //catch
    }

    /**
     * 分享网页链接
     * @param scene 0好友 1朋友圈
     * @param title 标题
     * @param description 描述
     * @param url 跳转url
     */
    public void shareUrl(int scene, String title, String description, String url) {
        if (_mApi == null) {
            if (_mShareListener != null) {
                _mShareListener.onShareCompleted(false, null);
            }
            return;
        }
        // 检查是否安装微信
        if (!_mApi.isWXAppInstalled()) {
            if (_mShareListener != null) {
                _mShareListener.onShareCompleted(false, null);
            }
            return;
        }

        lastShareScene = scene;

        //初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;//点击跳转后的链接

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        //获取微信分享图标
        Bitmap bmp = BitmapFactory.decodeResource(_mContext.getResources(), R.drawable.share_icon);
        msg.thumbData = bmpToByteArray(bmp, false);// 设置缩略图

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        if (scene == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        _mApi.sendReq(req);//调用api接口，发送数据到微信
    }

    /**
     * 分享小程序
     * @param scene 场景
     * @param title 标题
     * @param description 描述
     * @param imgAssetPath 图标资源路径
     * @param userName 原始id
     * @param url 兼容低版本的网页链接
     * @param path 点击后跳转的页面
     */
    public void shareMiniProgram(int scene, String title, String description, String imgAssetPath, String userName,String url, String path) {

        if (_mApi == null) {
            if (_mShareListener != null) {
                _mShareListener.onShareCompleted(false, null);
            }
            return;
        }
        // 检查是否安装微信
        if (!_mApi.isWXAppInstalled()) {
            if (_mShareListener != null) {
                _mShareListener.onShareCompleted(false, null);
            }
            return;
        }
        Log.d("NativeCall", "query = " + path);

        lastShareScene = scene;

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        // The webpage URL is the fallback for clients that cannot open the mini program. userName
        // and path select the program and the page within it.
        miniProgramObj.webpageUrl = url; // 兼容低版本的网页链接
        miniProgramObj.userName = userName;     // 小程序原始ID
        miniProgramObj.path = path;            //小程序页面路径
        // Points at the release build of the mini program.
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.withShareTicket = true;

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;
        msg.description = description;
        try {
            Log.d(TAG, "shareMiniProgram imgAssetPath: " + imgAssetPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            InputStream imgStream = _mContext.getAssets().open(imgAssetPath);
            Bitmap bmp = BitmapFactory.decodeStream(imgStream, null, options);
            imgStream.close();

            //通过创建缩略图来压缩图片，便于传输(分享到微信的图标图片)
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 250, 200, true);
            msg.thumbData = bmpToByteArray(thumbBmp, false);// 设置缩略图
            bmp.recycle();
        } catch (IOException ex) {
            // If the asset cannot be opened, the bundled share icon becomes the thumbnail and the
            // share still goes out.
            Log.e(TAG, ex.getLocalizedMessage(), ex);
            //获取微信分享图标
            Bitmap bmp = BitmapFactory.decodeResource(_mContext.getResources(), R.drawable.share_icon);
            msg.thumbData = bmpToByteArray(bmp, false);// 设置缩略图
        }

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "miniprogram" + System.currentTimeMillis();//区别分享种类
        req.message = msg;
        // Always sent to a chat session. The scene argument only ends up in lastShareScene.
        req.scene = SendMessageToWX.Req.WXSceneSession; //固定

        _mApi.sendReq(req);//调用api接口，发送数据到微信
    }

    public void onShareAppResult(BaseResp baseResp) {
        if (_mApi == null) {
            if (_mShareListener != null) {
                _mShareListener.onShareCompleted(false, null);
            }
            return;
        }

        // Only ERR_OK counts as success and yields JSON such as {"errCode": ERR_OK, "scene": 1}
        // after a timeline share. Every other code reports (false, null).
        if (_mShareListener != null) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("errCode", baseResp.errCode);
                    result.put("scene", this.lastShareScene);
                    _mShareListener.onShareCompleted(true , result);
                } catch (JSONException e) {
                    // If building the JSON fails, the listener gets no callback for this result.
                    e.printStackTrace();
                }
            } else {
                _mShareListener.onShareCompleted(false, null);
            }
        }
    }

    public void regLoginListener(SDKLoginListener listener) {
        this._mLoginListener = listener;
    }

    //登录
    public void login() {
        // Every early failure reports once and then clears the listener, so a new listener must be
        // registered before the next attempt.
        if (_mApi != null) {
            // 检查是否安装微信
            if (!_mApi.isWXAppInstalled()) {
                if (_mLoginListener != null) {
                    _mLoginListener.onLoginFail("请安装最新版微信");
                    _mLoginListener = null;
                }
                return;
            }
            // 发送请求
            SendAuth.Req req = new SendAuth.Req();
            // Asks for user-info scope with a fixed state string.
            req.scope = "snsapi_userinfo";
            req.state = "tcg.king";
            _mApi.sendReq(req);
        } else {
            if (_mLoginListener != null) {
                _mLoginListener.onLoginFail("微信初始化失败");
                _mLoginListener = null;
            }
        }
    }

    /**
     * Reports the authorisation result to the registered listener and ignores responses when none
     * is set.
     */
    public void onLoginResult(SendAuth.Resp resp) {
        if (_mLoginListener != null) {
            if (_mApi == null) {
                _mLoginListener.onLoginFail("微信初始化失败");
            } else {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) { //授权登录成功
                    SDKUser user = new SDKUser();
                    // On success the SDK user's token is the one-time authorisation code from the
                    // response.
                    user.token = resp.code;
                    _mLoginListener.onLoginSuccess(user);
                } else { //授权登录失败
                    String errorMsg;
                    // Denied and cancelled get their own messages. Any other code becomes "登录失败："
                    // followed by the SDK's errStr.
                    if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) { //授权被拒绝
                        errorMsg = "微信授权被拒绝";
                    } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) { //取消登录
                        errorMsg = "取消登录";
                    } else {
                        errorMsg = "登录失败：" + resp.errStr;
                    }
                    _mLoginListener.onLoginFail(errorMsg);
                }
            }

            // Cleared after any outcome, so duplicate or late responses reach no one.
            _mLoginListener = null;
        }
    }

    public void regPayListener(SDKPayListener listener) {
        this._mPayListener = listener;
    }

    /**
     * 生成指定长度的随机字符串
     * @param length 长度
     * @return 随机字符串
     */
    private String genRandomString (int length) {
        String baseStr = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // nextInt(62) returns 0..61, which matches the 62 indices of baseStr.
            int number = random.nextInt(62);
            sb.append(baseStr.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 微信支付
     */
    public void pay(String mchId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign) {
        if (_mApi != null) {
            // 检查是否安装微信
            if (!_mApi.isWXAppInstalled()) {
                if (_mPayListener != null) {
                    _mPayListener.onPayFail("请安装最新版微信");
                    _mPayListener = null;
                }
                return;
            }
            PayReq req = new PayReq();
            // The app id comes from initApp, not from the caller.
            req.appId = _mAppId;
            req.partnerId = mchId;
            req.prepayId = prepayId;
            // The request always carries this fixed package string, whatever packageValue holds.
            req.packageValue = "Sign=WXPay";
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.sign = sign;

            _mApi.sendReq(req);
        } else {
            if (_mPayListener != null) {
                _mPayListener.onPayFail("微信初始化失败");
                _mPayListener = null;
            }
        }
    }

    /**
     * Unlike onLoginResult, this keeps the pay listener after reporting, so it also receives later
     * pay responses.
     */
    public void onPayResult(BaseResp baseResp) {
        if (_mPayListener != null) {
            if (_mApi == null) {
                _mPayListener.onPayFail("微信初始化失败");
            } else {
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {//支付成功
                    // The cast happens only on success and relies on pay responses arriving as
                    // PayResp.
                    PayResp resp = (PayResp) baseResp;
                    _mPayListener.onPaySuccess(new SDKPayResult(resp.errCode, resp.transaction, resp.prepayId, resp.returnKey, resp.extData));
                } else {
                    //支付失败
                    String errorMsg;
                    // A general error adds the SDK's errStr to the message, a cancel gets its own
                    // text, and any other code gives the plain failure message.
                    if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) { //微信支付失败
                        errorMsg = "支付失败：" + baseResp.errStr;
                    } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) { //用户取消
                        errorMsg = "取消支付";
                    } else {
                        errorMsg = "支付失败";
                    }
                    _mPayListener.onPayFail(errorMsg);
                }
            }
        }
    }

    //将 Bitmap 转换成 byte 数组
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {//回收Bitmap对象
            // Recycling is done only after compress, because by then the pixels are already
            // written to output.
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            Log.d("shareApp2Wechat", e.getLocalizedMessage());
            e.printStackTrace();
        }
        if (result == null) {
            Log.d("shareApp2Wechat", "bmp data is null!");
        } else {
            Log.d("shareApp2Wechat", "bmp data length = " + result.length);
        }
        return result;
    }
}
