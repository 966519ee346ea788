/*
 * Shows each string of the list in a stock simple_list_item_1 row through ArrayAdapter, which
 * keeps the caller's list and does all the binding.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The answers of a sound game on its score card (AudioQuizScoreCardActivity), one line each as
 * the game recorded it.
 */
public class ScoreDetailAdapter extends ArrayAdapter<String> {

    public ScoreDetailAdapter(Context context, ArrayList<String> details, HashMap<String, String> labels) {
        super(context, android.R.layout.simple_list_item_1, details);
    }
}
