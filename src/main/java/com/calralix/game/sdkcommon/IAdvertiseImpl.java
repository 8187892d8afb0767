/*
 * Contract for an advertising provider: initImpl prepares it, preloadAds fetches ads from JSON
 * parameters, and showRewardAds and isAdsReady answer through an AdvertiseListener callback rather
 * than a return value. isInAdsProcess is the only synchronous status query. The provider also
 * receives activity lifecycle calls and an app-create call, and declares the same pair of
 * permission getters as ISDKImpl.
 */
package com.calralix.game.sdkcommon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

/**
 * preloadAds and showBannerAds take no listener and return nothing, so their outcome cannot be
 * observed through this interface.
 */
public interface IAdvertiseImpl {
    /**
     * 初始化
     */
    void initImpl(Context context);

    /**
     * 获取需要申请的权限
     */
    String[] getRequestPermission();

    /**
     * 获取权限说明文本的资源id
     */
    int getPermissionRationaleText();

    /**
     * 预加载广告。
     * @param activity 上下文
     * @param params 广告标识，场景名，客户端名等。
     */
    void preloadAds(Activity activity, JSONObject params);

    /**
     * 展示激励式广告
     * @param campaignId 广告渠道标识
     * @param listener 广告回调
     */
    void showRewardAds(String campaignId, AdvertiseListener listener);

    /**
     * 判断某个广告是否加载完成
     * @param campaignId 广告渠道标识
     * @param listener 广告回调
     */
    void isAdsReady(String campaignId, AdvertiseListener listener);

    /**
     * 是否正在播放广告
     * @param context 上下文
     * @return 是否正在播放广告
     */
    boolean isInAdsProcess(Application context);

    /**
     * 展示Banner广告。
     * @param campaignId 广告渠道标识
     */
    void showBannerAds(String campaignId);

    /**
     * onResume
     * @param activity
     */
    void onResume(Activity activity);

    /**
     * onPause
     * @param activity
     */
    void onPause(Activity activity);

    /**
     * onDestroy
     * @param activity
     */
    void onDestroy(Activity activity);

    /**
     * onAppCreate
     * @param context
     */
    void onAppCreate(Context context);
}
