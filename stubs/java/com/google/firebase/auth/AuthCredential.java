// Stand-in for Firebase Auth's AuthCredential (outside SDK, not available here): a provider's tokens.
package com.google.firebase.auth;

public class AuthCredential {
    final String mProvider, mIdToken, mAccessToken;

    AuthCredential(String provider, String idToken, String accessToken) {
        mProvider = provider; mIdToken = idToken; mAccessToken = accessToken;
    }

    public String getProvider() { return mProvider; }
}
