/*
 * Outcomes of ISDKImpl.showExitDialog; every callback defaults to doing nothing.
 */
package com.calralix.game.sdkcommon;

public abstract class SDKExitListener {
    public void onExitSuccess() {
    }

    public void onExitFail() {
    }

    /**
     * 不由SDK处理，交给Unity继续处理
     */
    public void onExitWithoutSDKHandled() {
    }
}
