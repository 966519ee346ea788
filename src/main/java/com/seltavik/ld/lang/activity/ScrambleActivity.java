/*
 * Hosts the Scramble game, with a separate toolbar label for category 1 (the challenge). Its
 * fragment turns each quiz item into one round: the base-language word is the prompt, and the
 * target word's letters, spaces removed, become the tiles the player taps back in order.
 */
package com.seltavik.ld.lang.activity;

import android.support.v4.app.Fragment;

import com.seltavik.ld.lang.fragment.TileGameFragment;
import com.seltavik.ld.lang.model.QuizItem;

import java.util.ArrayList;

/**
 * Scramble (selGame 4, and any game GameLevelActivity does not name), started by GameLevelActivity
 * and the score card's retry.
 */
public class ScrambleActivity extends GameHostActivity {

    @Override
    protected Fragment createGame(int category) {
        // The same fragment serves both categories; only the title differs.
        return new ScrambleFragment();
    }

    @Override
    protected String gameTitle(int category) {
        return labels.get(category == 1 ? "lblChallengeScramble" : "lblGameScramble");
    }

    /**
     * A base-language word (LanguageDatabase.getQuizItems, the level's length band) and the
     * letters of its target word, shuffled; the player taps them in the word's order.
     */
    public static class ScrambleFragment extends TileGameFragment {

        public ScrambleFragment() {
            // The board lays tiles out five to a row.
            columns = 5;
            targetTiles = true;
            // An empty separator, so the chosen letters form the word with nothing between them.
            separator = "";
        }

        @Override
        protected void buildQuestions() {
            for (QuizItem item : database().getQuizItems(getActivity(), QUIZ_TYPE, quizMode(), totalQuestions)) {
                ArrayList<String> letters = new ArrayList<String>();
                // Spaces are dropped before splitting. For example, "ice cream" gives 8 letter
                // tiles and no blank tile.
                for (char letter : item.getMeaning().replace(" ", "").toCharArray()) {
                    letters.add(String.valueOf(letter));
                }
                // The letters go in word order as the round's answer list. The prompt list and the
                // extra-tile list are empty, so every tile on the board belongs to the word.
                addRound(item.getBaseMeaning(), new ArrayList<String>(), letters, new ArrayList<String>(), true);
            }
        }
    }
}
