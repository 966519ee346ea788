/*
 * Binds LanguageItem rows for a ListView: tv_local_name gets the translation, and tv_name gets the
 * display name, or the plain name when the display name is null. A row is highlighted when it is
 * the last position passed to setClickedPosition, or, when showSelected is on, when its item is
 * marked selected. Several rows can therefore be highlighted at once.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.LanguageItem;

import java.util.ArrayList;

/**
 * A ListView of languages: each row shows the language's own name and its name in the base
 * language. The host handles the row clicks.
 */
public class LanguageListAdapter2 extends BaseAdapter {

    private ArrayList<LanguageItem> languages;
    private LayoutInflater inflater;
    /**
     * When true, the languages marked selected are highlighted (the target picker).
     */
    private boolean showSelected;
    /**
     * -1 matches no position, so no row is highlighted by a click until setClickedPosition runs.
     */
    private int clickedPosition = -1;

    public LanguageListAdapter2(ArrayList<LanguageItem> languages, Context context, boolean showSelected) {
        this.languages = languages;
        this.showSelected = showSelected;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Highlights the row just tapped.
     */
    public void setClickedPosition(int position) {
        clickedPosition = position;
        notifyDataSetChanged();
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
        // Ids are plain positions, so they describe a row only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.list_item_language, parent, false);
        LanguageItem language = languages.get(position);
        ((TextView) row.findViewById(R.id.tv_local_name)).setText(language.getTranslation());
        ((TextView) row.findViewById(R.id.tv_name)).setText(
                language.getDisplayName() != null ? language.getDisplayName() : language.getName());
        // Example: with clickedPosition 2, showSelected true and item 5 selected, rows 2 and 5 are
        // highlighted; with showSelected false only row 2 is.
        boolean highlighted = position == clickedPosition || (showSelected && language.isSelected());
        // Both colours are set every time so that recycled rows drop an old highlight.
        row.setBackgroundResource(highlighted ? R.color.listcolor1 : R.color.listcolor2);
        return row;
    }
}
