// Stand-in for Firebase Authentication's FirebaseAuth (not served): keeps the signed-in user in memory.
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs a local account in; the same email always gets the same user id. Called by the
     * sign-in stand-in (com.firebase.ui.auth.LocalSignInActivity).
     */
    public synchronized FirebaseUser signInLocally(String displayName, String email) {
        String uid = UUID.nameUUIDFromBytes(email.trim().toLowerCase().getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        currentUser = new FirebaseUser(uid, displayName, email, null, null);
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
