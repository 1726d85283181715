// Stand-in for Google Play services' GoogleSignInOptions (outside SDK, not available here): the
// scopes, the server client id for an ID token and whether the email is asked for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(new ArrayList<>(Arrays.asList(new Scope("openid"), new Scope("profile"))), null, false);

    final List<Scope> mScopes;
    final String mServerClientId;
    final boolean mEmail;

    private GoogleSignInOptions(List<Scope> scopes, String serverClientId, boolean email) {
        mScopes = scopes; mServerClientId = serverClientId; mEmail = email;
    }

    public List<Scope> getScopes() { return new ArrayList<>(mScopes); }
    public String getServerClientId() { return mServerClientId; }

    public static final class Builder {
        private final List<Scope> mScopes;
        private String mServerClientId;
        private boolean mEmail;

        public Builder(GoogleSignInOptions from) {
            mScopes = new ArrayList<>(from.mScopes); mServerClientId = from.mServerClientId; mEmail = from.mEmail;
        }

        /**
         * Repeats stay as duplicates; the real builder keeps a set of scopes.
         */
        public Builder requestScopes(Scope scope, Scope... more) {
            mScopes.add(scope); mScopes.addAll(Arrays.asList(more)); return this;
        }
        /**
         * Overwrites silently; the real builder rejects a second, different server client id.
         */
        public Builder requestIdToken(String serverClientId) { mServerClientId = serverClientId; return this; }
        public Builder requestEmail() { mEmail = true; return this; }
        public GoogleSignInOptions build() { return new GoogleSignInOptions(mScopes, mServerClientId, mEmail); }
    }
}
