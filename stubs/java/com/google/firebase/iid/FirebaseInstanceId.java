// Stand-in for Firebase's FirebaseInstanceId (no Firebase service here): a random id made once per process.
package com.google.firebase.iid;

import java.util.UUID;

/** Each process is a fresh install here (the app's data starts empty), so the id lives as long as it. */
public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
