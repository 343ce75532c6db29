/*
 * Robolectric tests of the vehicle screens, checking the list's order, text and tint colours. They
 * also cover opening a vehicle's detail screen with its four images, and AddVehicle's form checks
 * before it posts a vehicle that then shows in the list and under AddVehicle in the Firebase
 * Database. The static helpers below read list rows as strings, wait for images and Snackbars,
 * write small PNG files and answer the image picker. Each helper drives the screen and then waits,
 * through runUntil or by idling the main looper, for the result to show.
 */
package in.tellalio.taxibazaarvendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BlendModeColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class VehiclesTest extends Hosted {

    @Test
    public void listShowsVehiclesAndTapOpensDetailWithImages() throws Exception {
        session(RAVI, "secret123");
        VehicleList list = open(VehicleList.class);
        ListView rows = list.findViewById(R.id.vehicle_list);
        // Newest first: the server's order reversed.
        assertEquals("[Vehicle No. : MH14CD5678|Vehicle Model : Innova Crysta|Status : Verification Pending|red, "
                + "Vehicle No. : MH12AB1234|Vehicle Model : Swift Dzire|Status : Verified|green]", texts(rows, 2).toString());

        // Given the reversed order, row 1 is the older, verified MH12AB1234, so its extras should
        // carry the raw verified flag "1" while the row itself shows "Verified".
        shadowOf(rows).performItemClick(1);
        Intent detail = nextStarted();
        assertEquals(VehicleDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("MH12AB1234 Swift Dzire 1", detail.getStringExtra("number") + " "
                + detail.getStringExtra("model") + " " + detail.getStringExtra("verified"));
        Activity screen = open(VehicleDetail.class, detail);
        assertEquals("Vehicle Number : MH12AB1234", text(screen, R.id.vehicle_number));
        assertEquals("Model Number : Swift Dzire", text(screen, R.id.vehicle_model_number));
        // The images load after the screen is set up, so the test polls until all four ImageViews
        // hold a drawable instead of checking once.
        runUntil(() -> loaded(screen, R.id.rc_image, R.id.permit_image, R.id.insurance_image, R.id.car_image));

        tap(list, R.id.add_vehicle_icon);
        assertEquals(AddVehicle.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void addVehicleChecksFormThenPostsFourImages() throws Exception {
        session(RAVI, "secret123");
        AddVehicle add = open(AddVehicle.class);
        int button = R.id.add_vehicle_button;
        assertEquals("Plz fill subject and details!!!", check(add, button));
        // A number of blanks alone still gives the fill message, so the check ignores surrounding
        // spaces.
        type(add, R.id.vehicle_number, "   ");
        type(add, R.id.model_no, "Ertiga");
        assertEquals("Plz fill subject and details!!!", check(add, button));
        // The padded number passes the text check, and the list later shows it trimmed as
        // "MH12XY9999".
        type(add, R.id.vehicle_number, " MH12XY9999 ");
        assertEquals("Please Upload Images", check(add, button));
        // A gallery that gives no file path: the image still loads, under the default name.
        png("aadhar");
        Robolectric.setupContentProvider(DriversTest.Gallery.class, "gallery");
        pick(add, R.id.rc_upload, Uri.parse("content://gallery/images/cloud"));
        assertEquals("Name", text(add, R.id.rc_image_text));
        // Picking again for the RC row replaces the image taken from the gallery.
        pick(add, R.id.rc_upload, png("rc"));
        pick(add, R.id.permit_upload, png("permit"));
        pick(add, R.id.insurance_upload, png("insurance"));
        // Three of the four images are still refused, so every upload row must have an image
        // before the form is posted.
        assertEquals("Please Upload Images", check(add, button));
        pick(add, R.id.car_image_upload, png("car"));
        // The label is the picked file's name without its ".png" extension.
        assertEquals("car", text(add, R.id.car_image_text));
        assertTrue(loaded(add, R.id.rc_image, R.id.permit_image, R.id.insurance_image, R.id.car_image));

        tap(add, button);
        // The screen finishes once the post has succeeded, so the test waits for that before
        // reading the toast it left.
        runUntil(add::isFinishing);
        assertEquals("Vehicle added, verification pending", ShadowToast.getTextOfLatestToast());
        // A fresh list now has three rows, and the new vehicle comes first because the list shows
        // the newest first.
        VehicleList list = open(VehicleList.class);
        assertEquals("Vehicle No. : MH12XY9999|Vehicle Model : Ertiga|Status : Verification Pending|red",
                texts(list.findViewById(R.id.vehicle_list), 3).get(0));
        List<String> nodes = new ArrayList<>();
        // Children under AddVehicle/<vendor> come back in push order, so the two already present
        // come first and the new node is at index 2, with verified "0".
        for (DataSnapshot s : FirebaseDatabase.getInstance().getReference("AddVehicle/" + RAVI).get().getResult().getChildren()) {
            nodes.add(s.child("vehicle_number").getValue(String.class) + " " + s.child("vehicle_model_number").getValue(String.class)
                    + " " + s.child("verified").getValue(String.class));
        }
        assertEquals("MH12XY9999 Ertiga 0", nodes.get(2));
    }

    // ---- helpers (DriversTest and LocationsTest use them too) ----


    /** Each row of a driver or vehicle list as "title|detail|status|tint", once n rows are shown. */
    static List<String> texts(ListView list, int n) {
        // This waits until exactly n rows are laid out, so asking for fewer rows than the list
        // will show never matches.
        runUntil(() -> list.getChildCount() == n);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            View row = list.getChildAt(i);
            // The row's tint is read by reflection from the background drawable's
            // mBlendModeColorFilter field, which is not public.
            BlendModeColorFilter tint = ReflectionHelpers.getField(row.findViewById(R.id.verified_tint).getBackground(),
                    "mBlendModeColorFilter");
            int color = tint.getColor();
            out.add(((TextView) row.findViewById(R.id.title)).getText() + "|" + ((TextView) row.findViewById(R.id.detail)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.verified)).getText() + "|"
                    + (color == list.getContext().getColor(R.color.green) ? "green" : color == list.getContext().getColor(R.color.red) ? "red" : "?"));
        }
        return out;
    }

    /**
     * This returns false on the first ImageView with no drawable, and true when called with no
     * ids.
     */
    static boolean loaded(Activity a, int... ids) {
        for (int id : ids) {
            if (((ImageView) a.findViewById(id)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    /** Taps the button and returns the Snackbar it shows, once that one has gone again. */
    static String check(Activity a, int button) {
        tap(a, button);
        String text = snackbar(a);
        // Waiting for the Snackbar to leave keeps a later check from reading this one's stale
        // text.
        runUntil(() -> a.findViewById(com.google.android.material.R.id.snackbar_text) == null);
        return text;
    }

    /** A small PNG in the app's cache, as a gallery file. */
    static Uri png(String name) throws Exception {
        File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        Files.write(f.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mM4oaGBFTEMLQkAgl1GARdiiXUAAAAASUVORK5CYII="));
        // A file URI carries a real path, unlike the content URI used for the gallery case.
        return Uri.fromFile(f);
    }

    /** Taps an upload row and answers its image picker with the given image, as the picker does. */
    static void pick(Activity a, int upload, Uri image) {
        tap(a, upload);
        // The tap starts a chooser for a result, and the actual pick intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK + " image/*", picker.getAction() + " " + picker.getType());
        // The result is sent against the chooser intent that was started, with the image as the
        // data. Idling the main looper then lets the screen load the image and set its label
        // before the caller checks them.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
