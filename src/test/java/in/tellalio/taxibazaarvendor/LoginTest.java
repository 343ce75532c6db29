/*
 * Checks which screen Login sends a vendor to after the backend answers, and what Login leaves in
 * the preferences. Each test types the credentials and taps login through login, then reads the
 * started intent with nextStarted. see polls the window's view tree until a snackbar with the
 * given text appears. plainSnackbars turns on an accessibility service, and PaymentTest and
 * SignupTest also call it before each of their tests.
 */
package in.tellalio.taxibazaarvendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import backendstub.BackendServer;

public class LoginTest extends Hosted {
    /**
     * Snackbars without animation, as with a screen reader on. SnackbarManager holds a queued snackbar
     * only weakly, so one queued behind another's slide-out can be collected and never show.
     */
    static void plainSnackbars() {
        // A single empty service info is enough to make the enabled list non-empty.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AccessibilityManager.class))
                .setEnabledAccessibilityServiceList(Collections.singletonList(new AccessibilityServiceInfo()));
    }

    @Before
    public void plain() {
        plainSnackbars();
    }

    /** Waits until the activity shows a snackbar with this text (snackbars may queue). */
    static void see(Activity a, String text) {
        // runUntil repeats the search, so a snackbar still queued behind another one is found once
        // it shows.
        runUntil(() -> shows(a.getWindow().getDecorView(), text));
    }

    private static boolean shows(View v, String text) {
        // Searches depth-first; the snackbar's text view is found by its material id and its text
        // is compared exactly.
        if (v.getId() == com.google.android.material.R.id.snackbar_text) {
            return text.equals(((TextView) v).getText().toString());
        }
        // The instanceof check sits in the loop condition, so a plain view ends the loop at once
        // and the method returns false.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the screen so that callers can wait for its snackbar.
     */
    private Login login(String user, String password) {
        Login login = open(Login.class);
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        tap(login, R.id.loginbutton);
        return login;
    }

    private String nextScreen() {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void verifiedVendorWithoutPhoneUserIsSentToVerifyUser() {
        // This vendor is verified but no phone sign-in has happened, so Login sends them to
        // VerifyUser with the number as "mobileno".
        login("9876543210", "secret123");
        Intent next = nextStarted();
        assertEquals(VerifyUser.class.getName(), next.getComponent().getClassName());
        assertEquals("9876543210", next.getStringExtra("mobileno"));
        assertEquals("9876543210", prefs().getString("uniqueid", null));
        // uniqueid is set, but logout stays unset until the booking screen is reached.
        assertNull(prefs().getString("logout", null));
    }

    @Test
    public void verifiedVendorOnAVerifiedDeviceReachesBookingScreenUnlessMultiuser() {
        // A one-element array lets the anonymous callback hand the verification id back to the
        // test.
        String[] id = new String[1];
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                .setPhoneNumber("+919876543210").setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    public void onVerificationCompleted(PhoneAuthCredential c) {
                    }

                    public void onVerificationFailed(FirebaseException e) {
                    }

                    public void onCodeSent(String v, PhoneAuthProvider.ForceResendingToken t) {
                        id[0] = v;
                    }
                }).build());
        // The id arrives later through onCodeSent, so the test waits for it.
        runUntil(() -> id[0] != null);
        // Signing in with the last sent code gives the device a verified phone user before Login
        // runs.
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(id[0], PhoneAuthProvider.lastSentCode()));

        // With "multiuser" set, even a verified device is sent to VerifyUser.
        prefs().edit().putString("multiuser", "true").commit();
        login("9876543210", "secret123");
        assertEquals(VerifyUser.class.getName(), nextScreen());

        prefs().edit().remove("multiuser").commit();
        login("9876543210", "secret123");
        assertEquals(BookingScreen.class.getName(), nextScreen());
        assertEquals("9876543210", prefs().getString("uniqueid", null));
        // Reaching BookingScreen marks logout as "yes" and stores a non-empty auth value.
        assertEquals("yes", prefs().getString("logout", null));
        assertFalse(prefs().getString("auth", "").isEmpty());
    }

    @Test
    public void unverifiedVendorWithStatus1IsSentToPayment() {
        // A status-1 vendor that is not yet verified goes to Payment, and the number is stored
        // under "payment".
        login("9811111111", "newpass1");
        assertEquals(Payment.class.getName(), nextScreen());
        assertEquals("9811111111", prefs().getString("payment", null));
    }

    @Test
    public void emptyFieldsWrongPasswordAndServerDownAreShown() {
        see(login("9876543210", ""), "Please Fill all fields");
        see(login("9876543210", "wrong"), "Incorrect Username and Password");
        // start returns the port in use; stopping the server makes the next login fail with
        // "Server Error!!!".
        int port = BackendServer.start();
        BackendServer.stop();
        try {
            see(login("9876543210", "secret123"), "Server Error!!!");
        } finally {
            // Restarts on the same port through the backend.port property, so later requests reach
            // the same address; the property is cleared afterwards.
            System.setProperty("backend.port", "" + port);
            BackendServer.start();
            System.clearProperty("backend.port");
        }
        // None of the three failed logins started a screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
