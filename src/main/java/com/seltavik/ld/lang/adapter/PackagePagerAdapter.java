/*
 * Builds two ListView pages for a ViewPager from UserDataStore: page 0 lists the packages not
 * installed and page 1 those installed. A tap on an uninstalled entry goes through offerPackage.
 * It refuses while a download or extraction runs or no network exists; otherwise it shows a dialog
 * whose buy button calls buyPackage. buyPackage sets up a new IabHelper and queries the inventory
 * for the SKU. It then installs at once, or runs the purchase flow and installs on success.
 * installPackage runs PurchasedPackageTask and then asks MorePackagesActivity's listener to
 * refresh. billingHelper and downloadingPackage are static, so every instance shares them.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.seltavik.ld.billing.util.IabHelper;
import com.seltavik.ld.billing.util.IabResult;
import com.seltavik.ld.billing.util.Inventory;
import com.seltavik.ld.billing.util.Purchase;
import com.seltavik.ld.lang.activity.MorePackagesActivity;
import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.AppPackage;
import com.seltavik.ld.lang.utils.PurchasedPackageTask;
import com.seltavik.ld.lang.utils.UserDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * MorePackagesActivity's two pages, in its tab order: the packs available to install and the
 * packs installed, by name, from UserDataStore's all_package table. An available pack is bought
 * through in-app billing (its SKU is its product id); an owned one is reported and downloaded by
 * PurchasedPackageTask, after which both pages are rebuilt.
 */
public class PackagePagerAdapter extends PagerAdapter {

    /**
     * Static so that the static handleActivityResult can reach it; it is null until the first buy
     * and is replaced by each later one.
     */
    private static IabHelper billingHelper;
    /**
     * The product id of the pack being downloaded, or null.
     */
    private static String downloadingPackage;

    private Context context;
    private HashMap<String, String> labels;

    public PackagePagerAdapter(Context context, HashMap<String, String> labels) {
        this.context = context;
        this.labels = labels;
    }

    /**
     * MorePackagesActivity hands its activity results here; true when a purchase flow took it.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false while no purchase has been started in this process, which leaves the
        // result to the activity's own handling.
        return billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getCount() {
        // Fixed at two pages; instantiateItem treats 0 as uninstalled and any other position as
        // installed.
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The root of fragment_language is cast to ListView, so that layout must have a ListView
        // at its root.
        ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.fragment_language, container, false);
        final ArrayList<AppPackage> packages = position == 0
                ? UserDataStore.getInstance(context).getUninstalledPackages()
                : UserDataStore.getInstance(context).getInstalledPackages();
        ArrayList<String> names = new ArrayList<String>();
        for (AppPackage appPackage : packages) {
            names.add(appPackage.getName());
        }
        // The placeholder row appears only on page 0. The listener below checks packages, not
        // names, so the placeholder row gets no click handling.
        if (position == 0 && names.isEmpty()) {
            names.add(labels.get("msgAllLanguagePackInstalled"));
        }
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        // Row indexes match packages because names was filled in the same order; installed
        // packages get no listener, so only page 0 reacts to taps.
        if (position == 0 && !packages.isEmpty()) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
                    offerPackage(packages.get(row));
                }
            });
        }
        // PagerAdapter requires instantiateItem to add its view to the container; the same view is
        // returned as the page key, which isViewFromObject compares by identity.
        container.addView(listView);
        return listView;
    }

    private void offerPackage(final AppPackage appPackage) {
        // downloadingPackage is non-null from installPackage until its task ends, and isExtracting
        // is true during an extraction or after one that was cut off. Either case refuses a new
        // download with the same message.
        if (downloadingPackage != null || !AppConfig.isExtractionComplete(context)) {
            AppConfig.showToast(context, labels.get("msgStopMultipleDownloading"), Toast.LENGTH_LONG);
        } else if (!AppConfig.isNetworkAvailable(context)) {
            AppConfig.showToast(context, labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
        } else {
            // Only a positive button is set, so closing the dialog any other way leaves everything
            // unchanged.
            new AlertDialog.Builder(context).setTitle(appPackage.getName()).setMessage(appPackage.getDescription())
                    .setPositiveButton(labels.get("lblBuyBtn"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            buyPackage(appPackage.getProductId());
                        }
                    }).show();
        }
    }

    /**
     * An owned pack is installed again; otherwise the purchase flow runs and a completed purchase
     * installs it.
     */
    private void buyPackage(final String productId) {
        // A new helper is created for each attempt and replaces the static one, so
        // handleActivityResult always reaches the latest purchase flow.
        billingHelper = new IabHelper(context, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        billingHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup returns without any message to the user.
                if (result.isFailure()) {
                    return;
                }
                billingHelper.queryInventoryAsync(false, Collections.singletonList(productId), new IabHelper.OnInventoryQueryListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        // A SKU already owned is installed without a new purchase. A failed query
                        // also falls through to the purchase flow.
                        if (result.isSuccess() && inventory.hasPurchase(productId)) {
                            installPackage(productId);
                        } else {
                            // 10001 is the request code. The result arrives through the activity's
                            // result callback and handleActivityResult, and the context must be an
                            // Activity for this cast to succeed.
                            billingHelper.launchPurchaseFlow((Activity) context, productId, 10001, new IabHelper.OnPurchaseFinishedListener() {
                                @Override
                                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                    // The SKU comparison ignores a successful purchase that
                                    // reports a different product.
                                    if (result.isSuccess() && productId.equals(purchase.getSku())) {
                                        installPackage(productId);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private void installPackage(String productId) {
        // Set before the task starts, so offerPackage refuses further downloads until
        // onPostExecute clears it.
        downloadingPackage = productId;
        new PurchasedPackageTask(context, productId, null, false) {
            @Override
            protected void onPostExecute(Void result) {
                downloadingPackage = null;
                // The listener is a static field on MorePackagesActivity; when it is null, the
                // download still finishes but no refresh happens.
                if (MorePackagesActivity.listener != null) {
                    MorePackagesActivity.listener.refreshPackages();
                }
            }
        }.execute();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the ListView that instantiateItem added, so removing it frees that page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
