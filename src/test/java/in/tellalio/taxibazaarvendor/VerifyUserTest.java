/*
 * Tests VerifyUser's phone-code step, which a vendor reaches from Login with the mobile number
 * passed as the "mobileno" extra. They check that sending the code and confirming it signs in the
 * number with +91 prefixed, opens BookingScreen, sets logout to "yes" and removes multiuser. They
 * also cover the messages for an empty code, a wrong or early code and a malformed number.
 */
package in.tellalio.taxibazaarvendor;

import static in.tellalio.taxibazaarvendor.LoginTest.see;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Before;
import org.junit.Test;

public class VerifyUserTest extends Hosted {
    @Before
    public void plain() {
        LoginTest.plainSnackbars();
    }

    /** Started as Login starts it for a verified vendor on a new device. */
    private VerifyUser sendCode(String number) {
        VerifyUser screen = open(VerifyUser.class, new Intent(app, VerifyUser.class).putExtra("mobileno", number));
        tap(screen, R.id.sendbutton);
        // Idling lets the code-sent callback run, so the code can be typed right after.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void codeSentToThePlus91NumberVerifiesTheDevice() {
        // This is set so the test can check that a successful verification removes it.
        prefs().edit().putString("multiuser", "true").commit();
        VerifyUser screen = sendCode("9876543210");
        type(screen, R.id.otp, PhoneAuthProvider.lastSentCode());
        tap(screen, R.id.otpbutton);
        assertEquals(BookingScreen.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("+919876543210", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        assertEquals("yes", prefs().getString("logout", null));
        assertNull(prefs().getString("multiuser", null));
    }

    @Test
    public void confirmBeforeTheCodeCameFailsAndSendAgainSendsANewCode() {
        // With no idle after sending, the code has not arrived yet, so confirming any code fails.
        VerifyUser screen = open(VerifyUser.class, new Intent(app, VerifyUser.class).putExtra("mobileno", "9876543210"));
        tap(screen, R.id.sendbutton);
        type(screen, R.id.otp, "123456");
        tap(screen, R.id.otpbutton);
        see(screen, "Verification Failed");
        String first = PhoneAuthProvider.lastSentCode();
        tap(screen, R.id.sendbutton);
        shadowOf(Looper.getMainLooper()).idle();
        // Sending again must produce a different code, and that newer code is the one that
        // verifies.
        assertNotEquals(first, PhoneAuthProvider.lastSentCode());
        type(screen, R.id.otp, PhoneAuthProvider.lastSentCode());
        tap(screen, R.id.otpbutton);
        assertEquals(BookingScreen.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void emptyOrWrongCodeAndIllFormedNumberAreShown() {
        VerifyUser screen = sendCode("9876543210");
        tap(screen, R.id.otpbutton);
        see(screen, "Please fill OTP");
        type(screen, R.id.otp, PhoneAuthProvider.lastSentCode() + "1");
        tap(screen, R.id.otpbutton);
        see(screen, "Verification Failed");
        // A five-digit number is refused before any code is sent. After all three failures, no
        // user is signed in and no screen has been started.
        see(sendCode("98765"), "Mobile No Invalid");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
