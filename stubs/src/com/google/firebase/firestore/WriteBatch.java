// Stand-in for Cloud Firestore's WriteBatch (not served): collects document writes and commits them together.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class WriteBatch {
    private final FirebaseFirestore firestore;
    private final Map<String, Map<String, Object>> writes = new LinkedHashMap<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /** Replaces the whole document with data when the batch commits. */
    public synchronized WriteBatch set(DocumentReference document, Map<String, Object> data) {
        writes.put(document.getPath(), data);
        return this;
    }

    public synchronized Task<Void> commit() {
        firestore.write(writes);
        // Clearing lets the batch be used again, where the library's batch throws on any use after
        // commit.
        writes.clear();
        return Tasks.forResult(null);
    }
}
