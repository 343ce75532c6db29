/*
 * Checks the Payment screen's pay button. The button requests a payment address for the number
 * stored under "payment" and opens it with a view intent; if the request fails, the screen shows
 * "Payment Error" and starts nothing.
 */
package in.tellalio.taxibazaarvendor;

import static in.tellalio.taxibazaarvendor.LoginTest.see;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

public class PaymentTest extends Hosted {
    @Before
    public void plain() {
        LoginTest.plainSnackbars();
    }

    /** Opens Payment with the number stored under "payment", as Login and SignupVendor leave it, and taps pay. */
    private Payment pay(String number) {
        // Uses commit rather than apply, so the value is written before the screen reads it.
        prefs().edit().putString("payment", number).commit();
        Payment screen = open(Payment.class);
        tap(screen, R.id.paynow);
        return screen;
    }

    @Test
    public void payNowOpensThePaymentPageFromPaymentUrl() {
        Payment screen = pay("9811111111");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The page address is the domain plus a username query for the stored number.
        assertEquals(URLList.domain + "pay?username=9811111111", view.getDataString());
        assertTrue(((TextView) screen.findViewById(R.id.registration_text)).getText().toString()
                .startsWith("Thank You For Registration"));

        // A second pay whose request fails shows the error, not the earlier page again.
        String url = URLList.url_payment;
        URLList.url_payment = "http://127.0.0.1:1/paymentUrl.php"; // nothing answers there
        try {
            tap(screen, R.id.paynow);
            see(screen, "Payment Error");
            // The started-activity queue is empty, so the failed request did not reopen the
            // earlier page.
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            URLList.url_payment = url;
        }
    }

    @Test
    public void unknownNumberShowsPaymentError() {
        // The backend has no vendor with this number, so no address comes back.
        see(pay("9000000001"), "Payment Error");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
