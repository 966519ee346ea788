/*
 * Robolectric test that starting the app without marking it licensed stops at the licence gate.
 * The home screen finishes with a toast asking for an install from Google Play, and the splash
 * under it finishes as well.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;

import com.seltavik.ld.lang.AppFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomePhoneActivityTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    @Test
    public void notFromTheStoreTheLicenceGateClosesTheApp() {
        // Unlike the other tests, AppFixture.licensed is not called here, so the licence check
        // fails.
        Activity home = AppFixture.startApp();

        assertTrue(home instanceof HomePhoneActivity);
        // HomePhoneActivity is still created, then finishes itself once the check is refused.
        assertTrue(home.isFinishing());
        assertEquals("This copy of Speak Mandarin is not licensed. Please install it from Google Play.",
                ShadowToast.getTextOfLatestToast());
        // The splash below does not open the refused home screen again: the app exits.
        assertTrue(AppFixture.splash.isFinishing());
    }
}
