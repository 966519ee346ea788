/*
 * Builds the word list for one category or staple by picking one of three lookups from the
 * fragment's arguments. The staple path takes word ids from UserDataStore or from
 * LanguageDatabase, and can replace each meaning with its translation in selLangId. The other two
 * paths look the category up by id or by name. The same words list backs both the adapter and the
 * click handler, so a row's position indexes straight into it.
 */
package com.seltavik.ld.lang.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seltavik.ld.lang.activity.WordActivity;
import com.seltavik.ld.lang.adapter.WordListAdapter;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.WordEntity;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDataStore;

import java.util.ArrayList;

/**
 * The words of a category with their target-language translations, with arguments categoryId and
 * categoryName (the category's base-language name; HomeTabActivity's right pane, SecondActivity,
 * WordsActivity); with no name, the category is the one of categoryId. With fromStaple, categoryId
 * is a staple: the user's own (isExistingCategory 0) or a predefined one, and a selLangId (the
 * staple's Languages tab) gives the translations in that language. A tapped word opens WordActivity.
 */
public class WordListFragment extends Fragment {

    public WordListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        // Arguments are required; getArguments() is used with no null check.
        final Bundle args = getArguments();
        LanguageDatabase db = LanguageDatabase.getInstance(getActivity());
        final ArrayList<WordEntity> words;
        if (args.getBoolean("fromStaple")) {
            int stapleId = args.getInt("categoryId");
            // With isExistingCategory 0, the ids come from UserDataStore, keyed by the package
            // name stored in preferences; any other value reads them from getUserTagWords.
            words = db.getWordDetails(args.getInt("isExistingCategory") == 0
                    ? UserDataStore.getInstance(getActivity()).getKeyTagsForCategory(stapleId, getActivity()
                    .getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getString("dbName", "pkg_iLP_ldprodlangpkg"))
                    : db.getUserTagWords(stapleId), getActivity());
            // The containsKey test is part of the loop condition, so without selLangId the loop
            // never runs and the meanings stay as loaded.
            for (int i = 0; args.containsKey("selLangId") && i < words.size(); i++) {
                words.get(i).setMeaning(db.getWordInLanguage(words.get(i).getId(), args.getInt("selLangId")));
            }
        } else if (TextUtils.isEmpty(args.getString("categoryName"))) {
            words = db.getWordDetails(db.getWordsInCategory(args.getInt("categoryId")), getActivity());
        } else {
            words = db.getWordsByCategoryName(getActivity(), args.getString("categoryName"), 0);
        }
        final WordListAdapter adapter = new WordListAdapter(getActivity(), words);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is told which row was tapped before WordActivity starts.
                adapter.setClickedPosition(position);
                Intent intent = new Intent(getActivity(), WordActivity.class);
                intent.putExtra("wordName", words.get(position).getWordName());
                intent.putExtra("wordId", words.get(position).getId());
                // For staple and id lookups, categoryName may be absent, so the extra can be null.
                intent.putExtra("categoryName", args.getString("categoryName"));
                startActivity(intent);
            }
        });
        return list;
    }
}
