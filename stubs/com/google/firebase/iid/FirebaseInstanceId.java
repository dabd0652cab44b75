// Stand-in for Firebase com.google.firebase.iid.FirebaseInstanceId: the token is one of the stand-in's own, made
// once per process.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here; the library's getToken returns null until a token exists.
     */
    public String getToken() {
        return token;
    }
}
