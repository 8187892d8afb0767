/*
 * Stand-in for the Getui push SDK's store, which isn't served. It keeps values in an SQLite
 * table runtime(id, value) in the app's databases, and runs the tasks of this package against it.
 */
package com.igexin.push.core.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.igexin.push.b.d;
import com.igexin.push.util.EncryptUtils;

public class i {
    private static final String TAG = "PushStore";

    private static i _mInstance;

    private Context _mContext;
    private SQLiteOpenHelper _mHelper;

    public synchronized static i a() {
        if (_mInstance == null) {
            _mInstance = new i();
        }
        return _mInstance;
    }

    // Opens the store on the app; a new app (a new process, or a new Robolectric test) gets its own.
    public synchronized void open(Context context) {
        Context app = context.getApplicationContext();
        if (_mHelper != null && _mContext == app) {
            return;
        }
        _mContext = app;
        _mHelper = new SQLiteOpenHelper(app, "push.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE runtime (id INTEGER PRIMARY KEY, value BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    // Start-up: makes sure a client id is kept.
    public void startPush() {
        run(new aj(this));
    }

    public void keepClientId() {
        run(new ai(this));
    }

    public void keepSilentTime(long beginHour, long duration) {
        run(new m(this, beginHour));
        run(new n(this, duration));
    }

    // The value kept under the key (text comes back as its bytes), or null.
    public synchronized byte[] read(int key) {
        Cursor cursor = _mHelper.getReadableDatabase().rawQuery(
                "SELECT CAST(value AS BLOB) FROM runtime WHERE id = ?", new String[] {String.valueOf(key)});
        try {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
        finally {
            cursor.close();
        }
    }

    synchronized void run(d task) {
        task.d = _mHelper.getWritableDatabase();
        task.a();
    }

    // Called by ag once its writes are issued.
    void h() {
        Log.d(TAG, "runtime values saved");
    }

    static void access$3800(i store, SQLiteDatabase db, int key, String value) {
        ContentValues values = new ContentValues();
        values.put("id", key);
        values.put("value", value);
        db.replace("runtime", null, values);
    }

    static void access$3900(i store, SQLiteDatabase db, int key, byte[] value) {
        ContentValues values = new ContentValues();
        values.put("id", key);
        values.put("value", value);
        db.replace("runtime", null, values);
    }

    static byte[] access$4000(i store, String value) {
        return EncryptUtils.getBytesEncrypted(value.getBytes());
    }
}
