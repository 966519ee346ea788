package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.CategoryItem;

import java.util.ArrayList;

/**
 * A ListView of categories: the name, and a lock on the categories that only premium users open.
 * The row chosen last is highlighted.
 */
public class CategoryAdapter extends BaseAdapter {

    private ArrayList<CategoryItem> categories;
    private LayoutInflater inflater;
    private int selectedPosition = -1;

    /**
     * The two flags are false at every call (SingleTabActivity).
     */
    public CategoryAdapter(ArrayList<CategoryItem> categories, Context context, boolean isTablet, boolean isSelectable) {
        // TODO(issue 4): the rows also show each category's word count and image (CategoryItem's
        // setWordCount and imagePath).
        this.categories = categories;
        this.inflater = LayoutInflater.from(context);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return categories.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.list_item_dialog, parent, false);
        CategoryItem category = categories.get(position);
        ((TextView) row.findViewById(R.id.tv_name)).setText(category.getName());
        row.findViewById(R.id.lock).setVisibility(category.isProLocked() ? View.VISIBLE : View.GONE);
        row.setBackgroundResource(position == selectedPosition ? R.color.listcolor1 : R.color.listcolor2);
        return row;
    }
}
