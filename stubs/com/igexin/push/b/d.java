/*
 * Stand-in for the Getui push SDK's task base, which isn't served. Whoever runs a task hands it
 * the database to write into in d, then calls a().
 */
package com.igexin.push.b;

import android.database.sqlite.SQLiteDatabase;

public abstract class d {
    public SQLiteDatabase d;

    public abstract void a();
}
