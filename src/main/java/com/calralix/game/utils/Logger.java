/*
 * Filters log output by a process-wide minimum level before passing it to android.util.Log. The
 * level is static, so setLogLevel affects every caller. For example, at level 3 only warning and
 * error messages are written.
 */
package com.calralix.game.utils;

import android.util.Log;

public class Logger {
    public static int LV_DEBUG = 1;
    public static int LV_INFO = 2;
    public static int LV_WARN = 3;
    public static int LV_ERROR = 4;

    /**
     * Starts at 0, which is below LV_DEBUG, so every level is printed until setLogLevel is called.
     */
    private static int logLevel;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void debug(String tag, String msg) {
        if (Logger.logLevel <= LV_DEBUG) Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (Logger.logLevel <= LV_INFO) Log.i(tag, msg);
    }

    public static void warning(String tag, String msg) {
        if (Logger.logLevel <= LV_WARN) Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (Logger.logLevel <= LV_ERROR) Log.e(tag, msg);
    }

    /**
     * Ignores the level, writing both to Log.e and to standard error through printStackTrace.
     */
    public static void exception(String tag, Throwable e) {
        Log.e(tag, e.getLocalizedMessage(), e);
        e.printStackTrace();
    }
}
