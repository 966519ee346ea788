/*
 * Checks the start gate: a GameActivity opened straight into a fresh process, without the splash
 * having run, finishes itself at once. It then starts SplashActivity with FLAG_ACTIVITY_CLEAR_TOP
 * so the app restarts from its splash.
 */
package com.seltavik.ld.lang.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.activity.GameActivity;
import com.seltavik.ld.lang.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    @Test
    public void theStartGateHandsAScreenOfAProcessTheSplashDidNotStartBackToIt() {
        // No AppFixture.startApp here, so the splash never ran in this process.
        Application app = RuntimeEnvironment.getApplication();
        Activity game = AppFixture.open(new Intent(app, GameActivity.class));

        assertTrue(game.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Tested as a bit mask because the restart intent may carry other flags alongside
        // CLEAR_TOP.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
