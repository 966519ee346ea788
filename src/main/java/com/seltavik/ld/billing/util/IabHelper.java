package com.seltavik.ld.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.util.List;

/**
 * The app's side of in-app billing (NewUpgradeDialog, PremiumActivity): sets up the billing
 * service, queries what the user owns and runs the purchase flow, reporting each result to the
 * caller's listener. Like the store's service, it answers later, on the main thread.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    private static final String TAG = "IabHelper";

    private Context context;
    private boolean debugLogging;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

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
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        final int response = InAppBillingService.isBillingSupported();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "Billing is not available."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final OnInventoryQueryListener listener) {
        logDebug("Querying inventory.");
        final Inventory inventory = new Inventory();
        for (String sku : InAppBillingService.getPurchases()) {
            inventory.addPurchase(new Purchase(sku));
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."),
                        inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnPurchaseFinishedListener listener) {
        logDebug("Launching purchase flow for " + sku);
        final int response = InAppBillingService.buy(sku);
        post(new Runnable() {
            @Override
            public void run() {
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    listener.onIabPurchaseFinished(new IabResult(response, "Purchase successful."), new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(response, "Purchase of " + sku + " not completed."), null);
                }
            }
        });
    }

    /**
     * True when the result belonged to a purchase flow of this helper and was handled. The billing
     * service answers a purchase without a screen of its own, so no activity result is the helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        logDebug("Disposing.");
        context = null;
    }

    /** Runs a listener's call on the main thread, unless the helper was disposed meanwhile. */
    private void post(final Runnable call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    call.run();
                }
            }
        });
    }

    private void logDebug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
