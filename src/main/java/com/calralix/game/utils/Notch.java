/*
 * Detects a screen notch or cutout. It tries the Android P cutout API first, then vendor-specific
 * checks: Huawei and Vivo through reflection, and OPPO through a system feature flag.
 * hasNotchInMainAndroidPhone combines them and is true as soon as any check succeeds.
 */
package com.calralix.game.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;

public class Notch {

    public static final int VIVO_NOTCH = 0x00000020;//是否有刘海
    public static final int VIVO_FILLET = 0x00000008;//是否有圆角

    /**
     * 华为刘海屏判断
     */
    public static boolean hasNotchAtHuawei(Context context) {
        // Loads the vendor class reflectively. Any Throwable, such as the class being absent on
        // other devices, results in false.
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
            ret = false;
        }
        return ret;
    }

    /**
     * OPPO刘海屏判断
     */
    public static boolean hasNotchAtOPPO(Context context) {
        // Returns true only when the package manager reports this system feature.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }


    /**
     * Vivo刘海屏判断
     */
    public static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            // The VIVO_NOTCH bit is passed to isFeatureSupport; a missing class or method falls
            // back to false.
            ret = (boolean) method.invoke(FtFeature, VIVO_NOTCH);
        } catch (Throwable e) {
            ret = false;
        }
        return ret;
    }

    /**
     * 安卓P先刘海屏判断
     */
    public static boolean hasNotchForAndroidP(Activity activity) {
        boolean ret = false;
        View decorView = activity.getWindow().getDecorView();
        // Returns false before API 28, or when the root window insets are still null because the
        // decor view is not yet attached to a window.
        if (decorView == null) return ret;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null && windowInsets.getDisplayCutout()!=null) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 主流手机刘海屏判断
     */
    public static boolean hasNotchInMainAndroidPhone(final Activity activity) {
        // Checks in this order and stops at the first true, so the reflective vendor checks run
        // only when the earlier ones fail.
        return hasNotchForAndroidP(activity)
                || hasNotchAtHuawei(activity)
                || hasNotchAtOPPO(activity)
                || hasNotchAtVivo(activity);
    }
}
