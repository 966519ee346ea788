/*
 * Replaces the four-choice questions with two columns of buttons built at start. Overriding
 * questionCount, showQuestion, onClick and score lets the parent's clock, countdown and endGame
 * run unchanged over pairs. Each button's tag is its pair index, so a match means equal tags.
 * selected holds the picked left button between taps. unmatched counts down from pairs, and
 * reaching zero ends the game.
 */
package com.seltavik.ld.lang.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.WordPair;
import com.seltavik.ld.lang.utils.PointCounter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Word Match, practice (TextMatchGame): target words on the left and their base words on the
 * right, each column in its own order. The player taps a left word, then its right word; a pair
 * matched leaves both columns.
 */
public class WordMatchFragment extends WordGameFragment {

    /**
     * Found in setupViews, which the parent runs before buildQuestions fills them.
     */
    protected ViewGroup leftColumn;
    protected ViewGroup rightColumn;
    private final PointCounter pointCounter = new PointCounter();
    /**
     * Set by buildQuestions; the parent's countdown, progress and score all divide or multiply by
     * it.
     */
    private int pairs;
    private int unmatched;
    private View selected;

    public WordMatchFragment() {
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_word_match;
    }

    @Override
    protected void setupViews(View view) {
        leftColumn = (ViewGroup) view.findViewById(R.id.ll_left);
        rightColumn = (ViewGroup) view.findViewById(R.id.ll_right);
    }

    /**
     * The level's pairs, each column in its own order; an entry's tag is its pair.
     */
    @Override
    protected void buildQuestions() {
        ArrayList<WordPair> wordPairs = loadPairs();
        ArrayList<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < wordPairs.size(); i++) {
            order.add(i);
        }
        // Shuffling the same index list twice gives each column its own independent order.
        Collections.shuffle(order);
        for (int i : order) {
            addLeft(wordPairs.get(i), i);
        }
        Collections.shuffle(order);
        for (int i : order) {
            addRight(wordPairs.get(i), i);
        }
        // Set after the columns are built; the parent computes leftTime from it right after
        // buildQuestions returns.
        pairs = wordPairs.size();
        unmatched = pairs;
    }

    /**
     * LanguageDatabase.getWordPairs: a target word with its base word.
     */
    protected ArrayList<WordPair> loadPairs() {
        return database().getWordPairs(QUIZ_TYPE, quizMode(), getActivity(), totalQuestions);
    }

    protected void addLeft(WordPair pair, int tag) {
        addWord(leftColumn, pair.getMeaning(), tag, true);
    }

    protected void addRight(WordPair pair, int tag) {
        addWord(rightColumn, pair.getBaseMeaning(), tag, false);
    }

    protected void addWord(ViewGroup column, String word, int pair, boolean target) {
        Button button = new Button(getActivity());
        // Turning off all-caps keeps the word's own casing.
        button.setAllCaps(false);
        button.setBackgroundResource(R.drawable.roundedbutton2);
        button.setTag(pair);
        button.setOnClickListener(this);
        showText(button, word, target);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are in pixels.
        params.topMargin = 8;
        column.addView(button, params);
    }

    @Override
    protected int questionCount() {
        return pairs;
    }

    @Override
    protected void showQuestion() {
        // Shows the matched count; with 2 of 5 pairs matched it reads 2/5.
        progressView.setText((pairs - unmatched) + "/" + pairs);
    }

    /**
     * A left word is picked (green); a right word then is an attempt. A match scores 50
     * (PointCounter), a miss takes 20 off.
     */
    @Override
    public void onClick(View view) {
        if (over) {
            return;
        }
        // Comparing parents by identity tells a left button from a right one.
        if (view.getParent() == leftColumn) {
            // Picking another left word resets the earlier one's background.
            if (selected != null) {
                selected.setBackgroundResource(R.drawable.roundedbutton2);
            }
            selected = view;
            view.setBackgroundResource(R.drawable.roundedbutton_green);
            return;
        }
        // A right tap with no left word selected is ignored and does not count as an attempt.
        if (selected == null) {
            return;
        }
        totalAttempts++;
        if (selected.getTag().equals(view.getTag())) {
            // unmatched is passed before it is decremented, so the first match passes the full
            // pair count.
            pointCounter.addPoints(unmatched);
            unmatched--;
            // INVISIBLE rather than GONE keeps the remaining buttons in their places.
            selected.setVisibility(View.INVISIBLE);
            view.setVisibility(View.INVISIBLE);
            selected = null;
            showQuestion();
            if (unmatched == 0) {
                endGame();
            }
        } else {
            wrongAttempts++;
            // The selection stays after a miss, so the player can try another right word.
            pointCounter.deductPoints();
        }
    }

    /**
     * Five pairs make the full 250; fewer are scaled to it.
     */
    @Override
    protected int score() {
        // Full marks are 50 per pair; with 3 pairs, 120 points give 120 * 250 / 150 = 200.
        return Math.min(MAX_SCORE, Math.round(pointCounter.getPoints() * MAX_SCORE / (50f * pairs)));
    }
}
