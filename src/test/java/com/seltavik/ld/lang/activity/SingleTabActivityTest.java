package com.seltavik.ld.lang.activity;

import android.app.Activity;

import com.seltavik.ld.lang.AppFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SingleTabActivityTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void behindTheLicenceGateTheHomeScreenShowsTheCategories() {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();

        assertTrue(home instanceof SingleTabActivity);
        assertFalse(home.isFinishing());
        List<String> texts = AppFixture.visibleTexts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Animals") && texts.contains("Food") && texts.contains("Categories"));
    }
}
