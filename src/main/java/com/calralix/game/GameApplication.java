/*
 * Forwards the two application lifecycle hooks to the SDKProxy singleton, each after the
 * framework's own call, so the SDK layer always sees an attached context and a created
 * application.
 */
package com.calralix.game;

import android.app.Application;
import android.content.Context;

import com.calralix.game.sdk.SDKProxy;

/**
 * Hands the application-level hooks to the SDK layer.
 */
public class GameApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SDKProxy.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SDKProxy.getInstance().onAppCreate(this);
    }
}
