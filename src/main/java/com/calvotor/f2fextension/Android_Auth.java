/*
 * Wraps FirebaseAuth. Each instance reads the user already signed in when it is made.
 * firebaseAuthWithGoogle signs in asynchronously and stores the resulting user when the task
 * completes. signOut clears both Firebase's session and the stored user, and isInited reflects
 * only that stored user.
 */
package com.calvotor.f2fextension;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * Firebase sign-in with the Google account's tokens. It counts as inited once a Firebase user is
 * signed in.
 */
public class Android_Auth {
    private static final String TAG = "Android_Auth";

    private FirebaseAuth mAuth;
    private FirebaseUser mUser;

    public static Android_Auth create() {
        // Returns a new instance on every call; each one takes its own snapshot of the current
        // user when it is built.
        return new Android_Auth();
    }

    private Android_Auth() {
        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();
    }

    public boolean isInited() {
        return mUser != null;
    }

    /** An empty token is passed on as absent. */
    public void firebaseAuthWithGoogle(String idToken, String accessToken) {
        // Returns at once; mUser, and so isInited, changes only when the completion listener runs.
        mAuth.signInWithCredential(GoogleAuthProvider.getCredential(idToken.isEmpty() ? null : idToken, accessToken.isEmpty() ? null : accessToken))
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            mUser = task.getResult().getUser();
                            Log.d(TAG, "firebaseAuthWithGoogle : success : " + mUser.getUid());
                        } else {
                            // A failed sign-in also drops any user held from before, so isInited
                            // turns false.
                            mUser = null;
                            Log.e(TAG, "firebaseAuthWithGoogle : failed : " + task.getException());
                        }
                    }
                });
    }

    public void signOut() {
        mAuth.signOut();
        mUser = null;
    }
}
