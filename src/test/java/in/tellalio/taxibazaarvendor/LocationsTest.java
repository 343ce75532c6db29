/*
 * Drives the home-city and working-state screens under Robolectric as the vendor RAVI, against the
 * backend the Hosted base talks to. Each test opens a screen and waits with shown until its list
 * is drawn. It then ticks rows through box as a user would, taps save through check and compares
 * the message that comes back. stored asks the backend what it now holds, and ticked reads the
 * adapter's row models, so it also covers rows scrolled off screen. Tests that point a URLList
 * field elsewhere restore it in finally, because those fields are static and outlive the test.
 */
package in.tellalio.taxibazaarvendor;

import static in.tellalio.taxibazaarvendor.VehiclesTest.check;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import in.tellalio.taxibazaarvendor.models.WorkingLocation;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class LocationsTest extends Hosted {
    /**
     * Both screens use this save id, so check taps the same view on either screen.
     */
    private static final int SAVE = R.id.save_city_list;

    @Test
    public void homeCityListsCitiesTicksStoredOneAndSavesOnlyOne() throws Exception {
        session(RAVI, "secret123");
        ListView list = shown(open(AddHomeLocation.class), R.id.home_list);
        Activity a = (Activity) list.getContext();
        assertEquals(67, list.getAdapter().getCount());
        assertEquals("Agra", ((WorkingLocation) list.getAdapter().getItem(0)).getState_name());
        // Only the city stored for RAVI starts ticked.
        assertEquals("[Pune]", ticked(list).toString());

        // Ticking Mumbai on top of the stored Pune makes two ticked rows, which the save refuses.
        box(list, 45).performClick(); // Mumbai
        assertEquals("Pune", ((WorkingLocation) list.getAdapter().getItem(52)).getState_name());
        assertEquals(true, box(list, 52).isChecked());
        assertEquals("Only 1 Home City can be selected", check(a, SAVE));
        // Unticking Pune and then Mumbai leaves no row ticked; the save then shows "Selected 1
        // option", and the backend keeps Pune.
        box(list, 52).performClick();
        box(list, 45).performClick();
        assertEquals("Selected 1 option", check(a, SAVE));
        assertEquals("[{\"city_name\":\"Pune\"}]", stored(URLList.url_get_city, "city"));

        // With exactly Mumbai ticked, the save goes through and replaces Pune on the backend.
        box(list, 45).performClick();
        assertEquals("Updated", check(a, SAVE));
        assertEquals("[{\"city_name\":\"Mumbai\"}]", stored(URLList.url_get_city, "city"));
    }

    @Test
    public void workingStatesTicksStoredOnesAndSavingKeepsThem() throws Exception {
        session(RAVI, "secret123");
        ListView list = shown(open(AddWorkingLocation.class), R.id.working_list);
        // The stored states Goa and Maharashtra start ticked.
        assertEquals(36, list.getAdapter().getCount());
        assertEquals("[Goa, Maharashtra]", ticked(list).toString());

        // The user ticks two states near the top and saves; the stored ones stay ticked.
        box(list, 0).performClick(); // Andhra Pradesh
        box(list, 6).performClick(); // Gujarat
        assertEquals("Updated", check((Activity) list.getContext(), SAVE));
        // Reopening the screen proves the saved states come back from the backend and not from the
        // old screen.
        ListView again = shown(open(AddWorkingLocation.class), R.id.working_list);
        assertEquals("[Andhra Pradesh, Goa, Gujarat, Maharashtra]", ticked(again).toString());

        // Each ticked state gets a messaging topic, a state with a space in its name too.
        box(again, 11).performClick(); // Kerala
        box(again, 22).performClick(); // Tamil Nadu
        assertEquals("Updated", check((Activity) again.getContext(), SAVE));
        // Topic names are the lowercased state names with the space turned into an underscore; the
        // queue fills later, hence runUntil.
        runUntil(() -> lastChange("kerala").equals("S") && lastChange("tamil_nadu").equals("S"));
        // Unticking Tamil Nadu and saving queues an unsubscribe for its topic.
        box(again, 22).performClick();
        assertEquals("Updated", check((Activity) again.getContext(), SAVE));
        runUntil(() -> lastChange("tamil_nadu").equals("U"));
    }

    @Test
    public void moreThanTenStatesAreRefused() throws Exception {
        session(RAVI, "secret123");
        ListView list = shown(open(AddWorkingLocation.class), R.id.working_list);
        // Indices 0 to 10 without Goa's 5 give ten clicks, which together with the states already
        // ticked go past the limit of ten.
        for (int i = 0; i <= 10; i++) {
            if (i != 5) { // Goa, already ticked
                box(list, i).performClick();
            }
        }
        assertEquals("Maximum 10 areas can be selected", check((Activity) list.getContext(), SAVE));
        // The refused save leaves the backend's two states as they were.
        assertEquals("[{\"state_name\":\"Maharashtra\"},{\"state_name\":\"Goa\"}]", stored(URLList.url_get_states, "states"));
    }

    @Test
    public void homeCityFailuresAreShownNotUpdated() throws Exception {
        session(RAVI, "secret123");
        String get = URLList.url_get_city;
        String update = URLList.url_update_city;
        try {
            URLList.url_get_city = "http://127.0.0.1:1/get_home_city.php"; // nothing answers there
            // With the load failing, the list has no rows and an error snackbar shows.
            AddHomeLocation empty = open(AddHomeLocation.class);
            assertEquals("Unable to handel request!!!", snackbar(empty));
            // Waits for that snackbar to leave, so the next message read is the save's own.
            runUntil(() -> empty.findViewById(com.google.android.material.R.id.snackbar_text) == null);
            // Saving with nothing ticked gives the same "Selected 1 option" as in the first test.
            assertEquals("Selected 1 option", check(empty, SAVE));

            URLList.url_get_city = get;
            URLList.url_update_city = URLList.domain + "none.php"; // answers status 0
            ListView list = shown(open(AddHomeLocation.class), R.id.home_list);
            box(list, 52).performClick(); // Pune off
            box(list, 45).performClick(); // Mumbai on
            // The backend's status 0 answer is shown as the generic error.
            assertEquals("Unable to handel request!!!", check((Activity) list.getContext(), SAVE));
        } finally {
            URLList.url_get_city = get;
            URLList.url_update_city = update;
        }
    }

    @Test
    public void workingStatesLoadAfterLeavingMidRequestAndARejectedSaveIsShown() throws Exception {
        session(RAVI, "secret123");
        // The user leaves before the states come, and comes back.
        ActivityController<AddWorkingLocation> controller = Robolectric.buildActivity(AddWorkingLocation.class).setup();
        // Leaves and returns before the response arrives; the list must still fill and the loading
        // dialog must end up closed.
        controller.pause().stop().restart().start().resume();
        ListView list = shown(controller.get(), R.id.working_list);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String update = URLList.url_update;
        URLList.url_update = URLList.domain + "none.php"; // answers status 0
        try {
            assertEquals("Unable to handel request!!!", check(controller.get(), SAVE));
        } finally {
            URLList.url_update = update;
        }
    }

    /** The screen's list once the stored choice has come and the rows are drawn. */
    private static ListView shown(Activity a, int id) {
        ListView list = a.findViewById(id);
        // Waits for both an adapter and at least one laid-out row, since box and ticked need them.
        runUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /**
     * Collects the names of the rows whose model is checked, in adapter order, which is the order
     * the expected lists are written in.
     */
    private static List<String> ticked(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            WorkingLocation row = (WorkingLocation) adapter.getItem(i);
            if (row.getChecked()) {
                out.add(row.getState_name());
            }
        }
        return out;
    }

    /** The checkbox of row i, scrolled into view as a user scrolls. */
    private static CheckBox box(ListView list, int i) {
        // setSelection scrolls row i into view, because rows outside the visible range have no
        // child view.
        list.setSelection(i);
        runUntil(() -> i >= list.getFirstVisiblePosition() && i < list.getFirstVisiblePosition() + list.getChildCount());
        // Child views are indexed from the first visible row: with row 40 first visible, row 45 is
        // child 5.
        return list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.city_select);
    }

    /** The last change firebase-messaging has queued for a topic: "S" subscribe, "U" unsubscribe, "" none. */
    private String lastChange(String topic) {
        // Returns "" when the queue is empty or never names the topic.
        String last = "";
        for (String change : app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "").split(",")) {
            // A later entry overwrites an earlier one, so the last operation wins: for the queue
            // "S!kerala,S!tamil_nadu,U!tamil_nadu", tamil_nadu gives "U".
            last = change.endsWith("!" + topic) ? change.substring(0, 1) : last;
        }
        return last;
    }

    /** What the backend holds for Ravi, as the screens fetch it. */
    private static String stored(String url, String key) throws Exception {
        // Posts {"phone_no": RAVI} to the url and returns the array under key as JSON text, the
        // shape the assertions spell out.
        return new JsonParser().makeHttpRequest(url, new JSONObject().put("phone_no", RAVI).toString()).getJSONArray(key).toString();
    }
}
