/*
 * Walks a taken booking from the booking list to its detail screen, and through changing its
 * driver and its vehicle. detail opens BookingList, taps its first row and opens
 * PersonalBookingDetail with the extras that the tap produced. confirm taps a change button,
 * accepts the dialog and opens the screen it starts. After a pick, the tests call detail again, so
 * the new driver or vehicle is read from a newly opened detail screen.
 */
package in.tellalio.taxibazaarvendor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyBookingsTest extends Hosted {



    private static void tapRow(ListView list, int position) {
        // Builds the row view from the adapter instead of taking it from the list; position also
        // serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }


    /** BookingList opened from the drawer; its one row tapped; the detail screen opened with the extras. */
    private PersonalBookingDetail detail() {
        ListView bookings = list(open(BookingList.class), R.id.personal_booking_list, 1);
        tapRow(bookings, 0);
        // The item click must start the detail screen, and its intent carries the extras that the
        // detail screen is opened with.
        Intent extras = nextStarted();
        assertEquals(PersonalBookingDetail.class.getName(), extras.getComponent().getClassName());
        return open(PersonalBookingDetail.class, extras);
    }

    /** Taps the button, confirms the dialog and opens the screen it starts, as started. */
    private <T extends Activity> T confirm(Activity a, int button, String title, Class<T> next) {
        tap(a, button);
        // The latest dialog is the confirmation the button just raised, and its title tells which
        // change is being asked for.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting finishes the detail screen, so the test waits for that before it reads the
        // started intent.
        runUntil(a::isFinishing);
        Intent intent = nextStarted();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // The booking id and its lowercase parent key are passed on to the picker screen.
        assertEquals("EMT0901", intent.getStringExtra("bookingid"));
        assertEquals("emt0901", intent.getStringExtra("parent"));
        return open(next, intent);
    }

    @Test
    public void takenBookingShowsItsDetailAndTakesAnotherDriver() throws Exception {
        session("9876543210", "secret123");
        PersonalBookingDetail d = detail();
        assertEquals("Pune, Maharashtra, India", text(d, R.id.fromcity));
        assertEquals("Nashik, Maharashtra, India", text(d, R.id.tocity));
        assertEquals("Start Date : 2025-06-20", text(d, R.id.startdate));
        // This Oneway booking has no return date, so that view is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.returndate).getVisibility());
        assertEquals("Oneway | TB0901", text(d, R.id.type));
        assertEquals("2500", text(d, R.id.price));
        assertEquals("Suresh Patil", text(d, R.id.driver_name));
        assertEquals("Swift Dzire MH12AB1234", text(d, R.id.vehicle_model_number));
        assertEquals("TB0901", text(d, R.id.booking_id));

        AddDriverBooking drivers = confirm(d, R.id.add_driver, "Change Driver ?", AddDriverBooking.class);
        ListView list = list(drivers, R.id.driver_list, 2);
        assertEquals("Name : Amit Shinde", row(list, 0, R.id.title));
        assertEquals("Status : Verification Pending", row(list, 0, R.id.verified));
        assertEquals("Name : Suresh Patil", row(list, 1, R.id.title));
        assertEquals("Status : Verified", row(list, 1, R.id.verified));
        // Picking the first driver, still pending verification, is accepted and closes the picker.
        tapRow(list, 0);
        runUntil(drivers::isFinishing);

        // A newly opened detail screen shows the driver picked above.
        assertEquals("Amit Shinde", text(detail(), R.id.driver_name));
    }

    @Test
    public void takenBookingTakesAnotherVehicle() throws Exception {
        session("9876543210", "secret123");
        AddVehicleBooking vehicles = confirm(detail(), R.id.add_vehicle, "Change Vehicle ?", AddVehicleBooking.class);
        ListView list = list(vehicles, R.id.vehicle_list, 2);
        assertEquals("Vehicle No. : MH14CD5678", row(list, 0, R.id.title));
        assertEquals("Vehicle Model : Innova Crysta", row(list, 0, R.id.detail));
        assertEquals("Status : Verification Pending", row(list, 0, R.id.verified));
        assertEquals("Status : Verified", row(list, 1, R.id.verified));
        // Picks the first vehicle; the driver stays as it was.
        tapRow(list, 0);
        runUntil(vehicles::isFinishing);

        PersonalBookingDetail d = detail();
        assertEquals("MH14CD5678", text(d, R.id.vehicle_number));
        assertEquals("Innova Crysta MH14CD5678", text(d, R.id.vehicle_model_number));
        assertEquals("Suresh Patil", text(d, R.id.driver_name));
    }
}
