// Stand-in for Firebase Auth: PhoneAuthProvider, phone number sign-in. No SMS goes out: a
// well-formed Indian number ("+91" and ten digits) gets a fresh random six-digit code, written to
// the log (tag "PhoneAuthStandIn") in place of the SMS, and onCodeSent is called; any other number
// fails with FirebaseAuthInvalidCredentialsException. Asked again for the same number within the
// timeout, it sends a new code only when given the resending token.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class PhoneAuthProvider {

    private static final String TAG = "PhoneAuthStandIn";
    private static final Pattern WELL_FORMED = Pattern.compile("\\+91[0-9]{10}");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static volatile String lastSentCode;
    /** Per number, the time until which a request without the resending token sends nothing. */
    private static final Map<String, Long> PENDING = new HashMap<>();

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
        synchronized (PENDING) {
            Long until = PENDING.get(phoneNumber);
            if (options.resendingToken == null && until != null && SystemClock.uptimeMillis() < until) {
                return;
            }
            PENDING.put(phoneNumber, SystemClock.uptimeMillis() + options.timeoutMillis);
        }
        final String code = String.format("%06d", RANDOM.nextInt(1000000));
        final String verificationId = UUID.randomUUID().toString();
        options.auth.rememberCode(verificationId, phoneNumber, code);
        lastSentCode = code;
        Log.i(TAG, "Verification code " + code + " sent to " + phoneNumber);
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    /** A credential needs the verification id that onCodeSent gave. */
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (verificationId == null || verificationId.isEmpty()) {
            throw new IllegalArgumentException("No verification id");
        }
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** Test hook: the newest code sent, or null if none was sent since the last reset. */
    public static String lastSentCode() {
        return lastSentCode;
    }

    static void forgetLastSentCode() {
        lastSentCode = null;
        synchronized (PENDING) {
            PENDING.clear();
        }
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
