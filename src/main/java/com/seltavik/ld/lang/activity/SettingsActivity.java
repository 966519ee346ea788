/*
 * Settings screen with a word-of-the-day switch and a help list. The switch mirrors the
 * sp_show_wod_notification preference, writes every change back, and reschedules the daily
 * notification job when it is turned on. A tapped help row opens HelpActivity with the page name
 * and file name at the same index in two resource arrays.
 */
package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.notificationWod.WodNotificationScheduler;

/**
 * The settings screen that the drawer opens: the word-of-the-day switch (sp_show_wod_notification,
 * which SplashActivity and WodJobService read; on by default) and the help pages, which open in
 * HelpActivity.
 */
public class SettingsActivity extends ActionBarHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        labels = getLabels();
        setupToolbar(labels.get("lblSettings"), true, (Toolbar) findViewById(R.id.custom_toolbar));
        // This is the same preference file that the other screens open by this name.
        final SharedPreferences prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);

        SwitchCompat wod = (SwitchCompat) findViewById(R.id.sw_wod_notification);
        // When no label is loaded, the switch keeps the text set in the layout.
        if (labels.get("msgWordOfTheDay") != null) {
            wod.setText(labels.get("msgWordOfTheDay"));
        }
        // Set before the listener is attached, so showing the stored state does not trigger a
        // write or a reschedule.
        wod.setChecked(prefs.getBoolean("sp_show_wod_notification", true));
        wod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // apply() writes in the background; the scheduler call that follows does not wait
                // for it.
                prefs.edit().putBoolean("sp_show_wod_notification", checked).apply();
                // Off, the pending job posts nothing and schedules no next one; on again, the
                // daily job is scheduled anew.
                if (checked) {
                    new WodNotificationScheduler(SettingsActivity.this).scheduleNotification();
                }
            }
        });

        ((ListView) findViewById(R.id.lv_help)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SettingsActivity.this, HelpActivity.class);
                // Both arrays are indexed by the row position, so they must match the list's rows
                // in order and length. A shorter array throws ArrayIndexOutOfBoundsException on
                // the last rows.
                intent.putExtra("helpPageName", getResources().getStringArray(R.array.help_page_names)[position]);
                intent.putExtra("helpFileName", getResources().getStringArray(R.array.help_file_names)[position]);
                startActivity(intent);
            }
        });
    }
}
