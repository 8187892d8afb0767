/*
 * Schedules, replaces and removes local notifications through GameTest's call() and checks them in
 * Robolectric's shadows of AlarmManager and NotificationManager. An alarm fires only when a test
 * fires it, and fire() then builds and runs the service it starts, so a notification is posted
 * only after fire() returns.
 */
package com.calralix.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calralix.game.GameTest;
import com.calralix.game.receivers.NotificationService;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** The game's local notifications: scheduled through AlarmManager, posted by NotificationService. */
public class NotifyTest extends GameTest {
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Firing the shadow alarm only records the service intent it starts. Building
     * NotificationService with that intent and running its start command, with flags 0 and start
     * id 1, is what posts the notification.
     */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms().fireAlarm(alarm);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void createNotifyPostsTheContentWhenTheAlarmFires() {
        long before = System.currentTimeMillis();
        call("createNotify", "{\"id\":7,\"content\":\"Energy is full\",\"delay\":600}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // Delay is in seconds, so 600 gives a trigger about 600000 ms after the call, with 5 s of
        // slack for the time the call takes.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - before - 600_000) < 5_000);

        fire(alarm);
        Notification posted = shadowOf(notifications()).getNotification(7);
        assertEquals("Energy is full", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // Tapping the notification opens AppActivity.
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void sameIdReplacesTheScheduledOne() {
        call("createNotify", "{\"id\":3,\"content\":\"first\",\"delay\":60}");
        call("createNotify", "{\"id\":3,\"content\":\"second\",\"delay\":120}");
        // The second call with id 3 replaces the first alarm instead of adding one.
        assertEquals(1, alarms().getScheduledAlarms().size());
        fire(alarms().peekNextScheduledAlarm());
        assertEquals("second", shadowOf(notifications()).getNotification(3).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void removeNotifyCancelsScheduledAndClearsPosted() {
        // Id 1 is fired and so posted, while ids 2 and 4 stay scheduled; removeNotify with empty
        // args must clear both kinds.
        call("createNotify", "{\"id\":1,\"content\":\"posted\",\"delay\":1}");
        fire(alarms().peekNextScheduledAlarm());
        call("createNotify", "{\"id\":2,\"content\":\"pending\",\"delay\":60}");
        call("createNotify", "{\"id\":4,\"content\":\"pending too\",\"delay\":90}");

        call("removeNotify", "{}");
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void createNotifyWithoutContentIsRefusedInTheLog() {
        // With no content field the call fails, nothing is scheduled, and the failure shows as a
        // logged throwable under the NativeCall tag.
        call("createNotify", "{\"id\":5,\"delay\":60}");
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertTrue(ShadowLog.getLogsForTag("NativeCall").stream().anyMatch(item -> item.throwable != null));
    }
}
