/*
 * Robolectric test of the language selection dialog opened from the home screen's menu, run with a
 * tablet-sized screen qualifier. It records a bought Spanish package and reads each dialog row as
 * a name plus lock and current markers. It then checks that a locked row leads to the premium
 * screen, and that an unlocked one becomes the target language once the app is started again from
 * the intent the dialog launches.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.common.GlobalPackageUnlocker;
import com.seltavik.ld.lang.mandarin.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseLanguageSelectionDialogTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void theTabletMenuListsTheLanguagesAndAnUnlockedChoiceBecomesTheTarget() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        // The test's own call: Spanish was bought.
        GlobalPackageUnlocker unlocker = new GlobalPackageUnlocker(home);
        // end is called before the menu opens, so the dialog built afterwards already sees Spanish
        // as unlocked.
        unlocker.addPackage("Spanish");
        unlocker.end(home);
        shadowOf(home).clickMenuItem(R.id.language_selection);
        // openNext launches the activity the menu item started, here the dialog.
        BaseLanguageSelectionDialog dialog = AppFixture.openNext();

        assertEquals("American English", ((TextView) dialog.findViewById(R.id.tv_selected_base)).getText().toString());
        assertEquals("Mandarin", ((TextView) dialog.findViewById(R.id.tv_selected_target)).getText().toString());
        ListView list = dialog.findViewById(R.id.lv_base);
        List<String> rows = new ArrayList<String>();
        // Each row is labelled from its lock icon visibility and its enabled state. English and
        // British English are still locked, Spanish is open through the package, and Mandarin, the
        // current target, is disabled.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText()
                    + (row.findViewById(R.id.lock).getVisibility() == View.VISIBLE ? " (locked)" : "")
                    + (row.isEnabled() ? "" : " (current)"));
        }
        assertEquals("[English (locked), Spanish, British English (locked), Mandarin (current)]", rows.toString());

        // A locked language goes to the upgrade.
        list.getAdapter().getView(0, null, list).performClick();
        // Tapping a locked row starts PremiumActivity directly instead of changing any language.
        Intent upgrade = shadowOf(dialog).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("Home", upgrade.getStringExtra("fromPage"));

        // A new dialog is opened from the home screen for the second choice rather than reusing
        // the one that started the upgrade.
        dialog = AppFixture.open(new Intent(home, BaseLanguageSelectionDialog.class));
        list = dialog.findViewById(R.id.lv_base);
        list.getAdapter().getView(1, null, list).performClick();
        // The unlocked pick starts an activity, and launching it as an app start loads the new
        // choice. AppConfig then holds Spanish as the target name.
        AppFixture.startApp(shadowOf(dialog).getNextStartedActivity());
        assertEquals("Spanish", AppConfig.targetLanguageName);
    }
}
