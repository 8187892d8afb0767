/*
 * Product info request callbacks: a JSONObject on success, and no data on failure.
 */
package com.calralix.game.sdkcommon;

import org.json.JSONObject;

public abstract class SDKReqProductInfoListener {
    public void onGetProductInfoSuccess(JSONObject jsonObject) {
    }

    public void onGetProductInfoFail() {
    }
}
