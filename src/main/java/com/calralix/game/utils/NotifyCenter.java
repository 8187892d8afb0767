package com.calralix.game.utils;

import android.app.Activity;

/**
 * 通知中心
 */
public class NotifyCenter {
    private String TAG = "NotifyCenter";

    private static NotifyCenter _instance;

    public static NotifyCenter getInstance() {
        if (_instance == null) _instance = new NotifyCenter();
        return _instance;
    }

    private Activity _mContext;

    private NotifyCenter() {
    }
}
