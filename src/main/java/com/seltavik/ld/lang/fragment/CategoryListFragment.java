/*
 * Builds a list of the database's categories. A tap either opens the upgrade screen or marks the
 * row and passes the category's id and name to the host.
 */
package com.seltavik.ld.lang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.NewUpgradeDialog;
import com.seltavik.ld.lang.adapter.CategoryAdapter;
import com.seltavik.ld.lang.listener.OnItemSelectedListener;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.CategoryItem;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;

/**
 * The category list of the home screens (HomeTabActivity's left pane, HomePagerAdapter's first
 * page). A tap goes to the host activity's OnItemSelectedListener.onCategorySelected; as on
 * SingleTabActivity's list, a free user's tap on a pro-locked category opens the upgrade instead.
 */
public class CategoryListFragment extends Fragment {

    public CategoryListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        // The same list backs the adapter and the click handler, so a row position indexes both.
        final ArrayList<CategoryItem> categories = LanguageDatabase.getInstance(getActivity()).getCategoryItems(getActivity());
        final CategoryAdapter adapter = new CategoryAdapter(categories, getActivity(), false, false);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A missing isPremium flag counts as free; mode 0 is MODE_PRIVATE, on the same
                // preferences file name the other classes open.
                if (!getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0).getBoolean("isPremium", false)
                        && categories.get(position).isProLocked()) {
                    // The static flag is set before the upgrade activity starts, and the row is
                    // neither selected nor reported.
                    ActionBarHomeActivity.showUpgradeDialog = true;
                    startActivity(new Intent(getActivity(), NewUpgradeDialog.class));
                    return;
                }
                // Marks the row before reporting it; the host must implement
                // OnItemSelectedListener, or the cast below throws on the first free tap.
                adapter.setSelectedPosition(position);
                ((OnItemSelectedListener) getActivity()).onCategorySelected(categories.get(position).getId(),
                        categories.get(position).getName());
            }
        });
        return list;
    }
}
