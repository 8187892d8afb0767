/*
 * Stand-in for the Getui push SDK's client id keeper, which isn't served. The id is kept in the
 * store under key 20, where the ai task writes f_2.s encrypted.
 */
package com.igexin.push.util;

import android.util.Log;

import com.igexin.push.core.c.i;
import com.igexin.push.core.f_2;

import java.util.UUID;

public class f {
    private static final String TAG = "PushClientId";

    // Called by ai once the id is written.
    public static void a() {
        Log.d(TAG, "client id kept");
    }

    // The kept id, or null when none is kept yet.
    public static String c() {
        byte[] stored = i.a().read(20);
        return stored == null ? null : new String(EncryptUtils.getBytesDecrypted(stored));
    }

    // Makes a new id (32 hex chars) and keeps it.
    public static String e() {
        f_2.s = UUID.randomUUID().toString().replace("-", "");
        i.a().keepClientId();
        return f_2.s;
    }
}
