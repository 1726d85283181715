/*
 * Holds the auth and layout it was made with and answers no to back and focus. Only onDestroy
 * drops those references.
 */
package com.calvotor.f2fextension;

import android.view.ViewGroup;

/**
 * Firebase multiplayer service. It runs only on a named Firebase database; this build names none
 * (getNameDatabase() is ""), so Android_Play_Google never creates it.
 */
public class Android_MP {
    private static final String NAME_DATABASE = "";

    private Android_Auth mAuth;
    private ViewGroup mLayout;

    public static String getNameDatabase() {
        return NAME_DATABASE;
    }

    public static Android_MP create(Android_Auth auth, ViewGroup layout) {
        return new Android_MP(auth, layout);
    }

    private Android_MP(Android_Auth auth, ViewGroup layout) {
        mAuth = auth;
        mLayout = layout;
    }

    /** The service shows no screen of its own, so back and focus are not taken. */
    public boolean onBackKey() {
        return false;
    }

    public boolean isFocus() {
        return false;
    }

    /**
     * Stops nothing; the references are kept until onDestroy.
     */
    public void onStop() {}

    public void onDestroy() {
        mAuth = null;
        mLayout = null;
    }
}
