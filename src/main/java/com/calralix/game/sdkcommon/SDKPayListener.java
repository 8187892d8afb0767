/*
 * Payment outcome for ISDKImpl.pay: an SDKPayResult on success, or error text on failure.
 */
package com.calralix.game.sdkcommon;

public abstract class SDKPayListener {
    /**
     * 支付成功回调
     *
     * @param result 支付结果
     */
    public void onPaySuccess(SDKPayResult result) {
        
    }

    public void onPayFail(String errorMsg) {
        
    }
}
