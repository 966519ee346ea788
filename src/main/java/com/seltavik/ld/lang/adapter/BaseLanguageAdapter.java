/*
 * RecyclerView adapter that turns LanguageItems into tiles. Each bind sets the two names and shows
 * or hides the lock. A tile tap reports the holder's current adapter position to the
 * LanguageClickListener, which maps it back to a language.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.listener.LanguageClickListener;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.LanguageItem;

import java.util.ArrayList;

/**
 * The base-language tiles of SwitchLingo's picker: the name in the base language, the name as
 * stored, and a lock on the languages not unlocked. A tap goes to the listener with the position.
 */
public class BaseLanguageAdapter extends RecyclerView.Adapter<BaseLanguageAdapter.LanguageViewHolder> {

    /**
     * Held by reference. The adapter is not notified when the caller changes the list, so the
     * caller must call notify after any change.
     */
    private ArrayList<LanguageItem> languages;
    private LayoutInflater inflater;
    /**
     * When true, every tile shows unlocked (SwitchLingo passes false).
     */
    private boolean allUnlocked;
    private LanguageClickListener listener;

    /**
     * A tile of R.layout.list_item; LanguageGridAdapter uses it too.
     */
    public static class LanguageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated view and reused on every rebind.
         */
        TextView nameText, baseNameText;
        ImageView lockIcon;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            baseNameText = (TextView) itemView.findViewById(R.id.tv_base_name);
            // This image view serves as the lock icon.
            lockIcon = (ImageView) itemView.findViewById(R.id.img_watch_vedio);
        }
    }

    public BaseLanguageAdapter(ArrayList<LanguageItem> languages, Context context, boolean allUnlocked, LanguageClickListener listener) {
        this.languages = languages;
        this.inflater = LayoutInflater.from(context);
        this.allUnlocked = allUnlocked;
        this.listener = listener;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageViewHolder(inflater.inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final LanguageViewHolder holder, int position) {
        LanguageItem language = languages.get(position);
        holder.nameText.setText(language.getDisplayName());
        holder.baseNameText.setText(language.getName());
        // INVISIBLE, not GONE, so the tile keeps its layout whether or not it is locked.
        holder.lockIcon.setVisibility(allUnlocked || language.isUnlocked() ? View.INVISIBLE : View.VISIBLE);
        // A new listener is attached on every bind, replacing the one from the view's previous
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, not bind time, so moves after binding are respected. It is
                // RecyclerView.NO_POSITION (-1) if the item was removed before the next layout.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }
}
