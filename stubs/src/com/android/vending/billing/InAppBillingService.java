// Stand-in for Google Play's in-app billing service (billing services are not rebuilt): it answers unpaid.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The billing service of the store app, as IabHelper talks to it. The user has paid for nothing:
 * nothing is owned and no purchase completes, unless a test's own call adds one.
 */
public final class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static final Set<String> owned = new HashSet<String>();
    private static final Set<String> paid = new HashSet<String>();

    private InAppBillingService() {
    }

    /** A test's own call: the user owns sku already (bought before, so a query finds it). */
    public static synchronized void addPurchase(String sku) {
        owned.add(sku);
    }

    /** A test's own call: the user pays for sku when the app next buys it. */
    public static synchronized void payForNextPurchase(String sku) {
        paid.add(sku);
    }

    /** A test's own call: back to a user who has paid for nothing. */
    public static synchronized void reset() {
        owned.clear();
        paid.clear();
    }

    public static synchronized int isBillingSupported() {
        // Always reports billing as supported, whereas the Play billing service can report that
        // billing is unavailable.
        return RESULT_OK;
    }

    /** The SKUs the user owns. */
    public static synchronized List<String> getPurchases() {
        return new ArrayList<String>(owned);
    }

    /** Buys sku: it completes only if the user pays, and then the user owns it. */
    public static synchronized int buy(String sku) {
        if (owned.contains(sku)) {
            return RESULT_ITEM_ALREADY_OWNED;
        }
        if (!paid.remove(sku)) {
            // An unpaid purchase answers as if the user cancelled.
            return RESULT_USER_CANCELED;
        }
        owned.add(sku);
        return RESULT_OK;
    }
}
