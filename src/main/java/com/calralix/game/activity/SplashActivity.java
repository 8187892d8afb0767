/*
 * Launch screen that lets SDKProxy initialise and optionally play its own splash animation, then
 * opens AppActivity and finishes itself. Either the animation listener or a one-second main-thread
 * delay triggers that hand-off. A relaunch that is not the task root, or that finds another
 * recorded instance, only forwards its intent and finishes. The static _instance lets killMe
 * finish the screen from elsewhere.
 */
package com.calralix.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.calralix.game.chess.R;
import com.calralix.game.sdk.SDKProxy;
import com.calralix.game.sdkcommon.SDKSplashAnimListener;
import com.calralix.game.utils.Logger;

import org.cocos2dx.javascript.AppActivity;

public class SplashActivity extends Activity {
    /**
     * Given to splashAnim, so the SDK's animation decides when the main activity starts.
     */
    private SDKSplashAnimListener _splashLsn = new SDKSplashAnimListener() {
        @Override
        public void onAnimDone() {
            startMainActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second launch into an existing task, or a different live instance, takes the else
        // branch.
        if( isTaskRoot() && (_instance == null || _instance.equals(this))){
            Logger.debug("SplashActivity", "onCreate");
            // Initialisation runs before the launch intent is forwarded.
            SDKProxy.getInstance().launchActInit(this);
            SDKProxy.getInstance().onLaunchActNewIntent(this, this.getIntent());
            // A false result means the SDK plays no animation, so the local layout and timer take
            // over. When it returns true, _instance stays null.
            if( !SDKProxy.getInstance().splashAnim(this, this._splashLsn) ){
                setContentView(R.layout.splash);
                // Set only in the fallback path, so killMe finds an instance only there.
                _instance = this;
                Handler h = new Handler(this.getMainLooper());
                // Posted on the main looper, so the activity switch runs on the UI thread after
                // 1000 ms.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startMainActivity();
                    }
                }, 1000);
            }
        }else{
            Logger.error("SplashActivity", "restart me?");
            // The intent is still forwarded before this duplicate closes.
            SDKProxy.getInstance().onLaunchActNewIntent(this, this.getIntent());
            finish();
        }
    }

    /**
     * Finishing after startActivity keeps the splash out of the back stack.
     */
    private void startMainActivity(){
        Intent i = new Intent(this, AppActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Finishes the recorded instance and clears it, so a second call only logs.
     */
    public static void killMe() {
        if (_instance != null) {
            Logger.debug("SplashActivity:", " be killed");
            _instance.finish();
            _instance = null;
        } else {
            Logger.debug("SplashActivity:", " has killed once!");
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        SDKProxy.getInstance().onLaunchActNewIntent(this, intent);
    }

    private static SplashActivity _instance;
}
