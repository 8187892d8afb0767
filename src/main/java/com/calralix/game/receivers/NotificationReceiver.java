/*
 * Declares a broadcast receiver whose onReceive is empty, so any broadcast delivered to it is
 * ignored.
 */
package com.calralix.game.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
    private String TAG = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
