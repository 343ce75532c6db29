// Stand-in for Firebase Auth: PhoneAuthProvider, phone number sign-in. No SMS goes out: a
// well-formed Indian number ("+91" and ten digits) gets a fresh random six-digit code, written to
// the log (tag "PhoneAuthStandIn") in place of the SMS, and onCodeSent is called; any other number
// fails with FirebaseAuthInvalidCredentialsException.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.regex.Pattern;

public class PhoneAuthProvider {

    private static final String TAG = "PhoneAuthStandIn";
    private static final Pattern WELL_FORMED = Pattern.compile("\\+91[0-9]{10}");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static volatile String lastSentCode;

    private PhoneAuthProvider() {
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        final OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        final String phoneNumber = options.phoneNumber;
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !WELL_FORMED.matcher(phoneNumber).matches()) {
            final FirebaseAuthInvalidCredentialsException e =
                    new FirebaseAuthInvalidCredentialsException("Invalid phone number: " + phoneNumber);
            main.post(() -> callbacks.onVerificationFailed(e));
            return;
        }
        final String code = String.format("%06d", RANDOM.nextInt(1000000));
        final String verificationId = UUID.randomUUID().toString();
        options.auth.rememberCode(verificationId, phoneNumber, code);
        lastSentCode = code;
        Log.i(TAG, "Verification code " + code + " sent to " + phoneNumber);
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** Test hook: the newest code sent, or null if none was sent since the last reset. */
    public static String lastSentCode() {
        return lastSentCode;
    }

    static void forgetLastSentCode() {
        lastSentCode = null;
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
