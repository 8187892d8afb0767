/*
 * Stand-in for the Cocos2d-x engine's JS bridge, which isn't rebuilt here. There is no JS engine
 * to evaluate the script, so it logs it: a run reads what Java sent to the game's JS there.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        Log.d("Cocos2dxJavascriptJavaBridge", value);
        return 1;
    }
}
