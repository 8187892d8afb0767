/*
 * Outcome of ISDKImpl.login: an SDKUser on success, or an error message on failure.
 */
package com.calralix.game.sdkcommon;

public abstract class SDKLoginListener {
    /**
     * 登录成功回调
     *
     * @param user 登录成功的返回数据
     */
    public void onLoginSuccess(SDKUser user) {
    }

    /**
     * @param errorMsg 错误提示信息
     */
    public void onLoginFail(String errorMsg) {
    }
}
