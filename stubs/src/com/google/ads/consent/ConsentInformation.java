// Stand-in for the Google ads consent library's ConsentInformation (ad services are not rebuilt): the user's location is unknown.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    private ConsentInformation() {
    }

    /**
     * The context is ignored here, whereas the real library uses it for stored consent.
     */
    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /** No consent server is asked, so the location stays unknown and counts as possibly in the EEA. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
