// Stand-in for Google Play services' GoogleSignInClient (outside SDK, not available here): the
// sign-in screen is an Intent that the activity starts (the host answers it, see GoogleSignIn);
// silent sign-in gives back the account signed in earlier in this process; sign-out and revoke
// forget it. Tasks complete on the main looper.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class GoogleSignInClient {
    private final Activity mActivity;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        mActivity = activity; mOptions = options;
    }

    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope s : mOptions.mScopes) scopes.add(s.getScopeUri());
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .setPackage(mActivity.getPackageName())
                .putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, scopes)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, mOptions.mServerClientId)
                .putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, mOptions.mEmail);
    }

    /**
     * Only returns this process's last account; the real call can sign in again through Google's
     * servers.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        return Tasks.onMainLooper(() -> {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
            if (account == null) throw new ApiException(4, "Sign in required");
            return account;
        });
    }

    public Task<Void> signOut() {
        return Tasks.onMainLooper(() -> { GoogleSignIn.forget(); return null; });
    }

    /**
     * Same as signOut here; the real call also revokes granted scopes on the server.
     */
    public Task<Void> revokeAccess() {
        return Tasks.onMainLooper(() -> { GoogleSignIn.forget(); return null; });
    }
}
