/*
 * Runs in the background and queues every preference change on one editor. It marks the trial
 * check and clears the target-change job flag, then restores the previous base and target
 * languages separately when they still match the reward. commit writes the queued edits together
 * at the end, but the database default changes at once, before that commit.
 */
package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * Ends the reward of a watched video (WatchVideoRewardJobService runs it when the reward's time is
 * up): the language of vedio_watch_target_language_id is locked again (LanguageListAdapter shows
 * its lock once the trial is over, and a switch to it asks for the upgrade), and a base or target
 * language that is still the rewarded one returns to the language used before, which the app
 * loads at its next start (the base also in the database, whose default the start reads).
 */
public class VideoRewardTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    public VideoRewardTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        SharedPreferences.Editor editor = prefs.edit();
        int rewardedLanguageId = prefs.getInt("vedio_watch_target_language_id", 0);
        editor.putBoolean("VEDIO_WATCH_TRIAL_OVER_CHECKED_SPLASH", true);
        editor.putBoolean("job_schedule_change_target_lang", false);
        // An id of 0 means no reward is recorded, so nothing is restored. Example: with reward id
        // 7 and base id 7, the base returns to previous_selected_base_language_id, while a base id
        // of 4 is left as it is.
        if (rewardedLanguageId != 0 && prefs.getInt("base_language_id", 0) == rewardedLanguageId) {
            editor.putString("base_language_name", prefs.getString("previous_selected_base_language", null));
            editor.putInt("base_language_id", prefs.getInt("previous_selected_base_language_id", 0));
            editor.putString("base_language_translation_name",
                    prefs.getString("previous_selected_base_language_name_translation", null));
            editor.putBoolean("calling for base language", true);
            editor.putBoolean("changeDefaultLanguageCalled", true);
            // Reads the previous id from prefs, not from the editor; that key is not edited here,
            // so the value is the same one.
            LanguageDatabase.getInstance(context).setDefaultLanguage(prefs.getInt("previous_selected_base_language_id", 0), context);
        }
        if (rewardedLanguageId != 0 && prefs.getInt("target_language_id", 0) == rewardedLanguageId) {
            editor.putString("target_language_name", prefs.getString("previous_selected_target_language", ""));
            editor.putInt("target_language_id", prefs.getInt("previous_selected_target_language_id", 0));
            editor.putBoolean("calling_for_target_language", true);
        }
        editor.commit();
        return null;
    }
}
