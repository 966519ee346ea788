/*
 * Shows a category picker above a table of words. Changing the spinner rebuilds the table through
 * showCategory, which reads the premium flag, asks LanguageDatabase for a word matrix of that
 * category across the enabled languages, and gives the matrix to a new PotpourriTableAdapter.
 * shownPosition is kept across calls so the same category is not loaded twice in a row.
 */
package com.seltavik.ld.lang.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.seltavik.ld.lang.adapter.PotpourriTableAdapter;
import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.common.LanguageSwitcher;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.CategoryItem;
import com.seltavik.ld.lang.model.WordEntity;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;

/**
 * The potpourri screen that the drawer opens: the target-language words of the chosen category
 * (the header column) in every language the user has enabled (one column each), in a
 * TableFixHeaders table through PotpourriTableAdapter, whose cells play the words' sounds. Without
 * premium only the free (sample) words show.
 */
public class PotpurriActivity extends ActionBarHomeActivity {

    private TableFixHeaders table;
    /**
     * Starts at -1, which matches no spinner position, so the first showCategory call always
     * builds the table.
     */
    private int shownPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_potpurri);
        labels = getLabels();
        setupToolbar(labels.get("lblPotpourriTitle"), true, (Toolbar) findViewById(R.id.custom_toolbar));
        table = (TableFixHeaders) findViewById(R.id.table);

        // Final, because the spinner listener reads this same list later to map a position back to
        // its category.
        final ArrayList<CategoryItem> categories = LanguageDatabase.getInstance(this).getCategoryItems(this);
        ArrayList<String> names = new ArrayList<String>();
        for (CategoryItem category : categories) {
            names.add(category.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) findViewById(R.id.sp_category);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's position indexes the categories list directly, because names was
                // built in the same order.
                showCategory(categories, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Fills the table at once for the first category. When the spinner later reports its
        // initial selection of position 0, the shownPosition check turns that call into a no-op.
        if (categories.size() > 0) {
            showCategory(categories, 0);
        }
    }

    private void showCategory(ArrayList<CategoryItem> categories, int position) {
        // Prevents reloading the matrix when the same position is selected again.
        if (position == shownPosition) {
            return;
        }
        shownPosition = position;
        // Read on every category change, so a premium purchase made since the last change is seen
        // on the next one.
        boolean isPaid = getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0).getBoolean("isPremium", false);
        WordEntity[][] words = LanguageDatabase.getInstance(this).getWordMatrixResolved(categories.get(position).getCategory(),
                new LanguageSwitcher(this), isPaid, AppConfig.targetLanguageName, AppConfig.baseLanguageName);
        // A fresh adapter is set for every category rather than updating the old one.
        table.setAdapter(new PotpourriTableAdapter<WordEntity>(this, words, labels));
    }
}
