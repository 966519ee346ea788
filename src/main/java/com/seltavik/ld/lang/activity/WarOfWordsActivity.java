/*
 * Hosts three tile games in one fragment, told apart by selGame. gameTitle maps selGame to an
 * index into the title arrays. The fragment's buildQuestions picks a length band from the level,
 * then builds rounds from LanguageDatabase in one of three ways: a group set per round, a random
 * set per round, or a batch of quiz sets.
 */
package com.seltavik.ld.lang.activity;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.seltavik.ld.lang.fragment.TileGameFragment;
import com.seltavik.ld.lang.model.QuizOption;
import com.seltavik.ld.lang.model.QuizSet;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Army of Categories, Word Battle and War of Words (selGame 0, 1, 2), started by GameLevelActivity
 * and the score card's retry.
 */
public class WarOfWordsActivity extends GameHostActivity {

    /**
     * Indexed 0 to 2 by the mapped selGame. CHALLENGE_TITLES must keep the same order.
     */
    private static final String[] TITLES = {"lblGameArmyOfCategories", "lblGameWordBattle", "lblGameWarOfWords"};
    private static final String[] CHALLENGE_TITLES = {"lblChallengeArmyOfCategories", "lblChallengeWordBattle",
            "lblChallengeWarOfWords"};

    @Override
    protected Fragment createGame(int category) {
        return new WarOfWordsFragment();
    }

    @Override
    protected String gameTitle(int category) {
        // A missing extra reads as 0, which is Army of Categories.
        int game = getIntent().getIntExtra("selGame", 0);
        // Every value other than 0 and 1 goes to index 2. For example, selGame 5 shows the War of
        // Words title and never reads past either array.
        game = game == 0 || game == 1 ? game : 2;
        return labels.get(category == 1 ? CHALLENGE_TITLES[game] : TITLES[game]);
    }

    /**
     * Army of Categories: a category and a language; the player finds the category's words in that
     * language among words of other categories. Word Battle: an English word; the player finds it
     * in each language asked, in turn, among words of other sets. War of Words: three categories;
     * the player finds each one's target word, in turn, among words of other categories.
     */
    public static class WarOfWordsFragment extends TileGameFragment {

        public WarOfWordsFragment() {
        }

        @Override
        protected void buildQuestions() {
            LanguageDatabase db = database();
            // The level's lengths, as quizMode: beginner 4 to 6 letters, expert 7 to 18.
            int minLength = level == 2 ? 7 : 4;
            int maxLength = level == 2 ? 18 : 6;
            if (selGame == 0) {
                for (int i = 0; i < totalQuestions; i++) {
                    QuizSet set = db.getGroupQuizSet(minLength, maxLength);
                    // The set's first option is the language the round asks for, so it becomes the
                    // single prompt tile.
                    QuizOption language = set.getOptions().get(0);
                    addRound(set.getTitle(), new ArrayList<String>(Collections.singletonList(language.getName())),
                            names(set.getAnswers()), names(db.getRandomOptionsByType(language.getId(), set.getId())), false);
                }
            } else if (selGame == 1) {
                for (int i = 0; i < totalQuestions; i++) {
                    QuizSet set = db.getRandomQuizSet(minLength, maxLength);
                    // Collects the answer ids as a comma-joined string, for example "12,40", so
                    // that getRandomKeyOptions can draw words unlike the answers.
                    ArrayList<String> keyIds = new ArrayList<String>();
                    for (QuizOption answer : set.getAnswers()) {
                        keyIds.add(String.valueOf(answer.getId()));
                    }
                    addRound(set.getTitle(), names(set.getOptions()), names(set.getAnswers()),
                            names(db.getRandomKeyOptions(TextUtils.join(",", keyIds))), true);
                }
            } else {
                // Set only on this branch, so for games 0 and 1 the field keeps whatever value it
                // had before.
                targetTiles = true;
                // Asks for totalQuestions sets, so the game can have fewer rounds if the database
                // returns fewer.
                for (QuizSet set : db.getQuizSets(getActivity(), QUIZ_TYPE, quizMode(), totalQuestions)) {
                    addRound(set.getTitle(), names(set.getOptions()), names(set.getAnswers()), names(set.getDistractors()), true);
                }
            }
        }
    }
}
