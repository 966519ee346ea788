/*
 * Attaches row listeners each time a row is attached, so recycled views always act on the position
 * they show now. A long press removes the entry from words and then tells the adapter, so the
 * order of words must match the adapter's rows. pause stops any audio the adapter plays.
 */
package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.seltavik.ld.lang.activity.WordActivity;
import com.seltavik.ld.lang.adapter.WordListAdapter;
import com.seltavik.ld.lang.model.WordEntity;

import java.util.ArrayList;

/**
 * Drives FavouriteActivity's word list: its rows' actions.
 */
public class WordListController {

    private Activity activity;
    private ArrayList<WordEntity> words;
    private RecyclerView recyclerView;
    private WordListAdapter adapter;
    private boolean isFavourite;

    public WordListController(Activity activity, ArrayList<WordEntity> words, RecyclerView recyclerView,
                              WordListAdapter adapter, boolean isFavourite, AppBarLayout appBarLayout) {
        this.activity = activity;
        this.words = words;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.isFavourite = isFavourite;
    }

    /**
     * Hooks the rows as they are laid out: a tap opens the word (WordActivity); a long press on a
     * favourite removes it from the favourites (UserDataStore.deleteKeyTag) and from the list.
     */
    public void setup() {
        // FavouriteActivity builds a new controller for the same list on every resume.
        recyclerView.clearOnChildAttachStateChangeListeners();
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View row) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the row is tapped, not when it is attached, so
                        // it stays right after rows above are removed. NO_POSITION, as for a row
                        // that is being removed, ends the tap.
                        int position = recyclerView.getChildAdapterPosition(row);
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        Intent intent = new Intent(activity, WordActivity.class);
                        intent.putExtra("wordName", words.get(position).getWordName());
                        intent.putExtra("wordId", words.get(position).getId());
                        activity.startActivity(intent);
                    }
                });
                // Read at attach time; when it is false, rows get only the tap listener.
                if (isFavourite) {
                    row.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            int position = recyclerView.getChildAdapterPosition(row);
                            if (position == RecyclerView.NO_POSITION) {
                                return false;
                            }
                            // Audio stops first, so no sound keeps playing while the list changes.
                            adapter.stopAudio();
                            UserDataStore.getInstance(activity).deleteKeyTag(words.get(position).getId());
                            // The entry is removed before notifyItemRemoved, which expects the
                            // data to have changed already. Example: removing position 2 of five
                            // moves the old rows 3 and 4 to positions 2 and 3.
                            words.remove(position);
                            adapter.notifyItemRemoved(position);
                            return true;
                        }
                    });
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
            }
        });
    }

    /**
     * Stops the adapter's audio and leaves the row listeners in place.
     */
    public void pause() {
        adapter.stopAudio();
    }
}
