/*
 * Asks for the picture of a target word: each question pairs a word's meaning with its own picture
 * and with other pictures drawn from the database.
 */
package com.seltavik.ld.lang.fragment;

import com.seltavik.ld.lang.model.WordPair;

/**
 * Guess Visual for Word, practice (TextImagesGameActivity): a target word and four pictures; the
 * player taps the word's picture.
 */
public class ImageGameFragment extends WordGameFragment {

    public ImageGameFragment() {
        pictureOptions = true;
    }

    /**
     * The level's words with pictures (LanguageDatabase.getImageWordPairs), each with its picture
     * and three pictures of other sets.
     */
    @Override
    protected void buildQuestions() {
        // totalQuestions is passed as the wanted count, and one question is added for each
        // returned pair, so the game's length follows what the database returns.
        for (WordPair pair : database().getImageWordPairs(QUIZ_TYPE, quizMode(), getActivity(), totalQuestions)) {
            addQuestion(pair.getMeaning(), pair.getImage(),
                    database().getRandomImagesExcluding(QUIZ_TYPE, quizMode(), pair.getSetId(), getActivity()));
        }
    }
}
