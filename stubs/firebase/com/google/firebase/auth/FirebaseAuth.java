// Stand-in for Firebase Auth: FirebaseAuth, the process's one sign-in state. A phone credential
// signs in only with the code sent for its verification id (see PhoneAuthProvider); auth-state
// listeners are then told on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A matching code is removed from sentCodes once used, so each verification id can sign in only
 * once.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;
    /** verification id -> {phone number, code} */
    private final Map<String, String[]> sentCodes = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Firebase also calls a listener once when it is registered; this stub calls it only after a
     * later sign-in.
     */
    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * The returned task is already complete when this returns, whereas Firebase completes it
     * later.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        List<AuthStateListener> toTell;
        synchronized (this) {
            String[] sent = credential.getVerificationId() == null ? null : sentCodes.get(credential.getVerificationId());
            if (sent == null || !sent[1].equals(credential.getSmsCode())) {
                source.setException(new FirebaseAuthInvalidCredentialsException(
                        "The verification code does not match the one sent for this verification id"));
                return source.getTask();
            }
            sentCodes.remove(credential.getVerificationId());
            currentUser = new FirebaseUser(sent[0]);
            toTell = new ArrayList<>(listeners);
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (final AuthStateListener listener : toTell) {
            main.post(() -> listener.onAuthStateChanged(FirebaseAuth.this));
        }
        source.setResult(new AuthResult() {
        });
        return source.getTask();
    }

    synchronized void rememberCode(String verificationId, String phoneNumber, String code) {
        sentCodes.put(verificationId, new String[]{phoneNumber, code});
    }

    /** Test hook: signs out, forgets every code sent and drops the auth-state listeners. */
    public static void resetForTests() {
        synchronized (INSTANCE) {
            INSTANCE.currentUser = null;
            INSTANCE.sentCodes.clear();
            INSTANCE.listeners.clear();
        }
        PhoneAuthProvider.forgetLastSentCode();
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }
}
