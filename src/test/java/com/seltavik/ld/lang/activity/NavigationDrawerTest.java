package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.UserDataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's items, sign-in and sign-out in its header, and the screens it opens: settings with
 * the help pages, potpourri and the contribution form.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    /**
     * JUnit builds a new instance for every test, so context and prefs are fetched again each
     * time, while home and drawer stay null until startHome runs.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ShippedContent.prefs(context);
    private HomePhoneActivity home;
    private NavigationView drawer;

    @After
    public void tearDown() throws Exception {
        // ShadowMediaPlayer's create listener is static, so clearing it stops the potpourri test's
        // listener from collecting players in later tests.
        ShadowMediaPlayer.setCreateListener(null);
        AppFixture.forget();
    }

    private void startHome() {
        AppFixture.licensed();
        home = (HomePhoneActivity) AppFixture.startApp();
        drawer = (NavigationView) home.findViewById(R.id.nav_view);
    }

    /** Taps the drawer item; the Intent the app started, or null. */
    private Intent choose(int item) {
        // performIdentifierAction runs the item's handler, and idling the main looper runs
        // anything it posted. getNextStartedActivity then takes the next started Intent, or
        // returns null when the item only showed something.
        drawer.getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // The activity classes are not under the app's package, so the full name comes back and
        // the prefix is cut off, leaving a bare name such as "HomePhoneActivity".
        return intent.getComponent().getShortClassName().replace("com.seltavik.ld.lang.activity.", "");
    }

    private static Intent chosen(Intent chooser) {
        // Send, share and feedback items wrap their real intent in a chooser; this checks the
        // wrapper and returns the wrapped intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void everyItemDoesWhatItsHandlerSays() {
        startHome();
        Intent categories = choose(R.id.category);
        assertEquals("HomePhoneActivity", screen(categories));
        // Masking keeps just CLEAR_TOP, so other flags on the intent don't affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, categories.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals("GameActivity", screen(choose(R.id.game)));
        assertEquals("StaplesActivity", screen(choose(R.id.quick_list)));
        assertEquals("SwitchLingo", screen(choose(R.id.switch_lingo)));
        assertEquals("SettingsActivity", screen(choose(R.id.setting)));
        assertEquals("PotpurriActivity", screen(choose(R.id.potpourri)));
        assertEquals("ContributeDialog", screen(choose(R.id.contribute)));

        // Favourites: a message while there are none, the list once there is one.
        assertNull(choose(R.id.edubank));
        assertEquals("You have no favorites yet.", ShadowToast.getTextOfLatestToast());
        // One favourite stored through UserDataStore is enough for the same item to open the list
        // instead of the toast.
        UserDataStore.getInstance(context).toggleKeyTag(11, 101, ShippedContent.PACKAGE, 0);
        assertEquals("FavouriteActivity", screen(choose(R.id.edubank)));

        Intent mail = chosen(choose(R.id.send_feedback));
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Intent share = chosen(choose(R.id.share));
        assertEquals("https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.mandarin",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.mandarin",
                choose(R.id.rate).getDataString());
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", choose(R.id.more_app).getDataString());

        // Get in touch starts nothing. Settling lets the bottom sheet's fragment be added, so it
        // can be found by its tag.
        assertNull(choose(R.id.get_in_touch));
        AppFixture.settle();
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("bottom sheet");
        assertTrue(sheet instanceof FeedbackBottomSheet && sheet.getDialog().isShowing());
        sheet.getView().findViewById(R.id.tv_send_feedback).performClick();
        assertEquals(Intent.ACTION_SEND, chosen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).getAction());
    }

    @Test
    public void signingInShowsTheUserInTheHeaderAndSigningOutTheSignInLabel() {
        startHome();
        TextView header = (TextView) drawer.getHeaderView(0).findViewById(R.id.nav_header_textView);
        assertEquals("Sign In", header.getText().toString());
        header.performClick();
        // Sign-in is started for a result. signInLocally stands in for the sign-in flow, and
        // receiveResult hands RESULT_OK back to the home screen.
        Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.firebase.ui.auth.action.SIGN_IN", signIn.getAction());

        FirebaseAuth.getInstance().signInLocally("Ann", "ann@mail.example");
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        AppFixture.settle();
        assertEquals("Ann", header.getText().toString());
        assertTrue(drawer.getMenu().findItem(R.id.logout).isVisible());

        choose(R.id.logout);
        // Logout asks first. Only the positive button signs out, and the header and auth state are
        // checked after the looper runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Sign In", header.getText().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signingOutFromTheHomesDrawerAfterALaterScreenSetUpItsOwnUpdatesTheHomesDrawer() {
        FirebaseAuth.getInstance().signInLocally("Ann", "ann@mail.example");
        startHome();
        TextView header = (TextView) drawer.getHeaderView(0).findViewById(R.id.nav_header_textView);
        assertEquals("Ann", header.getText().toString());
        // Opening the quick list gives that screen a drawer of its own; the test then signs out
        // from the home drawer and expects the home header and menu to follow.
        AppFixture.open(choose(R.id.quick_list));

        choose(R.id.logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Sign In", header.getText().toString());
        assertFalse(drawer.getMenu().findItem(R.id.logout).isVisible());
    }

    @Test
    public void settingsKeepTheWordOfTheDaySwitchAndOpenTheHelpPages() {
        startHome();
        SettingsActivity settings = AppFixture.open(choose(R.id.setting));
        SwitchCompat wod = (SwitchCompat) settings.findViewById(R.id.sw_wod_notification);
        assertTrue(wod.isChecked());
        wod.performClick();
        // Turning the switch off stores false under sp_show_wod_notification.
        assertFalse(prefs.getBoolean("sp_show_wod_notification", true));
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Clearing all jobs first means the count below sees only the job scheduled by turning the
        // switch back on: exactly one.
        jobs.cancelAll();
        wod.performClick();
        assertTrue(prefs.getBoolean("sp_show_wod_notification", false));
        assertEquals(1, jobs.getAllPendingJobs().size());

        ListView help = (ListView) settings.findViewById(R.id.lv_help);
        HomeScreensTest.tap(help, 0);
        HelpActivity faq = AppFixture.openNext();
        assertEquals("FAQ", faq.getSupportActionBar().getTitle());
        // The FAQ page is read from the folder saved under extractionPath, so the file must exist
        // there and the WebView must load it as a file URL.
        String page = prefs.getString("extractionPath", "") + "faq.html";
        assertTrue(new File(page).isFile());
        assertEquals("file://" + page, shadowOf((WebView) faq.findViewById(R.id.webview_help)).getLastLoadedUrl());
    }

    @Test
    public void potpourriTablesACategorysWordsByLanguageAndPlaysThem() throws Exception {
        startHome();
        ArrayList<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // installSound registers the sound file and collects every MediaPlayer created afterwards
        // into players.
        WordScreensTest.installSound(context, "4_101.wav", players);
        PotpurriActivity potpourri = AppFixture.open(choose(R.id.potpourri));
        TableFixHeaders table = (TableFixHeaders) potpourri.findViewById(R.id.table);
        // The free Mandarin words of the first category (Animals), in each enabled language.
        assertEquals(5, table.getAdapter().getRowCount());
        List<String> texts = AppFixture.visibleTexts(table);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Words", "American English", "狗", "gǒu", "dog")));

        // The loop walks only the table's current child views. Header cells have no tv_question,
        // so rendering is null for them and they are skipped.
        for (int i = 0; i < table.getChildCount(); i++) {
            TextView rendering = (TextView) table.getChildAt(i).findViewById(R.id.tv_question);
            if (rendering != null && rendering.getText().toString().equals("dog")) {
                table.getChildAt(i).findViewById(R.id.iv_image).performClick();
            }
        }
        // Tapping the dog row's image must create exactly one player and start it.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void aContributionWithAPictureReachesTheServerAndTheDrawerCountsIt() throws Exception {
        startHome();
        // The request is kept so that the form's result can be handed back to the home screen at
        // the end.
        Intent request = choose(R.id.contribute);
        ContributeDialog form = AppFixture.open(request);
        ((EditText) form.findViewById(R.id.et_word)).setText("apple");
        ((EditText) form.findViewById(R.id.et_translation)).setText("苹果");
        form.findViewById(R.id.btn_attach_image).performClick();
        // The three-byte file is returned as the picker's result, so the upload below can be
        // compared byte for byte.
        File picture = new File(context.getCacheDir(), "apple.png");
        new FileOutputStream(picture).write(new byte[]{1, 2, 3});
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));

        form.findViewById(R.id.btn_submit).performClick();
        AppFixture.settle();
        assertTrue(form.isFinishing());
        StandInServer server = AppFixture.server();
        // The last contribution recorded is this one; the word goes inside CDATA and the dataset
        // code is zh.
        Map<String, String> sent = server.contributions().get(server.contributions().size() - 1);
        assertTrue(sent.get("xmlstring"), sent.get("xmlstring").contains("<![CDATA[apple]]>") && sent.get("xmlstring").contains("苹果"));
        assertEquals("zh", sent.get("dataset_code"));
        StandInServer.Upload upload = server.uploads().get(server.uploads().size() - 1);
        assertEquals("image", upload.fileType);
        assertArrayEquals(new byte[]{1, 2, 3}, upload.content);

        // Handing the form's own result code and data back to home is what raises the contribution
        // counter from 0 to 1.
        shadowOf(home).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals(1, prefs.getInt("SP_CONTRIBUTE_APPIRATER_COUNTER", 0));
    }

    @Test
    public void offlineAContributionWaitsAndGoesWhenTheFormOpensOnline() {
        startHome();
        // The current network is saved so it can be restored later; a null active network makes
        // the phone look offline.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        int sent = AppFixture.server().contributions().size();
        ContributeDialog form = AppFixture.open(choose(R.id.contribute));
        ((EditText) form.findViewById(R.id.et_word)).setText("pear");
        form.findViewById(R.id.btn_submit).performClick();
        AppFixture.settle();
        // Offline, the contribution is queued in UserDataStore and the server's count stays at the
        // baseline taken earlier.
        assertEquals(1, UserDataStore.getInstance(context).getSubmittedContributions().size());
        assertEquals(sent, AppFixture.server().contributions().size());

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // Just reopening the form while online sends the queued entry and empties the queue;
        // get(sent) is the first contribution added after the baseline.
        AppFixture.open(choose(R.id.contribute));
        assertEquals(0, UserDataStore.getInstance(context).getSubmittedContributions().size());
        assertTrue(AppFixture.server().contributions().get(sent).get("xmlstring").contains("<![CDATA[pear]]>"));
    }

    @Test
    public void aContributionKeepsItsAmpersandsPlusesAndEqualsSigns() {
        startHome();
        ContributeDialog form = AppFixture.open(choose(R.id.contribute));
        ((EditText) form.findViewById(R.id.et_word)).setText("salt & pepper");
        ((EditText) form.findViewById(R.id.et_translation)).setText("1+1=2");
        form.findViewById(R.id.btn_submit).performClick();
        AppFixture.settle();
        StandInServer server = AppFixture.server();
        String xml = server.contributions().get(server.contributions().size() - 1).get("xmlstring");
        // &, + and = must reach the server unchanged inside CDATA.
        assertTrue(xml, xml.contains("<![CDATA[salt & pepper]]>") && xml.contains("<![CDATA[1+1=2]]>"));
    }

    @Test
    public void aContributionTheServerDidNotTakeWaitsAndGoesWhenTheFormOpensAgain() throws Exception {
        startHome();
        int sent = AppFixture.server().contributions().size();
        String proxyPort = System.getProperty("https.proxyPort");
        // Port 0 gets a free port, and closing the socket leaves a port that nothing listens on.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // the phone has a network, but the server cannot be reached
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            ContributeDialog form = AppFixture.open(choose(R.id.contribute));
            ((EditText) form.findViewById(R.id.et_word)).setText("plum");
            form.findViewById(R.id.btn_submit).performClick();
            AppFixture.settle();
        } finally {
            // The proxy port is restored even if submitting throws, so later tests can reach the
            // server again.
            System.setProperty("https.proxyPort", proxyPort);
        }
        // A network is present, yet the failed send still leaves the contribution queued.
        assertEquals(1, UserDataStore.getInstance(context).getSubmittedContributions().size());

        AppFixture.open(choose(R.id.contribute));
        assertEquals(0, UserDataStore.getInstance(context).getSubmittedContributions().size());
        assertTrue(AppFixture.server().contributions().get(sent).get("xmlstring").contains("<![CDATA[plum]]>"));
    }
}
