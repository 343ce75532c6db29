// Stand-in for Firebase Auth: AuthResult, the result type of FirebaseAuth.signInWithCredential.
// The app only checks whether that task succeeded, so the result carries nothing.
package com.google.firebase.auth;

public interface AuthResult {
}
