/*
 * Runs the channel's SDK jobs as the game's JS calls them and checks the answers sent back: login,
 * logout and binding, pay, shares, statistics, reward ads, the store page and the exit dialog.
 * WeChat is played by the test. installWechat registers a com.tencent.mm package signed with the
 * certificate that the SDK's own class holds, and toWechat reads the SDK's request as the next
 * started activity. answer then delivers WeChat's response through the app's entry activity, as
 * the real app would. Without installWechat the package is absent, and every WeChat job fails at
 * once.
 */
package com.calralix.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;

import com.calralix.game.GameTest;
import com.calralix.game.tcg.king.wxapi.WXEntryActivity;
import com.calralix.game.tcg.king.wxapi.WXPayEntryActivity;
import com.calralix.sdks.wechat.WXEntryBaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tendcloud.tenddata.TalkingDataGA;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The SDK jobs as the game calls them. WeChat is a host: a package in the package manager, answering through the
 * app's entry activities. Native graphics: shared images are encoded as on a device (WeChat refuses big thumbnails).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SDKProxyTest extends GameTest {
    /**
     * A full order: mchId and prepayId become the pay request's partnerid and prepayid, and the
     * other fields complete the signed request.
     */
    private static final String ORDER = "{\"productId\":\"gem60\",\"price\":600,\"count\":1,\"mchId\":\"m1\",\"prepayId\":\"wx_pre\","
            + "\"packageValue\":\"Sign=WXPay\",\"nonceStr\":\"n\",\"timeStamp\":\"1700000000\",\"sign\":\"s\"}";
    private static final String LINK = "{\"title\":\"t\",\"link\":\"https://example.com/l\"}";

    /** WeChat as its SDK recognizes it: com.tencent.mm signed with the certificate the SDK checks, naming its pay entry. */
    private void installWechat() throws Exception {
        // Read by reflection, so the installed signature always equals what the SDK compares
        // against.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature((String) cert.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.metaData = new Bundle();
        // Names the pay entry class, which the SDK looks for in WeChat's meta-data before it sends
        // a pay request.
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        // without INTERNET the SDK skips fetching share rules from WeChat's server: no outside host in tests
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = null;
    }

    /** The request the SDK sent to the WeChat app. */
    private Intent toWechat() {
        Intent request = shadowOf(activity).getNextStartedActivity();
        // Every WeChat request is an activity start aimed at the com.tencent.mm package.
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        return request;
    }

    /** WeChat answering as its SDK delivers it: through the app's entry activity. */
    private static void answer(BaseResp resp, int errCode) {
        resp.errCode = errCode;
        // A pay response goes to WXPayEntryActivity, and every other response, auth or share, goes
        // to WXEntryActivity. Each answer creates a new entry activity.
        Class<? extends WXEntryBaseActivity> entry = resp instanceof PayResp ? WXPayEntryActivity.class : WXEntryActivity.class;
        Robolectric.buildActivity(entry).create().get().onResp(resp);
        // Lets the forwarded answer reach the JS log before the test reads it.
        idle();
    }

    private boolean keptOn() {
        // True while keepAlive(true) is in effect on the game window.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static SendAuth.Resp auth(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        return resp;
    }

    /** The game shares, WeChat answers: the one answer the game got. */
    private JSONObject share(String msg, String args, String answerMsg, int errCode) throws Exception {
        call(msg, args);
        toWechat();
        answer(new SendMessageToWX.Resp(), errCode);
        // Each share must get exactly one answer; a duplicate fails here.
        assertEquals(1, sent(answerMsg).size());
        return sent(answerMsg).get(0);
    }

    @Test
    public void loginGivesWechatCodeAsToken() throws Exception {
        installWechat();
        call("login", "{}");
        toWechat();
        answer(auth("wx-code"), 0);
        JSONObject done = last("loginDone");
        assertTrue(done.getBoolean("success"));
        // WeChat's auth code is used as the user's token, both in loginDone and in the following
        // reportUserInfo.
        assertEquals("wx-code", done.getJSONObject("info").getString("token"));
        assertEquals("wx-code", last("reportUserInfo").getJSONObject("info").getString("token"));
    }

    @Test
    public void withoutWechatLoginPayAndShareFail() throws Exception {
        call("login", "{}");
        // Login and pay give the same not-installed reason, without any request going out.
        assertEquals("请安装最新版微信", last("loginDone").getString("reason"));
        call("startPay", ORDER);
        assertEquals("请安装最新版微信", last("finishPay").getString("reason"));
        call("shareLink", LINK);
        assertFalse(last("shareLinkComplete").getBoolean("success"));
    }

    @Test
    public void logoutMakesTouristUntilWechatBindsAccount() throws Exception {
        installWechat();
        call("logout", "{}");
        assertTrue(last("logout").getBoolean("success"));
        call("isTourist", "{}");
        assertTrue(last("isTourist").getBoolean("isTourist"));

        call("bindAcc", "{}");
        // errCode -2 is WeChat's user-cancel code, and the auth response then has no code.
        answer(auth(null), -2);
        assertEquals("取消登录", last("bindAccDone").getString("reason"));
        call("bindAcc", "{}");
        answer(auth("bound"), 0);
        assertEquals("bound", last("bindAccDone").getJSONObject("acc").getString("token"));
        call("isTourist", "{}");
        assertFalse(last("isTourist").getBoolean("isTourist"));

        // A bound account is answered at once from the stored user, with no WeChat request, which
        // makes the third bindAccDone.
        call("bindAcc", "{}"); // already bound: answered at once with the user
        assertEquals(3, sent("bindAccDone").size());
        assertEquals("bound", last("bindAccDone").getJSONObject("acc").getString("token"));
    }

    @Test
    public void payAnswersWithWechatsResult() throws Exception {
        installWechat();
        call("startPay", ORDER);
        Intent request = toWechat();
        // The order's mchId and prepayId arrive in WeChat's pay request under its own extra names.
        assertEquals("m1", request.getStringExtra("_wxapi_payreq_partnerid"));
        assertEquals("wx_pre", request.getStringExtra("_wxapi_payreq_prepayid"));
        PayResp paid = new PayResp();
        paid.prepayId = "wx_pre";
        // extData carries the product id back with the pay response.
        paid.extData = "gem60";
        answer(paid, 0);
        JSONObject done = last("finishPay");
        assertTrue(done.getBoolean("success"));
        // payResult has the shape of SDKPayResult.toJson, so the prepayId comes back as WeChat
        // returned it.
        assertEquals("wx_pre", done.getJSONObject("payResult").getString("prepayId"));

        call("startPay", ORDER);
        // A cancelled payment (errCode -2) is answered with a cancel reason instead of a
        // payResult.
        answer(new PayResp(), -2);
        assertEquals("取消支付", last("finishPay").getString("reason"));

        // An order without the prepay fields fails at once without reaching WeChat, which gives
        // three finishPay answers in all.
        call("startPay", "{\"productId\":\"gem60\",\"price\":600,\"count\":1}"); // no prepay fields
        assertFalse(last("finishPay").getBoolean("success"));
        assertEquals(3, sent("finishPay").size());
    }

    @Test
    public void sharesGoToWechatAndAnswerItsResult() throws Exception {
        installWechat();
        JSONObject image = share("shareImage", "{\"message\":\"m\",\"assetPath\":\"share.png\",\"shareType\":0}", "shareImageComplete", 0);
        assertTrue(image.getJSONObject("args").getBoolean("success"));
        // errCode -2 means the user cancelled, so the share reports success false.
        assertFalse(share("shareLink", LINK, "shareLinkComplete", -2).getJSONObject("args").getBoolean("success"));
        JSONObject app = share("shareApp2Wechat",
                "{\"title\":\"t\",\"description\":\"d\",\"url\":\"https://example.com/a\",\"scene\":1}", "shareApp2Wechat", 0);
        // scene is echoed back, so the game knows where the app link was shared.
        assertEquals(1, app.getJSONObject("args").getInt("scene"));
        JSONObject mini = share("shareMiniProgram2Wechat", "{\"miniProgramAppId\":\"gh_1\",\"query\":\"p?a=1\",\"title\":\"t\","
                + "\"description\":\"d\",\"url\":\"https://example.com/m\",\"imgAssetPath\":\"share.png\",\"scene\":0}", "shareMiniProgram2Wechat", 0);
        // The mini-program answer carries WeChat's errCode, here 0.
        assertEquals(0, mini.getJSONObject("args").getInt("errCode"));
    }

    @Test
    public void servicesThisChannelLacksAnswerNotDone() throws Exception {
        // Services this channel lacks answer with success false rather than staying silent.
        call("shareByParam", "{\"type\":\"link\"}");
        assertFalse(last("shareByParam").getBoolean("success"));
        call("verifyFatigue", "{}");
        assertFalse(last("verifyFatigue").getBoolean("success"));
        call("androidRequestProducts", "{\"productIds\":[\"gem60\"]}");
        assertFalse(last("androidGetProducts").getBoolean("success"));
        // Achievement calls are handled without any answer; only the call's return value is
        // checked.
        assertTrue(call("platformAchieveDone", "{\"id\":\"a1\"}"));
        assertTrue(call("showGameCenterAchievement", "{}"));
    }

    @Test
    public void statisticsRoleReportsAndTdEventsReachTalkingData() throws Exception {
        call("sdkStatistic", "{\"type\":5,\"param\":{\"guide\":3}}");
        call("onEnterGame", "{\"userId\":\"u1\",\"userName\":\"Li\",\"level\":12,\"serverId\":7,\"serverName\":\"S7\"}");
        call("td_onMissionBegin", "{\"missionId\":\"m1\"}");
        List<TalkingDataGA.Event> events = TalkingDataGA.getEvents();
        // Each of the three calls adds one event, in call order, so the last three events belong
        // to them.
        TalkingDataGA.Event stat = events.get(events.size() - 3);
        TalkingDataGA.Event role = events.get(events.size() - 2);
        TalkingDataGA.Event td = events.get(events.size() - 1);
        // The statistic type goes into the event id: type 5 gives statistic_5, and the param
        // object becomes its data.
        assertEquals("statistic_5", stat.id);
        assertEquals(3, stat.data.get("guide"));
        // Events are reported under the TalkingData channel, the same calralix value that
        // getGameConfig returns as tdChannel.
        assertEquals("calralix", stat.channelId);
        assertEquals("onEnterGame", role.id);
        // The numeric serverId 7 is reported as the string "7", userId becomes roleId, and a
        // missing VIP level becomes 0.
        assertEquals("7", role.data.get("serverId"));
        assertEquals("u1", role.data.get("roleId"));
        assertEquals(12, role.data.get("roleLevel"));
        assertEquals(0, role.data.get("roleVipLevel"));
        assertEquals("Li", role.data.get("roleName"));
        assertEquals("td_onMissionBegin", td.id);
        assertEquals("m1", td.data.get("missionId"));
    }

    @Test
    public void rewardAdsPlayOnlyWhenLoaded() throws Exception {
        // Only ids listed in initAds are loaded.
        call("initAds", "{\"adsIds\":[\"rwd_a\"]}");
        call("adsIsReady", "{\"adsId\":\"rwd_a\"}");
        assertTrue(last("adsReady").getBoolean("success"));
        call("showRwdAds", "{\"adsId\":\"rwd_a\"}");
        // No answer while the ad plays, and the screen is kept on.
        assertNull(last("finishRwdAds")); // still playing, the screen kept on
        assertTrue(keptOn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The ad's completion is answered within one second of looper time, and the screen-on flag
        // is cleared.
        assertTrue(last("finishRwdAds").getBoolean("success"));
        assertFalse(keptOn());

        call("adsIsReady", "{\"adsId\":\"rwd_a\"}"); // played: no longer loaded
        // Playing uses up the load, so the same id is no longer ready.
        assertFalse(last("adsReady").getBoolean("success"));
        call("showRwdAds", "{\"adsId\":\"rwd_a\"}");
        // Showing an ad that is not loaded fails at once.
        assertFalse(last("finishRwdAds").getBoolean("success"));
    }

    @Test
    public void appCommentOpensTheStorePage() {
        call("openAppComment", "{}");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is a market URI for this app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void exitGameShowsTheGamesDialogAndConfirmExits() throws Exception {
        call("exitGame", "{}");
        // Confirming the game's exit dialog is answered with success.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(last("exitGame").getBoolean("success"));
    }
}
