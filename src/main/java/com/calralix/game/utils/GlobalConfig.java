/*
 * Builds a JSON object of native feature flags from the app's manifest meta-data and a
 * caller-supplied process id. Some flags come from meta-data values, some are always true, and a
 * few are added only for specific process ids. Any failure to read the package info or build the
 * JSON is logged, and the method returns null.
 */
package com.calralix.game.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfig {
    private String TAG = "GlobalConfig";

    private static GlobalConfig _instance;
    public static synchronized GlobalConfig getInstance() {
        if (_instance == null) _instance = new GlobalConfig();
        return _instance;
    }

    public boolean isWechatShareSupported(ApplicationInfo applicationInfo) {
        // Support is decided only by a non-empty WXAPPID string, and a missing key counts as
        // empty.
        String wxAppId = applicationInfo.metaData.getString("WXAPPID", "");
        return wxAppId.length() > 0;
    }

    public JSONObject getNativeFuncs(Activity activity, String processId) {
        try {
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

            JSONObject funcs = new JSONObject();

            // Both WeChat flags come from the same check, so they are always equal.
            funcs.put("wechatShare", isWechatShareSupported(applicationInfo));
            funcs.put("wechatShareMiniProgram", isWechatShareSupported(applicationInfo));

            // Bundle.getBoolean returns false when the key is absent.
            funcs.put("advertise", applicationInfo.metaData.getBoolean("advertise"));
            funcs.put("splitRes", applicationInfo.metaData.getBoolean("splitRes"));
            funcs.put("openUrl", true);
            funcs.put("clipboard", true);

            // processId must not be null. An id other than these three adds no extra flags.
            if (processId.equals("lzd_xianfeng_multilan")) {
                funcs.put("gameCenterAchieve", true);
                funcs.put("fbShare", true);
            } else if (processId.equals("iclock_morefun")) {
                funcs.put("fbShare", true);

                // Only an IS_OFFICIAL_PKG value of exactly 1 gives true; a missing key reads as 0,
                // which gives false.
                funcs.put("isOfficialPkg", applicationInfo.metaData.getInt("IS_OFFICIAL_PKG", 0) == 1);
            } else if (processId.equals("tcg_calralix")) {
                funcs.put("push", true);
            }

            return funcs;

        } catch (PackageManager.NameNotFoundException e) {
            Logger.exception(TAG, e);

        } catch (JSONException e) {
            Logger.exception(TAG, e);

        }

        return null;
    }
}
