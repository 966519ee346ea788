package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The answers of a sound game on its score card (AudioQuizScoreCardActivity), one line each as
 * the game recorded it.
 */
public class ScoreDetailAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> details;
    private HashMap<String, String> labels;

    public ScoreDetailAdapter(Context context, ArrayList<String> details, HashMap<String, String> labels) {
        this.context = context;
        this.details = details;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(details.get(position));
        return row;
    }
}
