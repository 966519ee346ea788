/*
 * Shows the user's favourite words as a list and can reconcile them with a Firestore copy. Local
 * favourites come from UserDataStore, are expanded to WordEntity rows by LanguageDatabase, and are
 * sorted by name ignoring case. They are then handed to a new WordListAdapter and
 * WordListController; onCreate, onResume and the merge step each rebuild these and replace the
 * fields. Sync is a chain: FavouriteUploadTask batches unsynced ids to Firestore, commits them,
 * marks them synced and reads the remote set. FavouriteMergeTask then deletes local-only
 * favourites, adds remote-only ones and redraws. The static
 * ActionBarHomeActivity.favouriteSyncDone flag and a login preference gate the chain.
 */
package com.seltavik.ld.lang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.adapter.WordListAdapter;
import com.seltavik.ld.lang.model.FavouriteRecord;
import com.seltavik.ld.lang.model.WordEntity;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.WordListController;
import com.seltavik.ld.lang.utils.UserDataStore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class FavouriteActivity extends ActionBarWithNavigationActivity {
    private RecyclerView wordsRecycler;
    /**
     * Favourites read from UserDataStore, the input to LanguageDatabase.getWordDetails; reloaded
     * on every onResume.
     */
    private ArrayList<WordEntity> favouriteEntities;
    /**
     * The displayed rows, sorted by upper-cased word name; onResume and the merge step replace the
     * list rather than editing it, each time with a new adapter built over it.
     */
    private ArrayList<WordEntity> words;
    /**
     * Display strings looked up by key, such as "lblWords"; filled once in onCreate and reused
     * when onResume builds a new adapter.
     */
    private HashMap<String, String> labels;
    private WordListAdapter adapter;
    /**
     * Sync progress strip; made visible only when the upload task is started, and hidden on the
     * login-flag path, by a failed commit, or at the end of the merge.
     */
    private LinearLayout syncProgressLayout;
    private TextView syncInProgressText;
    private ProgressBar syncProgressBar;
    private AppBarLayout appBarLayout;
    private WordListController wordListController;
    private TextView renderingPhoneticText;
    private TextView audioText;
    private TextView wordText;
    private RelativeLayout rewardedLayout;
    private SharedPreferences prefs2;
    private SharedPreferences.Editor prefsEditor2;
    private Map<String, String> analyticsParams;
    private String fromPage;
    /**
     * True when a rewarded video was watched less than an hour ago; only set in onCreate and
     * passed to every adapter built afterwards, so it does not change while this screen lives.
     */
    private boolean rewardedActive;
    private int appRaterCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.checkAppState();
        // When AppConfig reports state 0 the app is restarted and this screen closes without
        // building any views or adapter.
        if (AppConfig.appState == 0) {
            AppConfig.restartApp(this);
            finish();
        } else {
            setContentView(R.layout.activity_words);
            // The same preference file the sync tasks open, so the login flag and rewarded-video
            // time are shared with them; mode 0 is private.
            prefs2 = getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
            prefsEditor2 = prefs2.edit();
            appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
            hideMenuItems = true;
            super.setupNavigation();
            labels = getLabels();
            loadBannerAd(this, R.id.adViewLayout, R.id.adView, R.id.adViewRevMobBanner);
            // Defaults to an empty string so onStart always logs a non-null source page.
            fromPage = getIntent().getStringExtra("fromPage");
            if (fromPage == null) {
                fromPage = "";
            }
            syncProgressLayout = (LinearLayout) findViewById(R.id.ll_show_sync_progress);
            syncInProgressText = (TextView) findViewById(R.id.tv_sync_in_progress);
            syncProgressBar = (ProgressBar) findViewById(R.id.sync_progress_bar);
            renderingPhoneticText = (TextView) findViewById(R.id.tv_render_phonetic_text);
            audioText = (TextView) findViewById(R.id.tv_audio_text);
            wordText = (TextView) findViewById(R.id.tv_word_txt);
            rewardedLayout = (RelativeLayout) findViewById(R.id.rewardedLayout);
            rewardedLayout.setVisibility(View.GONE);
            syncInProgressText.setText(labels.get("lblSyncingInProgress"));

            // Sync is only considered for a signed-in user, which FavouriteUploadTask needs
            // because its constructor reads the current user's uid.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                // If the login preference is set, sync counts as done: the static flag is raised
                // and the preference is cleared, so this path is taken once. Otherwise the upload
                // chain starts only when the static done flag is still false.
                boolean isSyncedAtTimeOfLogin = prefs2.getBoolean("EDUBANK_SYNC_AT_TIME_OF_LOGIN", false);
                if (!isSyncedAtTimeOfLogin) {
                    if (!ActionBarHomeActivity.favouriteSyncDone) {
                        syncProgressLayout.setVisibility(View.VISIBLE);
                        // The progress strip stays visible until FavouriteMergeTask or a failed
                        // commit hides it. If the query fails, it is never hidden; after either
                        // failure the done flag stays false.
                        new FavouriteUploadTask(this).execute();
                    }
                } else {
                    ActionBarHomeActivity.favouriteSyncDone = true;
                    prefsEditor2.putBoolean("EDUBANK_SYNC_AT_TIME_OF_LOGIN", false).apply();
                    syncProgressLayout.setVisibility(View.GONE);
                }
            }
            // Rewarded mode lasts one hour (3600000 ms) from the stored watch time; for example a
            // watch at 1,000,000 ms gives 4,600,000, active while the clock is below that. With no
            // stored time the sum is 3600000, long past, so the flag stays false.
            long stopRewardedTime = prefs2.getLong("rewarded_video_watch_time", 0) + 3600000;
            if (stopRewardedTime > System.currentTimeMillis()) {
                rewardedActive = true;
            }
            Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
            setupToolbar(labels.get("lblFavouriteIcon"), true, toolbar);
            wordsRecycler = (RecyclerView) findViewById(R.id.lv_words);
            // The rendering caption spans two lines, with the phonetic label on the second.
            String renderingCaptionText = labels.get("lblRendering") + "\r\n " + labels.get("lblPhonetic");
            renderingPhoneticText.setText(renderingCaptionText);
            audioText.setText(labels.get("lblAudio"));
            wordText.setText(labels.get("lblWords"));
            favouriteEntities = UserDataStore.getInstance(getApplicationContext()).getFavouriteWordsByDb("pkg_iLP_ldprodlangpkg");
            words = LanguageDatabase.getInstance(this).getWordDetails(favouriteEntities, this);
            System.out.println("size of listwords :" + words.size());
            // A one-column GridLayoutManager lays rows out as a vertical list, and because it
            // extends LinearLayoutManager its orientation can drive the divider below.
            LinearLayoutManager layoutManager = new GridLayoutManager(activityContext, 1);
            wordsRecycler.setLayoutManager(layoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(wordsRecycler.getContext(), layoutManager.getOrientation());
            wordsRecycler.addItemDecoration(dividerItemDecoration);
            // Comparing upper-cased names puts "apple" before "Banana"; a plain compareTo would
            // put "Banana" first because 'B' (66) sorts before 'a' (97). A null word name would
            // throw here.
            Collections.sort(words, new Comparator<WordEntity>() {
                @Override
                public int compare(WordEntity word1, WordEntity word2) {
                    return compareNames(word1, word2);
                }

                public int compareNames(WordEntity word1, WordEntity word2) {
                    String name1 = word1.getWordName().toUpperCase();
                    String name2 = word2.getWordName().toUpperCase();
                    return name1.compareTo(name2);
                }
            });
            // The adapter receives the rewardedActive value computed above and the "language"
            // intent extra.
            adapter = new WordListAdapter(words, this, getIntent()
                    .getStringExtra("language"), false, 0, true,  labels, rewardedActive, true);
            wordsRecycler.setAdapter(adapter);
            // The controller is built over the same list and adapter, so the three must be
            // replaced together, as onResume and the merge step do.
            wordListController = new WordListController(this, words, wordsRecycler, adapter, true,appBarLayout);
            wordListController.setup();
        }
    }

    @Override
    protected void onResume() {
        // The previous adapter's audio is stopped and released before that adapter is dropped, so
        // playback does not outlive it.
        adapter.stopAudio();
        adapter.releaseAudio();
        // Reloading here picks up favourites changed on other screens; on first start this repeats
        // the build just done in onCreate.
        favouriteEntities = UserDataStore.getInstance(getApplicationContext()).getFavouriteWordsByDb("pkg_iLP_ldprodlangpkg");
        words = LanguageDatabase.getInstance(this).getWordDetails(favouriteEntities, this);
        Collections.sort(words, new Comparator<WordEntity>() {
            @Override
            public int compare(WordEntity word1, WordEntity word2) {
                return compareNames(word1, word2);
            }

            public int compareNames(WordEntity word1, WordEntity word2) {
                String name1 = word1.getWordName().toUpperCase();
                String name2 = word2.getWordName().toUpperCase();
                return name1.compareTo(name2);
            }
        });
        adapter = new WordListAdapter(words, this, getIntent()
                .getStringExtra("language"), false, 0, true, labels, rewardedActive, true);
        wordsRecycler.setAdapter(adapter);
        wordListController = new WordListController(this, words, wordsRecycler, adapter, true,appBarLayout);
        wordListController.setup();

        super.onResume();
    }

    @Override
    protected void onStart() {
        try {
            // Analytics errors are printed and swallowed so the call still reaches super.onStart.
            AnalyticsHelper.getInstance(this).initialize(this);
            AnalyticsHelper.getInstance(this).logContentSelect("Favorite Detail Page", fromPage);
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            // Logs the page event with analyticsParams, then calls setupAnalytics; failures are
            // printed and swallowed as in onStart.
            AnalyticsHelper.getInstance(this).logEventWithParams("Favorite Detail Page", analyticsParams);
            AnalyticsHelper.getInstance(this).setupAnalytics(this);
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Audio is only paused here; it is released in onResume before the adapter is swapped.
        adapter.pauseAudio();
        if (wordListController != null) {
            wordListController.pause();
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 805 is handled; when it carries
        // exist_contribute_counter=true the stored counter goes up by one.
        if (requestCode == 805 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getBooleanExtra("exist_contribute_counter", false)) {
                prefsEditor2.putInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER", prefs2.getInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER", 0) + 1);
                prefsEditor2.apply();
            }
            // The threshold check runs on every such result, whether or not the counter was just
            // raised. Example: counter 1 with the extra set becomes 2; if dontShowAgain is false
            // and today is at or after day_to_stop_time, show_appriater is set, the counter reset
            // to 0 and the rater shown with argument 3.
            appRaterCounter = prefs2.getInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER", 0);
            Long todaysTime = AppConfig.getTodaysTime();
            Long dayToStopTime = prefs2.getLong("day_to_stop_time", 0);
            boolean dontShowAgain = prefs2.getBoolean("dontShowAgain",false);
            if (!dontShowAgain && todaysTime >= dayToStopTime && appRaterCounter >= 2) {
                prefsEditor2.putBoolean("show_appriater", true);
                prefsEditor2.putInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER",0);
                prefsEditor2.apply();
                AppConfig.showAppRater(this, 3);
            }
        }
    }

    /**
     * Upload half of the sync: doInBackground queues a Firestore set for each unsynced id, and
     * onPostExecute commits the batch on the main thread and continues the chain. The batch is
     * created with the task, so each instance commits its own writes once.
     */
    private class FavouriteUploadTask extends AsyncTask<Void, Void, ArrayList<Integer>> {
        private final Context context;
        private final SharedPreferences prefs;
        private final SharedPreferences.Editor prefsEditor;
        private String category;
        private String wordName;
        private String wordTranslation;
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        WriteBatch firestoreWriter = firestore.batch();
        private String userId;
        private String contribution_collection;
        private ArrayList<WordEntity> favouriteEntities;
        private HashMap<String, String> labels;

        public FavouriteUploadTask(Context context) {
            this.context = context;
            // Throws if no user is signed in; onCreate only starts the task when one is.
            userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            // These labels come from ActionBarHomeActivity, not from the activity field of the
            // same name.
            labels = ActionBarHomeActivity.getLabels();
        }

        protected ArrayList<Integer> uploadFavourites(Void... params) {
            // With an empty list nothing is queued, yet the empty batch is still committed in
            // onUploadComplete.
            ArrayList<Integer> ids = UserDataStore.getInstance(context).getUnsyncedPairKeyIds();
            if (ids != null && ids.size() > 0) {
                category = "116";
                contribution_collection = "user_contribution";
                String id = "" + userId;
                // wordDetails is read by the same index as ids, so it must hold one entry per id in
                // the same order.
                ArrayList<WordEntity> wordDetails = LanguageDatabase.getInstance(context).getWordDetailsByIds(context, ids);
                for (int i = 0; i < ids.size(); i++) {
                    // The document id is derived from the key id, for example 42 gives
                    // "language_42", so uploading the same id again overwrites that remote
                    // document instead of adding one.
                    String documentId = "language_" + ids.get(i);
                    wordName = wordDetails.get(i).getWordName();
                    wordTranslation = wordDetails.get(i).getWordTranslation();
                    FavouriteRecord favourite = new FavouriteRecord(ids.get(i), wordName, "language",
                            wordTranslation, category, "Speak Mandarin");
                    // Path
                    // user_contribution/language/user_collection/{uid}/favourite_collection/{documentId};
                    // loadRemoteFavourites reads the same collection.
                    DocumentReference favouriteReference = firestore.collection(contribution_collection).document("language")
                            .collection("user_collection").document(id)
                            .collection("favourite_collection").document(documentId);
                    // set only queues the write; nothing reaches Firestore until the commit in
                    // onUploadComplete.
                    firestoreWriter.set(favouriteReference, favourite.toMap());
                }
            }

            return ids;
        }

        @Override
        protected ArrayList<Integer> doInBackground(Void... params) {
            return uploadFavourites(params);
        }

        @Override
        protected void onPostExecute(ArrayList<Integer> result) {
            onUploadComplete(result);
        }

        protected void onUploadComplete(ArrayList<Integer> ids) {
            super.onPostExecute(ids);
            // The listener is bound to the activity, and the Tasks API removes such listeners when
            // the activity stops; a commit that finishes after that marks no ids synced and starts
            // no merge.
            firestoreWriter.commit().addOnCompleteListener((Activity) context,
                    new OnCompleteListener<Void>() {

                        @SuppressLint("StaticFieldLeak")
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                System.out.println("Data saved");
                                // Sync flags (value 1) are written in a separate background task,
                                // and the remote read below starts without waiting for it, so the
                                // two run concurrently.
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        for (int i = 0; i < ids.size(); i++) {
                                            UserDataStore.getInstance(context).updateKeySyncFlag(ids.get(i), 1);
                                        }
                                        return null;
                                    }
                                }.execute();
                                FavouriteUploadTask.this.loadRemoteFavourites();
                            } else {
                                System.out.println("Data not saved :" + task.getException());
                                syncProgressLayout.setVisibility(View.GONE);
                            }
                        }
                    }
            );
        }

        /**
         * Collects the remote favourites as id-only WordEntity objects into this task's own list,
         * which shadows the activity field, and hands them to FavouriteMergeTask.
         */
        private void loadRemoteFavourites() {
            favouriteEntities = new ArrayList<>();
            String id = "" + userId;
            FirebaseFirestore.getInstance().collection("user_contribution")
                    .document("language")
                    .collection("user_collection")
                    .document(id)
                    .collection("favourite_collection")
                    .get()
                    .addOnCompleteListener((Activity) context, new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.d("Firestore", document.getId());
                                    try {
                                        // Firestore returns whole numbers as Long; a document
                                        // without entity_id, or holding another type, throws here
                                        // and is skipped by the catch, so one bad document does
                                        // not stop the read.
                                        WordEntity entity = new WordEntity(((Long) document.getData().get("entity_id"))
                                                .intValue());
                                        System.out.println("entity : " + entity);
                                        System.out.println("entity id :" + ((Long) document.getData().get("entity_id"))
                                                .intValue());
                                        favouriteEntities.add(entity);
                                    } catch (Exception e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                }
                                // The merge runs even when the collection is empty, and then every
                                // local favourite counts as local-only and is deleted.
                                new FavouriteMergeTask(favouriteEntities,context).execute();
                            } else {
                                Log.d("Firestore", "Error getting documents: ", task.getException());
                                System.out.println("Firestore :" + task.getException());
                            }
                        }
                    });
        }

        /**
         * Applies the remote list to the local store: doInBackground computes both differences and
         * applies them, and onPostExecute rebuilds the list and hides the strip.
         */
        private class FavouriteMergeTask extends AsyncTask<Void, Void, Void> {
            private final SharedPreferences prefs;
            private final SharedPreferences.Editor prefsEditor;
            private final HashMap<String, String> labels;
            /**
             * Set when anything is to be added or removed, and read in onSyncComplete to decide
             * whether the list is rebuilt.
             */
            private boolean dataChanged = false;
            private ArrayList<WordEntity> entities;
            private Context context;


            public FavouriteMergeTask(ArrayList<WordEntity> remoteEntities, Context context) {
                entities = remoteEntities;
                this.context = context;
                prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();
                labels = ActionBarHomeActivity.getLabels();
            }

            protected Void syncFavourites(Void... params) {
                ArrayList<WordEntity> favEntityListFromFirebseDb = entities;
                ArrayList<WordEntity> favEntityListFromUserDb = UserDataStore.getInstance(context)
                        .getFavouriteWordsByDb("pkg_iLP_ldprodlangpkg");
                for (int i = 0; i < favEntityListFromFirebseDb.size(); i++) {
                    System.out.println("edu favEntityListFromFirebseDb:" + favEntityListFromFirebseDb.size() + " wordid :" + favEntityListFromFirebseDb
                            .get(i).getId() + " favEntityListFromUserDb:" + favEntityListFromUserDb.size());
                }
                // toAdd holds remote ids missing locally; toDelete holds local ids missing
                // remotely. Example: local {1,2} and remote {2,3} give toAdd {3} and toDelete {1}.
                ArrayList<WordEntity> favEntityListToAdd = diffEntities(favEntityListFromUserDb, favEntityListFromFirebseDb);
                ArrayList<WordEntity> favEntityListToDelete = diffEntities(favEntityListFromFirebseDb, favEntityListFromUserDb);
                System.out.println("edu favEntityListToAdd:" + favEntityListToAdd.size() + " favEntityListToDelete:" + favEntityListToDelete
                        .size());
                if (favEntityListToDelete != null && favEntityListToDelete.size() > 0) {
                    dataChanged = true;
                    for (int i = 0; i < favEntityListToDelete.size(); i++) {
                        UserDataStore.getInstance(context).deleteKeyTag(favEntityListToDelete.get(i).getId());
                    }
                }

                if (favEntityListToAdd != null && favEntityListToAdd.size() > 0) {
                    // dataChanged is set even if every toggle below is skipped.
                    dataChanged = true;
                    for (int i = 0; i < favEntityListToAdd.size(); i++) {
                        int wordId = favEntityListToAdd.get(i).getId();
                        // toggleKeyTag takes a category id, so one is looked up for each word id.
                        int catId = LanguageDatabase.getInstance(context).getCategoryIdForSet(wordId, context);
                        System.out.println("word_id :" + wordId + "cat_id :" + catId);
                        // The toggle is skipped when the word id or its category id is 0.
                        if (wordId != 0 && catId != 0)
                            UserDataStore.getInstance(context).toggleKeyTag(catId, wordId, "pkg_iLP_ldprodlangpkg", 1);
                    }
                }
                return null;
            }

            @Override
            protected Void doInBackground(Void... params) {
                return syncFavourites(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onSyncComplete(aVoid);
            }

            protected void onSyncComplete(Void aVoid) {
                super.onPostExecute(aVoid);
                if (context != null) {
                    // The done flag is raised whether or not anything changed, so onCreate will
                    // not start the chain again while the flag holds.
                    ActionBarHomeActivity.favouriteSyncDone = true;
                    if (dataChanged) {
                        ArrayList<WordEntity> kTagList = UserDataStore.getInstance(context)
                                .getFavouriteWordsByDb("pkg_iLP_ldprodlangpkg");
                        // If the merge left no favourites, the user is told and the screen closes
                        // instead of showing an empty list.
                        if (kTagList.size() == 0) {
                            Toast.makeText(context, labels.get("msgFavoriteEmptyAlert"), Toast.LENGTH_LONG).show();
                            FavouriteActivity.this.finish();
                        } else {
                            words = LanguageDatabase.getInstance(context).getWordDetails(kTagList, context);
                            Collections.sort(words, new Comparator<WordEntity>() {
                                @Override
                                public int compare(WordEntity word1, WordEntity word2) {
                                    return compareNames(word1, word2);
                                }

                                public int compareNames(WordEntity word1, WordEntity word2) {
                                    String name1 = word1.getWordName().toUpperCase();
                                    String name2 = word2.getWordName().toUpperCase();
                                    return name1.compareTo(name2);
                                }
                            });
                            // The old adapter's audio is stopped and released before it is
                            // replaced, as in onResume.
                            adapter.stopAudio();
                            adapter.releaseAudio();
                            adapter = new WordListAdapter(words, context, getIntent()
                                    .getStringExtra("language"), false, 0, true,  labels, rewardedActive, true);
                            wordsRecycler.setAdapter(adapter);
                            wordListController = new WordListController((Activity) context, words, wordsRecycler, adapter, true,appBarLayout);
                            wordListController.setup();
                        }
                    }
                    // The strip is hidden whether or not data changed.
                    if (syncProgressLayout != null)
                        syncProgressLayout.setVisibility(View.GONE);
                }
            }

            /**
             * Returns new entities that carry only the word id, for each entry of the second list
             * whose id is not in the first list. Duplicates in the second list stay in the result.
             * The cost is the product of both sizes.
             */
            private ArrayList<WordEntity> diffEntities(ArrayList<WordEntity> reference, ArrayList<WordEntity> candidates) {
                ArrayList<WordEntity> result = new ArrayList<>();
                for (WordEntity entity : candidates) {
                    boolean found = false;
                    for (WordEntity referenceEntity : reference) {
                        // The inner loop does not stop at a match; found only ever goes from false
                        // to true.
                        if (entity.getId() == referenceEntity.getId()) {
                            found = true;
                        }
                    }
                    if (!found)
                        result.add(new WordEntity(entity.getId()));
                }
                return result;
            }
        }
    }
}
