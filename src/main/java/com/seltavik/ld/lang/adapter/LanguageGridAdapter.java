package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.LanguageItem;

import java.util.ArrayList;

/**
 * The target-language tiles of TargetLanguageSelectionDialogs: the name in the base language, the
 * name as stored, and a lock on the languages not marked selected (the current target and the
 * unlocked ones are).
 */
public class LanguageGridAdapter extends RecyclerView.Adapter<BaseLanguageAdapter.LanguageViewHolder> {

    private ArrayList<LanguageItem> languages;
    private Activity activity;
    private String fromPage;

    public LanguageGridAdapter(ArrayList<LanguageItem> languages, Activity activity, String fromPage) {
        this.languages = languages;
        this.activity = activity;
        this.fromPage = fromPage;
    }

    @Override
    public BaseLanguageAdapter.LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseLanguageAdapter.LanguageViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseLanguageAdapter.LanguageViewHolder holder, int position) {
        LanguageItem language = languages.get(position);
        holder.nameText.setText(language.getDisplayName());
        holder.baseNameText.setText(language.getName());
        holder.lockIcon.setVisibility(language.isSelected() ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TODO(issue 5): make the tapped language the target as LanguageDialogAdapter's
                // click does (an unlocked one restarts the app through SplashActivity; a locked one
                // opens PremiumActivity with fromPage), for languages.get(holder.getAdapterPosition()).
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }
}
