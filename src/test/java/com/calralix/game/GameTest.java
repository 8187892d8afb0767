package com.calralix.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.calralix.game.utils.NativeCall;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Starts the game activity and reads back what Java sent to the game's JS through the engine stand-in's log. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected AppActivity activity;

    @Before
    public void startGame() throws Exception {
        // androidx's FileProvider keeps the files dir of the first test that used the authority
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** The game's JS calling Java. */
    protected static boolean call(String msg, String args) {
        boolean handled = NativeCall.callNative("{\"msg\":\"" + msg + "\",\"args\":" + args + "}");
        idle();
        return handled;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every message with this msg that reached JS, oldest first. */
    protected static List<JSONObject> sent(String msg) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            String script = item.msg;
            String body = script.substring(script.indexOf("('") + 2, script.lastIndexOf("')"))
                    .replace("\\'", "'").replace("\\\\", "\\");
            JSONObject object = new JSONObject(body);
            if (object.getString("msg").equals(msg)) found.add(object);
        }
        return found;
    }

    /** The args of the newest message with this msg, or null when none reached JS. */
    protected static JSONObject last(String msg) throws Exception {
        List<JSONObject> found = sent(msg);
        return found.isEmpty() ? null : found.get(found.size() - 1).optJSONObject("args");
    }
}
