/*
 * A paid order as the channel answered it, handed to the game in SDKPayListener.onPaySuccess.
 */
package com.calralix.game.sdkcommon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the channel's pay answer as given: the constructor sets all five fields once, and only
 * toJson reads them back.
 */
public class SDKPayResult {
    private int _mErrCode;
    private String _mTransaction;
    private String _mPrepayId;
    private String _mReturnKey;
    private String _mExtData;

    public SDKPayResult(int errCode, String transaction, String prepayId, String returnKey, String extData) {
        _mErrCode = errCode;
        _mTransaction = transaction;
        _mPrepayId = prepayId;
        _mReturnKey = returnKey;
        _mExtData = extData;
    }

    /**
     * Builds a new object on each call. org.json's put drops a key whose value is null, so a null
     * string field is left out, while errCode is always present.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("errCode", _mErrCode);
        object.put("transaction", _mTransaction);
        object.put("prepayId", _mPrepayId);
        object.put("returnKey", _mReturnKey);
        object.put("extData", _mExtData);
        return object;
    }
}
