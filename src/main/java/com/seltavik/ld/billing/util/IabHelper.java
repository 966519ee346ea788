package com.seltavik.ld.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

/**
 * The app's side of in-app billing (NewUpgradeDialog, PremiumActivity): sets up the billing
 * service, queries what the user owns and runs the purchase flow, reporting each result to the
 * caller's listener.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    private static final String TAG = "IabHelper";

    private Context context;
    private String base64PublicKey;
    private boolean debugLogging;

    public interface OnSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnInventoryQueryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(OnSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // TODO(issue 6): connect to the billing service (a stand-in in stubs/ that answers unpaid)
        // and report the outcome to listener.onIabSetupFinished; NewUpgradeDialog and
        // PremiumActivity call handlePurchaseFailure on a failure.
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, OnInventoryQueryListener listener) {
        logDebug("Querying inventory.");
        // TODO(issue 6): ask the billing service which of moreSkus the user owns and report an
        // Inventory (hasPurchase(sku)) to listener.onQueryInventoryFinished; the screens restore an
        // owned SKU, else launch the purchase flow.
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
        logDebug("Launching purchase flow for " + sku);
        // TODO(issue 6): start the billing service's purchase of sku for requestCode (10001); its
        // result arrives through handleActivityResult and goes to listener.onIabPurchaseFinished
        // with the Purchase (getSku) on success; unpaid, the result is a failure.
    }

    /**
     * True when the result belonged to a purchase flow of this helper and was handled.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // TODO(issue 6): handle the purchase flow's result (see launchPurchaseFlow).
        return false;
    }

    public void dispose() {
        logDebug("Disposing.");
        context = null;
    }

    private void logDebug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
