/*
 * Asks for the word of a picture: each question pairs a card's picture with its base meaning and
 * with word names drawn from the database.
 */
package com.seltavik.ld.lang.fragment;

import com.seltavik.ld.lang.model.ImageWord;

/**
 * Visual Round Quiz, practice (ImageGame): a word's picture and four target words; the player taps
 * the word of the picture.
 */
public class ImageQuizFragment extends WordGameFragment {

    public ImageQuizFragment() {
        picturePrompt = true;
        targetOptions = true;
    }

    /**
     * The pictures of the level's words (LanguageDatabase.getWordCardsWithImages), each with its
     * target word and three target words of other sets.
     */
    @Override
    protected void buildQuestions() {
        // One question is added for each returned card, so the game's length follows what the
        // database returns for the requested totalQuestions.
        for (ImageWord card : database().getWordCardsWithImages(QUIZ_TYPE, quizMode(), getActivity(), totalQuestions)) {
            addQuestion(card.getImage(), card.getBaseMeaning(),
                    database().getRandomWordNames(QUIZ_TYPE, quizMode(), card.getSetId(), getActivity()));
        }
    }
}
