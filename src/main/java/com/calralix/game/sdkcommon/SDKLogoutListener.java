/*
 * Callback registered through ISDKImpl.registerLogoutListener; onLogoutDone does nothing by
 * default.
 */
package com.calralix.game.sdkcommon;

/**
 * 登出回调
 */
public abstract class SDKLogoutListener {
    public void onLogoutDone() {
    }
}
