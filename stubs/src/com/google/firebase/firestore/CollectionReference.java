// Stand-in for Cloud Firestore's CollectionReference (not served): a collection path in the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path + "/" + documentPath);
    }

    /** Reads the collection's documents as they are now. */
    public Task<QuerySnapshot> get() {
        // The task is already complete when returned, where the library's get() finishes later.
        return Tasks.forResult(new QuerySnapshot(firestore.query(path)));
    }
}
