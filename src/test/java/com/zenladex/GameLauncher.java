package com.zenladex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android would: Robolectric plays the host. Not part of the plain test run;
 * run it with `mvn -q test -Dtest=GameLauncher`. The log goes to standard output, so the JS that
 * the engine would receive is seen there.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(NewAppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the first thing that the game's JS asks
        System.out.println("InvokeHelper.getRegisterInfo(): " + InvokeHelper.getRegisterInfo());
    }
}
