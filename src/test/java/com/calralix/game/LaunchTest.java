/*
 * Walks the launcher's path through the app. A launcher intent builds SplashActivity, which must
 * show one view and not yet be finishing. One second of main-looper time then lets the splash
 * start the game activity, and that intent builds AppActivity, after which the splash must be
 * finishing. The second test launches twice in one process, because static state such as
 * AppActivity's instance carries over between launches.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.calralix.game.activity.SplashActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Starts the app as Android's launcher would: the splash, then the game activity. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private AppActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        assertEquals(1, ((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildCount());
        assertFalse(splash.get().isFinishing());

        // Runs tasks posted with delays of up to one second, then reads the intent the splash
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        // The splash finishes only after the game activity's onCreate, through
        // SplashActivity.killMe.
        assertTrue(splash.get().isFinishing());
        return game;
    }

    @Test
    public void launchShowsSplashThenGame() {
        AppActivity game = launch();
        // getInstance returns the activity created last.
        assertEquals(game, AppActivity.getInstance());
        System.out.println("started " + game.getClass().getName() + " after the splash");
    }

    @Test
    public void secondLaunchInSameProcessGetsThrough() {
        // The second launch must pass the same checks even though statics from the first are still
        // set.
        launch();
        launch();
    }
}
