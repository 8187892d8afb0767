/*
 * Receives a JSONArray of product ids from ISDKImpl.queryProduct; the default ignores it.
 */
package com.calralix.game.sdkcommon;

import org.json.JSONArray;

public abstract class SDKQueryProductListener {
    /**
     * 获取查询结果，里面是productid数组
     *
     * @param jsonArray 查询结果
     */
    public void onFinishQueryProduct(JSONArray jsonArray) {

    }
}
