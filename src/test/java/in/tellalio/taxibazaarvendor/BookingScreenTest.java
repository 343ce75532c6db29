/*
 * Tests the booking screen against the host's database and backend. Each test stores a login
 * session, writes bookings under /Bookings if it needs them, builds the screen and waits with
 * runUntil for the list to reach an expected row count before it reads adapter items. Small
 * helpers read a row's Booking, one column of all rows, or the booked mark, and fire drawer items
 * by id.
 */
package in.tellalio.taxibazaarvendor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import in.tellalio.taxibazaarvendor.models.Booking;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hoststub.Host;

public class BookingScreenTest extends Hosted {
    /**
     * Every call resolves the same /Bookings node of the default instance, so these writes reach
     * what the screen is following.
     */
    private static DatabaseReference bookings() {
        return FirebaseDatabase.getInstance().getReference("/Bookings");
    }

    /** A live booking as the booking side writes it under /Bookings. */
    static Map<String, Object> booking(String id, String type, String time, String timestamp) {
        // All values are Strings, amount and timestamp included. The trailing country part of
        // fromcity is dropped on screen, as the getFromcity check shows.
        Map<String, Object> b = new HashMap<>();
        b.put("unique_id", id);
        b.put("type", type);
        b.put("fromcity", "Nagpur, Maharashtra, India");
        b.put("tocity", "Wardha");
        b.put("starting_date", "2025-08-01");
        b.put("returning_date", "NA");
        b.put("starting_time", time);
        b.put("returning_time", "NA");
        b.put("vendor_amount", "900");
        b.put("car_type", "tempo");
        b.put("comment", "");
        b.put("timestamp", timestamp);
        return b;
    }

    private static Booking item(ListView list, int position) {
        return (Booking) list.getAdapter().getItem(position);
    }

    /**
     * One value per row in adapter order: getType when types is true, otherwise getBookingid.
     */
    private static List<String> column(ListView list, boolean types) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(types ? item(list, i).getType() : item(list, i).getBookingid());
        }
        return out;
    }

    private static int bookedMark(ListView list, int position) {
        // Binds a fresh row view (null convertView) for the position and returns the visibility of
        // its booked_logo.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.booked_logo).getVisibility();
    }

    /**
     * Opens the drawer without animation, then fires the item by id; the return value is true only
     * if the menu handled it.
     */
    private static boolean drawer(BookingScreen screen, int item) {
        ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        Menu menu = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        return menu.performIdentifierAction(item, 0);
    }

    @Test
    public void liveBookingsNewestFirstFollowAdditionsAndReloadOnChange() throws Exception {
        session("9876543210", "secret123");
        // Smallest key but newest timestamp: the list follows the timestamp.
        bookings().child("-00000000000000001").setValue(booking("emt1005", "4", "14:05", "1751740000000"));
        // The controller is kept because a booking change later replaces its activity, and
        // controller.get() then returns the new screen.
        ActivityController<BookingScreen> controller = Robolectric.buildActivity(BookingScreen.class).setup();
        BookingScreen screen = controller.get();
        assertEquals("Taxi Vendor", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        ListView list = screen.findViewById(R.id.booking_list);
        // Four bookings already under /Bookings plus the one just written. Waiting on the count
        // lets the asynchronous load finish.
        runUntil(() -> list.getCount() == 5);
        // emt1005 leads with the newest timestamp, 1751740000000, although its key sorts before
        // all others.
        assertEquals(asList("emt1005", "emt1004", "emt1003", "emt1002", "emt1001"), column(list, false));
        // Type codes are shown as names: the "4" written for emt1005 appears as Tour.
        assertEquals(asList("Tour", "LocalSightSeeing", "Airport Transfer", "Round Trip", "Oneway"), column(list, true));
        // The 24-hour value 14:05 is shown as 02:05 PM, and NA passes through unchanged.
        assertEquals("02:05 PM", item(list, 0).getStarttime());
        assertEquals("NA", item(list, 0).getReturntime());
        assertEquals("Nagpur, Maharashtra", item(list, 0).getFromcity());
        assertEquals("Mathura, Vrindavan", item(list, 3).getMulticity());
        // Row 2 is booked, so its mark is VISIBLE and it carries a vendor name. Row 1 is not
        // booked, so its mark is GONE.
        assertEquals(View.VISIBLE, bookedMark(list, 2));
        assertEquals("Shree Cabs", item(list, 2).getVendor_name());
        assertEquals(View.GONE, bookedMark(list, 1));
        assertEquals(View.GONE, screen.findViewById(R.id.no_booking).getVisibility());

        // The larger timestamp, 1751760000000, puts emt1006 on top, wherever its pushed key sorts.
        bookings().push().setValue(booking("emt1006", "1", "00:10", "1751760000000"));
        runUntil(() -> list.getCount() == 6);
        assertEquals("emt1006", item(list, 0).getBookingid());
        assertEquals("12:10 AM", item(list, 0).getStarttime());

        // emt1001 taken elsewhere: the screen reloads and shows it booked.
        bookings().child("-00001751700000000/booked").setValue("true");
        // The change is not applied to a row in place; the screen is replaced, so the test waits
        // for the controller to hold a new activity.
        runUntil(() -> controller.get() != screen);
        ListView reloaded = controller.get().findViewById(R.id.booking_list);
        // emt1001 has the oldest timestamp, so it is last among the six, now with its mark shown.
        runUntil(() -> reloaded.getCount() == 6);
        assertEquals("emt1001", item(reloaded, 5).getBookingid());
        assertEquals(View.VISIBLE, bookedMark(reloaded, 5));

        // The replaced screen stopped listening: only the new one follows later bookings.
        bookings().push().setValue(booking("emt1008", "1", "09:00", "1751780000000"));
        // The old list's adapter stays at six while the new one reaches seven.
        runUntil(() -> reloaded.getCount() == 7);
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void refreshButtonShowsWhenNoCompleteBookingCameIn10Seconds() throws Exception {
        session("9876543210", "secret123");
        bookings().setValue(null);
        Map<String, Object> incomplete = booking("emt1007", "1", "10:00", "1751770000000");
        // Without car_type the booking is not listed, so the list stays empty.
        incomplete.remove("car_type");
        bookings().push().setValue(incomplete);
        BookingScreen screen = open(BookingScreen.class);
        View refresh = screen.findViewById(R.id.refresh_button);
        assertEquals(View.GONE, refresh.getVisibility());
        // BookingScreen's timer runs 10 s of real time; runUntil gives up after 10 s, so wait twice.
        if (!Host.runUntil(() -> refresh.getVisibility() == View.VISIBLE)) {
            runUntil(() -> refresh.getVisibility() == View.VISIBLE);
        }
        assertEquals(0, ((ListView) screen.findViewById(R.id.booking_list)).getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_booking).getVisibility());
        refresh.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void updatePromptShowsNothingWithoutPlayAndScreenStays() throws Exception {
        session("9876543210", "secret123");
        ActivityController<BookingScreen> controller = Robolectric.buildActivity(BookingScreen.class).setup();
        // Pausing and resuming runs the resume path again. Idling the main looper lets posted
        // work, such as a prompt, run before the checks.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreensShareRateAndRestart() throws Exception {
        session("9876543210", "secret123");
        BookingScreen screen = open(BookingScreen.class);
        // items and screens are parallel arrays: the i-th item must start the i-th activity, so
        // both must keep the same order.
        int[] items = {R.id.nav_profile, R.id.nav_vehicle, R.id.nav_home, R.id.nav_driver, R.id.nav_add_amount,
                R.id.nav_balance, R.id.nav_booking, R.id.nav_contact, R.id.nav_bankaccount,
                R.id.nav_working_location, R.id.nav_password};
        Class<?>[] screens = {Profile.class, VehicleList.class, AddHomeLocation.class, DriverList.class,
                AddAmount.class, Balance.class, BookingList.class, Contact.class, BankAccount.class,
                AddWorkingLocation.class, EditPassword.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(drawer(screen, items[i]));
            // nextStarted consumes the intent, so each pass sees only what the current item
            // started.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        assertTrue(drawer(screen, R.id.nav_share));
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the tail of the shared text is fixed: the store link for the app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=in.tellalio.taxibazaarvendor"));
        assertTrue(drawer(screen, R.id.nav_send));
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=in.tellalio.taxibazaarvendor", rate.getDataString());
        // Restart comes last because it finishes the screen that every other item is fired on.
        assertFalse(screen.isFinishing());
        assertTrue(drawer(screen, R.id.nav_restart));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logoutAndDeleteAccountEndTheSessionAndGoToSplash() throws Exception {
        // Each pass needs a fresh session and screen, because the first pass removes the stored
        // session.
        for (int item : new int[]{R.id.nav_logout, R.id.nav_delete}) {
            session("9876543210", "secret123");
            BookingScreen screen = open(BookingScreen.class);
            assertTrue(drawer(screen, item));
            assertEquals(SplashScreen.class.getName(), nextStarted().getComponent().getClassName());
            assertTrue(screen.isFinishing());
            assertNull(prefs().getString("uniqueid", null));
            assertNull(prefs().getString("auth", null));
            assertNull(prefs().getString("logout", null));
        }
        // The account is gone: logging in again fails.
        JSONObject login = new JsonParser().makeHttpRequest(URLList.url_login, new JSONObject()
                .put("username", "9876543210").put("password", "secret123").put("token", "").toString());
        assertEquals("0", login.getString("status"));
    }
}
