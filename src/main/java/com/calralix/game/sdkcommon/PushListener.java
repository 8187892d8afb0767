/*
 * Receives the push client id requested through ISDKImpl.getPushClientId; the default does
 * nothing.
 */
package com.calralix.game.sdkcommon;

public abstract class PushListener {
    /**
     * 获取推送
     *
     * @param clientId
     */
    public void onGetPushClientId(String clientId) {
        
    }
}
