/*
 * Stand-in for the Cocos2d-x engine's activity, which isn't rebuilt here. There is no GL thread
 * without the engine, so runOnGLThread runs the task on the main thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(final Runnable runnable) {
        runOnUiThread(runnable);
    }
}
