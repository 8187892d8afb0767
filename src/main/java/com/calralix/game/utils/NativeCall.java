/*
 * Connects the Cocos2d-x JavaScript layer to Android services. JavaScript passes a JSON string of
 * the form {"msg":..., "args":{...}} to callNative, which picks a handler by the "msg" value.
 * Handlers run on one shared singleton and use the activity stored by initNativeCall to reach SDK,
 * audio, screen-recording, notification, sensor and update helpers. Results return to JavaScript
 * as the same {"msg", "args"} shape through callJs or callJsSys, which queue script evaluation on
 * the GL thread. initNativeCall must run before any handler that touches the activity; payment and
 * rewarded ads switch the activity's keepAlive on and then off again in their callbacks.
 */
package com.calralix.game.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.calralix.game.audio.MusicMgr;
import com.calralix.game.audio.SoundMgr;
import com.calralix.game.chess.R;
import com.calralix.game.recorder.ScreenRecorder;
import com.calralix.game.sdk.SDKProxy;
import com.calralix.game.sdkcommon.AdvertiseListener;
import com.calralix.game.sdkcommon.PushListener;
import com.calralix.game.sdkcommon.SDKBindAccListener;
import com.calralix.game.sdkcommon.SDKExitListener;
import com.calralix.game.sdkcommon.SDKLoginListener;
import com.calralix.game.sdkcommon.SDKPayListener;
import com.calralix.game.sdkcommon.SDKPayResult;
import com.calralix.game.sdkcommon.SDKReqProductInfoListener;
import com.calralix.game.sdkcommon.SDKShareListener;
import com.calralix.game.sdkcommon.SDKUser;
import com.calralix.game.sdkcommon.SDKVerifyFatigueListener;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeCall {
    /**
     * Log tag shared by every message this class writes, including those from anonymous listeners.
     */
    private static String TAG = NativeCall.class.getSimpleName();
    /**
     * Created lazily by getInstance; callNative reads it directly in a few cases, so getInstance
     * must have run before those messages arrive.
     */
    private static NativeCall _instance;

    /**
     * Activity used for every SDK call, resource lookup and thread hop; it stays null until
     * initNativeCall sets it.
     */
    private AppActivity _mContext;
    private long _mLastPressBackTime = 0;

    /**
     * Synchronized so two threads calling this for the first time at once still end up with one
     * shared instance.
     */
    public synchronized static NativeCall getInstance() {
        if(_instance == null)
            _instance = new NativeCall();

        return _instance;
    }

    /**
     * Must be called before any message that needs the activity; until then callJs, callJsSys and
     * most handlers throw on the null field.
     */
    public void initNativeCall(AppActivity activity) {
        _mContext = activity;
    }

    // js call java
    public static boolean callNative(String param) {
        // Logs the raw request before parsing, so even malformed JSON shows up in the debug log.
        Logger.debug(TAG, "------->" + param);

        try {
            // Both "msg" and "args" are required: a request without an "args" object throws here
            // and returns false, even for commands that ignore args. For example
            // {"msg":"stopMusic","args":{}} is dispatched, but {"msg":"stopMusic"} is not.
            JSONObject object = new JSONObject(param);
            String msg = object.getString("msg");
            JSONObject args = object.getJSONObject("args");

            switch (msg) {
                case "onShowLoading" : {
                    NativeCall.getInstance()._handleOnShowLoading();

                    break;
                }
                case "getGameConfig" : {
                    NativeCall.getInstance()._handleGetGameConfig();

                    break;
                }
                case "login" : {
                    NativeCall.getInstance()._handleLogin(args);

                    break;
                }
                case "logout" : {
                    SDKProxy.getInstance().logout(NativeCall.getInstance()._mContext);

                    break;
                }
                // These three role events share one handler, which reads the same five fields and
                // picks the SDK call by event name.
                case "onEnterGame":
                case "onCreateRole":
                case "onLevelUp" : {
                    NativeCall.getInstance()._handleUpdateUserInfo(msg, args);

                    break;
                }
                case "getLocale" : {
                    NativeCall.getInstance()._handleLocale();

                    break;
                }
                case "startPay" : {
                    NativeCall.getInstance()._handlePayment(args);

                    break;
                }
                // These analytics events go straight to the SDK proxy with the event name and
                // untouched args; no reply goes back to JavaScript.
                case "td_Account":
                case "td_onMissionBegin":
                case "td_onMissionCompleted":
                case "td_onMissionFailed":
                case "td_setLevel":
                case "td_onItemPurchase":
                case "td_onItemUse" : {
                    SDKProxy.getInstance().reportToTalkingData(msg, args);

                    break;
                }
                // Start and stop share one handler that takes a boolean; only starting sends a
                // completion message back.
                case "startRecord" : {
                    NativeCall.getInstance()._handleRecordScreen(true);

                    break;
                }
                case "stopRecord" : {
                    NativeCall.getInstance()._handleRecordScreen(false);

                    break;
                }
                case "saveToPhoto" : {
                    NativeCall.getInstance()._handleSaveRecordToPhoto();

                    break;
                }
                case "shareVideo" : {
                    NativeCall.getInstance()._handleShareRecentVideo();

                    break;
                }
                case "shareLink" : {
                    NativeCall.getInstance()._handleShareLink(args);

                    break;
                }
                case "createNotify" : {
                    NativeCall.getInstance()._handleCreateNotify(args);

                    break;
                }
                case "removeNotify" : {
                    NativeCall.getInstance()._handleRemoveNotify();

                    break;
                }
                case "exitGame" : {
                    NativeCall.getInstance()._handleExitGame();

                    break;
                }
                case "playSound" : {
                    NativeCall.getInstance()._handlePlaySound(args);

                    break;
                }
                case "stopSound" : {
                    NativeCall.getInstance()._handleStopSound(args);

                    break;
                }
                case "playMusic" : {
                    NativeCall.getInstance()._handlePlayMusic(args);

                    break;
                }
                case "stopMusic" : {
                    NativeCall.getInstance()._handleStopMusic();

                    break;
                }
                case "setMusicVolume" : {
                    NativeCall.getInstance()._handleSetMusicVolume(args);

                    break;
                }
                case "releaseAllSound" : {
                    NativeCall.getInstance()._handleReleaseAllSound();

                    break;
                }
                case "shareImage" : {
                    NativeCall.getInstance()._handleShareImage(args);

                    break;
                }
                case "sdkStatistic" : {
                    NativeCall.getInstance()._handleSdkStatistic(args);

                    break;
                }
                case "platformAchieveDone" : {
                    // Reaches the activity through the static field instead of getInstance(), so
                    // it depends on the instance already existing.
                    SDKProxy.getInstance().platformAchieveDone(_instance._mContext, args);
                    break;
                }
                case "showGameCenterAchievement" : {
                    SDKProxy.getInstance().openPlatformAchieveView(_instance._mContext);
                    break;
                }
                case "shareByParam" : {
                    // The reply uses the same message name as the request and carries only the
                    // success flag; the SDK's result object is not forwarded.
                    SDKProxy.getInstance().shareByParam(_instance._mContext, args, new SDKShareListener() {
                        @Override
                        public void onShareCompleted(boolean success, JSONObject result) {
                            // Lets the base listener run its own handling first, then builds the
                            // reply.
                            super.onShareCompleted(success, result);
                            try {
                                JSONObject object = new JSONObject();
                                object.put("msg", "shareByParam");
                                JSONObject param = new JSONObject();
                                param.put("success", success);
                                object.put("args", param);

                                String resultStr = object.toString();
                                Logger.debug(TAG, "share result: " + resultStr);
                                // Calls through the static field because this anonymous listener
                                // sits inside a static method and has no enclosing instance.
                                _instance.callJs(resultStr);
                            }
                            catch (JSONException ex) {
                                Logger.exception(TAG, ex);
                            }
                        }
                    });
                    break;
                }
                case "shareApp2Wechat" : {
                    NativeCall.getInstance()._handleShareApp2Wechat(args);

                    break;
                }
                case "shareMiniProgram2Wechat" : {
                    NativeCall.getInstance()._handleShareMiniProgram2Wechat(args);

                    break;
                }
                case "adsIsReady" : {
                    NativeCall.getInstance()._handleIsAdsReady(args);

                    break;
                }
                case "showRwdAds" : {
                    NativeCall.getInstance()._handleShowRewardAds(args);

                    break;
                }
                case "openUrl" : {
                    NativeCall.getInstance()._handleOpenUrl(args);

                    break;
                }
                case "androidRequestProducts" : {
                    NativeCall.getInstance()._handleGetProductInfo(args);

                    break;
                }
                case "openAppComment" : {
                    NativeCall.getInstance()._handleOpenAppComment();

                    break;
                }
                case "initAds" : {
                    // Passes args to the SDK to preload ads; nothing is sent back to JavaScript.
                    SDKProxy.getInstance().preloadAdvertise(NativeCall.getInstance()._mContext, args);

                    break;
                }
                case "vibrate" : {
                    NativeCall.getInstance()._handleVibrate(args);

                    break;
                }
                case "patch" : {
                    NativeCall.getInstance()._handlePatch(args);

                    break;
                }
                case "pushCid" : {
                    NativeCall.getInstance()._handlePushCid();

                    break;
                }
                case "pushSilentTime" : {
                    NativeCall.getInstance()._handlePushSilentTime(args);

                    break;
                }
                case "copyToClipboard" : {
                    NativeCall.getInstance()._handleCopyToClipboard(args);

                    break;
                }
                case "apkUpdateReady" : {
                    NativeCall.getInstance()._handleApkUpdateReady(args);

                    break;
                }
                case "apkUpdate" : {
                    NativeCall.getInstance()._handleUpdateApk(args);

                    break;
                }
                case "isTourist" : {
                    NativeCall.getInstance()._handleIsTourist();

                    break;
                }
                case "bindAcc" : {
                    NativeCall.getInstance()._handleBindAcc(args);

                    break;
                }
                case "startMotionListen" : {
                    // Motion listening goes through the sensor manager's own singleton, not this
                    // instance.
                    SensorMgr.getInstance().startDeviceMotionListening();

                    break;
                }
                case "stopMotionListen" : {
                    SensorMgr.getInstance().stopDeviceMotionListening();

                    break;
                }
                case "verifyFatigue" : {
                    NativeCall.getInstance()._handleVerifyFatigue();

                    break;
                }
                // An unknown message name returns false without logging, so the JavaScript caller
                // can tell it was not handled.
                default : {
                    return false;
                }
            }

            // True means the message was dispatched, not that it worked: handlers catch their own
            // JSON errors. For example, "createNotify" without an "id" still returns true.
            return true;
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
        catch (Exception e) {
            Logger.exception(TAG, e);
        }

        return false;
    }

    // java call js
    public void callJs(final String param) {
        // escape so the text stays a single-quoted JS string literal
        final String escaped = param.replace("\\", "\\\\").replace("'", "\\'");
        // The replacements above handle backslashes first; if quotes went first, the backslash
        // added before each quote would be doubled, so a'b would become a\\'b instead of a\'b.
        // evalString is queued onto the GL thread, so callJs can be called from any thread and
        // returns before the script runs.
        _mContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Delivered to the general-purpose JavaScript entry point; results of ordinary
                // requests come back this way.
                Cocos2dxJavascriptJavaBridge.evalString("cc.native.callJs('" + escaped + "');");
            }
        });
    }

    /**
     * Same escaping and GL-thread hop as callJs, but it targets the JavaScript system entry point;
     * this file uses it for logout, exit and back-press messages.
     */
    public void callJsSys(final String param) {
        // escape so the text stays a single-quoted JS string literal
        final String escaped = param.replace("\\", "\\\\").replace("'", "\\'");
        _mContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.native.callJsSys('" + escaped + "');");
            }
        });
    }

    /**
     * Tells JavaScript through the system channel that a logout succeeded, sending
     * {"msg":"logout","args":{"success":true}}.
     */
    public void logoutPositive() {
        try {
            JSONObject object = new JSONObject();
            object.put("msg", "logout");
            JSONObject args = new JSONObject();
            args.put("success", true);
            object.put("args", args);
            callJsSys(object.toString());
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Sends the SDK user's JSON under args.info through the general channel; a JSON error is
     * logged and nothing is sent.
     */
    public void reportUserInfo(SDKUser sdkUser) {
        try {
            JSONObject object = new JSONObject();
            object.put("msg", "reportUserInfo");
            JSONObject args = new JSONObject();
            args.put("info", sdkUser.toJson());
            object.put("args", args);
            callJs(object.toString());
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    // private methods
    private void _handleOnShowLoading() {
        // Called when JavaScript reports that its loading screen is up, so the activity can drop
        // its launch image.
        _mContext.removeLaunchImage();
    }

    /**
     * Answers "getGameConfig" with channel settings from the manifest meta-data, package and
     * version details, optional notch margins and the list of native functions the channel
     * supports.
     */
    private void _handleGetGameConfig() {
        try {
            JSONObject object = new JSONObject();
            object.put("msg", "getGameConfig");
            JSONObject param = new JSONObject();

            // GET_META_DATA is needed for metaData to be filled in. If the manifest has no
            // meta-data, metaData is null, and the resulting exception is caught below, so no
            // reply is sent.
            ApplicationInfo info = _mContext.getPackageManager().getApplicationInfo(_mContext.getPackageName(), PackageManager.GET_META_DATA);
            String channel = info.metaData.getString("channel");

            param.put("channel",        channel);
            param.put("subChannel",     info.metaData.getString("subChannel"));
            param.put("resPrefix",      info.metaData.getString("resPrefix"));
            param.put("tdChannel",      info.metaData.getString("tdChannelID"));
            param.put("packageName",    _mContext.getPackageName());
            param.put("versionCode",    Util.getVersionCode(_mContext));
            param.put("versionName",    Util.getVersionName(_mContext));
            // The margin keys appear only on notched phones (top 48, bottom 0); on other phones
            // they are absent and JavaScript must use its own defaults.
            if(Notch.hasNotchInMainAndroidPhone(_mContext)) {
                param.put("topMargin", 48);
                param.put("bottomMargin", 0);
            }
            // The supported-function list depends on the channel read above, so a missing
            // "channel" entry passes null here.
            param.put("supportFunc",    GlobalConfig.getInstance().getNativeFuncs(_mContext, channel));
            object.put("args", param);

            String result = object.toString();
            Logger.debug(TAG, "getGameConfig: " + result);

            callJs(result);
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
        catch (Exception e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Starts an SDK login. The request args go to the SDK unchanged, and both outcomes answer with
     * a "loginDone" message whose success flag tells them apart.
     */
    private void _handleLogin(JSONObject param) {
        SDKProxy.getInstance().login(_mContext, param, new SDKLoginListener() {
            @Override
            public void onLoginSuccess(SDKUser sdkUser) {
                super.onLoginSuccess(sdkUser);

                try {
                    // Adds the manifest's tdChannelID to the user before serializing it. If this
                    // lookup fails, the generic catch below swallows the error and no loginDone is
                    // sent.
                    sdkUser.tdChannelID = _mContext.getPackageManager().getApplicationInfo(_mContext.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("tdChannelID");

                    JSONObject object = new JSONObject();
                    object.put("msg", "loginDone");
                    JSONObject args = new JSONObject();
                    args.put("success", true);
                    args.put("info", sdkUser.toJson());
                    object.put("args", args);

                    String result = object.toString();
                    callJs(result);
                }
                catch (Exception e) {
                    Logger.exception(TAG, e);
                }
            }

            @Override
            public void onLoginFail(String errMessage) {
                super.onLoginFail(errMessage);

                try {
                    JSONObject object = new JSONObject();
                    object.put("msg", "loginDone");
                    JSONObject args = new JSONObject();
                    args.put("success", false);
                    args.put("reason", errMessage);
                    object.put("args", args);

                    String result = object.toString();
                    Logger.debug(TAG, "login result: " + result);
                    callJs(result);
                }
                catch (JSONException e) {
                    Logger.exception(TAG, e);
                }
            }
        });
    }

    /**
     * Reads userId, userName, level, serverId and serverName. If any of them is missing, the JSON
     * exception skips the SDK call entirely, whichever event was requested.
     */
    private void _handleUpdateUserInfo(String eventName, JSONObject param) {
        try {
            String userId = param.getString("userId");
            String userName = param.getString("userName");
            int level = param.getInt("level");
            int serverId = param.getInt("serverId");
            String serverName = param.getString("serverName");

            // The event name was already limited to these three by callNative's cases, so one of
            // the branches always matches.
            if(eventName.equals("onEnterGame")) {
                SDKProxy.getInstance().onEnterGame(_mContext, userId, userName, level, serverId, serverName);
            }
            else if(eventName.equals("onCreateRole")) {
                SDKProxy.getInstance().onCreateRole(_mContext, userId, userName, level, serverId, serverName);
            }
            else if(eventName.equals("onLevelUp")) {
                SDKProxy.getInstance().onLevelUp(_mContext, userId, userName, level, serverId, serverName);
            }
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Replies with the configured locale split into parts; for example, English (United States)
     * gives country "US" and language "en".
     */
    private void _handleLocale() {
        try {
            String country = _mContext.getResources().getConfiguration().locale.getCountry();
            String language = _mContext.getResources().getConfiguration().locale.getLanguage();

            JSONObject object = new JSONObject();
            object.put("msg", "getLocale");
            JSONObject param = new JSONObject();
            param.put("country", country);
            param.put("language", language);
            object.put("args", param);

            String result = object.toString();
            Logger.debug(TAG, "locale: " + result);
            callJs(result);
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Reads productId, price and count, then hands them and the full request args to the SDK. Both
     * outcomes answer with "finishPay"; success adds the SDK's pay result, failure adds a reason.
     */
    private void _handlePayment(JSONObject param) {
        try {
            final String productId = param.getString("productId");
            final int price = param.getInt("price");
            int count = param.getInt("count");

            // Set only after all three fields parsed, so a malformed request never leaves
            // keepAlive switched on. It stays on until the SDK calls one of the two callbacks.
            _mContext.keepAlive(true);

            SDKProxy.getInstance().pay(_mContext, price, count, productId, param, new SDKPayListener() {
                @Override
                public void onPaySuccess(SDKPayResult result) {
                    super.onPaySuccess(result);

                    try {
                        JSONObject object = new JSONObject();
                        object.put("msg", "finishPay");
                        JSONObject param = new JSONObject();
                        param.put("success", true);
                        param.put("payResult", result.toJson());
                        object.put("args", param);

                        String resultStr = object.toString();
                        Logger.debug(TAG, "pay result: " + resultStr);
                        callJs(resultStr);
                    }
                    catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                    finally {
                        // Runs in finally so keepAlive is switched off even if building the reply
                        // throws.
                        _mContext.keepAlive(false);
                    }
                }

                @Override
                public void onPayFail(String errMessage) {
                    super.onPayFail(errMessage);

                    try {
                        JSONObject object = new JSONObject();
                        object.put("msg", "finishPay");
                        JSONObject param = new JSONObject();
                        param.put("success", false);
                        param.put("reason", errMessage);
                        object.put("args", param);

                        String resultStr = object.toString();
                        Logger.debug(TAG, "pay result: " + resultStr);
                        callJs(resultStr);
                    }
                    catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                    finally {
                        // Same reset as the success path, so either outcome clears the flag
                        // exactly once per callback.
                        _mContext.keepAlive(false);
                    }
                }
            });
        }
        catch (JSONException e) {
            // A missing field lands here: the stack trace goes to standard error instead of the
            // logger, and no finishPay reply is sent.
            e.printStackTrace();
        }
    }

    /**
     * Starts or stops screen recording. If the recorder is unavailable, the request is dropped
     * silently; only starting reports back, through "startRecordComplete".
     */
    private void _handleRecordScreen(boolean isStart) {
        ScreenRecorder recorder = ScreenRecorder.getInstance();
        if (recorder == null) {
            return;
        }

        if (isStart) {
            // The listener is an inner class bound to this recorder instance, hence the
            // recorder.new syntax.
            recorder.startRecord(recorder.new StartRecordListener() {
                public void onComplete(boolean success) {
                    super.onComplete(success);
                    try {
                        JSONObject object = new JSONObject();
                        object.put("msg", "startRecordComplete");
                        JSONObject args = new JSONObject();
                        args.put("success", success);
                        object.put("args", args);
                        String result = object.toString();
                        Logger.debug(TAG, "start record result: " + result);
                        callJs(result);
                    }
                    catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }
            });
        }
        else {
            // Stopping sends nothing to JavaScript.
            recorder.stopRecord();
        }
    }

    /**
     * Saves the recording to the gallery when a recorder exists; no result is reported back.
     */
    private void _handleSaveRecordToPhoto() {
        ScreenRecorder recorder = ScreenRecorder.getInstance();
        if( recorder != null ) {
            recorder.saveToPhoto();
        }
    }

    /**
     * Shares the latest recording. With no recording, the user sees a toast and the share is
     * skipped.
     */
    private void _handleShareRecentVideo() {
        ScreenRecorder recorder = ScreenRecorder.getInstance();
        if( recorder != null ) {
            Uri uri = recorder.getRecentVideoUri();
            if (uri == null) {
                Util.ToastShort(_mContext, R.string.record_not_support);
                return;
            }

            Logger.debug(TAG, uri.toString());
            // Only a failed share is surfaced, as a toast; JavaScript gets no message either way.
            SDKProxy.getInstance().shareVideo(_mContext, uri, new SDKShareListener() {
                @Override
                public void onShareCompleted(boolean success, JSONObject result) {
                    if (!success) {
                        Util.ToastShort(_mContext, R.string.share_fail);
                    }
                }
            });
        }
    }

    /**
     * Needs "title" and "link"; the share outcome returns as "shareLinkComplete" with a success
     * flag.
     */
    private void _handleShareLink(JSONObject param) {
        try {
            String title = param.getString("title");
            String link = param.getString("link");
            SDKProxy.getInstance().shareLink(_mContext, title, link, new SDKShareListener() {
                @Override
                public void onShareCompleted(boolean success, JSONObject result) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("msg", "shareLinkComplete");
                        JSONObject args = new JSONObject();
                        args.put("success", success);
                        object.put("args", args);
                        callJs(object.toString());
                    }
                    catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }
            });
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Schedules a local notification from "id", "content" and a long "delay"; if any field is
     * missing, nothing is scheduled.
     */
    private void _handleCreateNotify(JSONObject param) {
        try {
            int id = param.getInt("id");
            String content = param.getString("content");
            long delay = param.getLong("delay");

            NotifyCenter.getInstance().createNotify(id, content, delay);
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    private void _handleRemoveNotify() {
        // Takes no arguments, so it acts on the notification center as a whole, not on one id.
        NotifyCenter.getInstance().removeNotify();
    }

    /**
     * Lets the SDK handle exit first. An SDK success or failure is reported as "exitGame" through
     * the system channel; when the SDK leaves exit to the game, the local confirm dialog is shown
     * instead.
     */
    private void _handleExitGame() {
        SDKProxy.getInstance().showExitDialog(_mContext, new SDKExitListener(){
            @Override
            public void onExitSuccess() {
                super.onExitSuccess();

                try {
                    JSONObject object = new JSONObject();
                    object.put("msg", "exitGame");
                    JSONObject args = new JSONObject();
                    args.put("success", true);
                    object.put("args", args);
                    callJsSys(object.toString());
                }
                catch (JSONException e) {
                    Logger.exception(TAG, e);
                }
            }

            @Override
            public void onExitFail() {
                super.onExitFail();

                try {
                    JSONObject object = new JSONObject();
                    object.put("msg", "exitGame");
                    JSONObject args = new JSONObject();
                    args.put("success", false);
                    object.put("args", args);
                    callJsSys(object.toString());
                }
                catch (JSONException e) {
                    Logger.exception(TAG, e);
                }
            }

            @Override
            public void onExitWithoutSDKHandled() {
                super.onExitWithoutSDKHandled();
                showExitDialog();
            }
        });
    }

    /**
     * Shows a confirm/cancel dialog built on the activity. Only confirming sends
     * {"msg":"exitGame","args":{"success":true}} through the system channel; cancelling just
     * closes the dialog and tells JavaScript nothing.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_mContext);
        builder.setPositiveButton(R.string.exit_dialog_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("msg", "exitGame");
                    JSONObject args = new JSONObject();
                    args.put("success", true);
                    object.put("args", args);
                    callJsSys(object.toString());
                }
                catch (JSONException e) {
                    Logger.exception(TAG, e);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.setMessage(R.string.exit_dialog_hint);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Forwards a back press to JavaScript through the system channel. The message has no "args"
     * key, unlike the other replies.
     */
    public void onBackPressed() {
        try {
            JSONObject object = new JSONObject();
            object.put("msg", "onBackPressed");
            callJsSys(object.toString());
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * The music name is read from the "sound" key, the same key the sound handlers use. The double
     * volume is narrowed to float before it reaches the music manager.
     */
    private void _handlePlayMusic(JSONObject param) {
        try {
            String musicName = param.getString("sound");
            Double volume = param.getDouble("volume");

            MusicMgr.getInstance().playMusic(_mContext, musicName, volume.floatValue(), true);
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    private void _handleStopMusic() {
        MusicMgr.getInstance().stopMusic();
    }

    /**
     * Needs "sound", "volume" and "cache"; the boolean cache flag goes straight to the sound
     * manager.
     */
    private void _handlePlaySound(JSONObject param) {
        try {
            String soundName = param.getString("sound");
            Double volume = param.getDouble("volume");
            boolean cache = param.getBoolean("cache");

            SoundMgr.getInstance().playSound(_mContext, soundName, volume.floatValue(), cache);
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Stops a sound by name; a missing "sound" key is logged and nothing is stopped.
     */
    private void _handleStopSound(JSONObject param) {
        try {
            String soundName = param.getString("sound");

            SoundMgr.getInstance().stopSound(soundName);
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * The volume is read as a double and narrowed to float; no range check happens here.
     */
    private void _handleSetMusicVolume(JSONObject param) {
        try {
            Double volume = param.getDouble("volume");

            MusicMgr.getInstance().setMusicVolume(volume.floatValue());
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    private void _handleReleaseAllSound() {
        SoundMgr.getInstance().releaseAllSound();
    }

    /**
     * Needs "message", "assetPath" and an integer "shareType"; the outcome returns as
     * "shareImageComplete" with a success flag.
     */
    private void _handleShareImage(JSONObject param) {
        try{
            String message = param.getString("message");
            String assetPath = param.getString("assetPath");
            int shareType = param.getInt("shareType");

            SDKProxy.getInstance().shareImage(_mContext, shareType, message, assetPath, new SDKShareListener() {
                @Override
                public void onShareCompleted(boolean success, JSONObject result) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("msg", "shareImageComplete");
                        JSONObject args = new JSONObject();
                        args.put("success", success);
                        object.put("args", args);
                        callJs(object.toString());
                    }
                    catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }
            });
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    private void _handleShareApp2Wechat(JSONObject param){
        try {
            String title = param.getString("title");
            String desc = param.getString("description");
            String url = param.getString("url");
            int scene = param.getInt("scene");

            // Unlike the other share replies, args here is the SDK's own result object. If that
            // object is null, org.json drops the "args" key from the reply.
            SDKProxy.getInstance().shareUrl(_mContext, scene, title, desc, url, new SDKShareListener() {
                @Override
                public void onShareCompleted(boolean success, JSONObject result) {

                    try {
                        JSONObject object = new JSONObject();
                        object.put("msg", "shareApp2Wechat");
                        object.put("args", result);
                        callJs(object.toString());

                    }
                    catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }
            });
        }
        catch (JSONException e){
            Logger.exception(TAG, e);
        }
    }

    /**
     * Needs seven keys; note that the SDK call takes them in a different order from how they are
     * read. The reply forwards the SDK result as args, like the app share above.
     */
    private void _handleShareMiniProgram2Wechat(JSONObject param){
        try {
            String miniProgramAppId = param.getString("miniProgramAppId");
            String query = param.getString("query");
            String wechatTitle = param.getString("title");
            String wechatDesc = param.getString("description");
            String wechatUrl = param.getString("url");
            String wechatImage = param.getString("imgAssetPath");
            int wxScene = param.getInt("scene");

            SDKProxy.getInstance().shareMiniProgram(_mContext, wxScene, wechatTitle, wechatDesc, wechatImage, miniProgramAppId, wechatUrl, query, new SDKShareListener() {
                @Override
                public void onShareCompleted(boolean success, JSONObject result) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("msg", "shareMiniProgram2Wechat");
                        object.put("args", result);
                        callJs(object.toString());
                    }
                    catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }
            });
        }
        catch (JSONException e){
            Logger.exception(TAG, e);
        }
    }

    /**
     * The statistic payload sits one level down, under args.param, and is passed with an integer
     * type code.
     */
    private void _handleSdkStatistic(JSONObject param) {
        try {
            int type = param.getInt("type");
            JSONObject data = param.getJSONObject("param");

            SDKProxy.getInstance().statistic(_mContext, type, data);
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Asks whether the given ad is loaded, without passing the activity. The answer returns as
     * "adsReady" with the SDK's error code under "errcode".
     */
    private void _handleIsAdsReady(JSONObject param) {
        try {
            String adsId = param.getString("adsId");
            SDKProxy.getInstance().isAdvertiseReady(adsId, new AdvertiseListener() {
                 public void onNotifyAdsIsReady( boolean isReady, int errorCode ) {
                     try {
                         JSONObject jsonObject = new JSONObject();
                         jsonObject.put("msg", "adsReady");
                         JSONObject args = new JSONObject();
                         args.put("success", isReady);
                         args.put("errcode", errorCode);
                         jsonObject.put("args", args);
                         callJs(jsonObject.toString());
                     }
                     catch (JSONException e) {
                         Logger.exception(TAG, e);
                     }
                 }
            });
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * keepAlive is switched on only after "adsId" parsed, and switched off in finally when the ad
     * finishes. If the finish callback never arrives, it stays on.
     */
    private void _handleShowRewardAds(JSONObject param) {
        try {
            String adsId = param.getString("adsId");
            _mContext.keepAlive(true);
            SDKProxy.getInstance().showRewardAds(adsId, new AdvertiseListener() {
                @Override
                public void onRewardAdvertiseFinish( boolean canReward ) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("msg", "finishRwdAds");
                        JSONObject args = new JSONObject();
                        // "success" carries canReward, so JavaScript grants the reward only when
                        // the SDK allows it.
                        args.put("success", canReward);
                        jsonObject.put("args", args);
                        callJs(jsonObject.toString());
                    }
                    catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                    finally {
                        _mContext.keepAlive(false);
                    }
                }
            });
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Opens the URL with ACTION_VIEW in a new task. If no app can handle it, the exception is not
     * a JSON one and falls through to callNative's generic catch, which returns false.
     */
    private void _handleOpenUrl(JSONObject param) {
        try {
            String url = param.getString("url");
            Intent browser = new Intent();
            browser.setAction(Intent.ACTION_VIEW);
            browser.setData(Uri.parse(url));
            browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _mContext.startActivity(browser);
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Copies "productIds" into an array that the success callback reuses, so the reply follows the
     * order of the request.
     */
    private void _handleGetProductInfo(JSONObject param) {
        try {
            final JSONArray jsonArray = param.getJSONArray("productIds");
            final String[] pids = new String[jsonArray.length()];
            for(int i = 0; i < jsonArray.length(); i++) {
                pids[i] = jsonArray.getString(i);
            }

            SDKProxy.getInstance().requestProductInfo(_mContext, pids, new SDKReqProductInfoListener() {
                 public void onGetProductInfoSuccess(JSONObject productInfo) {
                     try {
                         JSONObject object = new JSONObject();
                         object.put("msg", "androidGetProducts");
                         JSONObject args = new JSONObject();
                         args.put("success", true);
                         JSONArray info = new JSONArray();

                         // Only requested ids whose value in productInfo is an array are kept.
                         // With ids [a, b] and info for only a, "info" holds one entry.
                         for(int i = 0; i < pids.length; i++) {
                             JSONArray pinfo = productInfo.optJSONArray(pids[i]);
                             if(pinfo != null)
                                 info.put(pinfo);
                         }
                         args.put("info", info);
                         object.put("args", args);

                         callJs(object.toString());
                     }
                     catch (JSONException e) {
                         Logger.exception(TAG, e);
                     }
                 }

                 // On failure the reply has success false and no "info" key.
                 public void onGetProductInfoFail() {
                     try {
                         JSONObject object = new JSONObject();
                         object.put("msg", "androidGetProducts");
                         JSONObject args = new JSONObject();
                         args.put("success", false);
                         object.put("args", args);
                         callJs(object.toString());
                     }
                     catch (JSONException e) {
                         Logger.exception(TAG, e);
                     }
                 }
            });
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    private void _handleOpenAppComment() {
        SDKProxy.getInstance().openPlatformComment(_mContext);
    }

    private void _handleVibrate(JSONObject param) {
        try {
            long duration = param.getLong("duration");

            // The long "duration" is passed unchanged to the vibration helper.
            Util.vibrate(_mContext, duration);
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Starts a patch download from "url" into "dir"; this handler sends nothing back to
     * JavaScript.
     */
    private void _handlePatch(JSONObject param) {
        try {
            String url = param.getString("url");
            String dir = param.getString("dir");

            PatchDownloader.getInstance().downloadPatch(url, dir);
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    private void _handlePushCid() {
        SDKProxy.getInstance().getPushClientId(new PushListener() {
            @Override
            public void onGetPushClientId(final String cid) {
                // Hops to the UI thread before replying; callJs then queues the script on the GL
                // thread. A null cid is dropped by org.json, leaving args empty.
                AppActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("msg", "pushCid");
                            JSONObject args = new JSONObject();
                            args.put("cid", cid);
                            object.put("args", args);

                            callJs(object.toString());
                        }
                        catch (JSONException e) {
                            Logger.exception(TAG, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Passes integer "begin" and "duration" to the SDK's push silent-time setting; no reply is
     * sent.
     */
    private void _handlePushSilentTime(JSONObject param) {
        try {
            int begin = param.getInt("begin");
            int duration = param.getInt("duration");

            SDKProxy.getInstance().setPushSilentTime(_mContext, begin, duration);
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Replies right away with the clipboard helper's boolean result, since the copy is
     * synchronous.
     */
    private void _handleCopyToClipboard(JSONObject param) {
        try {
            String text = param.getString("text");
            boolean success = Util.copyToClipboard(_mContext, text);
            JSONObject object = new JSONObject();
            object.put("msg", "copyToClipboard");
            JSONObject args = new JSONObject();
            args.put("success", success);
            object.put("args", args);

            callJs(object.toString());
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Hands the download URL to the APK installer; any progress or result is outside this reply
     * path.
     */
    private void _handleUpdateApk(JSONObject param) {
        try {
            String url = param.getString("url");

            ApkInstaller.getInstance().installRemoteApk(url);
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Replies under "isReady" instead of "success", reporting whether the APK for this URL can be
     * installed now.
     */
    private void _handleApkUpdateReady(JSONObject param) {
        try {
            String url = param.getString("url");

            boolean readyForUpdate = ApkInstaller.getInstance().isReadyToInstall(url);
            JSONObject object = new JSONObject();
            object.put("msg", "apkUpdateReady");
            JSONObject args = new JSONObject();
            args.put("isReady", readyForUpdate);
            object.put("args", args);

            callJs(object.toString());
        }
        catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Answers synchronously with the SDK's guest-account flag under "isTourist".
     */
    private void _handleIsTourist() {
        try {
            boolean isTourist = SDKProxy.getInstance().isTourist(_mContext);
            JSONObject object = new JSONObject();
            object.put("msg", "isTourist");
            JSONObject param = new JSONObject();
            param.put("isTourist", isTourist);
            object.put("args", param);

            Logger.debug(TAG, object.toString());
            callJs(object.toString());
        }
        catch(JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * The outcome returns as "bindAccDone". "acc" is added only when account info is present, and
     * a null reason is dropped by org.json.
     */
    private void _handleBindAcc(JSONObject param) {
        SDKProxy.getInstance().bindAcc(_mContext, new SDKBindAccListener(){
            @Override
            public void onBindAccDone(boolean success, String reason, SDKUser accInfo) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("msg", "bindAccDone");
                    JSONObject args = new JSONObject();
                    args.put("success", success);
                    args.put("reason", reason);
                    if (accInfo != null) {
                        args.put("acc", accInfo.toJson());
                    }
                    object.put("args", args);

                    callJs(object.toString());
                }
                catch(JSONException e) {
                    Logger.exception(TAG, e);
                }
            }
        });
    }

    /**
     * Both outcomes reply as "verifyFatigue" after hopping to the UI thread. A finished check
     * sends success true with the SDK result under "verify"; a cancel sends success false with
     * nothing else.
     */
    private void _handleVerifyFatigue() {
        SDKProxy.getInstance().verifyFatigue(_mContext, new SDKVerifyFatigueListener() {
            @Override
            public void onVerifyDone(final JSONObject result) {
                AppActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("msg", "verifyFatigue");
                            JSONObject param = new JSONObject();
                            param.put("success", true);
                            param.put("verify", result);
                            object.put("args", param);

                            callJs(object.toString());
                        }
                        catch (JSONException e) {
                            Logger.exception(TAG, e);
                        }
                    }
                });
            }

            @Override
            public void onVerifyCancel() {
                AppActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("msg", "verifyFatigue");
                            JSONObject param = new JSONObject();
                            param.put("success", false);
                            object.put("args", param);

                            callJs(object.toString());
                        }
                        catch (JSONException e) {
                            Logger.exception(TAG, e);
                        }
                    }
                });
            }
        });
    }
}
