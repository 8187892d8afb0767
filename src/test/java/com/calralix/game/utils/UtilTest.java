/*
 * Checks that the device id falls back to the Android id when the phone-state permission is
 * denied.
 */
package com.calralix.game.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.calralix.game.GameTest;

import org.junit.Test;

public class UtilTest extends GameTest {
    @Test
    public void deviceIdFallsBackToTheAndroidIdWithoutPhoneStateRights() {
        // Without this permission the id cannot come from the phone.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // Util reads android_id through Settings.System, which a device answers from Secure; Robolectric keeps them apart
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1d2b3c4d5e6f70");
        // Expected back unchanged, although the method is named for the IMEI.
        assertEquals("5a1d2b3c4d5e6f70", Util.getPhoneIMEI(activity));
    }
}
