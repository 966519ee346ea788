package com.seltavik.ld.lang.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

@SuppressLint("NewApi")
public class HelpActivity extends ActionBarHomeActivity {

    private WebView webView;
    private WebSettings webSettings;
    private String filePath = "", extractionPath = "";
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);

        setupToolbar(getIntent().getStringExtra("helpPageName"), true, toolbar);

        this.webView = (WebView) findViewById(R.id.webview_help);
        // A transparent background lets the layout background show through the page.
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webSettings = this.webView.getSettings();
        // LOAD_NO_CACHE makes each visit read the file again instead of showing a cached copy.
        this.webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        this.webSettings.setBuiltInZoomControls(true);
        this.webSettings.setSupportZoom(true);

        this.prefs =
                getSharedPreferences(
                        "com.seltavik.ld.lang.german.myPref",
                        MODE_PRIVATE);
        extractionPath = prefs.getString("extractionPath", "");
        // The two strings are joined with no separator, so extractionPath has to end with one for
        // the file to be found inside that folder.
        filePath = extractionPath + getIntent().getStringExtra("helpFileName");

        this.webView.loadUrl("file://" + filePath);
    }

    @Override
    protected void onStart() {
        try {
            AnalyticsHelper.getInstance(this).initialize(this);
            // Analytics errors are caught so they cannot stop the help screen from starting.
            AnalyticsHelper.getInstance(this).logEvent("Help Page");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            // Records the screen view when the activity stops, then calls setupAnalytics; any
            // errors are printed and ignored.
            AnalyticsHelper.getInstance(this).trackScreen("Help Page");
            AnalyticsHelper.getInstance(this).setupAnalytics(this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
