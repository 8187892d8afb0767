/*
 * Posts one notification for each start request, built from the extras on the starting intent.
 * onCreate stores the notification manager in mNM and, on API 26+, registers the channel that the
 * builder in onStartCommand refers to. Creation therefore has to come before posting, which the
 * service lifecycle ensures. Tapping a notification opens AppActivity in a fresh task. Binding
 * returns a LocalBinder that gives in-process callers this service instance.
 */
package com.calralix.game.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.calralix.game.chess.R;
import com.calralix.game.utils.Consts;
import com.calralix.game.utils.Logger;

import org.cocos2dx.javascript.AppActivity;

public class NotificationService extends Service {
    private String TAG = "NotificationService";

    private NotificationManager mNM;
    /**
     * A single binder per service instance; every bind call returns this same object.
     */
    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate");

        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.yxasg_notify_channel);
            String description = getString(R.string.yxasg_notify_channel_desc);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // This ID must match the one given to the builder in onStartCommand, or posts on API
            // 26+ would name a channel that was never created.
            String channelId = Consts.NOTIFICATION_CHANNEL_ID;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String content = intent.getStringExtra(Consts.NOTIFICATION_CONTENT);
        // A missing ID falls back to 0, and notify replaces any notification with the same ID, so
        // starts without an ID overwrite each other.
        int id = intent.getIntExtra(Consts.NOTIFICATION_ID_KEY, 0);
        Logger.debug(TAG, String.format("onStartCommand flags = %d, id = %d, content = %s", flags, id, content));

        Intent intentNew = new Intent(this, AppActivity.class);
        // CLEAR_TASK together with NEW_TASK throws away any existing task for the activity, so a
        // tap always starts AppActivity fresh.
        intentNew.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(this, Consts.REQUEST_NOTIFICATION_CODE, intentNew, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), Consts.NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(content);
        builder.setContentIntent(pi);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setAutoCancel(true);

        mNM.notify(id, builder.build());
        // If the process is killed, the system does not recreate the service to redeliver this
        // post.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
    }

    public class LocalBinder extends Binder {
        NotificationService getService() {
            return NotificationService.this;
        }
    }
}
