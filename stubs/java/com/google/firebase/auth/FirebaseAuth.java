// Stand-in for Firebase Auth (outside SDK, not available here): there is no Firebase backend, so a
// credential that carries a token signs in a user whose id is derived from that token (the same
// token gives the same user); a credential without tokens fails. The user is kept until signOut.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth sInstance;
    private volatile FirebaseUser mUser;

    private FirebaseAuth() {}

    public static synchronized FirebaseAuth getInstance() {
        // This never fails here, unlike Firebase Auth, which throws IllegalStateException when the
        // default Firebase app has not been initialized.
        if (sInstance == null) sInstance = new FirebaseAuth();
        return sInstance;
    }

    public FirebaseUser getCurrentUser() { return mUser; }

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        return Tasks.onMainLooper(() -> {
            String token = credential.mIdToken != null && !credential.mIdToken.isEmpty() ? credential.mIdToken : credential.mAccessToken;
            if (token == null || token.isEmpty()) throw new IllegalArgumentException("The credential carries no token");
            final FirebaseUser user = new FirebaseUser(UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString(), credential.mProvider);
            mUser = user;
            return (AuthResult) () -> user;
        });
    }

    public void signOut() { mUser = null; }
}
