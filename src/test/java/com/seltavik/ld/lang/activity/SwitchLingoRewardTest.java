/*
 * Checks what happens once a user accepts the rewarded video that unlocks a base language in
 * SwitchLingo: the language is staged, an alert time is stored, and a job is scheduled to end the
 * reward later. The @Before method drives the UI from the home screen through the base-language
 * dialog and the unlock prompt, so both tests begin just after the reward is granted. One test
 * reads the staged state and the pending job. The other submits the switch, runs the reward job by
 * hand, and checks that the app falls back to the previous base and locks Spanish again.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.adapter.LanguageListAdapter;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDataStore;
import com.seltavik.ld.lang.utils.WatchVideoRewardJobService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rewarded video that SwitchLingo asks for before a base language change, and the end of its reward. */
@RunWith(RobolectricTestRunner.class)
public class SwitchLingoRewardTest {

    private SwitchLingo switchLingo;
    private SharedPreferences prefs;
    /**
     * Wall-clock time taken just before the unlock is accepted, the lower bound for the alert time
     * the reward stores.
     */
    private long watchedFrom;

    @Before
    public void watchVideoForSpanish() {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        prefs = ShippedContent.prefs(home);
        switchLingo = AppFixture.open(new Intent(home, SwitchLingo.class));
        switchLingo.findViewById(R.id.change_base_lang).performClick();
        // The dialog's list gets no layout pass of its own in the test, so it is measured and laid
        // out at 1000 by 2000 pixels by hand; otherwise it would have no child views to click.
        RecyclerView languages = (RecyclerView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.Base_list1);
        languages.measure(1000, 2000);
        languages.layout(0, 0, 1000, 2000);
        for (int i = 0; i < languages.getChildCount(); i++) {
            // Tiles are matched by their visible texts, not their position, so the order of the
            // list does not matter; a click on the Spanish tile opens the unlock prompt checked
            // below.
            if (AppFixture.visibleTexts(languages.getChildAt(i)).contains("Spanish")) {
                languages.getChildAt(i).performClick();
            }
        }
        AlertDialog unlock = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Watch a short video to unlock this base language.",
                ((TextView) unlock.findViewById(android.R.id.message)).getText().toString());
        // Taken before the positive click, so any time stored while the click is handled falls at
        // or after watchedFrom.
        watchedFrom = System.currentTimeMillis();
        unlock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work queued by the click finish before the tests read prefs and the job scheduler.
        AppFixture.settle();
    }

    @After
    public void forget() throws Exception {
        AppFixture.forget();
    }

    /**
     * Searches every pending job the scheduler holds for the app for id 1005; if none has it, the
     * AssertionError fails the test and lists the jobs it saw.
     */
    private JobInfo rewardJob() {
        List<JobInfo> jobs = ((JobScheduler) switchLingo.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        for (JobInfo job : jobs) {
            if (job.getId() == 1005) {
                return job;
            }
        }
        throw new AssertionError("no reward job in " + jobs);
    }

    @Test
    public void rewardStagesSpanishAndOpensItFor48Hours() {
        // The flag marks a pending base change, and the submit button's label already comes from
        // the Spanish strings.
        assertTrue(prefs.getBoolean("IS_CHANGE_BASE_LANG", false));
        assertEquals("Enviar", ((TextView) switchLingo.findViewById(R.id.submit_button_text)).getText().toString());
        // 3 is the id of Spanish here, as the LanguageItem built in the second test also shows.
        assertEquals(3, prefs.getInt("vedio_watch_target_language_id", 0));
        // The alert time is kept as a string of epoch milliseconds under the language's name,
        // found through id 3; it must lie between watchedFrom and now.
        long alerted = Long.parseLong(UserDataStore.getInstance(switchLingo).getAudioDate(
                LanguageDatabase.getInstance(switchLingo).getLanguageNameById(3)));
        assertTrue(alerted >= watchedFrom && alerted <= System.currentTimeMillis());
        JobInfo job = rewardJob();
        assertEquals(WatchVideoRewardJobService.class.getName(), job.getService().getClassName());
        // 172800000 ms is 48 × 60 × 60 × 1000, so the job may not run before 48 hours have passed.
        assertEquals(172800000L, job.getMinLatencyMillis());
    }

    @Test
    public void rewardJobReturnsToThePreviousBaseAndLocksSpanishAgain() throws Exception {
        // Read before submit, so it holds the base in use before the switch.
        int previousBase = prefs.getInt("base_language_id", 0);
        // Submit commits the staged language, so base_language_id becomes 3.
        switchLingo.findViewById(R.id.submit_button).performClick();
        assertEquals(3, prefs.getInt("base_language_id", 0));

        // The service is built directly and its job is started by hand with null parameters,
        // instead of waiting out the scheduler's latency.
        WatchVideoRewardJobService job = Robolectric.buildService(WatchVideoRewardJobService.class).create().get();
        // the job runs on until the task has ended
        assertTrue(job.onStartJob(null));
        // A true result from onStartJob with the job not yet finished means the work continues
        // asynchronously; settle lets it run, and the service then reports the job finished.
        assertFalse(shadowOf(job).getIsJobFinished());
        AppFixture.settle();
        assertTrue(shadowOf(job).getIsJobFinished());

        // The job restores the base read before submit and sets the "calling for base language"
        // flag.
        assertEquals(previousBase, prefs.getInt("base_language_id", 0));
        assertTrue(prefs.getBoolean("calling for base language", false));
        // A fresh adapter over a list holding only Spanish shows whether Spanish is locked again:
        // its bound row's img_watch_vedio view must be visible.
        ArrayList<LanguageItem> languages = new ArrayList<LanguageItem>(Collections.singletonList(
                new LanguageItem(3, "Spanish", null, "es", "Español", "Spanish")));
        LanguageListAdapter list = new LanguageListAdapter(languages, switchLingo, null, null, 0, true);
        LanguageListAdapter.LanguageViewHolder row = list.createHolder(new FrameLayout(switchLingo), 0);
        list.bindHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.img_watch_vedio).getVisibility());

        // The next start comes up in the previous base language.
        AppFixture.forget();
        // A new start after forgetting in-memory state must read the restored base and load its
        // labels, as the English "Favorites" label shows.
        AppFixture.startApp();
        assertEquals(previousBase, prefs.getInt("base_language_id", 0));
        assertEquals("Favorites", ActionBarHomeActivity.getLabels().get("lblFavouriteIcon"));
    }
}
