package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.PurchasedPackageTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MorePackagesActivityTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    /**
     * Asks the pager's adapter for the page at that position, which is a ListView, and turns each
     * item into text, so a page compares as a string such as "[French]".
     */
    private static List<String> page(ViewPager pager, int position) {
        ListView list = (ListView) pager.getAdapter().instantiateItem(pager, position);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return names;
    }

    @Test
    public void theAvailablePackIsSoldAndAReportedPurchaseInstallsIt() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        MorePackagesActivity packs = AppFixture.open(new Intent(home, MorePackagesActivity.class));
        ViewPager pager = packs.findViewById(R.id.pager);
        assertEquals("[French]", page(pager, 0).toString());
        assertEquals("[Speak Mandarin]", page(pager, 1).toString());

        // Buying asks the billing service, which answers unpaid: nothing is installed.
        ListView available = (ListView) pager.getAdapter().instantiateItem(pager, 0);
        // performItemClick needs a row view, so getView with a null convertView builds the one for
        // row 0.
        available.performItemClick(available.getAdapter().getView(0, null, available), 0, 0);
        AlertDialog offer = (AlertDialog) AppFixture.showingDialog();
        assertEquals("Buy", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.settle();
        // The installed page still lists only the app's own pack, because the unpaid answer
        // installs nothing.
        assertEquals("[Speak Mandarin]", page(pager, 1).toString());

        // A bought pack: the purchase is reported, the pack downloaded and installed.
        int reports = AppFixture.server().purchases().size();
        new PurchasedPackageTask(packs, "com.seltavik.language.pack.french", null, false).execute();
        AppFixture.settle();
        Map<String, String> report = AppFixture.server().purchases().get(reports);
        assertEquals("com.seltavik.language.pack.french", report.get("productid"));
        assertEquals("sample-user", report.get("user"));
        // The pages are read again only after refreshPackages is called through the static
        // listener; without it the lists would show the state from before the install.
        MorePackagesActivity.listener.refreshPackages();
        assertEquals("[All language packs are installed.]", page(pager, 0).toString());
        assertEquals("[Speak Mandarin, French]", page(pager, 1).toString());
    }
}
