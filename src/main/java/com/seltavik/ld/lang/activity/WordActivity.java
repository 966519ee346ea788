/*
 * Detail screen for one word set. onCreate fills the texts from LanguageDatabase and wires three
 * buttons. Audio plays through a single MediaPlayer field that is released before each new sound
 * and in onDestroy. The favourite and staple buttons write tags through UserDataStore. The staple
 * flow goes from a chooser dialog to an optional naming dialog that creates the staple and tags
 * the word.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.ContentCategory;
import com.seltavik.ld.lang.model.WordEntity;
import com.seltavik.ld.lang.model.WordTranslation;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDataStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One word: extras wordName, wordId (its set id), categoryName, and fromStaple (StaplesPagerAdapter).
 * It shows the word's translation in the target language with its phonetic, plays its sound from
 * the installed sound pack, marks it a favourite (again: no longer one) and adds it to a staple of
 * the user's, a new one or one already made.
 */
public class WordActivity extends ActionBarHomeActivity {

    /**
     * Used both as the package of a favourite tag and as the fallback dbName for staples.
     */
    private static final String PACKAGE = "pkg_iLP_ldprodlangpkg";
    /**
     * Defaults to 0 when the extra is missing; every lookup below then uses set id 0.
     */
    private int wordId;
    private SharedPreferences prefs;
    private MediaPlayer mediaPlayer;
    private HashMap<String, String> labels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word);
        // Same preference file the other screens use by this name.
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        labels = getLabels();
        wordId = getIntent().getIntExtra("wordId", 0);
        setupToolbar(getIntent().getStringExtra("categoryName"), true, (Toolbar) findViewById(R.id.custom_toolbar));

        ((TextView) findViewById(R.id.tv_word)).setText(getIntent().getStringExtra("wordName"));
        for (WordTranslation translation : LanguageDatabase.getInstance(this).getWordTranslations(wordId, this)) {
            ((TextView) findViewById(R.id.tv_word)).setText(translation.getWord());
            ((TextView) findViewById(R.id.tv_word_translation)).setText(translation.getMeaning());
            ((TextView) findViewById(R.id.tv_phonetic)).setText(translation.getPhonetic());
        }

        findViewById(R.id.iv_word_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound();
            }
        });

        final Button favourite = (Button) findViewById(R.id.btn_favourite);
        favourite.setText(labels.get("lblFavouriteIcon"));
        // The button's selected state reflects whether the set is already a favourite when the
        // screen opens.
        favourite.setSelected(UserDataStore.getInstance(this).isPairKeyFavourite(wordId));
        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A favourite is tagged with the word's category and uploaded (is_sync 0) at the next sync.
                int categoryId = LanguageDatabase.getInstance(WordActivity.this).getCategoryIdForSet(wordId, WordActivity.this);
                // Toggle: adds the favourite tag if it is absent, removes it if present.
                UserDataStore.getInstance(WordActivity.this).toggleKeyTag(categoryId, wordId, PACKAGE, 0);
                // Re-reads the stored state rather than flipping the button, so the button always
                // shows what was saved.
                favourite.setSelected(UserDataStore.getInstance(WordActivity.this).isPairKeyFavourite(wordId));
            }
        });

        Button staple = (Button) findViewById(R.id.btn_staple);
        staple.setText(labels.get("lblQuickListIcon"));
        staple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStaple();
            }
        });
    }

    /**
     * Plays <extractionPath>voice/<target language id>_<set id>.wav, the file the target's sound
     * pack installs.
     */
    private void playSound() {
        // The audio file name comes from the set id and the stored target language id; a missing
        // id reads as 0.
        WordEntity word = new WordEntity(wordId);
        word.setLanguageId(prefs.getInt("target_language_id", 0));
        // With no extractionPath stored, the path is relative, the file is not found, and the
        // unavailable message shows.
        File sound = new File(prefs.getString("extractionPath", "") + "voice/" + word.getAudioFile());
        if (!sound.exists()) {
            AppConfig.showAudioUnavailable(this, prefs.getString("target_language_name", ""));
            return;
        }
        // Releases the previous player before making a new one, so repeated taps do not hold
        // several players.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // MediaPlayer.create returns null when the file cannot be prepared; that case shows
        // msgAudioNotFound.
        mediaPlayer = MediaPlayer.create(this, Uri.fromFile(sound));
        if (mediaPlayer == null) {
            AppConfig.showAlert(labels.get("msgAudioNotFound"), this);
            return;
        }
        mediaPlayer.start();
    }

    /**
     * The user's staples of the content package, and a last entry that makes a new one.
     */
    private void chooseStaple() {
        final String dbName = prefs.getString("dbName", PACKAGE);
        final ArrayList<ContentCategory> staples = UserDataStore.getInstance(this).getAllUserCategories(dbName);
        // One slot longer than the staples list; the extra last slot is "new". For example, 3
        // staples give 4 rows, and row 3 opens the naming dialog.
        String[] names = new String[staples.size() + 1];
        for (int i = 0; i < staples.size(); i++) {
            names[i] = staples.get(i).getName();
        }
        names[staples.size()] = getString(R.string.staple_new);
        new AlertDialog.Builder(this).setTitle(labels.get("lblQuickListIcon"))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < staples.size()) {
                            int stapleId = staples.get(which).getId();
                            // Adds the tag only when it is absent, because toggleKeyTag would
                            // otherwise remove a word that is already in the staple.
                            if (!UserDataStore.getInstance(WordActivity.this).keyTagExists(stapleId, String.valueOf(wordId))) {
                                UserDataStore.getInstance(WordActivity.this).toggleKeyTag(stapleId, wordId, dbName, 0);
                            }
                        } else {
                            nameNewStaple(dbName);
                        }
                    }
                }).show();
    }

    private void nameNewStaple(final String dbName) {
        final EditText name = new EditText(this);
        new AlertDialog.Builder(this).setTitle(getString(R.string.staple_new)).setView(name)
                .setNegativeButton(labels.get("lblCancelAlert"), null)
                .setPositiveButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A blank or whitespace-only name closes the dialog without making a
                        // staple.
                        if (name.getText().toString().trim().length() > 0) {
                            // insertKeyTag tags the staple made last.
                            UserDataStore.getInstance(WordActivity.this).insertUserCategory(name.getText().toString().trim(), 1, dbName);
                            // Runs right after the insert, so the tag goes to the staple just
                            // created.
                            UserDataStore.getInstance(WordActivity.this).insertKeyTag(wordId, dbName);
                        }
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        // Frees the player's resources when the screen goes away; nulling it prevents a second
        // release.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
