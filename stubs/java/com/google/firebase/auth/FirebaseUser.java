// Stand-in for Firebase Auth's FirebaseUser (outside SDK, not available here): a user id and its provider.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String mUid, mProviderId;

    FirebaseUser(String uid, String providerId) { mUid = uid; mProviderId = providerId; }

    public String getUid() { return mUid; }
    /**
     * Gives the sign-in provider, such as google.com, in this stub; Firebase Auth's FirebaseUser
     * always answers firebase here.
     */
    public String getProviderId() { return mProviderId; }
}
