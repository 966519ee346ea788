/*
 * Receives the used cross apps that the sync service read for a request it was given.
 */
package com.seltavik.ld.lang.listener;

import com.seltavik.ld.lang.model.FactUsage;

import java.util.List;

/**
 * The token that a caller hands to SyncCrossAppFirebaseService.enqueueSync with its request; the
 * service hands it the used cross apps that it read.
 */
public interface Marker {

    /**
     * Does nothing by default, so a caller overrides it only when it needs the result.
     */
    default void onCrossAppsSynced(List<FactUsage> usedApps) {
    }
}
