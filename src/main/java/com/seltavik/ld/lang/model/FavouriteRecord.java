/*
 * Builds the field map of a Firestore document: one constructor fills the keys of a favourite
 * word, the other those of a login record, and toMap hands out a copy.
 */
package com.seltavik.ld.lang.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A Firestore document: a favourite word of the user, or the user's login record.
 */
public class FavouriteRecord {

    /**
     * Keyed by the Firestore field names; a null argument is stored as a null value under its key.
     */
    private final Map<String, Object> fields = new HashMap<String, Object>();

    public FavouriteRecord(Integer entityId, String wordName, String type, String translation, String category,
                           String appName) {
        fields.put("entity_id", entityId);
        fields.put("word_name", wordName);
        fields.put("type", type);
        fields.put("translation", translation);
        fields.put("category", category);
        fields.put("app_name", appName);
    }

    public FavouriteRecord(String uid, String displayName, String email, String phoneNumber, String photoUrl) {
        fields.put("uid", uid);
        fields.put("display_name", displayName);
        fields.put("email", email);
        fields.put("phone_number", phoneNumber);
        fields.put("photo_url", photoUrl);
    }

    public Map<String, Object> toMap() {
        // Returns a new map on each call, so changes the caller makes do not reach this record.
        return new HashMap<String, Object>(fields);
    }
}
