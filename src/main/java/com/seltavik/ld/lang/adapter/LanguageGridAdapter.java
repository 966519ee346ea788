/*
 * Binds LanguageItem objects into BaseLanguageAdapter.LanguageViewHolder tiles for a RecyclerView
 * and handles taps on them. A tap does one of two things. It can save the chosen language as the
 * target, both in the shared preferences and through LanguageDatabase, and relaunch
 * SplashActivity. Or it opens PremiumActivity with the fromPage tag. Either way the hosting
 * activity finishes. Each item's isSelected flag drives both the lock icon and that choice.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltavik.ld.lang.activity.PremiumActivity;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;

/**
 * The target-language tiles of TargetLanguageSelectionDialogs: the name in the base language, the
 * name as stored, and a lock on the languages not marked selected (the current target and the
 * unlocked ones are). A tap on an unlocked language makes it the target.
 */
public class LanguageGridAdapter extends RecyclerView.Adapter<BaseLanguageAdapter.LanguageViewHolder> {

    private ArrayList<LanguageItem> languages;
    private Activity activity;
    /**
     * Passed unchanged to PremiumActivity as the fromPage extra.
     */
    private String fromPage;

    public LanguageGridAdapter(ArrayList<LanguageItem> languages, Activity activity, String fromPage) {
        this.languages = languages;
        this.activity = activity;
        this.fromPage = fromPage;
    }

    @Override
    public BaseLanguageAdapter.LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseLanguageAdapter.LanguageViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseLanguageAdapter.LanguageViewHolder holder, int position) {
        LanguageItem language = languages.get(position);
        holder.nameText.setText(language.getDisplayName());
        holder.baseNameText.setText(language.getName());
        // INVISIBLE rather than GONE keeps the lock's space in the layout, so locked and unlocked
        // tiles keep the same arrangement.
        holder.lockIcon.setVisibility(language.isSelected() ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unlocked language becomes the target and restarts the app through
                // SplashActivity; a locked one opens the upgrade and leaves the choice as it was.
                LanguageItem chosen = languages.get(holder.getAdapterPosition());
                SharedPreferences prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
                Intent intent;
                // The full-target purchase flag lets any tile through, locked or not. Example: a
                // tile with isSelected false is still accepted when inapp_for_full_target_package
                // is true.
                if (chosen.isSelected() || prefs.getBoolean("inapp_for_full_target_package", false)) {
                    // commit writes synchronously, so the new target name and id are stored before
                    // the restart below begins reading preferences.
                    prefs.edit().putString("target_language_name", chosen.getName()).putInt("target_language_id", chosen.getId())
                            .putBoolean("calling_for_target_language", true).commit();
                    LanguageDatabase.getInstance(activity).setTargetLanguage(chosen.getId(), activity);
                    intent = new Intent(activity, SplashActivity.class);
                    // CLEAR_TOP removes the activities above an existing SplashActivity instance,
                    // so the app starts again from the splash with the new target.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent = new Intent(activity, PremiumActivity.class);
                    intent.putExtra("fromPage", fromPage);
                }
                activity.startActivity(intent);
                // The activity finishes on both paths, so a tap on a locked tile also closes the
                // picker behind the upgrade screen.
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }
}
