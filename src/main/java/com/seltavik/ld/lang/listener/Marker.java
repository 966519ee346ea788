package com.seltavik.ld.lang.listener;

/**
 * The token that a caller hands to SyncCrossAppFirebaseService.enqueueSync with its request.
 */
public interface Marker {
}
