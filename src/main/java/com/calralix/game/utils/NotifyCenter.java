/*
 * Schedules local notifications as alarms that start NotificationService at a later time. The id
 * of each scheduled notification is recorded in a SharedPreferences string set, so removeNotify
 * can cancel every pending alarm and clear posted notifications. init must be called with an
 * Activity first, because each method uses it for the alarm, notification and preferences
 * services.
 */
package com.calralix.game.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calralix.game.receivers.NotificationService;

import java.util.HashSet;
import java.util.Set;

/**
 * 通知中心
 */
public class NotifyCenter {
    private String TAG = "NotifyCenter";
    private String KEY_IDS = "ids";

    private static NotifyCenter _instance;

    public static NotifyCenter getInstance() {
        if (_instance == null) _instance = new NotifyCenter();
        return _instance;
    }

    private Activity _mContext;

    private NotifyCenter() {
    }

    public void init(Activity context) {
        _mContext = context;
    }

    // NotificationService posts it after delay seconds; the same id replaces the one scheduled
    public void createNotify(int id, String content, long delay) {
        // The delay is in seconds and is turned into an absolute wall-clock time; for example, 60
        // fires at now plus 60000 ms. The id is also the PendingIntent request code, and
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier alarm with the same id.
        Logger.debug(TAG, String.format("createNotify id = %d, delay = %d", id, delay));
        Intent intent = new Intent(_mContext, NotificationService.class);
        intent.putExtra(Consts.NOTIFICATION_ID_KEY, id);
        intent.putExtra(Consts.NOTIFICATION_CONTENT, content);
        PendingIntent pi = PendingIntent.getService(_mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) _mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000, pi);

        // Copies the stored set into a new one, because Android does not allow the set returned by
        // getStringSet to be modified.
        Set<String> ids = new HashSet<>(_getPrefs().getStringSet(KEY_IDS, new HashSet<String>()));
        ids.add(String.valueOf(id));
        _getPrefs().edit().putStringSet(KEY_IDS, ids).apply();
    }

    // cancels what is scheduled and clears what is posted
    public void removeNotify() {
        AlarmManager alarmManager = (AlarmManager) _mContext.getSystemService(Context.ALARM_SERVICE);
        // Rebuilds each PendingIntent from the same service and request code. Extras do not take
        // part in matching, so a bare intent cancels the alarm. The ids parse back because they
        // were stored with String.valueOf.
        for (String id : _getPrefs().getStringSet(KEY_IDS, new HashSet<String>())) {
            Intent intent = new Intent(_mContext, NotificationService.class);
            alarmManager.cancel(PendingIntent.getService(_mContext, Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        _getPrefs().edit().remove(KEY_IDS).apply();

        NotificationManager notificationManager = (NotificationManager) _mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has already posted, not only the ones this class
        // scheduled.
        notificationManager.cancelAll();
    }

    private SharedPreferences _getPrefs() {
        return _mContext.getSharedPreferences(Consts.NOTIFICATION, Context.MODE_PRIVATE);
    }
}
