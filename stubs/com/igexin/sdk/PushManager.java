/*
 * Stand-in for the Getui push SDK's PushManager, which isn't served: the calls this build's
 * ISDKImpl makes. Values are kept in the SDK's store through the com.igexin.push.core.c tasks.
 */
package com.igexin.sdk;

import android.content.Context;

import com.igexin.push.core.c.i;
import com.igexin.push.core.f_2;
import com.igexin.push.util.f;

public class PushManager {
    private static PushManager _mInstance;

    public synchronized static PushManager getInstance() {
        if (_mInstance == null) {
            _mInstance = new PushManager();
        }
        return _mInstance;
    }

    // Starts push for the app: opens the store and makes sure a client id is kept.
    public void initialize(Context context) {
        f_2.y = context.getPackageName();
        i.a().open(context);
        i.a().startPush();
    }

    // The kept client id, or null before push was started on this app.
    public String getClientid(Context context) {
        i.a().open(context);
        return f.c();
    }

    // Keeps the silent hours: begin under key 21 (task m), duration under key 51 (task n).
    public boolean setSilentTime(Context context, int beginHour, int duration) {
        i.a().open(context);
        i.a().keepSilentTime(beginHour, duration);
        return true;
    }
}
