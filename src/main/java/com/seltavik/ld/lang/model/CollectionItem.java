/*
 * Holds one collected app and converts it into the field map used to write a Firestore document.
 */
package com.seltavik.ld.lang.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A Firestore document naming an app in the user's app collection.
 */
public class CollectionItem {

    private String id;
    private String name;
    private String packageName;
    private String iconUrl;

    public CollectionItem(String id, String name, String packageName, String iconUrl) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
    }

    /**
     * Keys are snake_case document field names; a null field is stored as a null value, which
     * HashMap allows.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("app_id", id);
        map.put("app_name", name);
        map.put("package_name", packageName);
        map.put("icon_url", iconUrl);
        return map;
    }
}
