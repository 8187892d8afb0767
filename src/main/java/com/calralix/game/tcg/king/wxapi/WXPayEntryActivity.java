/*
 * Declares a second entry activity that also inherits everything unchanged from
 * WXEntryBaseActivity.
 */
package com.calralix.game.tcg.king.wxapi;

import com.calralix.sdks.wechat.WXEntryBaseActivity;

public class WXPayEntryActivity extends WXEntryBaseActivity {
}
