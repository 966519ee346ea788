/*
 * Runs word-and-tile rounds on the WordGameFragment base. Rounds are queued with addRound,
 * showQuestion lays out the current round's tiles in rows, and onClick checks each tap. The rounds
 * are kept in order with a shared index, and the per-round state (the answers still needed, the
 * answers picked and the wrong taps) is reset each time a round is shown. The last answer of a
 * round scores it and then moves on to the next round or ends the game.
 */
package com.seltavik.ld.lang.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.QuizOption;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The tile games: War of Words' three games (WarOfWordsActivity) and Scramble (ScrambleActivity).
 * A round shows a word and asks for its answers among shuffled tiles: in turn when each answer
 * has its own step (a language, a category) or when the round is ordered (a word's letters), else
 * in any order. A round scores by the wrong taps it took, as WordGameFragment scores an answer by
 * its attempt; selCategory 1 plays against the countdown.
 */
public class TileGameFragment extends WordGameFragment {

    /** Tiles in a row, whether they show target-language text, and how the answers found join. */
    protected int columns = 3;
    protected boolean targetTiles;
    protected String separator = ", ";
    private final ArrayList<Round> rounds = new ArrayList<Round>();
    private final ArrayList<String> picked = new ArrayList<String>();
    private final ArrayList<String> remaining = new ArrayList<String>();
    /**
     * Index of the current round in rounds; onClick advances it after a round's last answer.
     */
    private int round;
    /**
     * Wrong taps in the current round, reset by showQuestion and used for the round's score.
     */
    private int roundWrong;
    private TextView wordView;
    private TextView stepView;
    private ViewGroup tileRows;

    private static class Round {
        String title;
        ArrayList<String> steps;
        ArrayList<String> answers;
        ArrayList<String> tiles;
        boolean ordered;
    }

    public TileGameFragment() {
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_tile_game;
    }

    @Override
    protected void setupViews(View view) {
        // Challenge mode is set here from selCategory as it stands when the views are set up.
        challenge = selCategory == 1;
        wordView = (TextView) view.findViewById(R.id.tv_game_word);
        stepView = (TextView) view.findViewById(R.id.tv_game_step);
        tileRows = (ViewGroup) view.findViewById(R.id.ll_tiles);
    }

    /**
     * A round: its word, the step of each answer (or one step for all, or none), its answers and
     * the other tiles. A round with no answer is left out.
     */
    protected void addRound(String title, ArrayList<String> steps, ArrayList<String> answers, ArrayList<String> others,
                            boolean ordered) {
        // An empty round is dropped, so questionCount counts only playable rounds.
        if (answers.isEmpty()) {
            return;
        }
        Round r = new Round();
        r.title = title;
        r.steps = steps;
        r.answers = answers;
        // The tiles are a new list of the answers plus the others, then shuffled; the caller's
        // answers list stays unshuffled and keeps the order that onClick checks.
        r.tiles = new ArrayList<String>(answers);
        r.tiles.addAll(others);
        Collections.shuffle(r.tiles);
        r.ordered = ordered;
        rounds.add(r);
    }

    protected static ArrayList<String> names(ArrayList<QuizOption> options) {
        ArrayList<String> names = new ArrayList<String>();
        if (options != null) {
            for (QuizOption option : options) {
                names.add(option.getName());
            }
        }
        return names;
    }

    @Override
    protected int questionCount() {
        return rounds.size();
    }

    @Override
    protected void showQuestion() {
        Round r = rounds.get(round);
        picked.clear();
        remaining.clear();
        remaining.addAll(r.answers);
        roundWrong = 0;
        // Shown one-based, so the second of five rounds reads 2/5.
        progressView.setText((round + 1) + "/" + rounds.size());
        showText(wordView, r.title, false);
        tileRows.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < r.tiles.size(); i++) {
            // A new row starts every columns tiles: seven tiles in three columns make rows of 3, 3
            // and 1, and the weight sum keeps the last tile one third wide.
            if (i % columns == 0) {
                row = new LinearLayout(getActivity());
                row.setWeightSum(columns);
                tileRows.addView(row);
            }
            Button tile = new Button(getActivity());
            tile.setAllCaps(false);
            tile.setBackgroundResource(R.drawable.roundedbutton2);
            // The tag carries the tile's text, which onClick compares with the answers.
            tile.setTag(r.tiles.get(i));
            tile.setOnClickListener(this);
            showText(tile, r.tiles.get(i), targetTiles);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(4, 4, 4, 4);
            row.addView(tile, params);
        }
        showStep();
    }

    /**
     * The step asked now, or the answers found so far with a "_" for each one still to find.
     */
    private void showStep() {
        Round r = rounds.get(round);
        String text;
        if (r.steps.size() > 1) {
            // With several steps, the label asks for the step of the next answer: with steps
            // French and German, it shows German: _ after one pick.
            text = r.steps.get(picked.size()) + ": _";
        } else {
            ArrayList<String> shown = new ArrayList<String>(picked);
            while (shown.size() < r.answers.size()) {
                shown.add("_");
            }
            // For example, the single step Letters with three answers and a picked gives Letters:
            // a, _, _ with the default separator.
            text = (r.steps.isEmpty() ? "" : r.steps.get(0) + ": ") + TextUtils.join(separator, shown);
        }
        showText(stepView, text, false);
    }

    /**
     * A right tile leaves the board; the round ends with its last answer and scores as one answer
     * of the four-choice games that took its wrong taps plus one attempts (a challenge adds its
     * share and loses a tenth a wrong tap). A wrong tile that answers nothing in the round is
     * disabled.
     */
    @Override
    public void onClick(View view) {
        if (over) {
            return;
        }
        Round r = rounds.get(round);
        String tile = (String) view.getTag();
        // Every tap counts as an attempt, right or wrong.
        totalAttempts++;
        // Ordered and per-step rounds accept only the next answer in order; other rounds accept
        // any answer still remaining.
        if (r.ordered || r.steps.size() > 1 ? tile.equals(remaining.get(0)) : remaining.contains(tile)) {
            // Removes one equal entry, so an answer listed twice needs two taps.
            remaining.remove(tile);
            picked.add(tile);
            view.setVisibility(View.INVISIBLE);
            if (!remaining.isEmpty()) {
                showStep();
                return;
            }
            if (challenge) {
                decayingScore.addScore(questionCount(), 1);
            } else {
                // A round with two wrong taps adds points for a third attempt: roundWrong + 1 = 3.
                pointsCounter.addPoints(roundWrong + 1);
            }
            round++;
            if (round < questionCount()) {
                showQuestion();
            } else {
                endGame();
            }
        } else {
            wrongAttempts++;
            roundWrong++;
            if (challenge) {
                decayingScore.decayScore();
            }
            // A right answer tapped out of turn stays enabled for later; any other wrong tile is
            // dimmed to 40% and disabled.
            if (!remaining.contains(tile)) {
                view.setEnabled(false);
                view.setAlpha(0.4f);
            }
        }
    }
}
