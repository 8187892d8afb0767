/*
 * Tests the bridge messages that the shell answers without any SDK. Each test sends a message
 * through GameTest.call. It then checks either the answer logged back to JS, through last or sent,
 * or what Android saw through Robolectric shadows: the clipboard, the vibrator, started intents,
 * sensor listeners and the content view. The cases cover game config, locale, launch image
 * removal, clipboard, vibration, opening a URL, motion listening, the back key and the refusal of
 * an unknown message.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.ViewGroup;

import com.calralix.game.utils.SensorMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

/** The game's messages that the shell answers itself. */
public class BridgeTest extends GameTest {
    @Test
    public void gameConfigReachesJs() throws Exception {
        assertTrue(call("getGameConfig", "{}"));
        JSONObject config = last("getGameConfig");
        // These are the channel and version values this build's config reports; they change with
        // the channel.
        assertEquals("tcg_calralix", config.getString("channel"));
        assertEquals("calralix", config.getString("tdChannel"));
        assertEquals(1, config.getInt("versionCode"));
        assertEquals("1.0.0", config.getString("versionName"));
        JSONObject funcs = config.getJSONObject("supportFunc");
        assertTrue(funcs.getBoolean("push"));
        assertTrue(funcs.getBoolean("wechatShare"));
        assertTrue(funcs.getBoolean("advertise"));
    }

    @Test
    public void localeReachesJs() throws Exception {
        call("getLocale", "{}");
        assertEquals("en", last("getLocale").getString("language"));
        assertEquals("US", last("getLocale").getString("country"));
    }

    @Test
    public void showLoadingRemovesLaunchImage() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The one child before the message is the launch image from AppActivity.onCreate;
        // onShowLoading removes it, which leaves none.
        assertEquals(1, content.getChildCount());
        call("onShowLoading", "{}");
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void copyToClipboard() throws Exception {
        call("copyToClipboard", "{\"text\":\"room 42\"}");
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is read back from the system clipboard, and separately the JS answer must
        // report success.
        assertEquals("room 42", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(last("copyToClipboard").getBoolean("success"));
    }

    @Test
    public void vibrate() {
        call("vibrate", "{\"duration\":300}");
        // The shadow vibrator records the last requested duration in milliseconds, so 300 must
        // pass through unchanged.
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void openUrl() {
        call("openUrl", "{\"url\":\"https://example.com/news\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/news", intent.getDataString());
    }

    @Test
    public void motionReachesJsUntilStopped() throws Exception {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(manager);
        // Robolectric's sensor manager has no sensors until they are added, and the motion
        // listener needs both an accelerometer and a magnetic field sensor.
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        call("startMotionListen", "{}");
        // Gravity along z and a field whose horizontal part points along +y describe a device
        // lying flat with its top toward magnetic north, which is why alpha is expected to be near
        // 0.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, 9.8f}).build());
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[]{0, 30, -40}).build());
        // Runs anything the sensor callbacks posted to the main looper before the log is read.
        idle();
        JSONObject motion = last("motionChanged");
        assertNotNull(motion);
        assertEquals(0.0, motion.getDouble("alpha"), 0.5);

        call("stopMotionListen", "{}");
        // Stopping must unregister the SensorMgr singleton itself, not just stop sending messages.
        assertFalse(shadow.hasListener(SensorMgr.getInstance()));
    }

    @Test
    public void backKeyReachesJs() throws Exception {
        activity.onBackPressed();
        idle();
        // Exactly one message: the back key is forwarded once, with no default handling.
        assertEquals(1, sent("onBackPressed").size());
    }

    @Test
    public void unknownMessageIsRefused() {
        // call returns what NativeCall.callNative returns, which is false when no handler matches
        // the msg.
        assertFalse(call("noSuchMessage", "{}"));
    }
}
