/*
 * Takes a language row tap with the row's adapter position.
 */
package com.seltavik.ld.lang.listener;

import android.view.View;

/**
 * A tap on a row of a language list, with the row's position.
 */
public interface LanguageClickListener {

    void onItemClick(View v, int position);
}
