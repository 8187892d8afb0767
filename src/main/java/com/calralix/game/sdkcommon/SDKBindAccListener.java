/*
 * Result of ISDKImpl.bindAcc: a success flag, error text and the new user; the default ignores all
 * three.
 */
package com.calralix.game.sdkcommon;

public abstract class SDKBindAccListener {

    /**
     * 绑定账号完毕回调
     *
     * @param isSuccess
     * @param errorMsg  返回一些错误消息
     * @param newUser   绑定账号成功之后，新的账号信息
     */
    public void onBindAccDone(boolean isSuccess, String errorMsg, SDKUser newUser) {

    }
}
