/*
 * Adds no behaviour of its own to LanguageDialogAdapter. Its constructor hands the list, activity
 * and fromPage to the superclass, which does all the binding and tap handling.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;

import com.seltavik.ld.lang.model.LanguageItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The language list of BaseLanguageSelectionDialog: LanguageDialogAdapter's list under the name
 * that dialog uses. The current target is greyed; a tap makes the row the target language.
 */
public class LanguageListAdapter3 extends LanguageDialogAdapter {

    public LanguageListAdapter3(ArrayList<LanguageItem> languages, Activity activity, String fromPage, HashMap<String, String> labels) {
        super(languages, activity, fromPage);
    }
}
