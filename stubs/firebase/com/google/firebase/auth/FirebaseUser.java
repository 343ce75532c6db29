// Stand-in for Firebase Auth: FirebaseUser, the user signed in by a phone code.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /** The number the code was sent to, e.g. "+919876543210". */
    public String getPhoneNumber() {
        return phoneNumber;
    }
}
