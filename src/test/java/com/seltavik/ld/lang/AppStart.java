/*
 * Records the app's own start without help. A loop opens the launcher Intent through
 * AppFixture.open, then each Intent the previous screen started, for up to twenty screens. For
 * every screen and every newly shown dialog it writes the texts to start.txt and stdout and draws
 * a PNG under target/start/. It calls AppFixture.server and device first, as startApp does, but
 * not licensed, so no installer is set.
 */
package com.seltavik.ld.lang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README "Start"; surefire's default run leaves it out): the host's part and no more.
 * It launches SplashActivity as the launcher does, with the stand-in server as the proxy, lets the
 * app run, follows each screen that the app itself opens, prints its class and visible texts (and
 * those of the dialogs it shows) and saves a PNG of each under target/start/. It clicks nothing,
 * answers no dialog and sets no installer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final File OUT = new File("target/start");

    @Test
    public void start() throws Exception {
        OUT.mkdirs();
        PrintWriter report = new PrintWriter(new FileWriter(new File(OUT, "start.txt")));
        AppFixture.server();
        AppFixture.device();
        List<Dialog> reported = new ArrayList<Dialog>();
        Intent next = AppFixture.launcherIntent();
        // The cap of 20 ends the walk even if screens keep opening each other; the walk stops
        // earlier when the last screen started nothing.
        for (int n = 1; next != null && n <= 20; n++) {
            Activity screen = AppFixture.open(next);
            // Names are numbered, for example "03-HomeActivity", so the files sort in the order
            // the screens opened.
            String name = String.format("%02d-%s", n, screen.getClass().getSimpleName());
            print(report, "screen " + name + (screen.isFinishing() ? " (closed)" : "") + ": "
                    + AppFixture.visibleTexts(screen.getWindow().getDecorView()));
            save(screen.getWindow().getDecorView(), name);
            // getShownDialogs keeps every dialog shown so far, so reported filters out those
            // already printed, and dialog numbers keep counting across screens.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && !reported.contains(dialog)) {
                    reported.add(dialog);
                    String dialogName = name + "-dialog" + reported.size();
                    print(report, "  dialog " + dialogName + ": " + AppFixture.visibleTexts(dialog.getWindow().getDecorView()));
                    save(dialog.getWindow().getDecorView(), dialogName);
                }
            }
            // Started Intents are taken one per round in the order they were started, so a screen
            // that starts two gets both followed in turn.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        print(report, "the app opens no further screen by itself; screens and dialogs saved in " + OUT + "/");
        report.close();
    }

    private static void print(PrintWriter report, String line) {
        System.out.println("[start] " + line);
        report.println(line);
    }

    /** Draws the view (laid out at its window's size) into a PNG. */
    private static void save(View root, String name) throws Exception {
        // A view that was never laid out has a zero width or height and is skipped, since no
        // bitmap can be made for it.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Painted white first so transparent parts of the window come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        FileOutputStream out = new FileOutputStream(new File(OUT, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
