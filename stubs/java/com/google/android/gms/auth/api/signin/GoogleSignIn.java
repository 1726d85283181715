// Stand-in for Google Play services' GoogleSignIn (outside SDK, not available here). There is no
// Google account service here: the sign-in screen is the Intent of GoogleSignInClient.getSignInIntent()
// (action ACTION_SIGN_IN), and whoever answers it (the host, in tests) hands back a result Intent.
// That result carries the account as extras: EXTRA_ID (required), EXTRA_EMAIL, EXTRA_DISPLAY_NAME,
// EXTRA_ID_TOKEN (resultIntent builds one); without an account it may carry EXTRA_STATUS_CODE
// (default 12501, sign-in cancelled). The last signed-in account is kept for this process.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SCOPES = "com.google.android.gms.auth.signin.SCOPES";
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.signin.SERVER_CLIENT_ID";
    public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.signin.REQUEST_EMAIL";
    public static final String EXTRA_ID = "com.google.android.gms.auth.signin.ID";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.signin.EMAIL";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.signin.DISPLAY_NAME";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.signin.ID_TOKEN";
    public static final String EXTRA_STATUS_CODE = "com.google.android.gms.auth.signin.STATUS_CODE";
    public static final int SIGN_IN_CANCELLED = 12501;

    private static volatile GoogleSignInAccount sLastAccount;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The sign-in screen's answer that carries an account. */
    public static Intent resultIntent(String id, String email, String displayName, String idToken) {
        return new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_DISPLAY_NAME, displayName).putExtra(EXTRA_ID_TOKEN, idToken);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            int code = data == null ? SIGN_IN_CANCELLED : data.getIntExtra(EXTRA_STATUS_CODE, SIGN_IN_CANCELLED);
            return Tasks.forException(new ApiException(code, "Sign-in result carries no account"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_ID_TOKEN));
        sLastAccount = account;
        return Tasks.forResult(account);
    }

    /**
     * Ignores the context and only remembers accounts from this process; the real call reads the
     * stored sign-in state.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) { return sLastAccount; }

    // A signed-in account holds the scopes that were asked for at sign-in.
    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        // True for any non-null account whatever the extension asks; the real check compares the
        // account's granted scopes with the extension's implied scopes.
        return account != null;
    }

    static void forget() { sLastAccount = null; }
}
