/*
 * Completion callback shared by all the ISDKImpl share methods, giving a success flag and extra
 * JSON data.
 */
package com.calralix.game.sdkcommon;

import org.json.JSONObject;

public abstract class SDKShareListener {
    /**
     * 分享结束了的回调
     * @param result 是否成功
     * @param extra 一些额外数据
     */
    public void onShareCompleted(boolean result, JSONObject extra) {
    }
}
