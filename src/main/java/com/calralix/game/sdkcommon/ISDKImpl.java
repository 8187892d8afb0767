/*
 * Declares every operation a platform SDK implementation must supply to the game: forwarding of
 * Android application and activity lifecycle calls, initialization, login, payment, product
 * queries, push, statistics, role reporting, anti-fatigue checks and sharing. Most operations
 * return void and report their outcome later through one of the abstract listener classes in this
 * package, such as SDKLoginListener or SDKPayListener, so callers must keep the listener reachable
 * until its callback runs. Only onActivityResult, splashAnim and isTourist hand back a boolean
 * directly, and the two permission getters return their values.
 */
package com.calralix.game.sdkcommon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import org.json.JSONObject;

/**
 * Most methods take the current Activity because SDK screens and lifecycle hooks are tied to it;
 * the application-level hooks take the Application instead, since Android runs them before any
 * activity exists.
 */
public interface ISDKImpl {

    /**
     * 初始化MainActivity
     *
     * @param activity
     */
    void onCreate(Activity activity);

    /**
     * 初始化SDK
     *
     * @param activity
     * @param listener
     */
    void init(Activity activity, SDKInitListener listener);

    /**
     * 在Application的attachBaseContext时调用
     *
     * @param application
     * @param baseContext
     */
    void onAppAttachBaseContext(Application application, Context baseContext);

    /**
     * 初始化applicationOnCreate
     *
     * @param application
     */
    void onAppCreate(Application application);

    /**
     * 在Activity的attachBaseContext时调用
     *
     * @param activity
     * @param base
     */
    void onAttachBaseContext(Activity activity, Context base);

    /**
     * Takes no listener and returns nothing, so the caller cannot learn whether the call
     * succeeded.
     */
    void openChannelCenter(Activity activity);

    /**
     * 打开成就界面
     *
     * @param activity
     */
    void openPlatformAchieveView(Activity activity);

    /**
     * 打开评论界面
     *
     * @param activity
     */
    void openPlatformComment(Activity activity);

    /**
     * 进行一个成就
     *
     * @param payload 成就数据
     */
    void platformAchieveDone(Activity activity, JSONObject payload);

    /**
     * 查询渠道中有用户哪些商品（非消耗品的）
     *
     * @param productIds
     * @param listener
     */
    void queryProduct(String productIds, SDKQueryProductListener listener);

    /**
     * 请求商品信息
     *
     * @param activity
     * @param listener
     */
    void requestProductInfo(Activity activity, String[] productIds, SDKReqProductInfoListener listener);

    /**
     * 登录,返回SDKUser
     *
     * @param activity
     * @param payload
     * @param listener
     */
    void login(Activity activity, Object payload, SDKLoginListener listener);

    /**
     * 退出登录
     *
     * @param activity 当前运行界面
     */
    void logout(Activity activity);

    /**
     * 设置推送接收时间
     *
     * @param activity
     */
    void setPushSilentTime(Activity activity, int startHour, int endHour);

   /**
    * 获取推送Id
    * @param listener
    */
    void getPushClientId(PushListener listener);

    /**
     * 支付
     *
     * @param activity 当前运行的界面
     * @param orderId 订单号
     * @param listener
     */
    void pay(Activity activity, int price, int unityAmount, String orderId, JSONObject payload, SDKPayListener listener);

    /**
     * 绑定账号
     *
     * @param activity
     * @param listener
     */
    void bindAcc(Activity activity, SDKBindAccListener listener);

    /**
     * These hooks follow Android's activity order: onStart after onCreate or onRestart, then
     * onResume; on leaving, onPause, then onStop, with onDestroy last.
     */
    void onStart(Activity activity);

    /**
     * Android calls onRestart only when a stopped activity comes back to the foreground, and
     * onStart always follows it.
     */
    void onRestart(Activity activity);

    /**
     * Runs every time the activity regains the foreground, so work placed here can repeat many
     * times in one session.
     */
    void onResume(Activity activity);

    /**
     * Android pauses the activity before it stops or when another window covers it, so anything
     * that must survive should be handled by this point.
     */
    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    /**
     * outState is the Bundle Android later hands back to onRestoreInstanceState and onCreate, so
     * keys written here must be read back under the same names.
     */
    void onSaveInstanceState(Activity activity, Bundle outState);

    /**
     * Android calls this after onStart, and only when saved state exists, so savedInstanceState is
     * non-null here.
     */
    void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

    /**
     * 在super.onDestroy之前执行
     *
     * @param activity
     */
    void onDestroyBeforeSuper(Activity activity);

    /**
     * hasFocus also changes when dialogs or overlays appear, so this can arrive with no lifecycle
     * change at all.
     */
    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    /**
     * Receives the LayoutParams the window has just applied, for example after a flag or size
     * change.
     */
    void onWindowAttributesChanged(Activity activity, WindowManager.LayoutParams params);

    /**
     * Android delivers the intent here when an existing activity instance is reused, as with
     * singleTop or singleTask launch modes; the activity's getIntent still returns the old intent
     * unless it is replaced.
     */
    void onNewIntent(Activity activity, Intent intent);

    /**
     * Android calls this only for changes listed in the activity's configChanges manifest entry;
     * other changes recreate the activity through onDestroy and onCreate instead.
     */
    void onConfigurationChanged(Activity activity, Configuration newConfig);

    /**
     * 收到权限结果
     *
     * @param code
     * @param permissions
     * @param grantResults
     */
    void onRequestPermissionsResult(Activity activity, int code, String[] permissions, int[] grantResults);

    /**
     * activity的onActivityResult回调
     *
     * @param activity
     * @param code
     * @param resultCode
     * @param data
     */
    boolean onActivityResult(Activity activity, int code, int resultCode, Intent data);

    /**
     * 调用启动界面和初始化
     *
     * @param activity
     */
    void launchActInit(Activity activity);

    /**
     * 启动界面和初始化完毕回调
     *
     * @param callback
     * @return
     */
    boolean splashAnim(Activity activity, SDKSplashAnimListener callback);

    /**
     * 显示退出界面
     *
     * @param activity
     * @param listener
     */
    void showExitDialog(Activity activity, SDKExitListener listener);

    /**
     * sdk相关统计的入口
     * eventType：事件类型（进入游戏，创建角色，升级，支付等）
     * params数据，会根据不同类型携带不同的数据。
     * @param eventType
     * @param params
     */
    void statistic(Activity activity, int eventType, JSONObject params);

    /**
     * 进入游戏回调
     *
     * @param activity
     * @param serverId 服务器ID
     * @param roleId   角色ID
     * @param roleName 角色名称
     */
    void onEnterGame(Activity activity, String serverId, String roleId, int roleLevel, int roleVipLevel, String roleName);

    /**
     * 角色创建回调
     *
     * @param activity
     * @param serverId 服务器ID
     * @param roleId   角色ID
     * @param roleName 角色名称
     */
    void onCreateRole(Activity activity,String serverId, String roleId, int roleLevel, int roleVipLevel, String roleName);

    /**
     * 角色升级回调
     * @param activity
     * @param serverId 服务器ID
     * @param roleId   角色ID
     * @param roleName 角色名称
     * @param roleLevel 角色等级
     */
    //@brief 角色升级
    void onLevelUp(Activity activity, String serverId, String roleId, int roleLevel, int roleVipLevel, String roleName);

    /**
     * 把一些数据上报到TalkingData （TD）的后台
     *
     * @param eventId 数据ID
     * @param payload 数据
     */
    void reportToTalkingData(String eventId, JSONObject payload);

    /**
     * Registers a listener whose onLogoutDone will be called later; unlike logout(activity), this
     * call does not itself log the user out.
     */
    void registerLogoutListener(Activity activity,SDKLogoutListener listener);
    /**
     * Registers a listener whose onReportUserInfo receives an SDKUser; like the logout
     * registration, it takes an Activity together with the listener.
     */
    void registerReportUserInfoListener(Activity activity,SDKReportUserInfoListener listener);

    /**
     * 获取需要申请的权限
     */
    String[] getRequestPermission();

    /**
     * 获取权限说明文本的资源id
     */
    int getPermissionRationaleText();

    /**
     * 启动Activity的onNewIntent回调
     * @param launchAct
     * @param newIntent
     */
    void onLaunchActNewIntent(Activity launchAct, Intent newIntent);

    /**
     * 是否游客登录
     * @return
     */
    boolean isTourist(Activity activity);

    /*
     * 验证防沉迷合规
     * @param listener
     */
    void verifyFatigue(Activity activity, SDKVerifyFatigueListener listener);
    
    /**
     * @param activity 调用分享的activity
     * @param params 分享参数
     * @param shareListener 分享回调
     */
    void shareByParam(Activity activity, JSONObject params, SDKShareListener shareListener);

    /**
     * 分享小程序
     * @param activity
     * @param shareType 分享的渠道类型。不同渠道类型在不同平台可能提供相似的功能。
     * @param id 小程序原始id
     * @param path 小程序跳转路径
     * @param title 标题
     * @param description 描述
     * @param imagePath 要分享的图片
     * @param verType 小程序版本类型
     * @param shareListener 分享回调
     */
    void shareMiniProgram(Activity activity, int shareType, String id, String path, String title,String description,String imagePath, String verType, SDKShareListener shareListener);

    /**
     * 分享视频，短视频
     *
     * @param activity
     * @param videoUri 视频路径
     * @param shareListener
     */
    void shareVideo(Activity activity, Uri videoUri, SDKShareListener shareListener);

    /**
     * 分享链接
     * @param activity
     * @param title
     * @param webpageUrl
     * @param shareListener
     */
    void shareLink(Activity activity, String title, String webpageUrl, SDKShareListener shareListener);

    /**
     * 分享图片
     * @param activity
     * @param shareType
     * @param title
     * @param imagePath
     * @param shareListener
     */
    void shareImage(Activity activity, int shareType,String title, String imagePath, SDKShareListener shareListener);

    /**
     * Takes the same shareType, title and listener as shareImage, plus a text body and a page
     * address; the result arrives through SDKShareListener.onShareCompleted.
     */
    void shareUrl(Activity activity, int shareType, String title, String content, String webpageUrl, SDKShareListener shareListener);
}
