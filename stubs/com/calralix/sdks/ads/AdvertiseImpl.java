/*
 * Stand-in for the ad network's SDK, which isn't served here. preloadAds loads the campaigns its
 * params name ({"adsIds": ["id", ...]}); showRewardAds plays a loaded one for a short while on the
 * main looper and rewards it; a played campaign has to be loaded again.
 */
package com.calralix.sdks.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calralix.game.sdkcommon.AdvertiseListener;
import com.calralix.game.sdkcommon.IAdvertiseImpl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class AdvertiseImpl implements IAdvertiseImpl {
    private static String TAG = "AdvertiseImpl";
    // errcode of isAdsReady for a campaign that isn't loaded
    public static int ERR_NOT_LOADED = 1;
    private static long PLAY_MILLIS = 500;

    private Set<String> _mLoaded = new HashSet<>();
    private boolean _mPlaying = false;

    @Override
    public void initImpl(Context context) {
    }

    @Override
    public String[] getRequestPermission() {
        return new String[0];
    }

    @Override
    public int getPermissionRationaleText() {
        return 0;
    }

    @Override
    public void preloadAds(Activity activity, JSONObject params) {
        JSONArray ids = params.optJSONArray("adsIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            _mLoaded.add(ids.optString(i));
        }
    }

    @Override
    public void showRewardAds(String campaignId, final AdvertiseListener listener) {
        if (!_mLoaded.remove(campaignId)) {
            listener.onRewardAdvertiseFinish(false);
            return;
        }
        _mPlaying = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                _mPlaying = false;
                listener.onRewardAdvertiseFinish(true);
            }
        }, PLAY_MILLIS);
    }

    @Override
    public void isAdsReady(String campaignId, AdvertiseListener listener) {
        boolean loaded = _mLoaded.contains(campaignId);
        listener.onNotifyAdsIsReady(loaded, loaded ? 0 : ERR_NOT_LOADED);
    }

    @Override
    public boolean isInAdsProcess(Application context) {
        return _mPlaying;
    }

    @Override
    public void showBannerAds(String campaignId) {
        Log.d(TAG, "no banner campaigns: " + campaignId);
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onAppCreate(Context context) {
    }
}
