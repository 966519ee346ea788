/*
 * Plays a tile game as a user guessing blindly. Each turn it rescans the shown, enabled tiles,
 * taps the next in line, and reads from the tile's visibility afterwards whether the tap was
 * right. Counts are kept per round, and a new round starts whenever the progress text changes.
 * score replays those counts through PointsCounter or DecayingScore to give the result a card
 * should show.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.DecayingScore;
import com.seltavik.ld.lang.utils.PointsCounter;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: plays a tile game (TileGameFragment) as a user who does not know the answers,
 * trying the shown tiles in turn, and works out the score its rounds earn.
 */
public final class TilePlayer {

    private TilePlayer() {
    }

    /** Every round played: its wrong taps, right taps and wrong taps whose tile stayed enabled. */
    public static List<int[]> play(Activity game) {
        List<int[]> rounds = new ArrayList<int[]>();
        TextView progress = (TextView) game.findViewById(R.id.tv_game_progress);
        ViewGroup rows = (ViewGroup) game.findViewById(R.id.ll_tiles);
        String round = null;
        int next = 0;
        while (!game.isFinishing()) {
            // A changed progress text marks a new round. Its counts start at zero and tile order
            // starts again from the first tile.
            if (!progress.getText().toString().equals(round)) {
                round = progress.getText().toString();
                rounds.add(new int[3]);
                next = 0;
            }
            List<View> tiles = new ArrayList<View>();
            // Rescanned every turn because right tiles hide after a tap.
            for (int r = 0; r < rows.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) rows.getChildAt(r);
                for (int t = 0; t < row.getChildCount(); t++) {
                    if (row.getChildAt(t).isShown() && row.getChildAt(t).isEnabled()) {
                        tiles.add(row.getChildAt(t));
                    }
                }
            }
            // next walks along the tiles after each miss. The modulo keeps it in range if the list
            // shrank since the last turn.
            View tile = tiles.get(next % tiles.size());
            tile.performClick();
            int[] counts = rounds.get(rounds.size() - 1);
            // A tile still visible after its tap was wrong. A wrong tile that is also still
            // enabled is counted separately in slot 2. A right tile hides, so the walk restarts at
            // the first remaining tile.
            if (tile.getVisibility() == View.VISIBLE) {
                counts[0]++;
                counts[2] += tile.isEnabled() ? 1 : 0;
                next++;
            } else {
                counts[1]++;
                next = 0;
            }
        }
        return rounds;
    }

    /**
     * The score out of 250: a round counts as one answer of wrong taps + 1 attempts (PointsCounter),
     * in a challenge its share of DecayingScore's 500 after a tenth off for each wrong tap.
     */
    public static int score(List<int[]> rounds, boolean challenge) {
        PointsCounter points = new PointsCounter();
        DecayingScore decaying = new DecayingScore();
        for (int[] round : rounds) {
            // The challenge test sits in the loop condition, so practice never decays.
            for (int i = 0; i < round[0] && challenge; i++) {
                decaying.decayScore();
            }
            if (challenge) {
                // The share is sized by the number of rounds played.
                decaying.addScore(rounds.size(), 1);
            } else {
                points.addPoints(round[0] + 1);
            }
        }
        // Practice divides by 100 per round, e.g. 300 for 3 rounds, and the challenge takes half
        // of the 500 scale. Either result is capped at 250.
        return Math.min(250, Math.round(challenge ? decaying.getScore() * 250 / 500f
                : points.getPoints() * 250 / (100f * rounds.size())));
    }
}
