/*
 * Tests the forgot-password screen, reached from Login. A registered mobile and email show the
 * stored password, while an empty field or an unknown email shows an error.
 */
package in.tellalio.taxibazaarvendor;

import static in.tellalio.taxibazaarvendor.LoginTest.see;

import org.junit.Before;
import org.junit.Test;

public class ForgotPasswordTest extends Hosted {
    @Before
    public void plain() {
        LoginTest.plainSnackbars();
    }

    /**
     * Fills both fields and taps the button, then returns the same screen so see can read its
     * message.
     */
    private ForgotPassword ask(ForgotPassword screen, String mobile, String email) {
        type(screen, R.id.mobileno, mobile);
        type(screen, R.id.email, email);
        tap(screen, R.id.forgotpasswordbutton);
        return screen;
    }

    @Test
    public void registeredMobileAndEmailShowThePassword() {
        // Reaches the screen through Login's link, then builds it from the intent Login started.
        tap(open(Login.class), R.id.forgot_text);
        see(ask(open(ForgotPassword.class, nextStarted()), "9876543210", "ravi@example.com"), "Password : secret123");
    }

    @Test
    public void emptyFieldAndWrongEmailAreShown() {
        see(ask(open(ForgotPassword.class), "9876543210", ""), "Please Fill all fields");
        see(ask(open(ForgotPassword.class), "9876543210", "someone@example.com"), "Incorrect mobileno or email");
    }
}
