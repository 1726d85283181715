// Stand-in for Google Play services' GoogleSignInAccount (outside SDK, not available here): the
// signed-in player's id, email, display name and ID token, as the sign-in screen's result gave them.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mId, mEmail, mDisplayName, mIdToken;

    GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        mId = id; mEmail = email; mDisplayName = displayName; mIdToken = idToken;
    }

    public String getId() { return mId; }
    public String getEmail() { return mEmail; }
    public String getDisplayName() { return mDisplayName; }
    public String getIdToken() { return mIdToken; }
    /**
     * Never expires here; the real account checks its expiration time.
     */
    public boolean isExpired() { return false; }
}
