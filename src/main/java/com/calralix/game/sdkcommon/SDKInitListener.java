/*
 * Outcome callbacks for ISDKImpl.init; success and failure both default to doing nothing.
 */
package com.calralix.game.sdkcommon;

public abstract class SDKInitListener {

    /**
     * 初始化成功回调
     */
    public void onInitSuccess() {

    }

    /**
     * 初始化失败回调
     */
    public void onInitFail() {

    }
}
