/*
 * Callback for ISDKImpl.splashAnim, called once the SDK's splash animation has finished.
 */
package com.calralix.game.sdkcommon;

public abstract class SDKSplashAnimListener {

    /**
     * SDK封装的动画播放结束回调
     */
    public void onAnimDone() {

    }
}
