/*
 * Robolectric tests for accepting a booking from BookingDetail, checked against what ends up in
 * the Firebase Realtime Database. tapRow builds BookingScreen once, waits until the wanted booking
 * id is in its list, taps that row and opens BookingDetail with the intent the tap started. accept
 * taps the accept button, confirms the dialog and waits for the detail screen to finish. The tests
 * then read the /ConfirmBookings and /Bookings nodes to check a normal accept, several refusals, a
 * session replaced by a login on another device, and server errors.
 */
package in.tellalio.taxibazaarvendor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import in.tellalio.taxibazaarvendor.models.Booking;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backendstub.BackendServer;

public class BookingDetailTest extends Hosted {
    /**
     * Phone numbers used as usernames for two more vendor sessions.
     */
    private static final String SHREE = "9123456780";
    private static final String NEHA = "9811111111";
    /**
     * Built on the first tapRow and reused afterwards. Later taps read whatever activity the
     * controller currently holds, including one the list has reloaded into.
     */
    private ActivityController<BookingScreen> screen;

    /** Taps the booking's row on BookingScreen and opens BookingDetail with the intent that tap starts. */
    private BookingDetail tapRow(String bookingId) {
        if (screen == null) {
            screen = Robolectric.buildActivity(BookingScreen.class).setup();
        }
        // A lambda can only capture effectively final locals, so it writes its results into these
        // one-element arrays.
        ListView[] list = new ListView[1];
        int[] row = {-1};
        runUntil(() -> {
            list[0] = screen.get().findViewById(R.id.booking_list);
            // The whole list is scanned on each poll. If an id appears twice, the last matching
            // row wins.
            for (int i = 0; i < list[0].getCount(); i++) {
                if (bookingId.equals(((Booking) list[0].getAdapter().getItem(i)).getBookingid())) {
                    row[0] = i;
                }
            }
            // The loop keeps polling until the list, which loads asynchronously, contains the id.
            return row[0] >= 0;
        });
        list[0].performItemClick(list[0].getAdapter().getView(row[0], null, list[0]), row[0], row[0]);
        return open(BookingDetail.class, nextStarted());
    }

    /** Taps accept, checks the question, answers yes and waits until the screen closes. */
    private static void accept(BookingDetail detail) {
        tap(detail, R.id.acceptbooking);
        // The newest dialog is taken, so it must be the accept question just opened by the tap.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Accept Booking ?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Every path through accept closes the detail screen, so finishing marks the end of the
        // flow whether it succeeded or was refused.
        runUntil(detail::isFinishing);
    }


    private static DataSnapshot node(String path) {
        // Reads the node's current value through get() and takes the task's result directly.
        return FirebaseDatabase.getInstance().getReference(path).get().getResult();
    }

    /** The booking ids confirmed under a vendor's /ConfirmBookings node. */
    private static List<String> confirmed(String vendor) {
        List<String> ids = new ArrayList<>();
        // Duplicate entries are kept, so the same booking confirmed twice appears twice in the
        // list.
        for (DataSnapshot c : node("/ConfirmBookings/" + vendor).getChildren()) {
            ids.add(c.child("bookingid").getValue(String.class));
        }
        return ids;
    }

    @Test
    public void rowTapShowsBookingAndAcceptTakesIt() throws Exception {
        session(RAVI, "secret123");
        BookingDetail detail = tapRow("emt1002");
        assertEquals("Delhi", text(detail, R.id.fromcity));
        assertEquals("Agra, Uttar Pradesh", text(detail, R.id.tocity));
        assertEquals("Start Date : 2025-07-14", text(detail, R.id.startdate));
        assertEquals("Start Time : 08:00 AM", text(detail, R.id.starttime));
        assertEquals("Return Time : 07:30 PM", text(detail, R.id.returntime));
        assertEquals("Rs 5200", text(detail, R.id.price));
        assertEquals("Round Trip | TB1002", text(detail, R.id.type));
        assertEquals("EMT1002", text(detail, R.id.booking_id));
        assertEquals("suv", text(detail, R.id.car_type));
        assertEquals(View.GONE, detail.findViewById(R.id.comment).getVisibility());
        ListView cities = detail.findViewById(R.id.multiple_city);
        // The multi-city list shows exactly the two intermediate stops, in order.
        assertEquals(2, cities.getCount());
        assertEquals(asList("Mathura", "Vrindavan"), asList(cities.getAdapter().getItem(0), cities.getAdapter().getItem(1)));
        assertEquals("Vrindavan", ((TextView) cities.getAdapter().getView(1, null, cities)
                .findViewById(R.id.multiple_city_name)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.upperdot).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.booked_logo).getVisibility());

        // The current activity is kept so that the wait below can notice when the list has
        // reloaded into a new one.
        BookingScreen listed = screen.get();
        accept(detail);
        DataSnapshot mine = node("/ConfirmBookings/" + RAVI).getChildren().iterator().next();
        assertEquals("emt1002", mine.child("bookingid").getValue(String.class));
        assertEquals("Round Trip | EMT1002", mine.child("type").getValue(String.class));
        assertEquals("Start Time : 08:00 AM", mine.child("starttime").getValue(String.class));
        assertEquals("Rs 5200", mine.child("amount").getValue(String.class));
        assertEquals("NA", mine.child("driver_name").getValue(String.class));
        // Accepting also marks the source booking as booked and writes the vendor's name onto it.
        assertEquals("true", node("/Bookings/-00001751710000000/booked").getValue());
        assertEquals("Ravi Travels", node("/Bookings/-00001751710000000/vendorname").getValue());

        // The list reloads; the booking now opens as booked, with no accept button.
        runUntil(() -> screen.get() != listed);
        BookingDetail booked = tapRow("emt1002");
        // Opened again after the reload, the booking shows the booked logo and hides the accept
        // button.
        assertEquals(View.VISIBLE, booked.findViewById(R.id.booked_logo).getVisibility());
        assertEquals(View.GONE, booked.findViewById(R.id.acceptbooking).getVisibility());
    }

    @Test
    public void acceptRefusedWhenTakenBeforeOrBalanceOutsideLimit() throws Exception {
        session(SHREE, "other456");
        // The second vendor opens the booking before the first vendor accepts it, so the screen
        // holds a booking that is about to be taken.
        BookingDetail shreeLate = tapRow("emt1001");
        session(RAVI, "secret123");
        accept(tapRow("emt1001"));
        assertEquals(asList("emt1001"), confirmed(RAVI));

        // Taken before: the copy goes under the vendor who holds it, the list entry stays as it is.
        accept(shreeLate);
        assertEquals("Already Taken By SomeOne!!!", ShadowToast.getTextOfLatestToast());
        // The late accept adds a second copy under the vendor who already holds the booking and
        // writes nothing for the vendor who tapped.
        assertEquals(asList("emt1001", "emt1001"), confirmed(RAVI));
        assertEquals(asList(), confirmed(SHREE));
        // The booking still names the first vendor; the late accept did not overwrite it.
        assertEquals("Ravi Travels", node("/Bookings/-00001751700000000/vendorname").getValue());

        // Ravi's balance is now 700, above the limit of 500.
        accept(tapRow("emt1004"));
        assertEquals("Your Balance exceed 500, Pay First to get bookings", ShadowToast.getTextOfLatestToast());
        // Shree's balance is -700, below minus the limit.
        session(SHREE, "other456");
        accept(tapRow("emt1004"));
        assertEquals("You need to take Rs 500, from TellaLio, contact them", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("emt1001", "emt1001"), confirmed(RAVI));
        assertEquals(asList(), confirmed(SHREE));
        // Both refusals leave the booking without a "booked" child.
        assertFalse(node("/Bookings/-00001751730000000").hasChild("booked"));

        // Neha (balance 0) takes three bookings today, the daily limit; the fourth is refused.
        session(NEHA, "newpass1");
        for (String id : asList("emt2001", "emt2002", "emt2003")) {
            // Three bookings are written straight into /Bookings with the same helper
            // BookingScreenTest uses, so that enough accepts exist to reach the daily limit.
            FirebaseDatabase.getInstance().getReference("/Bookings/-0000" + id)
                    .setValue(BookingScreenTest.booking(id, "1", "10:00", "1751740000000"));
        }
        // Four accepts run in order; the first three succeed and the fourth hits the limit.
        for (String id : asList("emt1002", "emt2001", "emt2002", "emt2003")) {
            accept(tapRow(id));
        }
        assertEquals("Daily Bookings limit achieved", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("emt1002", "emt2001", "emt2002"), confirmed(NEHA));
        // The refused fourth booking is never marked as booked.
        assertFalse(node("/Bookings/-0000emt2003").hasChild("booked"));
    }

    @Test
    public void acceptAfterLoginOnAnotherDeviceEndsSessionAndGoesToLogin() throws Exception {
        session(RAVI, "secret123");
        BookingDetail detail = tapRow("emt1001");
        // The same vendor logs in on another device, whose messaging token the backend now holds.
        new JsonParser().makeHttpRequest(URLList.url_login, new JSONObject().put("username", RAVI)
                .put("password", "secret123").put("token", "other-device-token").toString());
        accept(detail);
        // The toast must match the app's text exactly, spelling included.
        assertEquals("Already logged to other deivce, sign in again", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        // The session keys "uniqueid", "auth" and "logout" are removed and "multiuser" is set to
        // "true", and the user is sent to Login.
        assertNull(prefs().getString("uniqueid", null));
        assertNull(prefs().getString("auth", null));
        assertNull(prefs().getString("logout", null));
        assertEquals("true", prefs().getString("multiuser", null));
        // Nothing is confirmed for the vendor whose session was replaced.
        assertEquals(asList(), confirmed(RAVI));
    }

    @Test
    public void serverErrorsCloseTheScreenAndWriteNothing() throws Exception {
        session(RAVI, "secret123");
        // The booking leaves /Bookings while its detail is open: the backend knows it no more.
        BookingDetail detail = tapRow("emt1001");
        // Setting the node to null deletes the booking while its detail screen is still open.
        FirebaseDatabase.getInstance().getReference("/Bookings/-00001751700000000").setValue(null);
        accept(detail);
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());

        // No reply at all: the backend is down.
        BookingDetail down = tapRow("emt1004");
        // Starting and stopping the stub gives a port with nothing listening on it. Pointing
        // "backend.port" at that port makes the accept request fail to connect.
        int port = BackendServer.start();
        BackendServer.stop();
        System.setProperty("backend.port", String.valueOf(port));
        try {
            accept(down);
            // With no reply, both the snackbar and the toast appear.
            assertEquals("Server error, try after some time!!!", snackbar(down));
            assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
            assertFalse(node("/Bookings/-00001751730000000").hasChild("booked"));
        } finally {
            // This restarts the stub and clears the property even if an assertion fails, so later
            // tests still have a backend.
            BackendServer.start();
            System.clearProperty("backend.port");
        }
        // Neither error wrote anything under the vendor's /ConfirmBookings node.
        assertEquals(asList(), confirmed(RAVI));
    }
}
