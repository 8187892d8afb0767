/*
 * Anti-fatigue check results for ISDKImpl.verifyFatigue: onVerifyDone with extra JSON data, or
 * onVerifyCancel when the player cancels.
 */
package com.calralix.game.sdkcommon;

import org.json.JSONObject;

public abstract class SDKVerifyFatigueListener {

    /**
     * 验证成功回调
     * @param extra 数据
     */
    public void onVerifyDone(JSONObject extra) {
        
    }

    /**
     * 玩家主动取消
     */
     public void onVerifyCancel() {

     }
 }
