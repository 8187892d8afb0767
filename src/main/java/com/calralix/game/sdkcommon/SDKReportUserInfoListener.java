/*
 * Unlike the other listeners, this class is not abstract, so it can be created directly.
 */
package com.calralix.game.sdkcommon;

public class SDKReportUserInfoListener {

    /**
     * 上报用户信息
     * @param user
     */
    public void onReportUserInfo(SDKUser user) {

    }
}
