/*
 * Hosts the Image Match game: createGame picks the plain or the countdown fragment by category,
 * and gameTitle picks the matching toolbar label. The plain fragment fills the matching board with
 * pictures on the left and target words on the right. The challenge fragment also writes a
 * preference flag and the timing extras into the result intent.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seltavik.ld.lang.fragment.WordMatchFragment;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.WordPair;

import java.util.ArrayList;

/**
 * Image Match (selGame 11), started by GameLevelActivity and the score card's retry.
 */
public class ImageMatchGame extends GameHostActivity {

    @Override
    protected Fragment createGame(int category) {
        // Category 1 is the challenge. Any other value, 0 included, gives the untimed game.
        return category == 1 ? new ImageMatchChallengeFragment() : new ImageMatchFragment();
    }

    @Override
    protected String gameTitle(int category) {
        // The challenge title is the game label plus the challenge label with a space between;
        // other categories show the game label alone.
        return category == 1 ? labels.get("lblIMageMatch") + " " + labels.get("lblGameCategoryChallenge")
                : labels.get("lblIMageMatch");
    }

    /**
     * Word Match with pictures: the level's words with pictures (LanguageDatabase.getImageWordPairs)
     * as pictures on the left and their target words on the right.
     */
    public static class ImageMatchFragment extends WordMatchFragment {

        public ImageMatchFragment() {
        }

        @Override
        protected ArrayList<WordPair> loadPairs() {
            // Asks for at most totalQuestions pairs, so the board can have fewer rows when the
            // level has fewer pictured words.
            return database().getImageWordPairs(QUIZ_TYPE, quizMode(), getActivity(), totalQuestions);
        }

        @Override
        protected void addLeft(WordPair pair, int tag) {
            // Each picture is a clickable tile whose tag is the pair's index, so the click handler
            // can match it against the right column's tags.
            ImageView picture = new ImageView(getActivity());
            picture.setBackgroundResource(R.drawable.roundedbutton2);
            picture.setPadding(4, 4, 4, 4);
            picture.setTag(tag);
            picture.setOnClickListener(this);
            showPicture(picture, pair.getImage());
            // Tiles fill the column's width and are 64 dp tall, converted to pixels: at density
            // 2.0 that is 128 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (64 * getResources().getDisplayMetrics().density));
            // The margin is in raw pixels, not dp, so its size on screen shrinks on denser
            // displays.
            params.topMargin = 8;
            leftColumn.addView(picture, params);
        }

        @Override
        protected void addRight(WordPair pair, int tag) {
            // The right column holds the pair's meaning as a word tile that carries the same tag
            // as its picture.
            addWord(rightColumn, pair.getMeaning(), tag, true);
        }
    }

    /**
     * Image Match against the countdown; the score card reads leftTime and averages the
     * countdown's time (totalTime) less it.
     */
    public static class ImageMatchChallengeFragment extends ImageMatchFragment {

        public ImageMatchChallengeFragment() {
            // Set in the constructor, so the flag is already on before the base fragment starts.
            challenge = true;
        }

        @Override
        protected void putResult(Intent intent) {
            // commit() writes synchronously, so the flag is stored before the result intent is
            // used.
            getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putBoolean("FROM_IMAGE_MATCH_CHALLENGE", true).commit();
            // The countdown's full length is SECONDS_PER_QUESTION times the question count. The
            // score card sets leftTime against it.
            intent.putExtra("totalTime", SECONDS_PER_QUESTION * questionCount());
            intent.putExtra("leftTime", leftTime);
        }
    }
}
