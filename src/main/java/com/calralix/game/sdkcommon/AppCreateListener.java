/*
 * Callback with an empty default, invoked from the SDK's app-create step; subclasses override what
 * they need.
 */
package com.calralix.game.sdkcommon;

public abstract class AppCreateListener {
    /**
     * 在sdk的onAppCreate里面回调，此回调里尽量不要使用activity
     */
    public void onAppCreate() {

    }
}
