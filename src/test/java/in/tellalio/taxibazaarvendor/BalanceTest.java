/*
 * Robolectric tests for the Balance screen and the screens it leads to, built on the session,
 * open, tap, text and runUntil helpers inherited from Hosted. Each test starts a session and opens
 * Balance, then waits until the totals have loaded. A tap is followed by taking the intent it
 * started and opening the target screen with that intent. The tests check the list rows, the
 * totals and the detail rows, the payment link AddAmount opens, and the case where a wrong "auth"
 * value leaves everything empty.
 */
package in.tellalio.taxibazaarvendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import java.net.URL;
import java.nio.charset.StandardCharsets;

public class BalanceTest extends Hosted {




    private Balance balance() {
        Balance b = open(Balance.class);
        // The data loads asynchronously, so the test polls until the paid total shows "Rs", which
        // means the reply has been applied.
        runUntil(() -> text(b, R.id.paid).contains("Rs"));
        return b;
    }

    /** Taps the view, then opens the screen it starts with the intent it starts it with. */
    private <T extends Activity> T follow(Activity a, int id, Class<T> next) {
        tap(a, id);
        Intent intent = nextStarted();
        // Checking the started component makes a tap that opens the wrong screen fail here,
        // instead of failing later on a missing view.
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return open(next, intent);
    }

    @Test
    public void balanceShowsRowsTotalsAndEachDetail() throws Exception {
        session("9876543210", "secret123");
        Balance b = balance();
        ListView rows = list(b, R.id.balance_list, 1);
        assertEquals("Pune, Maharashtra", row(rows, 0, R.id.fromcity));
        assertEquals("EMT0901", row(rows, 0, R.id.booking_id));
        assertEquals("2500", row(rows, 0, R.id.price));
        assertEquals("Total Vendor Amount : Rs 2500", text(b, R.id.vendor_amount));
        assertEquals("Total Collected : Rs 3000", text(b, R.id.collected));
        assertEquals("Total Paid : Rs 300", text(b, R.id.paid));
        assertEquals("Total Penalty : Rs 100", text(b, R.id.penalty));
        assertEquals("Total Balance : Rs 300", text(b, R.id.balance));

        // Passing the built view for row 0 runs the list's item click listener just as a real tap
        // would.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent extras = nextStarted();
        BalanceDetail d = open(BalanceDetail.class, extras);
        assertEquals("Nashik, Maharashtra", text(d, R.id.tocity));
        assertEquals("Start Date : 2025-06-20", text(d, R.id.startdate));
        assertEquals("EMT0901", text(d, R.id.booking_id));
        assertEquals("Vendor Amount : Rs 2500", text(d, R.id.vendoramount));
        assertEquals("Collected : Rs 3000", text(d, R.id.collect));
        assertEquals("Balance : Rs 500", text(d, R.id.balance));
        assertEquals("sedan", text(d, R.id.car_type));

        // PaidDetail extends PenaltyDetail, so both screens use the list id R.id.penalty_list and
        // the same row ids.
        ListView penalties = list(follow(b, R.id.penalty_details, PenaltyDetail.class), R.id.penalty_list, 1);
        assertEquals("Amount : 100", row(penalties, 0, R.id.amount));
        assertEquals("Date : 2025-06-22", row(penalties, 0, R.id.date));
        assertEquals("Remark : Late arrival at pickup", row(penalties, 0, R.id.remark));
        PaidDetail paid = follow(b, R.id.paid_details, PaidDetail.class);
        assertEquals("Paid Details", paid.getSupportActionBar().getTitle().toString());
        ListView payments = list(paid, R.id.penalty_list, 1);
        assertEquals("Amount : 300", row(payments, 0, R.id.amount));
        assertEquals("Remark : Paid by bank transfer", row(payments, 0, R.id.remark));
    }

    @Test
    public void addAmountRefusesEmptyThenOpensTheUnpaidPaymentPage() throws Exception {
        session("9876543210", "secret123");
        AddAmount a = follow(balance(), R.id.add_amount, AddAmount.class);
        tap(a, R.id.add_amount_button);
        assertEquals("Please enter amount", snackbar(a));
        // No activity may start when the amount is empty.
        assertNull(org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());

        // The padded text checks the trimming: the link must carry "250", not " 250 ".
        type(a, R.id.amount, " 250 ");
        tap(a, R.id.add_amount_button);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("9876543210", view.getData().getQueryParameter("username"));
        assertEquals("250", view.getData().getQueryParameter("amount"));
        // The payment page is fetched over the network, and the test checks that it still reports
        // the payment as unpaid.
        String page = new String(new URL(view.getDataString()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Status: unpaid"));
        // Opening the link does not change the totals, so the paid total stays at 300.
        assertEquals("Total Paid : Rs 300", text(balance(), R.id.paid));
    }

    @Test
    public void wrongAuthShowsNoBalanceAndNoPaymentPage() throws Exception {
        session("9876543210", "secret123");
        // commit writes synchronously, so the stale value is stored before Balance reads its
        // preferences.
        prefs().edit().putString("auth", "stale").commit();
        Balance b = balance();
        assertEquals(0, b.listView.getAdapter().getCount());
        assertEquals("Total Balance : Rs 0", text(b, R.id.balance));
        assertEquals("Total Paid : Rs 0", text(b, R.id.paid));
        assertEquals("Total Penalty : Rs 0", text(b, R.id.penalty));
        PenaltyDetail p = open(PenaltyDetail.class);
        // An empty result changes no text, so the test waits for the dialog to close instead,
        // which shows the request has finished.
        runUntil(() -> !p.loadingDialog.isShowing());
        assertEquals(0, p.listView.getAdapter().getCount());

        AddAmount a = open(AddAmount.class);
        type(a, R.id.amount, "250");
        tap(a, R.id.add_amount_button);
        // With the stale auth the reply is not status 1, so the snackbar shows and no link is
        // opened.
        assertEquals("Request Failed", snackbar(a));
        assertNull(org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
    }
}
