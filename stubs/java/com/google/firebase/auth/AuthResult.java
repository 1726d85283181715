// Stand-in for Firebase Auth's AuthResult (outside SDK, not available here).
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
