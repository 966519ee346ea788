/*
 * Drives the app under Robolectric the way a device would. startApp launches the splash, then
 * polls step(), the next started Intent and showingDialog() to walk from screen to screen. It
 * moves through screens with launch(), which keeps its own back stack of ActivityControllers and
 * plays the lifecycle calls between them. settle() and rests() decide when the main looper and the
 * AsyncTask pool are idle. The static lists and sets outlive single calls, so forget() must run
 * after each test to clear them, together with the app's static fields and database singletons,
 * before the next startApp.
 */
package com.seltavik.ld.lang;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.ActionBarWithNavigationActivity;
import com.seltavik.ld.lang.activity.HomeActivity;
import com.seltavik.ld.lang.activity.HomePhoneActivity;
import com.seltavik.ld.lang.activity.HomeTabActivity;
import com.seltavik.ld.lang.activity.SingleTabActivity;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.activity.StapleWordActivity;
import com.seltavik.ld.lang.activity.TargetSelectionDialog;
import com.seltavik.ld.lang.application.GlobalApplication;
import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.common.LanguageRegistry;
import com.seltavik.ld.lang.fragment.StaplesPhoneFragment;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.AnalyticsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test fixture for the whole app: the stand-in server as the JVM's proxy, the start as the
 * launcher does it (answering the first-run dialogs as a user would), the looper and background
 * work run to rest, and the static state forgotten between tests. Waits are by condition.
 */
public final class AppFixture {

    /** Generous: tests share a loaded 2-core machine. */
    public static final long TIMEOUT_MS = 180000;

    /** The dialogs startApp answered, in order: "english" (variant), "consent", "native" (home screen). */
    public static final List<String> answered = new ArrayList<String>();
    /** The splash of the last startApp. */
    public static SplashActivity splash;

    /**
     * Held statically so one server serves every test in the sandbox; server() creates it on first
     * use.
     */
    private static StandInServer server;
    /**
     * The back stack that launch() keeps, bottom first; only screens that survived onCreate are
     * pushed.
     */
    private static final List<ActivityController<?>> stack = new ArrayList<ActivityController<?>>();
    /**
     * Dialogs already answered, held by identity so a dialog that still shows on the next poll is
     * never answered twice.
     */
    private static final Set<Dialog> handled = Collections.newSetFromMap(new IdentityHashMap<Dialog, Boolean>());
    /**
     * Dialogs that were showing when forget() ran; showingDialog skips them so a dialog left over
     * from an earlier test is not answered in the next one.
     */
    private static final Set<Dialog> ended = Collections.newSetFromMap(new IdentityHashMap<Dialog, Boolean>());

    private AppFixture() {
    }

    /**
     * The stand-in server, started once per JVM (per Robolectric sandbox, whose classes are its
     * own), and pointed at as the proxy.
     */
    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start();
        }
        // useAsProxy runs on every call, not only the first, so each caller points the JVM at the
        // server again.
        server.useAsProxy();
        return server;
    }

    /** The test's own call: the package manager names the Play Store as the app's installer. */
    public static void licensed() {
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    /** The device's part: its shared storage is mounted, as on any phone. */
    public static void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The Intent the launcher sends. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Activity startApp() {
        return startApp(launcherIntent());
    }

    /**
     * Runs SplashActivity from the given Intent, follows the screens it opens and answers the
     * first-run dialogs as a user would (American English for the English variant and the native
     * language, yes to the consent), until a home screen rests. Returns that home screen (already
     * finished when the licence gate refused).
     */
    public static Activity startApp(Intent launch) {
        server();
        device();
        // Clears the per-start state; the ended set is kept, so dialogs from before the last
        // forget() stay ignored.
        answered.clear();
        handled.clear();
        stack.clear();
        Activity current = launch(launch);
        // The deadline and the quiet count bound the loop: a live home screen is returned only
        // after five polls in a row with no new screen and no dialog, so delayed posts that open a
        // screen or dialog still arrive first.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        int quiet = 0;
        while (true) {
            step();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Dialog dialog = showingDialog();
            // A newly started screen takes precedence over a dialog seen in the same poll; both
            // reset the quiet count.
            if (next != null) {
                current = launch(next);
                quiet = 0;
            } else if (dialog != null && !(dialog instanceof ProgressDialog)) {
                answer(dialog);
                quiet = 0;
            } else if (current instanceof HomeActivity && (current.isFinishing() || dialog == null && rests())) {
                // A finishing home screen is returned at once (the licence gate case); a live one
                // only on its fifth quiet poll in a row.
                if (current.isFinishing() || ++quiet >= 5) {
                    return current;
                }
            } else if (current.isFinishing()) {
                // Any other screen that finishes while no new screen or dialog follows means the
                // start broke off.
                throw new AssertionError(current.getClass().getSimpleName() + " closed before a home screen");
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no home screen after " + TIMEOUT_MS + " ms");
            }
            // The short real sleep lets background threads, such as the AsyncTask pool, progress
            // between looper steps.
            pause(10);
        }
    }

    /**
     * The last dialog that still shows, was not answered yet and belongs to a live screen of this
     * start (not one closed, nor one of a process that forget() ended), or null.
     */
    public static Dialog showingDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scanning from the end prefers the most recently shown dialog when several are stacked.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context context = dialog.getContext();
            // A dialog's context may wrap its Activity in ContextWrappers, so wrappers are peeled
            // off until an Activity or a plain context is reached.
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // A dialog whose context is not an Activity at all counts as live.
            boolean live = !(context instanceof Activity) || !((Activity) context).isFinishing();
            if (dialog.isShowing() && live && !handled.contains(dialog) && !ended.contains(dialog)) {
                return dialog;
            }
        }
        return null;
    }

    private static void answer(Dialog dialog) {
        // Marked before clicking, so a dialog that stays showing after the click is not answered
        // again on the next poll.
        handled.add(dialog);
        View american = dialog.findViewById(R.id.checkbox1);
        View yes = dialog.findViewById(R.id.btn_consent_yes);
        ListView nativeLanguages = (ListView) dialog.findViewById(R.id.Base_list1);
        // The dialog is recognised by the view it contains, checked in this order: the variant
        // checkbox, the consent button, the native-language list.
        if (american != null) {
            american.performClick();
            dialog.findViewById(R.id.continue_btn).performClick();
            answered.add("english");
        } else if (yes != null) {
            yes.performClick();
            answered.add("consent");
        } else if (nativeLanguages != null) {
            for (int i = 0; i < nativeLanguages.getCount(); i++) {
                if (((LanguageItem) nativeLanguages.getItemAtPosition(i)).getName().equalsIgnoreCase("American English")) {
                    // A row view is built from the adapter because performItemClick takes one; the
                    // call reaches the list's OnItemClickListener as a tap would.
                    View row = nativeLanguages.getAdapter().getView(i, null, nativeLanguages);
                    nativeLanguages.performItemClick(row, i, nativeLanguages.getItemIdAtPosition(i));
                    answered.add("native");
                    return;
                }
            }
            throw new AssertionError("no American English to choose");
        } else {
            throw new AssertionError("unexpected dialog: " + visibleTexts(dialog.getWindow().getDecorView()));
        }
    }

    /**
     * Opens the activity the Intent names as the platform does and returns it after settle():
     * the screen below pauses; the new one is created and, unless it finished in onCreate (then
     * it is destroyed and the one below resumes, as Android skips start and resume), started,
     * resumed and shown, and the one below stops. FLAG_ACTIVITY_CLEAR_TOP first closes an
     * earlier instance of its class and every screen above it.
     */
    public static <T extends Activity> T open(Intent intent) {
        T activity = launch(intent);
        settle();
        return activity;
    }

    /** Opens the next activity the app started (as open does); fails when it started none. */
    public static <T extends Activity> T openNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("the app started no activity");
        }
        return open(next);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T launch(Intent intent) {
        Class<T> type;
        try {
            // The class comes from the Intent's component, so the Intent must name an explicit
            // class.
            type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // With CLEAR_TOP, the first stacked instance of the class and everything above it are
        // closed top-down: stack [Splash, Home, Staples] and a CLEAR_TOP Home leave [Splash], and
        // the new Home is then pushed.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass() == type) {
                    while (stack.size() > i) {
                        close(stack.remove(stack.size() - 1));
                    }
                }
            }
        }
        // Only the top screen takes part in the switch; a screen already finishing is neither
        // paused nor resumed again.
        ActivityController<?> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        // create() runs alone first so a screen that calls finish() in onCreate is caught before
        // start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (controller.get().isFinishing()) {
            controller.destroy();
            if (below != null && !below.get().isFinishing()) {
                below.resume();
            }
        } else {
            // postCreate and visible() finish what the platform does before the first frame, so
            // views are attached to a window and can be found and clicked; the screen below stays
            // on the stack, stopped.
            controller.start().postCreate(null).resume().visible();
            if (below != null) {
                below.stop();
            }
            stack.add(controller);
        }
        // splash is recorded even when the splash finished in onCreate and was never pushed.
        if (controller.get() instanceof SplashActivity) {
            splash = (SplashActivity) controller.get();
        }
        return controller.get();
    }

    private static void close(ActivityController<?> controller) {
        // finish() comes first so isFinishing() is already true during the pause, stop and destroy
        // callbacks.
        controller.get().finish();
        controller.pause().stop().destroy();
    }

    /** Runs the main looper (its clock advancing for delayed posts) until it and the AsyncTasks rest. */
    public static void settle() {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        int quiet = 0;
        // Five idle checks in a row are required, because one idle moment may still be followed by
        // a delayed post or by a result posted from the pool.
        while (quiet < 5) {
            step();
            boolean busy = !rests();
            quiet = busy ? 0 : quiet + 1;
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not come to rest in " + TIMEOUT_MS + " ms");
            }
            // Sleeps longer while idle, giving background threads time to post before the next
            // check.
            pause(busy ? 10 : 20);
        }
    }

    private static boolean rests() {
        // Only work on AsyncTask's THREAD_POOL_EXECUTOR is seen; an active task or a queued one
        // both count as busy.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return mainLooper().isIdle() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    private static void step() {
        // Advances the looper clock by 100 ms and runs whatever falls due, so postDelayed work up
        // to that far ahead runs in each step.
        mainLooper().idleFor(Duration.ofMillis(100));
    }

    private static ShadowLooper mainLooper() {
        return shadowOf(Looper.getMainLooper());
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts of the shown TextViews (buttons too) under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Ends the app's process, as far as the next start is concerned: forgets the databases, the
     * app's static state, its screens and dialogs, and the stand-ins' signed-in user and documents.
     * Files and preferences stay.
     */
    public static void forget() throws Exception {
        // Snapshots every dialog shown so far, so none of them is taken for a dialog of the next
        // start.
        ended.clear();
        ended.addAll(ShadowDialog.getShownDialogs());
        ShippedContent.forget();
        // Each listed class gets its non-final static fields reset; static state of classes not
        // listed here survives between tests.
        for (Class<?> type : new Class<?>[]{AppConfig.class, SplashActivity.class, ActionBarHomeActivity.class,
                ActionBarWithNavigationActivity.class, HomeActivity.class, HomePhoneActivity.class,
                HomeTabActivity.class, SingleTabActivity.class, StapleWordActivity.class,
                TargetSelectionDialog.class, StaplesPhoneFragment.class, LanguageRegistry.class,
                GlobalApplication.class, AnalyticsHelper.class}) {
            reset(type);
        }
        // Each entry is written as class#field; the field is read statically and must hold a Map.
        for (String cache : new String[]{"android.support.v4.app.JobIntentService#sClassWorkEnqueuer",
                "android.support.v4.content.FileProvider#sCache"}) {
            // each test has its own job scheduler and folders, which these process-wide caches keep
            Field field = Class.forName(cache.split("#")[0]).getDeclaredField(cache.split("#")[1]);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
        // Signs the user out and empties the documents map held by
        // FirebaseFirestore.getInstance(), reached by reflection.
        FirebaseAuth.getInstance().signOut();
        Field documents = FirebaseFirestore.class.getDeclaredField("documents");
        documents.setAccessible(true);
        ((Map<?, ?>) documents.get(FirebaseFirestore.getInstance())).clear();
        // The fixture's own state goes last; splash is nulled so a test cannot reach the splash of
        // an earlier start.
        answered.clear();
        stack.clear();
        handled.clear();
        splash = null;
    }

    /** Static fields back to their first value: collections emptied, the rest 0, false or null. */
    private static void reset(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Instance, final and synthetic fields are left as they are, so a final static
            // collection keeps its contents.
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(null);
            // Collections and maps are emptied in place, so code holding the same instance sees it
            // empty; a field that is null at this point falls through to the type checks and is
            // set to null again.
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (field.getType() == boolean.class) {
                field.setBoolean(null, false);
            } else if (field.getType().isPrimitive()) {
                field.set(null, field.getType() == int.class ? (Object) 0 : (Object) 0L);
            } else {
                field.set(null, null);
            }
        }
    }
}
