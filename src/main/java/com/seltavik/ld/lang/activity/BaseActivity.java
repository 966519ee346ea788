package com.seltavik.ld.lang.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The root of the app's AppCompat screens (ActionBarHomeActivity and all built on it), the type
 * that LanguageDialogAdapter casts its context to.
 */
public class BaseActivity extends AppCompatActivity {
}
