package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;

import com.seltavik.ld.lang.adapter.WordListAdapter;
import com.seltavik.ld.lang.model.WordEntity;

import java.util.ArrayList;

/**
 * Drives FavouriteActivity's word list: its rows' actions and the app bar while the list scrolls.
 */
public class WordListController {

    private Activity activity;
    private ArrayList<WordEntity> words;
    private RecyclerView recyclerView;
    private WordListAdapter adapter;
    private boolean isFavourite;
    private AppBarLayout appBarLayout;

    public WordListController(Activity activity, ArrayList<WordEntity> words, RecyclerView recyclerView,
                              WordListAdapter adapter, boolean isFavourite, AppBarLayout appBarLayout) {
        this.activity = activity;
        this.words = words;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.isFavourite = isFavourite;
        this.appBarLayout = appBarLayout;
    }

    public void setup() {
        // TODO(issue 9): hook the favourites list's actions: a tapped word opens WordActivity,
        // removing one (UserDataStore.deleteKeyTag) takes it off words and the adapter.
    }

    public void pause() {
        // TODO(issue 9): stop what setup started (the adapter's sound: adapter.stopAudio()).
    }
}
