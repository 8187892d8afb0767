/*
 * Implements the game's SDK interface for a build where WeChat handles login, payment and most
 * sharing, Getui handles push and TalkingData records events. Each WeChat login, payment or share
 * first registers the caller's listener with WechatWrapper and then starts the request, so the
 * wrapper answers later. The only account state is _mUser: a successful WeChat login sets it and
 * logout clears it, and it drives isTourist and bindAcc. Features this build lacks answer their
 * listener at once with a fixed result, such as an empty product list or a failed share.
 * onAppCreate and onCreate read the app IDs from the manifest meta-data.
 */
package com.calralix.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.calralix.game.sdkcommon.ISDKImpl;
import com.calralix.game.sdkcommon.PushListener;
import com.calralix.game.sdkcommon.SDKBindAccListener;
import com.calralix.game.sdkcommon.SDKExitListener;
import com.calralix.game.sdkcommon.SDKInitListener;
import com.calralix.game.sdkcommon.SDKLoginListener;
import com.calralix.game.sdkcommon.SDKLogoutListener;
import com.calralix.game.sdkcommon.SDKPayListener;
import com.calralix.game.sdkcommon.SDKQueryProductListener;
import com.calralix.game.sdkcommon.SDKReportUserInfoListener;
import com.calralix.game.sdkcommon.SDKReqProductInfoListener;
import com.calralix.game.sdkcommon.SDKShareListener;
import com.calralix.game.sdkcommon.SDKSplashAnimListener;
import com.calralix.game.sdkcommon.SDKUser;
import com.calralix.game.sdkcommon.SDKVerifyFatigueListener;
import com.calralix.game.utils.Logger;
import com.calralix.sdks.wechat.WechatWrapper;
import com.igexin.sdk.PushManager;
import com.tendcloud.tenddata.TalkingDataGA;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Channel tcg_calralix: login, pay and share through WeChat, push through Getui, analytics
 * through TalkingData.
 */
public class SDKImpl implements ISDKImpl {
    private static String TAG = SDKImpl.class.getSimpleName();

    private Activity _mContext;
    // the WeChat login; null while the player is a tourist
    private SDKUser _mUser;
    /**
     * SDKProxy sets this through registerLogoutListener, and it is told each time logout runs.
     */
    private SDKLogoutListener _mLogoutListener;
    /**
     * This listener is given the user of each successful WeChat login, after the caller's own
     * listener.
     */
    private SDKReportUserInfoListener _mReportUserInfoListener;

    @Override
    public void onCreate(Activity activity) {
        _mContext = activity;
        // Reads WXAPPID from the manifest meta-data; if the package lookup fails, the empty
        // fallback bundle gives null here.
        WechatWrapper.getInstance().initApp(_getMetaData(activity).getString("WXAPPID"));
        WechatWrapper.getInstance().createApi(activity);
    }

    @Override
    public void init(Activity activity, SDKInitListener listener) {
        // Getui gets the application context rather than the activity, and success is reported
        // straight away without waiting for it.
        PushManager.getInstance().initialize(activity.getApplicationContext());
        listener.onInitSuccess();
    }

    @Override
    public void onAppAttachBaseContext(Application application, Context baseContext) {
    }

    @Override
    public void onAppCreate(Application application) {
        Bundle metaData = _getMetaData(application);
        // This runs when the application is created, before any activity, so TalkingData is
        // already initialized for the events sent later.
        TalkingDataGA.init(application, metaData.getString("TDAPPID"), metaData.getString("tdChannelID"));
    }

    @Override
    public void onAttachBaseContext(Activity activity, Context base) {
    }

    @Override
    public void openChannelCenter(Activity activity) {
        Logger.debug(TAG, "openChannelCenter: no channel center");
    }

    @Override
    public void openPlatformAchieveView(Activity activity) {
        Logger.debug(TAG, "openPlatformAchieveView: no achievements");
    }

    @Override
    public void openPlatformComment(Activity activity) {
        // Opens the store page for this package through a market URI; the new-task flag lets the
        // store start in its own task.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void platformAchieveDone(Activity activity, JSONObject payload) {
        Logger.debug(TAG, "platformAchieveDone: no achievements " + payload);
    }

    @Override
    public void queryProduct(String productIds, SDKQueryProductListener listener) {
        // There is no product catalogue, so the query always finishes with an empty array.
        listener.onFinishQueryProduct(new JSONArray());
    }

    @Override
    public void requestProductInfo(Activity activity, String[] productIds, SDKReqProductInfoListener listener) {
        // Product info is never available here, so each request fails at once.
        listener.onGetProductInfoFail();
    }

    @Override
    public void login(Activity activity, Object payload, SDKLoginListener listener) {
        // The payload is not used; every login goes to WeChat.
        _loginWechat(listener);
    }

    @Override
    public void logout(Activity activity) {
        // Clearing the user makes isTourist true again before the logout listener hears of it.
        _mUser = null;
        if (_mLogoutListener != null) {
            _mLogoutListener.onLogoutDone();
        }
    }

    @Override
    public void setPushSilentTime(Activity activity, int startHour, int endHour) {
        // the game sends the silent hours as a begin hour and a duration
        PushManager.getInstance().setSilentTime(activity, startHour, endHour);
    }

    @Override
    public void getPushClientId(PushListener listener) {
        // Reads the client ID from Getui using the activity stored in onCreate, so onCreate must
        // have run first.
        listener.onGetPushClientId(PushManager.getInstance().getClientid(_mContext));
    }

    @Override
    public void pay(Activity activity, int price, int unityAmount, String orderId, JSONObject payload, SDKPayListener listener) {
        try {
            // All six fields are required; a missing one throws JSONException, which reports a pay
            // failure with its message before WeChat is called.
            String mchId = payload.getString("mchId");
            String prepayId = payload.getString("prepayId");
            String packageValue = payload.getString("packageValue");
            String nonceStr = payload.getString("nonceStr");
            String timeStamp = payload.getString("timeStamp");
            String sign = payload.getString("sign");

            // The listener is registered before the request so the WeChat result has somewhere to
            // go.
            WechatWrapper.getInstance().regPayListener(listener);
            WechatWrapper.getInstance().pay(mchId, prepayId, packageValue, nonceStr, timeStamp, sign);
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
            listener.onPayFail(e.getMessage());
        }
    }

    @Override
    public void bindAcc(Activity activity, final SDKBindAccListener listener) {
        // When the player is already logged in, the binding is reported done at once with the
        // current user, without a new WeChat login.
        if (_mUser != null) {
            listener.onBindAccDone(true, null, _mUser);
            return;
        }
        // Otherwise it logs in and turns the login outcome into a bind result; a success also sets
        // _mUser through _loginWechat.
        _loginWechat(new SDKLoginListener() {
            @Override
            public void onLoginSuccess(SDKUser user) {
                listener.onBindAccDone(true, null, user);
            }

            @Override
            public void onLoginFail(String errorMsg) {
                listener.onBindAccDone(false, errorMsg, null);
            }
        });
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyBeforeSuper(Activity activity) {
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    @Override
    public void onWindowAttributesChanged(Activity activity, WindowManager.LayoutParams params) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int code, String[] permissions, int[] grantResults) {
    }

    @Override
    public boolean onActivityResult(Activity activity, int code, int resultCode, Intent data) {
        // Returning false tells the caller this implementation did not handle the result.
        return false;
    }

    @Override
    public void launchActInit(Activity activity) {
    }

    @Override
    public boolean splashAnim(Activity activity, SDKSplashAnimListener callback) {
        // Returning false means no splash animation is shown here.
        return false;
    }

    @Override
    public void showExitDialog(Activity activity, SDKExitListener listener) {
        // Leaves the exit to the game, with no SDK dialog.
        listener.onExitWithoutSDKHandled();
    }

    @Override
    public void statistic(Activity activity, int eventType, JSONObject params) {
        // The event id carries the type number; for example, type 3 is sent as statistic_3.
        TalkingDataGA.onEvent("statistic_" + eventType, _toMap(params));
    }

    @Override
    public void onEnterGame(Activity activity, String serverId, String roleId, int roleLevel, int roleVipLevel, String roleName) {
        _reportRole("onEnterGame", serverId, roleId, roleLevel, roleVipLevel, roleName);
    }

    @Override
    public void onCreateRole(Activity activity, String serverId, String roleId, int roleLevel, int roleVipLevel, String roleName) {
        _reportRole("onCreateRole", serverId, roleId, roleLevel, roleVipLevel, roleName);
    }

    @Override
    public void onLevelUp(Activity activity, String serverId, String roleId, int roleLevel, int roleVipLevel, String roleName) {
        _reportRole("onLevelUp", serverId, roleId, roleLevel, roleVipLevel, roleName);
    }

    @Override
    public void reportToTalkingData(String eventId, JSONObject payload) {
        TalkingDataGA.onEvent(eventId, _toMap(payload));
    }

    @Override
    public void registerLogoutListener(Activity activity, SDKLogoutListener listener) {
        // Replaces any earlier listener, so only the latest one is kept.
        _mLogoutListener = listener;
    }

    @Override
    public void registerReportUserInfoListener(Activity activity, SDKReportUserInfoListener listener) {
        _mReportUserInfoListener = listener;
    }

    @Override
    public String[] getRequestPermission() {
        // No extra runtime permissions are needed; SDKProxy merges this empty list with the ad
        // implementation's list.
        return new String[0];
    }

    @Override
    public int getPermissionRationaleText() {
        return 0;
    }

    @Override
    public void onLaunchActNewIntent(Activity launchAct, Intent newIntent) {
    }

    @Override
    public boolean isTourist(Activity activity) {
        return _mUser == null;
    }

    @Override
    public void verifyFatigue(Activity activity, SDKVerifyFatigueListener listener) {
        // There is no fatigue check, so the listener is told the check was cancelled.
        listener.onVerifyCancel();
    }

    @Override
    public void shareByParam(Activity activity, JSONObject params, SDKShareListener shareListener) {
        // Sharing by parameters is not supported, so it always reports a failed share.
        shareListener.onShareCompleted(false, null);
    }

    @Override
    public void shareMiniProgram(Activity activity, int shareType, String id, String path, String title, String description, String imagePath, String verType, SDKShareListener shareListener) {
        // WeChat needs a web page for old clients, which these arguments lack: SDKProxy.shareMiniProgram takes it
        Logger.debug(TAG, "shareMiniProgram: no web page url");
        shareListener.onShareCompleted(false, null);
    }

    @Override
    public void shareVideo(Activity activity, Uri videoUri, SDKShareListener shareListener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        // Lets the chosen app read the video behind the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
        // Success is reported once the chooser opens, not when a share actually completes.
        shareListener.onShareCompleted(true, null);
    }

    @Override
    public void shareLink(Activity activity, String title, String webpageUrl, SDKShareListener shareListener) {
        WechatWrapper.getInstance().regShareListener(shareListener);
        // Always uses scene 0 and an empty description.
        WechatWrapper.getInstance().shareUrl(0, title, "", webpageUrl);
    }

    @Override
    public void shareImage(Activity activity, int shareType, String title, String imagePath, SDKShareListener shareListener) {
        WechatWrapper.getInstance().regShareListener(shareListener);
        WechatWrapper.getInstance().shareImage(shareType, title, imagePath);
    }

    @Override
    public void shareUrl(Activity activity, int shareType, String title, String content, String webpageUrl, SDKShareListener shareListener) {
        WechatWrapper.getInstance().regShareListener(shareListener);
        WechatWrapper.getInstance().shareUrl(shareType, title, content, webpageUrl);
    }

    // a WeChat login ends the tourist state
    private void _loginWechat(final SDKLoginListener listener) {
        WechatWrapper.getInstance().regLoginListener(new SDKLoginListener() {
            @Override
            public void onLoginSuccess(SDKUser user) {
                // The user is stored before the caller hears of it, so isTourist is already false
                // inside the caller's success callback.
                _mUser = user;
                listener.onLoginSuccess(user);
                // The user info then goes to the report listener, if one is registered.
                if (_mReportUserInfoListener != null) {
                    _mReportUserInfoListener.onReportUserInfo(user);
                }
            }

            @Override
            public void onLoginFail(String errorMsg) {
                listener.onLoginFail(errorMsg);
            }
        });
        WechatWrapper.getInstance().login();
    }

    private void _reportRole(String eventId, String serverId, String roleId, int roleLevel, int roleVipLevel, String roleName) {
        // The levels are boxed as Integer in the event map, and the names become the event's keys.
        Map<String, Object> data = new HashMap<>();
        data.put("serverId", serverId);
        data.put("roleId", roleId);
        data.put("roleLevel", roleLevel);
        data.put("roleVipLevel", roleVipLevel);
        data.put("roleName", roleName);
        TalkingDataGA.onEvent(eventId, data);
    }

    private Map<String, Object> _toMap(JSONObject object) {
        Map<String, Object> data = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt keeps each value as parsed, so nested objects and arrays go in as JSONObject and
            // JSONArray rather than as maps.
            data.put(key, object.opt(key));
        }
        return data;
    }

    private Bundle _getMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger.exception(TAG, e);
            // On a lookup failure an empty bundle is returned, so the callers' getString calls
            // return null rather than failing.
            return new Bundle();
        }
    }
}
