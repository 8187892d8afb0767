/*
 * Declares an entry activity that adds nothing of its own and inherits all behaviour from
 * WXEntryBaseActivity.
 */
package com.calralix.game.tcg.king.wxapi;

import com.calralix.sdks.wechat.WXEntryBaseActivity;

public class WXEntryActivity extends WXEntryBaseActivity {
}
