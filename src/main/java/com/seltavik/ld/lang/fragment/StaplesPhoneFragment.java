/*
 * Shows the staples as one text list: the database's categories first, then the user's own
 * categories for the current database name. A tap opens StapleWordActivity with the staple's id,
 * its name and whether it came from the database. The list reloads in onResume only when the
 * static needsRefresh flag is set.
 */
package com.seltavik.ld.lang.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seltavik.ld.lang.activity.StapleWordActivity;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.ContentCategory;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDataStore;

import java.util.ArrayList;

/**
 * The staples list (StaplesActivity): the content's predefined staples, then the user's own.
 */
public class StaplesPhoneFragment extends Fragment {

    /**
     * Set when a staple was deleted elsewhere (StaplesPagerAdapter), so the list reloads once.
     */
    public static boolean needsRefresh = false;

    private ListView staplesList;
    private ArrayList<ContentCategory> staples;
    /**
     * The number of database staples at the front of staples; rows at or past this index are the
     * user's.
     */
    private int predefinedCount;

    public StaplesPhoneFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        staplesList = (ListView) inflater.inflate(R.layout.fragment_staples, container, false);
        staplesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // isExistingCategory 1: a staple of the content (LanguageDatabase), 0: the user's.
                Intent intent = new Intent(getActivity(), StapleWordActivity.class);
                intent.putExtra("categoryId", staples.get(position).getId());
                intent.putExtra("categoryName", staples.get(position).getName());
                // With 4 database staples, position 3 sends 1 and position 4 sends 0.
                intent.putExtra("isExistingCategory", position < predefinedCount ? 1 : 0);
                startActivity(intent);
            }
        });
        loadStaples();
        return staplesList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one set flag gives one reload; it is static and
        // shared, so only the first instance to resume reloads.
        if (needsRefresh) {
            needsRefresh = false;
            loadStaples();
        }
    }

    private void loadStaples() {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        staples = LanguageDatabase.getInstance(getActivity()).getUserCategories();
        // Taken before the user's categories are appended, so it counts only the database's
        // staples.
        predefinedCount = staples.size();
        // Appends to the list the database returned; the user's staples come from the store for
        // the dbName preference, with the fixed default when it is unset.
        staples.addAll(UserDataStore.getInstance(getActivity()).getUserCategoriesByDb(prefs.getString("dbName", "pkg_iLP_ldprodlangpkg")));
        ArrayList<String> names = new ArrayList<String>();
        for (ContentCategory staple : staples) {
            names.add(staple.getName());
        }
        staplesList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }
}
