package com.seltavik.ld.lang.activity;

import android.support.v4.app.Fragment;

import com.seltavik.ld.lang.model.ImageWord;

/**
 * Sound Dice (selGame 6, selCategory 2), started by GameLevelActivity and the audio score card's
 * retry.
 */
public class AudioGameSample2 extends GameHostActivity {

    @Override
    protected Fragment createGame(int category) {
        return new SoundDiceFragment();
    }

    @Override
    protected String gameTitle(int category) {
        return labels.get("lblAudioGameSoundDIce");
    }

    /**
     * Sound Champ with pictures: a word's sound and four pictures (LanguageDatabase.
     * getWordCardsWithImages, getRandomImagesExcluding); the player taps the picture of the word
     * heard.
     */
    public static class SoundDiceFragment extends AudioGameSample1.SoundChampFragment {

        public SoundDiceFragment() {
            pictureOptions = true;
        }

        @Override
        protected void buildQuestions() {
            for (ImageWord card : database().getWordCardsWithImages(QUIZ_TYPE, quizMode(), getActivity(), totalQuestions)) {
                // getWordCardsWithImages holds the target word as the base meaning and the base word
                // as the translation.
                words.add(card.getTranslation() + " = " + card.getBaseMeaning());
                addQuestion(String.valueOf(card.getSetId()), card.getImage(),
                        database().getRandomImagesExcluding(QUIZ_TYPE, quizMode(), card.getSetId(), getActivity()));
            }
        }
    }
}
