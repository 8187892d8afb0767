/*
 * Integer event codes kept in three separate ranges: 1–13 for game-progress and ad events,
 * 1000–1001 for account events, and 2000–2001 for payment events.
 */
package com.calralix.game.sdkcommon;

/**
 * The fields are static but not final, so they are not compile-time constants and cannot serve as
 * switch case labels.
 */
public class SDKConst {
    public static int CHECK_VERSION_BEGIN = 1;
    public static int CHECK_VERSION_SUCCESS = 2;
    public static int CHECK_VERSION_FAIL = 3;
    public static int SELECT_TEAM = 4;
    //任务完成或者剧情点继续的时候
    public static int GUIDE_CLEAR = 5;
    //购买月卡
    public static int BUY_MONTHCARD = 6;
    //消耗某种资源升级
    public static int RANK_UP = 7;
    //广告
    public static int ADVERT_GEM1 = 8;
    //广告
    public static int ADVERT_GEM2 = 9;
    //广告
    public static int ADVERT_GEM3 = 10;
    //广告
    public static int ADVERT_GEM4 = 11;
    //广告
    public static int ADVERT_GEM5 = 12;
    //免费加速广告
    public static int ADVERT_FREE_SPEEDUP = 13;
    //成功创建订单
    public static int PAY_CREAT_ORDER = 2000;
    //成功支付
    public static int PAY_SUCCESS = 2001;

    public static int ACC_REGISTER = 1000;//注册
    public static int ACC_LOGIN = 1001;//登录
}
