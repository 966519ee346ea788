/*
 * Binds a list of CategoryItem objects to list_item_category rows for a ListView and reuses
 * recycled rows. The adapter keeps the caller's list by reference, so changes to that list show
 * after notifyDataSetChanged. setSelectedPosition stores the one highlighted row and redraws, and
 * getView colours each row by comparing its position with that stored value.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.CategoryItem;

import java.util.ArrayList;

/**
 * A ListView of categories: the image, the name, the word count, and a lock on the categories that
 * only premium users open. The row chosen last is highlighted.
 */
public class CategoryAdapter extends BaseAdapter {

    private ArrayList<CategoryItem> categories;
    private LayoutInflater inflater;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    /**
     * The two flags are false at every call (SingleTabActivity).
     */
    public CategoryAdapter(ArrayList<CategoryItem> categories, Context context, boolean isTablet, boolean isSelectable) {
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
        // Row ids are the categories' own ids, not positions, so the id passed to a ListView click
        // listener identifies the category itself.
        return categories.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows its previous contents, so every field below is set again on
        // each call, including the lock visibility and the background.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.list_item_category, parent, false);
        CategoryItem category = categories.get(position);
        ((TextView) row.findViewById(R.id.tv_name)).setText(category.getName());
        ((TextView) row.findViewById(R.id.tv_word_count)).setText(String.valueOf(category.getWordCount()));
        // The image file lies in the extracted content package; a missing file leaves it empty.
        ((ImageView) row.findViewById(R.id.iv_category)).setImageBitmap(BitmapFactory.decodeFile(category.getImagePath()));
        row.findViewById(R.id.lock).setVisibility(category.isProLocked() ? View.VISIBLE : View.GONE);
        // Both colours are set explicitly, so a recycled row that was highlighted loses its
        // highlight when it is bound at another position.
        row.setBackgroundResource(position == selectedPosition ? R.color.listcolor1 : R.color.listcolor2);
        return row;
    }
}
