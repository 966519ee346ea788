/*
 * Checks that VideoRewardTask, run when a rewarded language ends, puts back the previous target
 * only while the rewarded language is still the target, and leaves a base chosen since then as it
 * is.
 */
package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltavik.ld.lang.ShippedContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoRewardTaskTest {

    /** A rewarded language in use as the target goes back; a base chosen since stays. */
    @Test
    public void endOfRewardRestoresOnlyWhatIsStillTheRewardedLanguage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = ShippedContent.prefs(context);
        // Target id 3 (Spanish) is the rewarded language and still the target, with Mandarin (id
        // 2) saved as the previous target. The base is 5 while the previous base is 4, so the base
        // has changed since the reward and must stay.
        prefs.edit().putInt("vedio_watch_target_language_id", 3).putBoolean("job_schedule_change_target_lang", true)
                .putInt("base_language_id", 5).putInt("previous_selected_base_language_id", 4)
                .putInt("target_language_id", 3).putString("target_language_name", "Spanish")
                .putInt("previous_selected_target_language_id", 2).putString("previous_selected_target_language", "Mandarin")
                .commit();

        // get() blocks until the task has finished, so the preferences below are read after it
        // ran.
        new VideoRewardTask(context).execute().get();

        assertEquals(5, prefs.getInt("base_language_id", 0));
        assertFalse(prefs.getBoolean("calling for base language", false));
        assertEquals(2, prefs.getInt("target_language_id", 0));
        assertEquals("Mandarin", prefs.getString("target_language_name", null));
        assertTrue(prefs.getBoolean("calling_for_target_language", false));
        assertFalse(prefs.getBoolean("job_schedule_change_target_lang", true));
    }
}
