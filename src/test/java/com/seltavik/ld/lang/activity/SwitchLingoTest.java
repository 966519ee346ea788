/*
 * Drives a full base-language switch through the UI. The navigation drawer opens SwitchLingo, the
 * base-language dialog lists the languages as locked, and the video unlock for Spanish swaps the
 * screen's strings. Submit then stores the new base and restarts the app in it. The static tiles
 * helper turns a laid-out language grid into readable names with a lock marker, and
 * TargetLanguageSelectionDialogsTest uses it too.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.UserDataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwitchLingoTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    /** A language grid's tiles: name as stored, with the lock shown or not. */
    static List<String> tiles(RecyclerView list) {
        // measure(0, 0) passes unspecified size specs, and laying out at 1080 by 4000 gives room
        // for every tile to become a child; only laid-out children are read below.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<String> tiles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View tile = list.getChildAt(i);
            // Each tile yields its stored name, with " (locked)" appended when its img_watch_vedio
            // view is visible, as in "Spanish (locked)".
            tiles.add(((TextView) tile.findViewById(R.id.tv_base_name)).getText()
                    + (tile.findViewById(R.id.img_watch_vedio).getVisibility() == View.VISIBLE ? " (locked)" : ""));
        }
        return tiles;
    }

    @Test
    public void aBaseLanguageUnlockedByTheVideoBringsItsStringsAndRestartsTheAppInIt() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.switch_lingo, 0);
        // openNext returns the activity that the drawer action started.
        SwitchLingo lingo = AppFixture.openNext();

        lingo.findViewById(R.id.change_base_lang).performClick();
        RecyclerView list = AppFixture.showingDialog().findViewById(R.id.Base_list1);
        List<String> tiles = tiles(list);
        // All three other base languages start locked. Because tiles reads children in order, the
        // index of "Spanish (locked)" in this list is also the child index to click.
        assertEquals("[American English (locked), British English (locked), Spanish (locked)]", tiles.toString());
        list.getChildAt(tiles.indexOf("Spanish (locked)")).performClick();
        AlertDialog unlock = (AlertDialog) AppFixture.showingDialog();
        unlock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.settle();
        // The screen's message switches to Spanish as soon as the video is accepted, before
        // submit.
        assertEquals("¿Qué idioma hablas?", ((TextView) lingo.findViewById(R.id.base_msg)).getText().toString());

        lingo.findViewById(R.id.submit_button).performClick();
        AppFixture.settle();
        // After submit, the stored strings hold the new base's text and base_language_id is 3, the
        // id of Spanish.
        assertEquals("¿Qué idioma hablas?", UserDataStore.getInstance(lingo).getStringValues(null).get("lblSelectedBaseLanguageMsg"));
        assertEquals(3, ShippedContent.prefs(lingo).getInt("base_language_id", 0));
        // The app restarts through the splash, in the new language.
        Activity restarted = AppFixture.startApp(shadowOf(lingo).getNextStartedActivity());
        // The restarted screen must show the Spanish "Categorías" label; the full list of texts is
        // the failure message.
        List<String> texts = AppFixture.visibleTexts(restarted.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Categorías"));
    }
}
