// Stand-in for Cloud Firestore's FirebaseFirestore (not served): stores documents in memory, by path.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Document data by full path, e.g. "user_detail/uid/profile/login_info". */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** Writes every document of a batch at once; stored data holds whole numbers as Long. */
    synchronized void write(Map<String, Map<String, Object>> writes) {
        for (Map.Entry<String, Map<String, Object>> write : writes.entrySet()) {
            documents.put(write.getKey(), copy(write.getValue()));
        }
    }

    /** The documents directly inside a collection, ordered by id. */
    synchronized List<QueryDocumentSnapshot> query(String collectionPath) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> document : documents.tailMap(prefix).entrySet()) {
            if (!document.getKey().startsWith(prefix)) {
                break;
            }
            String id = document.getKey().substring(prefix.length());
            if (id.indexOf('/') < 0) {
                result.add(new QueryDocumentSnapshot(id, copy(document.getValue())));
            }
        }
        return result;
    }

    private static Map<String, Object> copy(Map<String, Object> data) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> field : data.entrySet()) {
            result.put(field.getKey(), copyValue(field.getValue()));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Object copyValue(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            return copy((Map<String, Object>) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                list.add(copyValue(item));
            }
            return list;
        }
        // Any other value is stored as the same object, where the library would turn a custom
        // object into a map of its fields.
        return value;
    }
}
