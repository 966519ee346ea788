/*
 * Robolectric tests that drive the upgrade screen a tablet-sized home opens when the Places
 * category is tapped, and check what each purchase outcome writes to the shared preferences. The
 * @Before method resets the billing double, licenses the app and stores a euro price and symbol.
 * It then taps Places and keeps the next started activity as the upgrade screen, which every test
 * reads along with prefs. The package-visible static buy helper finds product rows by their
 * visible title, taps their buy button and lets pending work settle before assertions run.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.InAppBillingService;
import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.CategoryItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upgrade screen as the tablet home opens it for a category with no free word. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w820dp-h1180dp")
public class NewUpgradeDialogTest {

    /**
     * The activity AppFixture.openNext returns after the Places tap, set afresh before each test.
     */
    private NewUpgradeDialog upgrade;
    private SharedPreferences prefs;

    @Before
    public void openFromProCategory() {
        // Reset first, before the app starts, so the only billing state a test sees is the
        // products it adds or pays for itself.
        InAppBillingService.reset();
        AppFixture.licensed();
        SingleTabActivity home = (SingleTabActivity) AppFixture.startApp();
        prefs = ShippedContent.prefs(home);
        // Written after start-up but before the upgrade screen opens, so the first test can expect
        // euro prices on the product rows.
        prefs.edit().putFloat("currencyPrice", 2f).putString("currencySymbol", "€").commit();
        // The shipped Places category has no free word: it is for premium users.
        ListView categories = (ListView) home.findViewById(R.id.lv_categories);
        // Every row is scanned because the position of Places depends on the shipped content; if
        // several rows matched, each would be clicked.
        for (int i = 0; i < categories.getCount(); i++) {
            if (((CategoryItem) categories.getItemAtPosition(i)).getName().equals("Places")) {
                // The row view is built through the adapter for position i, so the click works
                // without the row being laid out, with the position doubling as the id.
                categories.performItemClick(categories.getAdapter().getView(i, null, categories), i, i);
            }
        }
        upgrade = AppFixture.openNext();
    }

    @After
    public void forget() throws Exception {
        AppFixture.forget();
    }

    /**
     * Taps the buy button of every product row whose visible texts contain title, then settles;
     * only rows currently attached as RecyclerView children are searched.
     */
    static void buy(Activity upgrade, String title) {
        RecyclerView products = (RecyclerView) upgrade.findViewById(R.id.inapp_recycler_view);
        for (int i = 0; i < products.getChildCount(); i++) {
            View row = products.getChildAt(i);
            if (AppFixture.visibleTexts(row).contains(title)) {
                row.findViewById(R.id.btn_product_buy).performClick();
            }
        }
        // Runs pending work so the purchase result is in place for the caller's assertions.
        AppFixture.settle();
    }

    @Test
    public void listsProductsInStoredCurrencyAndUnpaidUnlocksNothing() {
        List<String> texts = AppFixture.visibleTexts(upgrade.getWindow().getDecorView());
        // The visible texts are the failure message, listing what was actually shown.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Go Pro", "All Words", "€4.98", "No Ads", "€2.98")));

        buy(upgrade, "No Ads");

        // With no payment registered the purchase fails: the remove-ads flag stays false, the
        // screen stays open and an error toast is shown.
        assertFalse(prefs.getBoolean("to_check_remove_ads_inapp", false));
        assertFalse(upgrade.isFinishing());
        assertEquals("The purchase could not be completed. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPurchaseOfRemoveAdsUnlocksWordsAndRemovesAds() {
        // The All Words row must buy the removeads product for this payment to apply, and the test
        // expects it to set both isPremium and the remove-ads flag.
        InAppBillingService.payForNextPurchase("com.seltavik.ld.lang.removeads");

        buy(upgrade, "All Words");

        assertTrue(prefs.getBoolean("isPremium", false));
        assertTrue(prefs.getBoolean("to_check_remove_ads_inapp", false));
        assertTrue(upgrade.isFinishing());
        // After a paid purchase the screen finishes and starts the splash.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoreOfOwnedAdsRemovesAdsOnly() {
        // The ads product is recorded as already owned, so buying No Ads goes through the restore
        // dialog instead of a new payment.
        InAppBillingService.addPurchase("com.seltavik.ld.lang.ads");

        buy(upgrade, "No Ads");
        AlertDialog restore = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("You already own this item. It has been restored.",
                shadowOf(restore).getMessage().toString());
        // Confirming the dialog applies the restore; isPremium staying false shows the ads product
        // only removes ads.
        restore.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFixture.settle();

        assertTrue(prefs.getBoolean("to_check_remove_ads_inapp", false));
        assertFalse(prefs.getBoolean("isPremium", false));
        assertTrue(upgrade.isFinishing());
    }
}
