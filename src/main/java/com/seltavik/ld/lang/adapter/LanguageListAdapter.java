/*
 * Binds a RecyclerView of languages, where each row shows the display name, the title-cased base
 * name, a lock icon and a randomly drawn background colour. A tap goes to target switching or base
 * switching according to targetMode. Both handlers share one preferences file and one editor. Each
 * writes the tapped row under the target_language_* keys, commits, and reads those keys back to
 * pick a branch using the purchase flags, GlobalPackageUnlocker, the stored alert audio package
 * and a scheduling flag. A branch either sets the target in LanguageDatabase and starts
 * SwitchLingo on a cleared task, or opens NewUpgradeDialog, and then the host is finished. Tapping
 * the language that is already current only shows a message.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.common.GlobalPackageUnlocker;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.NewUpgradeDialog;
import com.seltavik.ld.lang.activity.SwitchLingo;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDataStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.LanguageViewHolder> {

    private final ArrayList<LanguageItem> languages;
    private final Context context;
    private final LayoutInflater inflater;
    private final SharedPreferences.Editor prefsEditor;
    private final SharedPreferences prefs;
    private final ActionBarHomeActivity homeActivity;
    private final String fromPage;
    /**
     * Only lblSelectDiffLangMsg is read from this map, for the same-language message.
     */
    private final HashMap<String, String> labels;
    private final GlobalPackageUnlocker purchaseHelper;
    /**
     * True sends taps to switchTargetLanguage; false sends them to switchBaseLanguage.
     */
    private final boolean targetMode;
    /**
     * Compared with the tapped id in target mode only; base mode compares with the stored
     * base_language_id instead.
     */
    private final int activeLanguageId;
    /**
     * Fourteen colour resource ids, from which bindHolder draws one at random on every bind.
     */
    private final int[] itemColors;
    private final Random random;

    /**
     * Looks up the four row views once per inflated row so that rebinding a recycled holder needs
     * no findViewById calls.
     */
    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        TextView nameText,baseNameText;
        ImageView lockIcon;
        RelativeLayout itemLayout;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            baseNameText = (TextView) itemView.findViewById(R.id.tv_base_name);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            lockIcon = (ImageView) itemView.findViewById(R.id.img_watch_vedio);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_list_items);
        }
    }

    @Override
    public void onBindViewHolder(LanguageListAdapter.LanguageViewHolder languageViewHolder, int position) {
        bindHolder(languageViewHolder,position);
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup , viewType);
    }

    public LanguageListAdapter(ArrayList<LanguageItem> languages,
                               Context context, String fromPage, HashMap<String, String> labels,int activeLanguageId,boolean targetMode) {
        this.languages = languages;
        this.context = context;
        this.labels = labels;
        this.fromPage = fromPage;
        this.targetMode = targetMode;
        this.activeLanguageId = activeLanguageId;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // These are resource ids, passed to setBackgroundResource rather than used as colour
        // values.
        this.itemColors = new int[] {R.color.item1_color,R.color.item2_color,R.color.item3_color,R.color.item4_color,
                R.color.item5_color,R.color.item6_color,R.color.item7_color,R.color.item8_color,R.color.item9_color,
                R.color.item10_color,R.color.item11_color,R.color.item12_color,R.color.item13_color,R.color.item14_color};
        this.random = new Random();
        // Started once here, before any bind or click asks isUnlocked.
        purchaseHelper = new GlobalPackageUnlocker(context);
        purchaseHelper.begin(context);
        // load purchase shared prefs
        prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                Context.MODE_PRIVATE);
        // Used only to show the message when the tapped language is already the current one.
        homeActivity = new ActionBarHomeActivity();
        // One editor is shared by every click, and values put on it stay pending until the next
        // commit or apply on that same editor.
        prefsEditor = prefs.edit();

    }

    public LanguageViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        View v = inflater.inflate(R.layout.list_item, viewGroup, false);

        return new LanguageViewHolder(v);
    }

    public void bindHolder(final LanguageViewHolder holder, final int position) {

        // Display name and base name go to separate views, and only the base name is title-cased.
        holder.nameText.setText(languages.get(position).getDisplayName());
        holder.baseNameText.setText(toTitleCase(languages.get(position).getName()));
        // Holders are recycled, so the image is reset on each bind and the lock visibility is set
        // explicitly in both branches below.
        holder.lockIcon.setImageResource(R.drawable.unlock_dialog);


        if (!purchaseHelper.isUnlocked(languages.get(position).getName())) {

            holder.lockIcon.setVisibility(View.VISIBLE);
        }
        else
            holder.lockIcon.setVisibility(View.INVISIBLE);

        // A language unlocked through the video-watch trial is handled separately: while the
        // trial-over flag is false, its lock stays hidden even if the unlocker reports it locked.
        // Once the flag is true, the lock shows and the stored id is reset to 0, so later binds
        // stop matching this row unless a row's id is 0.
        if (languages.get(position).getId() == (prefs.getInt(
                "vedio_watch_target_language_id", 0))) {
            if (prefs.getBoolean("VEDIO_WATCH_TRIAL_OVER_CHECKED_SPLASH",
                    false) == true) {
                holder.lockIcon.setVisibility(View.VISIBLE);
                prefsEditor.putInt("vedio_watch_target_language_id",
                        0).apply();
            } else {
                holder.lockIcon.setVisibility(View.INVISIBLE);
            }
        }

        // random background color for each item
        int itemColor = itemColors[random.nextInt(itemColors.length)];
        System.out.println("color : " + itemColor);

        // A new colour is drawn on every bind, so a row can change colour when it is rebound
        // during scrolling or after notifyDataSetChanged.
        if(position == 0){
            holder.itemLayout.setBackgroundResource(itemColor);
        } else if (position % 2 == 1) {
            holder.itemLayout.setBackgroundResource(itemColor);
        } else if(position % 2 == 0){
            holder.itemLayout.setBackgroundResource(itemColor);
        }

        // The listener keeps the position from this bind, and both handlers index languages with
        // it.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (targetMode) {
                    switchTargetLanguage(view, position);
                }
                else {
                    switchBaseLanguage(view, position);
                }
            }
        });
    }

    /**
     * Target-mode tap. Example: with activeLanguageId 5, a tap on id 5 only shows
     * lblSelectDiffLangMsg and stores nothing; a tap on id 7 commits 7 and goes through the
     * branches below.
     */
    private void switchTargetLanguage(View v, int position){
        if(languages.get(position).getId() != activeLanguageId) {
            languages.get(position).setSelected(true);
            // This static flag is set before any branch, so it stays true even when the upgrade
            // dialog opens instead of a switch.
            ActionBarHomeActivity.languageChanged = true;
            prefsEditor.putString("target_language_name",
                    languages.get(position).getName());
            prefsEditor.putInt("target_language_id",
                    languages.get(position).getId());
            prefsEditor.putBoolean("calling_for_target_language", true);
            prefsEditor.putBoolean("IS_CHANGE_TARGET_LANG", true);
            // commit is synchronous, so every later getInt of target_language_id in this method
            // returns the tapped id.
            prefsEditor.commit();
            // Logged after the commit, so the logged value is the tapped name as read back from
            // prefs.
            AnalyticsHelper.getInstance(context).logContentSelect("Current_Target_Language",
                    prefs.getString("target_language_name", null));
            notifyDataSetChanged();
            System.out.println("Language id:- " + prefs.getInt("target_language_id", 0));

            // Branch order: the full-package flag is checked first, then isTargetPurchased
            // together with this language being unlocked; the per-language checks below run only
            // when both of these fail.
            if (context
                    .getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                            Context.MODE_PRIVATE)
                    .getBoolean("inapp_for_full_target_package", false)) {
                prefsEditor.putBoolean("IS_CHANGE_TARGET_LANG", true);
                prefsEditor.apply();
                LanguageDatabase
                        .getInstance(context)
                        .setTargetLanguage(
                                prefs.getInt("target_language_id", 0),
                                context);
                // NEW_TASK with CLEAR_TOP clears any activities above an existing SwitchLingo
                // instance, and the adapter's host is finished after the branches.
                Intent i = new Intent().setClass(context, SwitchLingo.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                v.getContext().startActivity(i);

            } else if (context
                    .getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                            Context.MODE_PRIVATE)
                    .getBoolean("isTargetPurchased", false)
                    && (purchaseHelper
                    .isUnlocked(LanguageDatabase
                            .getInstance(context)
                            .getLanguageName(
                                    prefs.getInt(
                                            "target_language_id",
                                            0))))) {

                prefsEditor.putBoolean("IS_CHANGE_TARGET_LANG", true);
                prefsEditor.apply();
                LanguageDatabase
                        .getInstance(context)
                        .setTargetLanguage(
                                prefs.getInt("target_language_id", 0),
                                context);
                Intent i = new Intent().setClass(context, SwitchLingo.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                v.getContext().startActivity(i);

            } else {
                System.out.println("Not purchased till now");
                System.currentTimeMillis();

                // For a locked language, the choice is rewritten with IS_CHANGE_TARGET_LANG false
                // and CHANGE_CALL_SELECT_TARGET_LANG true, and the SELECT_BASE_LANG_* values are
                // copied into the base_language_* keys before NewUpgradeDialog opens. The target
                // in LanguageDatabase is left unchanged.
                if (!purchaseHelper
                        .isUnlocked(LanguageDatabase
                                .getInstance(context)
                                .getLanguageName(
                                        prefs.getInt(
                                                "target_language_id", 0)))) {
                    Intent i = new Intent(context,
                            NewUpgradeDialog.class);
                    languages.get(position).setSelected(true);
                    prefsEditor.putString(
                            "target_language_name",
                            languages.get(position).getName());
                    prefsEditor.putInt("target_language_id",
                            languages.get(position).getId());
                    prefsEditor.putBoolean("calling_for_target_language", true);
                    prefsEditor.putBoolean("IS_CHANGE_TARGET_LANG", false);
                    prefsEditor.putString("base_language_name",
                            prefs.getString(
                                    "SELECT_BASE_LANG_NAME",
                                    null));
                    prefsEditor.putInt("base_language_id",
                            prefs.getInt(
                                    "SELECT_BASE_LANG_ID",
                                    0));
                    prefsEditor.putBoolean("calling for base language",
                            true);
                    prefsEditor.putString("base_language_translation_name",
                            prefs.getString(
                                    "SELECT_BASE_LANG_NAME_TRANSLATION",
                                    null));
                    prefsEditor.putBoolean(
                            "CHANGE_CALL_SELECT_TARGET_LANG", true);
                    // This commit must come before setDefaultLanguage, which reads
                    // base_language_id back from prefs.
                    prefsEditor.commit();
                    AnalyticsHelper
                            .getInstance(context)
                            .logContentSelect(
                                    "Current_Base_Language",
                                    prefs.getString(
                                            "SELECT_BASE_LANG_NAME",
                                            null));
                    LanguageDatabase
                            .getInstance(context)
                            .setDefaultLanguage(
                                    prefs.getInt("base_language_id",
                                            0),
                                    context);
                    // The reload runs between two setDefaultLanguage calls, and both calls pass
                    // the same stored base id.
                    LanguageDatabase.getInstance(context)
                            .loadBaseLanguage(context, "");
                    LanguageDatabase.getInstance(context)
                            .setDefaultLanguage(prefs.getInt("base_language_id", 0), context);

                    i.putExtra("fromPage", fromPage);
                    v.getContext().startActivity(i);
                } else if (!UserDataStore
                        .getInstance(context)
                        .hasAlertAudioPackage(
                                prefs.getString(
                                        "target_language_name",
                                        null))) {
                    // The language is unlocked but no alert audio package is stored for it, so the
                    // switch happens at once. The puts here stay pending on the shared editor
                    // until its next commit or apply, and setTargetLanguage reads the id committed
                    // at the top of the method.
                    prefsEditor.putString(
                            "target_language_name",
                            languages.get(position).getName());
                    prefsEditor.putInt("target_language_id",
                            languages.get(position).getId());
                    prefsEditor.putBoolean("calling_for_target_language",
                            true);
                    prefsEditor.putBoolean(
                            "IS_CHANGE_TARGET_LANG", true);
                    prefsEditor.putString("base_language_name",
                            prefs.getString(
                                    "SELECT_BASE_LANG_NAME",
                                    null));
                    prefsEditor.putInt("base_language_id",
                            prefs.getInt(
                                    "SELECT_BASE_LANG_ID",
                                    0));
                    prefsEditor.putBoolean("calling for base language",
                            true);
                    prefsEditor.putString("base_language_translation_name",
                            prefs.getString(
                                    "SELECT_BASE_LANG_NAME_TRANSLATION",
                                    null));
                    LanguageDatabase
                            .getInstance(context)
                            .setTargetLanguage(
                                    prefs.getInt(
                                            "target_language_id",
                                            0), context);
                    Intent i = new Intent().setClass(context,
                            SwitchLingo.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    v.getContext().startActivity(i);

                } else {
                    // With an alert audio package present, job_schedule_change_target_lang decides
                    // the outcome. If false, NewUpgradeDialog opens with upgradeCallFor 2 and
                    // IS_CHANGE_TARGET_LANG cleared. If true, the choice is committed again and
                    // the target is switched.
                    if (!prefs.getBoolean(
                            "job_schedule_change_target_lang",
                            false)) {
                        Intent i = new Intent(context, NewUpgradeDialog.class);
                        i.putExtra("upgradeCallFor", 2);
                        prefsEditor.putBoolean(
                                "IS_CHANGE_TARGET_LANG",
                                false).apply();
                        i.putExtra("fromPage", fromPage);
                        v.getContext().startActivity(i);
                    } else {
                        prefsEditor.putString(
                                "target_language_name",
                                languages.get(position).getName());
                        prefsEditor.putInt("target_language_id",
                                languages.get(position).getId());
                        prefsEditor.putBoolean("calling_for_target_language",
                                true);
                        prefsEditor.putBoolean("IS_CHANGE_TARGET_LANG",
                                true);
                        prefsEditor.commit();
                        LanguageDatabase
                                .getInstance(context)
                                .setTargetLanguage(
                                        prefs.getInt(
                                                "target_language_id",
                                                0),
                                        context);
                        Intent i = new Intent().setClass(context,
                                SwitchLingo.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        v.getContext().startActivity(i);
                    }

                }

            }
            ((Activity) context).finish();
        }else{
            // The tapped language is already active, so only the message is shown, nothing is
            // stored and the host stays open; every other path finishes the host, which requires
            // context to be an Activity.
            homeActivity.showMessage(context, labels.get("lblSelectDiffLangMsg"));
        }
    }
    /**
     * Base-mode tap: the row is compared with the stored base_language_id, defaulting to 0 when
     * none is stored, so any row with a non-zero id passes in that case. On a difference the row
     * is written under the target_language_* keys and goes through the same branches as
     * switchTargetLanguage. In this method the locked branch copies no SELECT_BASE_LANG_* values
     * and makes no LanguageDatabase call.
     */
    private void switchBaseLanguage(View v, int position){
        System.out.println("base lang id : "
                + languages.get(position).getId() + " "
                + prefs.getInt("base_language_id", 0));
        if (languages.get(position).getId() != prefs.getInt(
                "base_language_id", 0)) {
            languages.get(position).setSelected(true);
            ActionBarHomeActivity.languageChanged = true;
            prefsEditor.putString("target_language_name",
                    languages.get(position).getName());
            prefsEditor.putInt("target_language_id",
                    languages.get(position).getId());
            prefsEditor.putBoolean("calling_for_target_language", true);
            prefsEditor.putBoolean("IS_CHANGE_TARGET_LANG", true);
            prefsEditor.commit();
            AnalyticsHelper.getInstance(context).logContentSelect("Current_Target_Language",
                    prefs.getString("target_language_name", null));
            notifyDataSetChanged();
            System.out.println("Language id:- "
                    + prefs.getInt("target_language_id", 0));

            if (context
                    .getSharedPreferences(
                            "com.seltavik.ld.lang.german.myPref",
                            Context.MODE_PRIVATE)
                    .getBoolean(
                            "inapp_for_full_target_package",
                            false)) {
                // Each apply writes the puts made so far, so the target id put after the first
                // apply goes out with the second.
                prefsEditor.putBoolean("IS_CHANGE_TARGET_LANG",
                        true).apply();
                prefsEditor.putInt("target_language_id",
                        languages.get(position).getId());
                prefsEditor.apply();
                LanguageDatabase
                        .getInstance(context)
                        .setTargetLanguage(
                                prefs.getInt(
                                        "target_language_id",
                                        0), context);
                Intent i = new Intent().setClass(context,
                        SwitchLingo.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                v.getContext().startActivity(i);

            } else if (context
                    .getSharedPreferences(
                            "com.seltavik.ld.lang.german.myPref",
                            Context.MODE_PRIVATE)
                    .getBoolean(
                            "isTargetPurchased",
                            false)
                    && (purchaseHelper
                    .isUnlocked(LanguageDatabase
                            .getInstance(context)
                            .getLanguageName(
                                    prefs.getInt(
                                            "target_language_id",
                                            0))))) {
                prefsEditor.putBoolean("IS_CHANGE_TARGET_LANG",
                        true).apply();
                prefsEditor.putInt("target_language_id",
                        languages.get(position).getId()).apply();
                LanguageDatabase
                        .getInstance(context)
                        .setTargetLanguage(
                                prefs.getInt(
                                        "target_language_id",
                                        0), context);
                Intent i = new Intent().setClass(context,
                        SwitchLingo.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                v.getContext().startActivity(i);

            } else {
                System.out.println("Not purchased till now");
                System.currentTimeMillis();

                // For a locked language, the choice is recorded with IS_CHANGE_TARGET_LANG false
                // and CHANGE_CALL_SELECT_TARGET_LANG true, and then NewUpgradeDialog opens with
                // fromPage.
                if (!purchaseHelper
                        .isUnlocked(LanguageDatabase
                                .getInstance(context)
                                .getLanguageName(
                                        prefs.getInt(
                                                "target_language_id",
                                                0)))) {
                    Intent i = new Intent(context,
                            NewUpgradeDialog.class);
                    languages.get(position).setSelected(true);
                    prefsEditor.putString(
                            "target_language_name",
                            languages.get(position).getName());
                    prefsEditor.putInt(
                            "target_language_id",
                            languages.get(position).getId());
                    prefsEditor.putBoolean("calling_for_target_language",
                            true);
                    prefsEditor.putBoolean(
                            "IS_CHANGE_TARGET_LANG", false);
                    prefsEditor.putBoolean(
                            "CHANGE_CALL_SELECT_TARGET_LANG",
                            true);
                    prefsEditor.commit();

                    i.putExtra("fromPage", fromPage);
                    v.getContext().startActivity(i);
                } else if (!UserDataStore
                        .getInstance(context)
                        .hasAlertAudioPackage(
                                prefs.getString(
                                        "target_language_name",
                                        null))) {
                    // The language is unlocked with no alert audio package, so it switches at once
                    // using the id committed at the top of the method.
                    prefsEditor.putBoolean(
                            "IS_CHANGE_TARGET_LANG", true)
                            .apply();
                    LanguageDatabase
                            .getInstance(context)
                            .setTargetLanguage(
                                    prefs.getInt(
                                            "target_language_id",
                                            0), context);
                    Intent i = new Intent().setClass(context,
                            SwitchLingo.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    v.getContext().startActivity(i);

                } else {
                    // Same job_schedule_change_target_lang split as in switchTargetLanguage,
                    // except that the true side does not rewrite the target keys, which were
                    // already committed above.
                    if (!prefs
                            .getBoolean(
                                    "job_schedule_change_target_lang",
                                    false)) {
                        Intent i = new Intent(context,
                                NewUpgradeDialog.class);
                        i.putExtra("upgradeCallFor", 2);
                        prefsEditor.putBoolean(
                                "IS_CHANGE_TARGET_LANG",
                                false).apply();
                        i.putExtra("fromPage", fromPage);
                        v.getContext().startActivity(i);
                    } else {
                        prefsEditor.putBoolean(
                                "IS_CHANGE_TARGET_LANG",
                                true).apply();
                        LanguageDatabase
                                .getInstance(context)
                                .setTargetLanguage(
                                        prefs.getInt(
                                                "target_language_id",
                                                0), context);
                        Intent i = new Intent().setClass(context,
                                SwitchLingo.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        v.getContext().startActivity(i);
                    }

                }

            }
            ((Activity) context).finish();
        }
        else
        {
            // The tapped row matches the stored base_language_id, so only the message is shown and
            // the host stays open.
            homeActivity.showMessage(context,labels.get("lblSelectDiffLangMsg"));
        }
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    /**
     * Works the same way as the dialog adapter's title-casing: each ASCII letter run gets an
     * upper-case first letter and lower-case rest, and other characters are kept, so "chinese
     * (TRADITIONAL)" gives "Chinese (Traditional)". A null name throws from matcher.
     */
    private CharSequence toTitleCase(String str) {

        StringBuffer s = new StringBuffer();

        // Declare a Matcher object
        Matcher m = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE)
                .matcher(str);
        while (m.find()) {
            m.appendReplacement(s,
                    m.group(1).toUpperCase() + m.group(2).toLowerCase());
        }
        return m.appendTail(s).toString();
    } // toTitleCase()

}
