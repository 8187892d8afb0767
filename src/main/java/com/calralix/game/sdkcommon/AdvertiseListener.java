package com.calralix.game.sdkcommon;

/**
 * 广告相关的回调
 */
public abstract class AdvertiseListener {

    /**
     * 激励广告播放结束
     */
    public void onRewardAdvertiseFinish(boolean advertiseResult) {

    }

    /**
     * 广告预加载结果
     * @param isSuccess
     */
    public void onLoadAdsDone(boolean isSuccess) {

    }

    /**
     * 通知游戏广告是否可用
     * @param isReady
     */
    public void onNotifyAdsIsReady(boolean isReady, int funKey) { }
}
