// Stand-in for Firebase Auth: FirebaseAuthInvalidCredentialsException, raised for an ill-formed
// phone number and for a code that does not match its verification id.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
