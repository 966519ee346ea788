package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.LanguageItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The language list of BaseLanguageSelectionDialog: each language's name in the base language.
 */
public class LanguageListAdapter3 extends BaseAdapter {

    private ArrayList<LanguageItem> languages;
    private Activity activity;
    private String fromPage;
    private HashMap<String, String> labels;

    public LanguageListAdapter3(ArrayList<LanguageItem> languages, Activity activity, String fromPage, HashMap<String, String> labels) {
        this.languages = languages;
        this.activity = activity;
        this.fromPage = fromPage;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.list_item_dialog, parent, false);
        ((TextView) row.findViewById(R.id.tv_name)).setText(languages.get(position).getDisplayName());
        // TODO(issue 5): a tap on the row sets that language as BaseLanguageSelectionDialog's
        // choice
        // (base or target, as the dialog's selected fields and fromPage say), with labels' messages.
        return row;
    }
}
