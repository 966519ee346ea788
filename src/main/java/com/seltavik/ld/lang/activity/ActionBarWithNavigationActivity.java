/*
 * Base activity for the app's navigation drawer. A subclass calls setupNavigation after its layout
 * is set. That call binds the drawer header to the current Firebase user, titles every drawer item
 * from the labels map, wires the item and header handlers, fills the more-apps slots from the
 * shared featuredApps list and may enqueue the cross-app sync. FirebaseUI sign-in and the
 * contribute screen both report back through onActivityResult. There the header is switched to the
 * signed-in user, a Firestore batch writes the profile, and contributions are counted toward the
 * rating prompt. The prefs, labels and drawerToggle fields are assigned only in setupNavigation,
 * so every later callback relies on it having run first.
 */
package com.seltavik.ld.lang.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.application.GlobalApplication;
import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.listener.Marker;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.CollectionItem;
import com.seltavik.ld.lang.model.CrossApp;
import com.seltavik.ld.lang.model.FavouriteRecord;
import com.seltavik.ld.lang.model.WordEntity;
import com.seltavik.ld.lang.service.SyncCrossAppFirebaseService;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.seltavik.ld.lang.utils.FavouriteFirebaseTask;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDataStore;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses inherit the drawer by calling setupNavigation once their layout, holding
 * drawer_layout and nav_view, is in place. The public flags decide whether the toggle, search
 * hiding and the other action items take part.
 */
@SuppressLint("NewApi")
public class ActionBarWithNavigationActivity extends ActionBarPopupActivity {

    private Toolbar toolbar;

    private NavigationView navigationView;
    public DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Static, so it is one class-wide slot that holds the id of the last drawer item chosen among
     * those cases that set it. Every instance writes to the same slot.
     */
    private static int selectedMenuId;

    private FirebaseAuth firebaseAuth;
    private FirebaseUser currentUser;
    /**
     * Shared by all instances. setupNavigation fills the more-apps slots from it only when it
     * holds at least one entry. The more_app1 and more_app2 handlers read entries 0 and 1 from it.
     */
    private static ArrayList<CrossApp> featuredApps = new ArrayList<CrossApp>();
    /**
     * When true, onPrepareOptionsMenu expects an action_search item in the menu and hides that
     * item while the drawer is open.
     */
    public boolean searchEnabled = false;
    /**
     * Read by onOptionsItemSelected and onPostCreate. When true, the toggle built in
     * setupNavigation must already exist.
     */
    public boolean drawerEnabled = true;
    private boolean menuEnabled = true;
    /**
     * When true, onPrepareOptionsMenu hides every action item except search and language
     * selection.
     */
    public boolean hideMenuItems = false;
    public static boolean isReady = false;

    /**
     * prefs, prefsEditor and labels are assigned only in setupNavigation, so the menu handlers and
     * onActivityResult depend on that call having run.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private HashMap<String, String> labels;
    /**
     * Snapshot of the stored contribute counter, taken in onActivityResult after any increment.
     */
    private int contributeCounter;
    int count = 0;

    public ActionBarWithNavigationActivity() {
        super();
    }

    public ActionBarWithNavigationActivity(boolean badgesEnabled) {
        super(badgesEnabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home/up press to open or close the drawer. Other items, or every
        // item when the drawer is turned off, go to the parent class.
        if (drawerEnabled && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // drawerToggle is created only in setupNavigation, so a subclass with drawerEnabled set
        // must call it during onCreate, before this callback runs.
        if (drawerEnabled) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            drawerToggle.syncState();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private String rateAppLabel = "";

    public void setupNavigation() {
        // This private preference file is also read here for the screen width, the favourites
        // database name and the login flags.
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Header index 0 is the NavigationView's header. Its name and image views show either the
        // signed-in user or the sign-in prompt.
        navHeaderView = navigationView.getHeaderView(0);
        navHeaderName = (TextView) navHeaderView.findViewById(R.id.nav_header_textView);
        navHeaderImage = (ImageView) navHeaderView.findViewById(R.id.nav_header_imageView);
        firebaseAuth = FirebaseAuth.getInstance();
        // The user is read once and kept in a field. The sign-out dialog later tests this captured
        // value, while the header click reads FirebaseAuth afresh.
        currentUser = firebaseAuth.getCurrentUser();
        labels = getLabels();
        if (currentUser != null) {
            // User is signed in
            navHeaderName.setText(currentUser.getDisplayName());

            // If the photo URI does not parse as a URL, url stays null and String.valueOf hands
            // the text "null" to Picasso.
            if (currentUser.getPhotoUrl() != null) {
                URL url = null;
                try {
                    url = new URL(String.valueOf(currentUser.getPhotoUrl()));
                } catch (MalformedURLException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                Picasso.get().load(String.valueOf(url)).into(navHeaderImage);
            } else {
                navHeaderImage.setImageResource(R.drawable.user_pic);
            }

            // For a signed-in user the name is made non-clickable and disabled, so taps do not
            // reach the sign-in listener set below.
            navHeaderName.setClickable(false);
            navHeaderName.setEnabled(false);

        } else {
            // No user is signed in
            navHeaderName.setText(labels.get("lblSignIn"));
            navHeaderName.setClickable(true);
            navHeaderName.setEnabled(true);
            navHeaderImage.setImageResource(R.drawable.user_pic);
        }

        navHeaderName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the network first, then the live FirebaseAuth user rather than the
                // captured field. With nobody signed in it starts FirebaseUI sign-in; otherwise it
                // only closes the drawer. When offline it shows the internet error toast.
                if (AppConfig.isNetworkAvailable(getApplicationContext())) {
                    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        startFirebaseSignIn();
                    } else {
                        drawerLayout.closeDrawers();
                    }
                } else {
                    AppConfig.showToast(getApplicationContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_SHORT);
                }
            }
        });

        // When TargetSelectionDialog.languageSwitched is set, every '!' in the rate label becomes
        // a space. For example, a label ending in '!' ends in a space instead.
        rateAppLabel = labels.get("lblSettingRateApp");

        if (TargetSelectionDialog.languageSwitched) {
            rateAppLabel = rateAppLabel.replace("!", " ");

        }
        System.out.println("rate :" + rateAppLabel);
        navMenu = navigationView.getMenu();
        // The logout item is visible only while a user is signed in. The sign-out dialog and the
        // sign-in result flip it again later.
        if (currentUser == null) {
            navMenu.findItem(R.id.logout).setVisible(false);
        } else {
            navMenu.findItem(R.id.logout).setVisible(true);
        }
        // Every drawer title comes from the labels map rather than from string resources. A key
        // missing from the map gives a null title.
        navMenu.findItem(R.id.category).setTitle(labels.get("lblCategories"));
        navMenu.findItem(R.id.quick_list).setTitle(labels.get("lblQuickListIcon"));
        navMenu.findItem(R.id.potpourri).setTitle(labels.get("lblPotpourriTitle"));
        navMenu.findItem(R.id.game).setTitle(labels.get("lblGameIcon"));
        navMenu.findItem(R.id.edubank).setTitle(labels.get("lblFavouriteIcon"));
        navMenu.findItem(R.id.switch_lingo).setTitle(labels.get("lblSwitchLanguageIcon"));
        navMenu.findItem(R.id.setting).setTitle(labels.get("lblSettings"));
        navMenu.findItem(R.id.contribute).setTitle(labels.get("lblContribute"));
        navMenu.findItem(R.id.more_app).setTitle(labels.get("lblCrossPromotion"));
        navMenu.findItem(R.id.feedback).setTitle(labels.get("lblLetConnect"));
        navMenu.findItem(R.id.rate).setTitle(rateAppLabel);
        navMenu.findItem(R.id.share).setTitle(labels.get("lblSettingShareApp"));
        navMenu.findItem(R.id.get_in_touch).setTitle(labels.get("lblSettingGetInTouch"));
        navMenu.findItem(R.id.logout).setTitle(labels.get("lblSignOut"));
        navMenu.findItem(R.id.send_feedback).setTitle(labels.get("lblSendFeedback"));
        // Each case launches or shows its target, and the drawer is then closed. Returning false
        // keeps NavigationView from marking the tapped item as selected.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(final MenuItem menuItem) {
                Intent intent;
                int id = menuItem.getItemId();
                switch (id) {
                    // Sign-out asks for confirmation first. Only the positive button acts, and it
                    // needs network access.
                    case R.id.logout:

                        new AlertDialog.Builder(ActionBarWithNavigationActivity.this)
                                .setTitle(labels.get("lblSureToSignOut"))
                                .setMessage(labels.get("lblMsgSignOut"))
                                .setNegativeButton(labels.get("lblCancelAlert"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(labels.get("lblSignOut"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        // When offline, nothing is signed out; the dialog stays up
                                        // and the error toast is shown.
                                        if (AppConfig.isNetworkAvailable(ActionBarWithNavigationActivity.this)) {
                                            Intent intent;
                                            FirebaseAuth.getInstance().signOut();
                                            // currentUser is the value captured in setupNavigation
                                            // or onActivityResult. If it was null, the header text
                                            // is left unchanged.
                                            if (currentUser != null) {
                                                navHeaderName.setText(labels.get("lblSignIn"));
                                                navHeaderName.setClickable(true);
                                                navHeaderName.setEnabled(true);
                                            }
                                            navHeaderImage.setImageResource(R.drawable.user_pic);
                                            navMenu.findItem(R.id.logout).setVisible(false);
                                            // After sign-out, the stored contribute user id is
                                            // overwritten with a fixed value and the local
                                            // favourites are deleted.
                                            prefsEditor.putString("user_id_for_contribute", "abcd").apply();
                                            clearFavourites();
                                            dialog.dismiss();
                                            // If a home screen is already in front, no navigation
                                            // happens. Otherwise the width test picks the tablet
                                            // or phone home, and CLEAR_TOP with NEW_TASK removes
                                            // the activities above it.
                                            if (HomePhoneActivity.isForeground || SingleTabActivity.isVisible) {
                                                return;
                                            }
                                            // screenWidth is a stored preference, and a missing
                                            // one reads as 0, which selects the phone home. For
                                            // example, 720 opens SingleTabActivity and 480 opens
                                            // HomePhoneActivity.
                                            if (prefs.getInt("screenWidth", 0) >= 600) {
                                                intent = new Intent(ActionBarWithNavigationActivity.this, SingleTabActivity.class);
                                            } else {
                                                intent = new Intent(ActionBarWithNavigationActivity.this, HomePhoneActivity.class);
                                            }
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);


                                        } else {
                                            AppConfig.showToast(getApplicationContext(),
                                                    labels.get("msgInternetErrorAlert"),
                                                    Toast.LENGTH_SHORT);

                                        }
                                    }
                                }).show();
                        break;
                    // This slot opens the link of featuredApps entry 1, so it needs at least two
                    // entries. With fewer, the tap only closes the drawer.
                    case R.id.more_app2:
                        if (AppConfig.isNetworkAvailable(ActionBarWithNavigationActivity.this)) {
                            try {
                                if (featuredApps != null) {
                                    if (featuredApps.size() >= 2) {
                                        intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(featuredApps.get(1).getLinkUrl()));
                                        startActivity(intent);
                                        //LOG Crossapp click event
                                        AnalyticsHelper.getInstance(ActionBarWithNavigationActivity.this).logContentSelect("Featured clicked", featuredApps.get(1).getAppName());
                                    }
                                }


                            } catch (Exception e) {
                                // Any exception from parsing or launching the link, such as no app
                                // being able to handle it, is printed. The drawer still closes
                                // afterwards.
                                ThrowableExtension.printStackTrace(e);
                            }
                        } else {
                            // Offline taps on online-only items get this centred long toast
                            // instead of the short one used by the header.
                            Toast toast = Toast.makeText(getApplicationContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                        break;

                    // This slot opens the link of entry 0 and needs at least one entry. Its
                    // analytics event names that app.
                    case R.id.more_app1:
                        if (AppConfig.isNetworkAvailable(ActionBarWithNavigationActivity.this)) {
                            try {
                                if (featuredApps != null) {
                                    if (featuredApps.size() >= 1) {
                                        intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(featuredApps.get(0).getLinkUrl()));
                                        startActivity(intent);
                                        AnalyticsHelper.getInstance(ActionBarWithNavigationActivity.this).logContentSelect("Featured clicked", featuredApps.get(0).getAppName());
                                    }
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                        break;

                    // Request code 815 routes the result to the contribute branch of
                    // onActivityResult, which counts contributions toward the rating prompt.
                    case R.id.contribute:
                        selectedMenuId = id;
                        AnalyticsHelper.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer contribute button clicked");
                        intent = new Intent(ActionBarWithNavigationActivity.this, ContributeDialog.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivityForResult(intent, 815);
                        break;

                    // Opens the store page with ACTION_VIEW and logs the click only when online.
                    // Offline, it shows the same centred toast as the other online-only items.
                    case R.id.rate:
                        selectedMenuId = id;
                        if (AppConfig.isNetworkAvailable(getApplicationContext())) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.mandarin"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            AnalyticsHelper.getInstance(ActionBarWithNavigationActivity.this).logEvent("Rate this app Button Clicked.");
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                        break;

                    // Shares a text/plain subject and store link through a chooser titled from
                    // labels. The analytics event is logged before the network check, so it fires
                    // even when offline.
                    case R.id.share:
                        selectedMenuId = id;
                        AnalyticsHelper.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer share button clicked");
                        if (AppConfig.isNetworkAvailable(ActionBarWithNavigationActivity.this)) {
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT,
                                    "Speak Mandarin not only helped me in learning a new language but opened new doors for communication too! ");
                            intent.putExtra(Intent.EXTRA_TEXT,
                                    "https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.mandarin");
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(Intent.createChooser(intent, labels.get("lblSharingTitle")));
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }

                        break;

                    // Opens the developer page in a Custom Tab coloured with the action bar and
                    // title colours. CustomTabsIntent opens it as a plain ACTION_VIEW when no
                    // browser supports Custom Tabs.
                    case R.id.more_app:
                        selectedMenuId = id;
                        AnalyticsHelper.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer more_app button clicked");
                        if (AppConfig.isNetworkAvailable(ActionBarWithNavigationActivity.this)) {
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(ContextCompat.getColor(ActionBarWithNavigationActivity.this, R.color.bg_action_bar)).setSecondaryToolbarColor(ContextCompat.getColor(ActionBarWithNavigationActivity.this, R.color.title_color))
                                    .setShowTitle(true);
                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(ActionBarWithNavigationActivity.this, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));

                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }

                        break;

                    case R.id.setting:
                        selectedMenuId = id;
                        AnalyticsHelper.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer setting button clicked");
                        intent = new Intent(ActionBarWithNavigationActivity.this, SettingsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        break;

                    case R.id.switch_lingo:
                        selectedMenuId = id;
                        AnalyticsHelper.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer SwitchLingo button clicked");
                        intent = new Intent(ActionBarWithNavigationActivity.this, SwitchLingo.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        break;

                    // Shows the feedback bottom sheet and, unlike most items, leaves
                    // selectedMenuId unchanged.
                    case R.id.get_in_touch:
                        FeedbackBottomSheet bottomSheet = new FeedbackBottomSheet();
                        bottomSheet.show(getSupportFragmentManager(), "bottom sheet");
                        AnalyticsHelper.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer FeedBack button clicked");
                        break;

                    // The message/rfc822 type narrows the chooser to mail-capable apps, with the
                    // recipient and subject filled in.
                    case R.id.send_feedback:
                        selectedMenuId = id;
                        AnalyticsHelper.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer send feedback button clicked");
                        if (AppConfig.isNetworkAvailable(getApplicationContext())) {
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Speak Mandarin");
                            intent.setType("message/rfc822");

                            startActivity(Intent.createChooser(intent, "Send Email"));
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                        break;

                    case R.id.potpourri:
                        selectedMenuId = id;
                        AnalyticsHelper.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer Potpurri button clicked");
                        intent = new Intent(ActionBarWithNavigationActivity.this, PotpurriActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        break;

                    case R.id.game:
                        selectedMenuId = id;
                        AnalyticsHelper.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer Game button clicked");
                        intent = new Intent(ActionBarWithNavigationActivity.this, GameActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        break;

                    // Favourites are read from the fixed default database name, not from the
                    // dbName preference that quick_list uses. A non-empty list opens
                    // FavouriteActivity. An empty list with nobody signed in only shows the
                    // empty-favourites toast.
                    case R.id.edubank:
                        selectedMenuId = id;
                        AnalyticsHelper.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer favorite button clicked");
                        ArrayList<WordEntity> favWords = UserDataStore.getInstance(ActionBarWithNavigationActivity.this).getFavouriteWordsByDb("pkg_iLP_ldprodlangpkg");

                        if (favWords.size() == 0) {
                            // A signed-in user with no local favourites starts a
                            // FavouriteFirebaseTask to sync them with Firebase.
                            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                prefsEditor.putBoolean("EDUBANK_SYNC_AT_TIME_OF_LOGIN", false).apply();
                                if (!prefs.getBoolean("EDUBANK_SYNC_AT_TIME_OF_LOGIN", false)) {
                                    //sync data with firebase...
                                    new FavouriteFirebaseTask(ActionBarWithNavigationActivity.this).execute();
                                    if (favWords.size() != 0) {
                                        Intent favourite = new Intent(ActionBarWithNavigationActivity.this, FavouriteActivity.class);
                                        favourite.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(favourite);
                                    } else {
                                        AppConfig.showToast(ActionBarWithNavigationActivity.this, labels.get("msgFavoriteEmptyAlert"), Toast.LENGTH_LONG);
                                    }

                                }
                            } else {
                                AppConfig.showToast(ActionBarWithNavigationActivity.this, labels.get("msgFavoriteEmptyAlert"), Toast.LENGTH_LONG);
                            }
                        } else {
                            intent = new Intent(ActionBarWithNavigationActivity.this, FavouriteActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                        break;

                    // SINGLE_TOP together with CLEAR_TOP reuses an existing home instance and
                    // finishes those above it. The tablet or phone choice uses the same width rule
                    // as sign-out.
                    case R.id.category:
                        selectedMenuId = id;
                        AnalyticsHelper.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer QuickList clicked");
                        if (prefs.getInt("screenWidth", 0) >= 600) {
                            intent = new Intent(ActionBarWithNavigationActivity.this, SingleTabActivity.class);
                        } else {
                            intent = new Intent(ActionBarWithNavigationActivity.this, HomePhoneActivity.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        break;

                    // StaplesActivity opens only if LanguageDatabase or UserDataStore reports at
                    // least one user category. With none, the tap only logs and closes the drawer.
                    case R.id.quick_list:
                        selectedMenuId = id;
                        AnalyticsHelper.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer QuickList clicked");
                        // The UserDataStore lookup uses the dbName preference, falling back to the
                        // default database name when the preference is absent.
                        if (LanguageDatabase.getInstance(ActionBarWithNavigationActivity.this).getUserCategories().size() > 0 || UserDataStore.getInstance(ActionBarWithNavigationActivity.this).getUserCategoriesByDb(prefs.getString("dbName", "pkg_iLP_ldprodlangpkg")).size() > 0) {
                            intent = new Intent(ActionBarWithNavigationActivity.this, StaplesActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                        break;

                }
                // Runs after every case, including logout, so the drawer closes while the sign-out
                // dialog is still showing.
                drawerLayout.closeDrawers();
                return false;
            }
        });

        // The toggle ties the toolbar's navigation button to the drawer. Each open or close
        // invalidates the options menu, so onPrepareOptionsMenu runs again and can hide search.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);

        // The more-app slots are filled only if the shared list already holds entries. With an
        // empty list, those items keep whatever state the menu layout gave them.
        if (navMenu != null) {
            if(featuredApps.size()>0){
                updateMoreAppsMenu(featuredApps);
            }

        }
        // Called last, after the menu is built. It enqueues the sync only under the conditions
        // checked in startCrossAppSync.
        startCrossAppSync();
    }

    /**
     * Deletes each favourite of the default database through deleteKeyTag, passing the word id. A
     * null or empty list deletes nothing.
     */
    private void clearFavourites() {
        ArrayList<WordEntity> words = UserDataStore.getInstance(this).getFavouriteWordsByDb("pkg_iLP_ldprodlangpkg");
        if (words != null && words.size() > 0) {
            for (int i = 0; i < words.size(); i++) {
                UserDataStore.getInstance(this).deleteKeyTag(words.get(i).getId());
            }
        }
    }

    /**
     * Launches FirebaseUI sign-in with email as the only provider, plus the app logo, theme, terms
     * link and privacy link. The result returns to onActivityResult under RC_SIGN_IN. A failure to
     * build or start the intent is printed and nothing else happens.
     */
    public void startFirebaseSignIn() {
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build());


        try {
            // Create and launch sign-in intent
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .setTosUrl("http://www.company.example/terms.php")
                            .setPrivacyPolicyUrl("http://www.company.example/privacy.php")
                            .setLogo(R.mipmap.ic_launcher)
                            .setTheme(R.style.AppTheme)
                            .build(),
                    RC_SIGN_IN);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void onNavigationReady() {
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidation from the toggle. With search enabled and the drawer
        // open, the search item gets setVisible(false), and closing the drawer restores it.
        if (searchEnabled) {
            // If the nav drawer is open, hide action items related to the content view
            boolean drawerOpen = drawerLayout.isDrawerOpen(Gravity.START);
            menu.findItem(R.id.action_search).setVisible(!drawerOpen);
        }

        // Applied after the search step. setMenuItemsVisible skips search, so the drawer rule
        // above still holds.
        setMenuItemsVisible(menu, !hideMenuItems);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Compares each item by identity with the looked-up search and language_selection items, so
     * those two keep their visibility while every other action item follows visible. In a menu
     * without those ids, findItem gives null and no item is skipped.
     */
    private void setMenuItemsVisible(Menu menu, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i) == menu.findItem(R.id.action_search) || menu.getItem(i) == menu.findItem(R.id.language_selection)) {
                continue;
            }
            menu.getItem(i).setVisible(visible);
        }
    }

    /**
     * Each activity's own header and menu, bound by its setupNavigation(). The sign-out dialog and
     * onActivityResult update the views of the activity they run in.
     */
    public TextView navHeaderName;
    public ImageView navHeaderImage;
    private View navHeaderView;
    public Menu navMenu;
    /**
     * Request code that links startFirebaseSignIn to its branch in onActivityResult.
     */
    private static final int RC_SIGN_IN = 990;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A contribution is counted only when the contribute screen returns OK and sets
        // contribute_counter to true. An OK result without that extra still re-checks the prompt
        // with the unchanged count.
        if (requestCode == 815 && resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("contribute_counter", false)) {
                prefsEditor.putInt("SP_CONTRIBUTE_APPIRATER_COUNTER", prefs.getInt("SP_CONTRIBUTE_APPIRATER_COUNTER", 0) + 1);
                prefsEditor.apply();
            }
            contributeCounter = prefs.getInt("SP_CONTRIBUTE_APPIRATER_COUNTER", 0);

            Long gmtStartTime = AppConfig.getTodaysTime();
            Long gmtTimeStop = prefs.getLong("day_to_stop_time", 0);
            boolean dontShowAgain;
            dontShowAgain = prefs.getBoolean("dontShowAgain", false);
            // The rater is shown when the user has not opted out, today's time has reached
            // day_to_stop_time (a missing value reads as 0), and at least two contributions are
            // counted. For example, with the counter at 1, a new contribution makes it 2, so
            // show_appriater is set, the counter returns to 0 and showAppRater runs. With
            // dontShowAgain true, the counter simply keeps rising.
            if (!dontShowAgain && gmtStartTime >= gmtTimeStop) {
                if (contributeCounter >= 2) {
                    prefsEditor.putBoolean("show_appriater", true);
                    prefsEditor.putInt("SP_CONTRIBUTE_APPIRATER_COUNTER", 0);
                    prefsEditor.apply();
                    AppConfig.showAppRater(this, 3);
                }
            }
        }
        // On an OK result, the header and logout item switch to the user and the uid is stored. A
        // batch then writes an app_collection document and the profile login_info document under
        // user_detail and the uid.
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                // firebaseAuth is set only in setupNavigation. Without it, an OK result is
                // ignored.
                if (firebaseAuth != null) {
                    currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (currentUser != null) {
                        navMenu.findItem(R.id.logout).setVisible(true);

                        navHeaderName.setText(currentUser.getDisplayName());

                        if (currentUser.getPhotoUrl() != null) {
                            URL url = null;
                            try {
                                url = new URL(String.valueOf(currentUser.getPhotoUrl()));
                            } catch (MalformedURLException e) {
                                ThrowableExtension.printStackTrace(e);
                            }

                            Picasso.get().load(String.valueOf(url)).into(navHeaderImage);
                        } else {
                            navHeaderImage.setImageResource(R.drawable.user_pic);
                        }
                        prefsEditor.putString("FIREBASE_USER_ID", currentUser.getUid()).apply();

                        //sync collection data
                        String collectionDocId;
                        // The collection document id matches the item's first field and is fixed,
                        // so repeated sign-ins overwrite one document instead of adding new ones.
                        CollectionItem item = new CollectionItem("116", "Speak Mandarin", "com.example.languageapp.mandarin", null);
                        collectionDocId = "116";

                        FirebaseFirestore db = FirebaseFirestore.getInstance();

                        WriteBatch batch = db.batch();
                        Map<String, Object> collectionData = item.toMap();
                        batch.set(db.collection("user_detail").document(currentUser.getUid()).collection("app_collection").document(collectionDocId), collectionData);

                        // Any of these profile values may be null. A missing photo URL becomes the
                        // text "null" through String.valueOf.
                        Map<String, Object> loginInfo = new FavouriteRecord(currentUser.getUid(), currentUser.getDisplayName(), currentUser.getEmail(), currentUser.getPhoneNumber(), String.valueOf(currentUser.getPhotoUrl())).toMap();
                        batch.set(db.collection("user_detail").document(currentUser.getUid()).collection("profile").document("login_info"), loginInfo);
                        try {
                            // Activity-scoped listener: Play services removes it when this
                            // activity stops, so a commit that finishes after onStop does not
                            // touch these views.
                            batch.commit().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    // On success the header name is locked and IS_FIREBASE_LOGIN
                                    // is stored as true. On failure the flag is stored as false
                                    // and the header shows the sign-in label and default picture.
                                    if (task.isSuccessful()) {
                                        if (currentUser.getDisplayName() != null) {
                                            navHeaderName.setText(currentUser.getDisplayName());
                                        }
                                        navHeaderName.setClickable(false);
                                        navHeaderName.setEnabled(false);
                                        if (currentUser.getPhotoUrl() != null) {
                                            URL url = null;
                                            try {
                                                url = new URL(String.valueOf(currentUser.getPhotoUrl()));
                                            } catch (MalformedURLException e) {
                                                ThrowableExtension.printStackTrace(e);
                                            }

                                            Picasso.get().load(String.valueOf(url)).into(navHeaderImage);
                                        } else {
                                            navHeaderImage.setImageResource(R.drawable.user_pic);
                                        }

                                        prefsEditor.putBoolean("IS_FIREBASE_LOGIN", true).apply();


                                        System.out.println("Data saved for user");
                                    } else {
                                        prefsEditor.putBoolean("IS_FIREBASE_LOGIN", false).apply();
                                        navHeaderName.setText(labels.get("lblSignIn"));
                                        navHeaderImage.setImageResource(R.drawable.user_pic);
                                        System.out.println("Data not saved :" + task.getException());
                                    }

                                }
                            });
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        // The favourite sync starts right after the commit is queued, not after
                        // the commit completes.
                        System.out.println("Sync Firebase Db for favourite while not logged");
                        new FavouriteFirebaseTask(this).execute();
                    }
                }
            } else {
                // Sign in failed
                prefsEditor.putBoolean("IS_FIREBASE_LOGIN", false).apply();
                // A cancelled or failed sign-in resets only the header text. The header image and
                // the logout item keep their current state.
                navHeaderName.setText(labels.get("lblSignIn"));
                System.out.println("Sign in failed, requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");

            }
        }
    }

    public static int pendingRequests = 0;
    public static int pendingState = 0;

    /**
     * Enqueues the cross-app sync only when this instance has no cached list and GlobalApplication
     * is neither initialized nor already syncing. isSyncing is set before enqueueing, so a call
     * from another activity in the meantime does nothing. The Marker passed in is an empty
     * anonymous implementation.
     */
    public void startCrossAppSync() {
        if (cachedFeaturedApps == null && !GlobalApplication.isInitialized && !GlobalApplication.isSyncing) {
            GlobalApplication.isSyncing = true;
            SyncCrossAppFirebaseService.enqueueSync(this, new Intent(this, SyncCrossAppFirebaseService.class), new Marker() {
            });
        }
    }

    /**
     * Per instance. startCrossAppSync skips enqueueing whenever this field is non-null.
     */
    private ArrayList<CrossApp> cachedFeaturedApps;
    private ArrayList<MenuItem> moreAppMenuItems;
    private ArrayList<Target> iconTargets = new ArrayList<Target>();

    /**
     * The parameter shadows the static list. The views are looked up again here rather than taken
     * from the fields. All five slots are hidden first, then slot i takes app i while i is below
     * both five and the list size. For example, three apps show more_app1 to more_app3 and keep
     * slots 4 and 5 hidden, and seven apps fill only the five slots. Any exception is printed,
     * leaving the slots as far as the loop got.
     */
    private void updateMoreAppsMenu(ArrayList<CrossApp> featuredApps) {
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navMenu = navigationView.getMenu();
        try {
            moreAppMenuItems = new ArrayList<MenuItem>();
            moreAppMenuItems.add(navMenu.findItem(R.id.more_app1));
            moreAppMenuItems.add(navMenu.findItem(R.id.more_app2));
            moreAppMenuItems.add(navMenu.findItem(R.id.more_app3));
            moreAppMenuItems.add(navMenu.findItem(R.id.more_app4));
            moreAppMenuItems.add(navMenu.findItem(R.id.more_app5));
            for (int i = 0; i < moreAppMenuItems.size(); i++) {
                if (moreAppMenuItems.get(i) != null) {
                    moreAppMenuItems.get(i).setVisible(false);
                }
            }
            if (featuredApps != null) {
                for (int i = 0; i < moreAppMenuItems.size(); i++) {
                    if (i < featuredApps.size()) {
                        if (moreAppMenuItems.get(i) != null) {
                            // A slot id missing from the menu gives a null item, so that app is
                            // skipped and stays unshown.
                            moreAppMenuItems.get(i).setTitle(featuredApps.get(i).getAppName());
                            String iconUrl = featuredApps.get(i).getIconUrl();
                            if (iconUrl != null && !iconUrl.trim().equalsIgnoreCase("")) {
                                final int index = i;
                                // The icon is requested only for a non-blank URL, with more_apps
                                // as the placeholder. A blank URL keeps the resource icon. The
                                // callbacks index into the field list rebuilt on each call. Picasso
                                // holds a target weakly, so iconTargets keeps each one.
                                Target iconTarget = new Target() {

                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                        // Replaces the placeholder with the loaded bitmap. A
                                        // failed load leaves the placeholder set in onPrepareLoad.
                                        moreAppMenuItems.get(index).setIcon(new BitmapDrawable(getResources(), bitmap));
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                        moreAppMenuItems.get(index).setIcon(R.drawable.more_apps);
                                    }
                                };
                                iconTargets.add(iconTarget);
                                Picasso.get().load(iconUrl).placeholder(R.drawable.more_apps).into(iconTarget);

                            }
                            moreAppMenuItems.get(i).setVisible(true);

                        }
                    }

                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

}
