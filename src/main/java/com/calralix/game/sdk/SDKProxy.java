/*
 * Stands between the game and the platform SDKs: it forwards most calls unchanged to the one
 * SDKImpl, and ad calls to an optional ad implementation. _createAdImpl builds the ad
 * implementation on the first of onAppCreate or onCreate, and only when the manifest sets the
 * advertise flag; every ad path checks it for null and, when it is absent, answers with a
 * not-ready or not-rewarded result. onCreate wires the logout and user-info listeners into SDKImpl
 * before initializing it, and those listeners pass the events on to NativeCall. A few calls adapt
 * their arguments on the way, and WeChat URL and mini-program shares skip SDKImpl and go straight
 * to WechatWrapper.
 */
package com.calralix.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.calralix.game.sdkcommon.AdvertiseListener;
import com.calralix.game.sdkcommon.IAdvertiseImpl;
import com.calralix.game.sdkcommon.ISDKImpl;
import com.calralix.game.sdkcommon.PushListener;
import com.calralix.game.sdkcommon.SDKBindAccListener;
import com.calralix.game.sdkcommon.SDKExitListener;
import com.calralix.game.sdkcommon.SDKInitListener;
import com.calralix.game.sdkcommon.SDKLoginListener;
import com.calralix.game.sdkcommon.SDKLogoutListener;
import com.calralix.game.sdkcommon.SDKPayListener;
import com.calralix.game.sdkcommon.SDKReportUserInfoListener;
import com.calralix.game.sdkcommon.SDKReqProductInfoListener;
import com.calralix.game.sdkcommon.SDKShareListener;
import com.calralix.game.sdkcommon.SDKSplashAnimListener;
import com.calralix.game.sdkcommon.SDKUser;
import com.calralix.game.sdkcommon.SDKVerifyFatigueListener;
import com.calralix.game.utils.Logger;
import com.calralix.game.utils.NativeCall;
import com.calralix.sdks.ads.AdvertiseImpl;
import com.calralix.sdks.wechat.WechatWrapper;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The game's way to the platform services: hands each call to this build's ISDKImpl, and the ad
 * calls to the IAdvertiseImpl when the manifest's advertise meta-data is true.
 */
public class SDKProxy {
    private static String TAG = SDKProxy.class.getSimpleName();
    private static SDKProxy _instance;

    /**
     * Fixed at construction, so this build always uses SDKImpl.
     */
    private ISDKImpl _mImpl = new SDKImpl();
    /**
     * Null until _createAdImpl runs, and it stays null when the advertise flag is off.
     */
    private IAdvertiseImpl _mAdImpl;

    /**
     * Passes a logout on the SDK side to the game through NativeCall.
     */
    private SDKLogoutListener _mLogoutListener = new SDKLogoutListener() {
        @Override
        public void onLogoutDone() {
            NativeCall.getInstance().logoutPositive();
        }
    };

    /**
     * Passes each logged-in user on to the game through NativeCall.
     */
    private SDKReportUserInfoListener _mReportUserInfoListener = new SDKReportUserInfoListener() {
        @Override
        public void onReportUserInfo(SDKUser user) {
            NativeCall.getInstance().reportUserInfo(user);
        }
    };

    public synchronized static SDKProxy getInstance() {
        // Created lazily under the class lock.
        if (_instance == null)
            _instance = new SDKProxy();

        return _instance;
    }

    // application hooks
    public void onAppAttachBaseContext(Application application, Context baseContext) {
        _mImpl.onAppAttachBaseContext(application, baseContext);
    }

    public void onAppCreate(Application application) {
        // The ad implementation is created before the SDK's hook, so it can get its own
        // onAppCreate right after.
        _createAdImpl(application);
        _mImpl.onAppCreate(application);
        if (_mAdImpl != null) {
            _mAdImpl.onAppCreate(application);
        }
    }

    // activity hooks
    public void onCreate(Activity activity) {
        // Does nothing if onAppCreate already built the ad implementation; with the flag off it
        // reads the manifest again and still builds none.
        _createAdImpl(activity);
        // The listeners are registered before onCreate and init, so a logout or login during setup
        // already reaches the game.
        _mImpl.registerLogoutListener(activity, _mLogoutListener);
        _mImpl.registerReportUserInfoListener(activity, _mReportUserInfoListener);
        _mImpl.onCreate(activity);
        // The init outcome is only logged, and nothing waits on it.
        _mImpl.init(activity, new SDKInitListener() {
            @Override
            public void onInitSuccess() {
                Logger.debug(TAG, "sdk init success");
            }

            @Override
            public void onInitFail() {
                Logger.error(TAG, "sdk init fail");
            }
        });
    }

    public void onStart(Activity activity) {
        _mImpl.onStart(activity);
    }

    public void onRestart(Activity activity) {
        _mImpl.onRestart(activity);
    }

    public void onResume(Activity activity) {
        _mImpl.onResume(activity);
        // The ad lifecycle hooks follow SDKImpl's, and run only when ads are on.
        if (_mAdImpl != null) {
            _mAdImpl.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        _mImpl.onPause(activity);
        if (_mAdImpl != null) {
            _mAdImpl.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        _mImpl.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        _mImpl.onDestroy(activity);
        if (_mAdImpl != null) {
            _mAdImpl.onDestroy(activity);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        _mImpl.onNewIntent(activity, intent);
    }

    /**
     * Returns whether SDKImpl consumed the result; SDKImpl's version always returns false.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return _mImpl.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        _mImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    // what both implementations ask for
    public String[] getRequestPermission() {
        // A LinkedHashSet merges the two lists in order without duplicates; for example, [A, B]
        // and [B, C] give [A, B, C].
        Set<String> permissions = new LinkedHashSet<>(Arrays.asList(_mImpl.getRequestPermission()));
        if (_mAdImpl != null) {
            permissions.addAll(Arrays.asList(_mAdImpl.getRequestPermission()));
        }
        return permissions.toArray(new String[0]);
    }

    // launch screen
    public void launchActInit(Activity activity) {
        _mImpl.launchActInit(activity);
    }

    public void onLaunchActNewIntent(Activity activity, Intent intent) {
        _mImpl.onLaunchActNewIntent(activity, intent);
    }

    public boolean splashAnim(Activity activity, SDKSplashAnimListener listener) {
        return _mImpl.splashAnim(activity, listener);
    }

    // account
    public void login(Activity activity, JSONObject param, SDKLoginListener listener) {
        _mImpl.login(activity, param, listener);
    }

    public void logout(Activity activity) {
        _mImpl.logout(activity);
    }

    public boolean isTourist(Activity activity) {
        return _mImpl.isTourist(activity);
    }

    public void bindAcc(Activity activity, SDKBindAccListener listener) {
        _mImpl.bindAcc(activity, listener);
    }

    public void verifyFatigue(Activity activity, SDKVerifyFatigueListener listener) {
        _mImpl.verifyFatigue(activity, listener);
    }

    public void showExitDialog(Activity activity, SDKExitListener listener) {
        _mImpl.showExitDialog(activity, listener);
    }

    // role reports: the game's user is the role, without VIP levels
    public void onEnterGame(Activity activity, String userId, String userName, int level, int serverId, String serverName) {
        // The int server ID is passed as text, so 12 becomes "12"; userId goes in as the role ID
        // and userName as the role name, the VIP level is 0, and serverName is not used.
        _mImpl.onEnterGame(activity, String.valueOf(serverId), userId, level, 0, userName);
    }

    public void onCreateRole(Activity activity, String userId, String userName, int level, int serverId, String serverName) {
        _mImpl.onCreateRole(activity, String.valueOf(serverId), userId, level, 0, userName);
    }

    public void onLevelUp(Activity activity, String userId, String userName, int level, int serverId, String serverName) {
        _mImpl.onLevelUp(activity, String.valueOf(serverId), userId, level, 0, userName);
    }

    // pay and products
    public void pay(Activity activity, int price, int count, String productId, JSONObject param, SDKPayListener listener) {
        // productId goes in SDKImpl's orderId position, and count in its unityAmount position.
        _mImpl.pay(activity, price, count, productId, param, listener);
    }

    public void requestProductInfo(Activity activity, String[] productIds, SDKReqProductInfoListener listener) {
        _mImpl.requestProductInfo(activity, productIds, listener);
    }

    // statistics
    public void statistic(Activity activity, int eventType, JSONObject params) {
        _mImpl.statistic(activity, eventType, params);
    }

    public void reportToTalkingData(String eventId, JSONObject payload) {
        _mImpl.reportToTalkingData(eventId, payload);
    }

    // platform
    public void platformAchieveDone(Activity activity, JSONObject payload) {
        _mImpl.platformAchieveDone(activity, payload);
    }

    public void openPlatformAchieveView(Activity activity) {
        _mImpl.openPlatformAchieveView(activity);
    }

    public void openPlatformComment(Activity activity) {
        _mImpl.openPlatformComment(activity);
    }

    // push
    public void getPushClientId(PushListener listener) {
        _mImpl.getPushClientId(listener);
    }

    public void setPushSilentTime(Activity activity, int begin, int duration) {
        // begin and duration go through unchanged, in SDKImpl's startHour and endHour positions.
        _mImpl.setPushSilentTime(activity, begin, duration);
    }

    // share
    public void shareImage(Activity activity, int shareType, String title, String assetPath, SDKShareListener listener) {
        _mImpl.shareImage(activity, shareType, title, assetPath, listener);
    }

    public void shareLink(Activity activity, String title, String link, SDKShareListener listener) {
        _mImpl.shareLink(activity, title, link, listener);
    }

    public void shareVideo(Activity activity, Uri videoUri, SDKShareListener listener) {
        _mImpl.shareVideo(activity, videoUri, listener);
    }

    public void shareByParam(Activity activity, JSONObject params, SDKShareListener listener) {
        _mImpl.shareByParam(activity, params, listener);
    }

    public void shareUrl(Activity activity, int scene, String title, String desc, String url, SDKShareListener listener) {
        // Goes straight to WechatWrapper rather than through SDKImpl, and the listener is
        // registered before the share starts.
        WechatWrapper.getInstance().regShareListener(listener);
        WechatWrapper.getInstance().shareUrl(scene, title, desc, url);
    }

    public void shareMiniProgram(Activity activity, int scene, String title, String desc, String imgAssetPath, String miniProgramAppId, String url, String query, SDKShareListener listener) {
        WechatWrapper.getInstance().regShareListener(listener);
        // This also bypasses SDKImpl, whose shareMiniProgram always fails; the url argument goes
        // to WechatWrapper with the rest.
        WechatWrapper.getInstance().shareMiniProgram(scene, title, desc, imgAssetPath, miniProgramAppId, url, query);
    }

    // ads: not ready and not rewarded when this build has no ad network
    public void preloadAdvertise(Activity activity, JSONObject params) {
        // Without an ad implementation there is nothing to preload, so the call is dropped.
        if (_mAdImpl != null) {
            _mAdImpl.preloadAds(activity, params);
        }
    }

    public void isAdvertiseReady(String adsId, AdvertiseListener listener) {
        if (_mAdImpl == null) {
            // Answers not ready, with -1 as the second value.
            listener.onNotifyAdsIsReady(false, -1);
            return;
        }
        _mAdImpl.isAdsReady(adsId, listener);
    }

    public void showRewardAds(String adsId, AdvertiseListener listener) {
        if (_mAdImpl == null) {
            listener.onRewardAdvertiseFinish(false);
            return;
        }
        _mAdImpl.showRewardAds(adsId, listener);
    }

    private void _createAdImpl(Context context) {
        // Built at most once; later calls return here.
        if (_mAdImpl != null) {
            return;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // getBoolean returns false when the key is absent, so a missing flag means no ads.
            if (info.metaData.getBoolean("advertise")) {
                _mAdImpl = new AdvertiseImpl();
                // Gets the application context even when called from an activity's onCreate.
                _mAdImpl.initImpl(context.getApplicationContext());
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is logged and leaves ads off, and the next call tries again.
            Logger.exception(TAG, e);
        }
    }
}
