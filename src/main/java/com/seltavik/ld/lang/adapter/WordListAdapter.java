/*
 * Serves one list of WordEntity objects both as a RecyclerView.Adapter and as a ListAdapter, with
 * the shared bind method filling list_item_word rows for either view. Selection lives in
 * selectedIds, keyed by position, and the last tapped row in clickedPosition. Every change goes
 * through dataChanged, which notifies RecyclerView observers and the ListView observers held in
 * listObservable. At most one MediaPlayer exists at a time, because playAudio stops and releases
 * the previous one before creating the next.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.WordEntity;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list of words, each with its translation and a sound button. FavouriteActivity shows it in a
 * RecyclerView; StaplesPagerAdapter in a ListView, where words can be selected (long press) for
 * deletion. One row layout serves both.
 */
public class WordListAdapter extends RecyclerView.Adapter<WordListAdapter.WordViewHolder> implements ListAdapter {

    private ArrayList<WordEntity> words;
    private Context context;
    private LayoutInflater inflater;
    private boolean isFavourite;
    private MediaPlayer mediaPlayer;
    /**
     * Keys are list positions, not word ids, so a selection refers to the current order of words
     * and becomes meaningless once the list is reordered or shortened.
     */
    private SparseBooleanArray selectedIds = new SparseBooleanArray();
    private int clickedPosition = -1;
    /**
     * RecyclerView.Adapter keeps its own observer list, so the observers a ListView registers are
     * held here separately and fed by dataChanged.
     */
    private final DataSetObservable listObservable = new DataSetObservable();

    public class WordViewHolder extends RecyclerView.ViewHolder {
        public WordViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * FavouriteActivity's list.
     */
    public WordListAdapter(ArrayList<WordEntity> words, Context context, String language, boolean isSearch, int categoryId,
                           boolean isFavourite, HashMap<String, String> labels, boolean rewardedActive, boolean showAudio) {
        // Delegates the shared fields to the ListView constructor, then sets isFavourite, which
        // adds the phonetic line in bind.
        this(context, words);
        this.isFavourite = isFavourite;
    }

    /**
     * StaplesPagerAdapter's list.
     */
    public WordListAdapter(Context context, ArrayList<WordEntity> words) {
        this.context = context;
        this.words = words;
        this.inflater = LayoutInflater.from(context);
    }

    // Selection (StaplesPagerAdapter's contextual delete)

    public void toggleSelection(int position) {
        // Deleting rather than storing false keeps size() equal to the number of selected rows.
        // Example: toggling position 3 twice leaves the array empty and getSelectedCount at 0.
        if (selectedIds.get(position)) {
            selectedIds.delete(position);
        } else {
            selectedIds.put(position, true);
        }
        dataChanged();
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the live array, so callers see later toggles; a reference kept past
        // removeSelection still holds the old selection, because that method swaps in a new array.
        return selectedIds;
    }

    public void removeSelection() {
        selectedIds = new SparseBooleanArray();
        dataChanged();
    }

    public void setClickedPosition(int position) {
        clickedPosition = position;
        dataChanged();
    }

    private void dataChanged() {
        // Both notifications are needed because the adapter may be attached to either kind of
        // view, and each view listens through a different channel.
        notifyDataSetChanged();
        listObservable.notifyChanged();
    }

    // Sound

    public void stopAudio() {
        // Only a playing player is stopped; a paused or finished one is left as it is.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public void pauseAudio() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void releaseAudio() {
        if (mediaPlayer != null) {
            // Clearing the field after release keeps the other audio methods from touching a
            // released player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void bind(View row, final int position) {
        // position is captured for the sound listener, so a recycled row gets a new listener with
        // its new position each time it is bound.
        WordEntity word = words.get(position);
        ((TextView) row.findViewById(R.id.tv_word)).setText(word.getWordName());
        // The favourites rows fill activity_words' columns: the rendering with its phonetic below.
        String rendering = word.getWordTranslation();
        // Example: translation T with phonetic P gives "T\r\nP"; a null phonetic, or a row outside
        // favourites, leaves the translation alone.
        if (isFavourite && word.getPhonetic() != null) {
            rendering = rendering + "\r\n" + word.getPhonetic();
        }
        ((TextView) row.findViewById(R.id.tv_word_translation)).setText(rendering);
        // SparseBooleanArray.get returns false for a missing key, so a row that is neither
        // selected nor clicked gets the second colour.
        boolean highlighted = selectedIds.get(position) || position == clickedPosition;
        row.setBackgroundResource(highlighted ? R.color.listcolor1 : R.color.listcolor2);
        row.findViewById(R.id.iv_word_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The word is looked up at click time, so the list must still hold that position
                // when the button is tapped.
                playAudio(words.get(position));
            }
        });
    }

    /**
     * Plays the word's sound in the target language from <extractionPath>voice/, as
     * PotpourriTableAdapter does; a missing file (its language pack not installed) is reported.
     */
    private void playAudio(WordEntity word) {
        // The fallback is written back onto the word. The language id is used only to name the
        // language in the missing-sound alert below, not in the file path.
        if (word.getLanguageId() == 0) {
            word.setLanguageId(AppConfig.targetLanguageId);
        }
        // The path joins the extractionPath pref, "voice/" and the word's audio file name, so the
        // stored path must already end with a separator.
        File file = new File(context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE)
                .getString("extractionPath", "") + "voice/" + word.getAudioFile());
        // Stopping and releasing first means a new sound never overlaps an old one, and
        // mediaPlayer is null whenever the file is missing.
        stopAudio();
        releaseAudio();
        if (file.exists()) {
            mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));
        }
        // MediaPlayer.create returns null when it cannot prepare the file, so an unreadable file
        // also ends in the alert.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        } else {
            AppConfig.showAudioUnavailable(context, LanguageDatabase.getInstance(context).getLanguageName(word.getLanguageId()));
        }
    }

    // RecyclerView (FavouriteActivity)

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WordViewHolder(inflater.inflate(R.layout.list_item_word, parent, false));
    }

    @Override
    public void onBindViewHolder(WordViewHolder holder, int position) {
        bind(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    // ListView (StaplesPagerAdapter)

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they stay valid only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.list_item_word, parent, false);
        bind(row, position);
        return row;
    }

    @Override
    public int getViewTypeCount() {
        // A single view type lets the ListView reuse any recycled row for any position.
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return words.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // ListView registers here, and dataChanged is what triggers these observers.
        listObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        listObservable.unregisterObserver(observer);
    }
}
