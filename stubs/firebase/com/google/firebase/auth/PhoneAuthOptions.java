// Stand-in for Firebase Auth: PhoneAuthOptions, what PhoneAuthProvider.verifyPhoneNumber is asked
// to do (which number, whose callbacks).
package com.google.firebase.auth;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

public class PhoneAuthOptions {

    final FirebaseAuth auth;
    final String phoneNumber;
    final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    final long timeoutMillis;
    final PhoneAuthProvider.ForceResendingToken resendingToken;

    private PhoneAuthOptions(Builder builder) {
        this.auth = builder.auth;
        this.phoneNumber = builder.phoneNumber;
        this.callbacks = builder.callbacks;
        this.timeoutMillis = builder.timeoutMillis;
        this.resendingToken = builder.resendingToken;
    }

    public static Builder newBuilder(FirebaseAuth auth) {
        return new Builder(auth);
    }

    public static class Builder {
        private final FirebaseAuth auth;
        private String phoneNumber;
        private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
        private long timeoutMillis;
        private PhoneAuthProvider.ForceResendingToken resendingToken;

        private Builder(FirebaseAuth auth) {
            this.auth = auth;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        /** Until this time has passed, the same number is sent no new code without a resending token. */
        public Builder setTimeout(Long timeout, TimeUnit unit) {
            this.timeoutMillis = unit.toMillis(timeout);
            return this;
        }

        /** The token onCodeSent gave: a new code is sent even within the timeout. */
        public Builder setForceResendingToken(PhoneAuthProvider.ForceResendingToken token) {
            this.resendingToken = token;
            return this;
        }

        /** Callbacks are delivered on the main thread whatever the activity. */
        public Builder setActivity(Activity activity) {
            return this;
        }

        public Builder setCallbacks(PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public PhoneAuthOptions build() {
            return new PhoneAuthOptions(this);
        }
    }
}
