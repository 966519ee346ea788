package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.fragment.WordGameFragment;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.ImageWord;
import com.seltavik.ld.lang.model.WordEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sound Champ (selGame 5, selCategory 2), started by GameLevelActivity and the audio score card's
 * retry.
 */
public class AudioGameSample1 extends GameHostActivity {

    @Override
    protected Fragment createGame(int category) {
        return new SoundChampFragment();
    }

    @Override
    protected String gameTitle(int category) {
        return labels.get("lblAudioGameSoundChamp");
    }

    /**
     * A word's sound (<extractionPath>voice/ and its WordEntity.getAudioFile in the target language)
     * and four base words (LanguageDatabase.getWordCards, getRandomWordNamesExcluding); the player
     * taps the word heard.
     * The sound plays with each question and again on a tap of its icon. The round ends on
     * AudioQuizScoreCardActivity with a line for each answer.
     */
    public static class SoundChampFragment extends WordGameFragment {

        /** Each question's word, as its line on the score card names it. */
        protected final ArrayList<String> words = new ArrayList<String>();
        private final ArrayList<String> details = new ArrayList<String>();
        private HashMap<String, String> labels;
        private int asked;
        private int wrongBefore;
        private String sound;
        private MediaPlayer player;

        public SoundChampFragment() {
            picturePrompt = true;
        }

        @Override
        protected void buildQuestions() {
            for (ImageWord card : database().getWordCards(QUIZ_TYPE, quizMode(), getActivity(), totalQuestions)) {
                words.add(card.getBaseMeaning());
                addQuestion(String.valueOf(card.getSetId()), card.getBaseMeaning(),
                        database().getRandomWordNamesExcluding(QUIZ_TYPE, quizMode(), card.getSetId()));
            }
        }

        @Override
        protected void setupViews(View view) {
            super.setupViews(view);
            labels = ActionBarHomeActivity.getLabels();
            ImageView soundIcon = (ImageView) view.findViewById(R.id.iv_game_picture);
            soundIcon.setImageResource(R.drawable.black_audio);
            soundIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound();
                }
            });
        }

        @Override
        protected void showQuestion() {
            noteAnswer();
            asked++;
            wrongBefore = wrongAttempts;
            super.showQuestion();
        }

        /**
         * The prompt is the word's set id: its sound plays, under the sound icon.
         */
        @Override
        protected void showPrompt(String prompt) {
            sound = prompt;
            playSound();
        }

        /**
         * The score card's line for the question answered last: its number, word and wrong
         * attempts.
         */
        private void noteAnswer() {
            if (asked > 0) {
                details.add(asked + ". " + words.get(asked - 1) + " - " + labels.get("lblGameWrongAtempt") + ": "
                        + (wrongAttempts - wrongBefore));
            }
        }

        private void playSound() {
            releasePlayer();
            WordEntity word = new WordEntity(Integer.parseInt(sound));
            word.setLanguageId(AppConfig.targetLanguageId);
            File file = new File(getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getString("extractionPath", "") + "voice/" + word.getAudioFile());
            if (file.exists()) {
                player = MediaPlayer.create(getActivity(), Uri.fromFile(file));
                if (player != null) {
                    player.start();
                }
            } else {
                AppConfig.showAudioUnavailable(getActivity(), AppConfig.targetLanguageName);
            }
        }

        private void releasePlayer() {
            if (player != null) {
                player.release();
                player = null;
            }
        }

        @Override
        public void onPause() {
            releasePlayer();
            super.onPause();
        }

        @Override
        protected void putResult(Intent intent) {
            noteAnswer();
            intent.setClass(getActivity(), AudioQuizScoreCardActivity.class);
            intent.putExtra("selCategory", 2);
            intent.putStringArrayListExtra("details", details);
        }
    }
}
