/*
 * Static helpers for the game activity: toasts posted to the UI thread, package queries for
 * signature, channel, version and app label, a device identifier, vibration, the clipboard, and
 * recursive listing and deletion of directories. Most package and service queries catch their
 * failures, log them and return "", 0 or null instead of throwing.
 */
package com.calralix.game.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

public class Util {
    private static String TAG = "util";

    /**
     * Posting to the UI thread lets callers on any thread show a toast; resId is a string
     * resource.
     */
    static public void ToastShort(final Activity context, final int resId) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    static public void ToastLong(final Activity context, final int resId) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Joins the char strings of every signing certificate with no separator; returns "" if the
     * package lookup fails.
     */
    public static String getSignature(Activity context) {
        try {
            Context _context = context.getApplicationContext();
            PackageInfo pi = _context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            StringBuilder builder = new StringBuilder();
            for (Signature signature : pi.signatures) {
                builder.append(signature.toCharsString());
            }
            return builder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.exception("getSignature", e);
        }
        return "";
    }

    /**
     * A SecurityException from the telephony lookup is logged, and a null or empty result falls
     * back to the Android ID.
     */
    public static String getPhoneIMEI(Activity context) {
        String deviceId = "";
        Context _context = context.getApplicationContext();
        try {
            TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            Logger.exception(TAG, e);
        }
        if (TextUtils.isEmpty(deviceId)) {
            // 获取不到设备号时改用android_id
            deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /*
     * 显示文件的资源
     * */
    private static void printFile(File file, String t) {
        // t is the depth prefix built up by printDir.
        Logger.debug(TAG,String.format("%s%s\n", t, file.getAbsolutePath()));
    }

    /*
     * 深度遍历得到所有的文件
     * */
    private static void printDir(File file, String t) {
        // Each level adds ">>>>": a file directly in the root logs with 8 of them, one in a
        // subdirectory with 12.
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                Util.printDir(files[i], ">>>>" + t);
            } else {
                Util.printFile(files[i], ">>>>" + t);
            }
        }
    }

    public static void browserDir(Activity context, File dir) {
        // Logs every file under dir, depth first.
        Util.printDir(dir, ">>>>");
    }

    /**
     * 删除单个文件
     * @param   filePath    被删除文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String filePath) {
        // Deletes regular files only; a missing path or a directory gives false with a warning.
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            if (file.delete()){
                Logger.debug(TAG,"删除单个文件" + filePath + "成功！");
                return true;
            }else {
                Logger.error(TAG,"删除单个文件" + filePath + "失败！");
                return false;
            }
        }else {
            Logger.warning(TAG,"删除单个文件失败：" + filePath + "不存在！");
            return false;
        }
    }

    /**
     * 删除目录及目录下的文件
     * @param   strPath    被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String strPath){
        // Empties the directory depth first and then deletes it. The first child that fails stops
        // the loop and leaves the remaining entries. A missing path only warns and returns false,
        // which is what a first patch download meets when no patch directory exists yet.
        if (!strPath.endsWith(File.separator)) {
            strPath = strPath + File.separator;
        }
        File dir = new File(strPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dir.exists() || !dir.isDirectory()){
            Logger.warning(TAG,"删除目录失败：" + strPath + "不存在！");
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除文件
            if (files[i].isFile()) {
                flag = Util.deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } // 删除子目录
            else if (files[i].isDirectory()){
                flag = Util.deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag) {
            Logger.error(TAG,"删除目录" + strPath + "失败！");
            return false;
        }
        // 删除当前目录
        if (dir.delete()) {
            Logger.debug(TAG,"删除目录" + strPath + "成功！");
            return true;
        } else {
            return false;
        }

    }

    public static String getChannel(Activity context) {
        String result="";

        try{
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString gives null for a missing "channel" key; a null metaData throws, is
            // caught, and leaves "".
            result = appInfo.metaData.getString("channel");
        }
        catch(Exception e){
            Logger.exception(TAG, e);
        }

        return result;
    }

    public static void vibrate(Activity context, long time) {
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // A device without a vibrator only logs a warning.
        if (vibrator.hasVibrator()) {
            Logger.debug(TAG,String.format("device vibrate for %d ms", time));
            vibrator.vibrate(time);
        } else {
            Logger.warning(TAG,"device has no vibrator");
        }
    }

    public static boolean copyToClipboard(Activity context, String data) {
        try {
            ClipboardManager clip = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("data", data);
            // Any failure, such as a missing clipboard service, is logged and yields false.
            clip.setPrimaryClip(clipData);
            return true;
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
        return false;
    }

    /**
     * @return 返回 versionCode
     */
    synchronized public static int getVersionCode(Activity context) {
        // synchronized on the Util class, like getVersionName and getAppName.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // 默认返回0
            return 0;
        }
    }

    /**
     * @return 返回 versionName
     */
    synchronized public static String getVersionName(Activity context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // 返回null表示操作失败
            return null;
        }

    }

    /**
     * @return 返回应用名称
     */
    public synchronized static String getAppName(Activity context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // 获取到应用名称的资源 id ，如 R.string.app_name
            int labelRes = info.applicationInfo.labelRes;
            // 从资源 id 获得应用名称
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
