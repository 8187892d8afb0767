/*
 * Runs the Cocos2d-x game and passes the host's events to the SDK layer. onCreate stores the
 * activity as the static instance and lays the splash layout over the content as a launch image.
 * It then closes the SplashActivity, hands the activity to the bridge, sensor, notification,
 * patch, installer and SDK helpers, and asks for any permissions the SDK lists. Every lifecycle
 * callback, new intent, activity result and permission result goes on to SDKProxy, and activity
 * results also go to the ScreenRecorder when one exists. removeLaunchImage and keepAlive may be
 * called from any thread, because they post their view and window changes to the UI thread.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calralix.game.activity.SplashActivity;
import com.calralix.game.chess.R;
import com.calralix.game.recorder.ScreenRecorder;
import com.calralix.game.sdk.SDKProxy;
import com.calralix.game.utils.ApkInstaller;
import com.calralix.game.utils.Consts;
import com.calralix.game.utils.NativeCall;
import com.calralix.game.utils.NotifyCenter;
import com.calralix.game.utils.PatchDownloader;
import com.calralix.game.utils.SensorMgr;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    /**
     * onCreate sets this to the newest activity, so a second launch in the same process replaces
     * the first.
     */
    private static AppActivity _instance;

    /**
     * Becomes null once the image is removed, which makes later removeLaunchImage calls do
     * nothing.
     */
    private View _mLaunchImage;

    public static AppActivity getInstance() {
        return _instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the helpers below are initialised with this activity.
        _instance = this;

        // the splash layout stays on top as the launch image until the game has loaded
        _mLaunchImage = getLayoutInflater().inflate(R.layout.splash, null);
        // Added on top of the engine's content with MATCH_PARENT in both directions, so it covers
        // the whole screen until removeLaunchImage runs.
        addContentView(_mLaunchImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The splash is told to close only after the launch image is in place; LaunchTest checks
        // that the splash is finishing once this activity is set up.
        SplashActivity.killMe();

        // SDKProxy.onCreate comes last, after the other helpers, and its getRequestPermission
        // result decides the prompt below.
        NativeCall.getInstance().initNativeCall(this);
        SensorMgr.getInstance().init(this);
        NotifyCenter.getInstance().init(this);
        PatchDownloader.getInstance().init(this);
        ApkInstaller.getInstance().init(this);
        SDKProxy.getInstance().onCreate(this);

        String[] permissions = SDKProxy.getInstance().getRequestPermission();
        // The prompt is skipped when the SDK lists no permissions, and below Android M, where
        // requestPermissions does not exist. The answer returns through onRequestPermissionsResult
        // with GAME_PERMISSION_REQUEST_CODE.
        if (permissions.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, Consts.GAME_PERMISSION_REQUEST_CODE);
        }
    }

    public void removeLaunchImage() {
        // Posted to the UI thread because the view tree may only be changed there, and the bridge
        // message that triggers this may arrive on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_mLaunchImage != null) {
                    ((ViewGroup) _mLaunchImage.getParent()).removeView(_mLaunchImage);
                    _mLaunchImage = null;
                }
            }
        });
    }

    // keeps the screen on while a payment or an ad is in front
    public void keepAlive(final boolean keep) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag holds only while this window is in front, and stays until a later call
                // clears it.
                if (keep) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never finishes the activity; NativeCall sends it to
        // the game's JS instead.
        NativeCall.getInstance().onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKProxy.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKProxy.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKProxy.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKProxy.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKProxy.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super.onDestroy, while the activity is still whole; the other
        // callbacks forward after super.
        SDKProxy.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKProxy.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
        // getInstance can be null when no recorder exists. Both receivers get every result and
        // ignore request codes they do not own.
        ScreenRecorder recorder = ScreenRecorder.getInstance();
        if (recorder != null) {
            recorder.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKProxy.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
