/*
 * Tests the driver screens for the seeded vendor: the list and detail screens, the error shown
 * when the list URL answers nothing, and the AddDriver form's checks, image picks and upload. Some
 * picks use Gallery, a content provider registered under the authority gallery. For a content URI
 * it reports a file path, or none, and serves the bytes of aadhar.png from the cache directory.
 * Helpers for picking, checking and reading rows come from VehiclesTest.
 */
package in.tellalio.taxibazaarvendor;

import static in.tellalio.taxibazaarvendor.VehiclesTest.check;
import static in.tellalio.taxibazaarvendor.VehiclesTest.loaded;
import static in.tellalio.taxibazaarvendor.VehiclesTest.pick;
import static in.tellalio.taxibazaarvendor.VehiclesTest.png;
import static in.tellalio.taxibazaarvendor.VehiclesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DriversTest extends Hosted {
    @Test
    public void listShowsDriversAndTapOpensDetailWithImages() throws Exception {
        session(RAVI, "secret123");
        DriverList list = open(DriverList.class);
        ListView rows = list.findViewById(R.id.driver_list);
        // The pending driver's status is red and the verified one's is green.
        assertEquals("[Name : Amit Shinde|Licence no. : MH1420150005678|Status : Verification Pending|red, "
                + "Name : Suresh Patil|Licence no. : MH1220110001234|Status : Verified|green]", texts(rows, 2).toString());

        // Tapping row 0 (Amit Shinde) starts DriverDetail. That same intent is used to build the
        // detail screen, so it gets the row's data.
        shadowOf(rows).performItemClick(0);
        Intent detail = nextStarted();
        assertEquals(DriverDetail.class.getName(), detail.getComponent().getClassName());
        Activity screen = open(DriverDetail.class, detail);
        assertEquals("Name : Amit Shinde|Phone Number : 9822000002|Licence Number : MH1420150005678|Aadhar Number : 444455556666",
                text(screen, R.id.driver_name) + "|" + text(screen, R.id.driver_phone_number) + "|"
                        + text(screen, R.id.driver_licence_number) + "|" + text(screen, R.id.driver_aadhar_number));
        // Both images load asynchronously, so the test waits for both.
        runUntil(() -> loaded(screen, R.id.licence_image, R.id.aadhar_image));

        tap(list, R.id.add_driver_icon);
        assertEquals(AddDriver.class.getName(), nextStarted().getComponent().getClassName());

        String url = URLList.url_driver_list;
        // Nothing listens on port 1 of the loopback address, so the request fails and the list
        // shows its error Snackbar.
        URLList.url_driver_list = "http://127.0.0.1:1/getDriverList.php"; // nothing answers there
        try {
            assertEquals("Server Error!!!", snackbar(open(DriverList.class)));
        } finally {
            URLList.url_driver_list = url;
        }
    }

    @Test
    public void anImageWithoutFilePathIsTakenUnderTheDefaultName() throws Exception {
        session(RAVI, "secret123");
        AddDriver add = open(AddDriver.class);
        type(add, R.id.driver_name, "Vijay More");
        type(add, R.id.licence_number, "MH1220190009999");
        type(add, R.id.driver_phone, "9822000003");
        type(add, R.id.aadhar_number, "777788889999");
        // Gallery must be registered before the pick so that the content URI resolves.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        png("aadhar");
        // The cloud segment makes Gallery report a null path, so the label falls back to Name.
        pick(add, R.id.licence_upload, Uri.parse("content://gallery/images/cloud"));
        assertEquals("Name", text(add, R.id.licence_text));
        // Only the licence was picked, so the form still stops at the aadhar image.
        assertEquals("Please Upload Aadhar Image", check(add, R.id.add_driver_button));
    }

    @Test
    public void addDriverChecksFormThenPostsTwoImages() throws Exception {
        session(RAVI, "secret123");
        AddDriver add = open(AddDriver.class);
        int button = R.id.add_driver_button;
        // The checks run in a fixed order, and each message appears only once all earlier checks
        // pass.
        assertEquals("Plz fill all details!!!", check(add, button));
        type(add, R.id.driver_name, "Vijay More");
        type(add, R.id.licence_number, "MH1220190009999");
        // A nine-digit phone and an eleven-digit Aadhar: the phone check fails first.
        type(add, R.id.driver_phone, "982200000");
        type(add, R.id.aadhar_number, "77778888999");
        assertEquals("Incorrect Phone No!!!", check(add, button));
        // With the spaces around them, the ten digits still pass, so the next failure is the
        // Aadhar.
        type(add, R.id.driver_phone, " 9822000003 ");
        assertEquals("Incorrect Aadhar!!!", check(add, button));
        type(add, R.id.aadhar_number, "777788889999");
        assertEquals("Please Upload Licence Image", check(add, button));
        pick(add, R.id.licence_upload, png("licence"));
        assertEquals("Please Upload Aadhar Image", check(add, button));
        // The aadhar image comes from a gallery provider (content: URI, path in its DATA column).
        png("aadhar");
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // The label shows the file name from Gallery's DATA path, aadhar.png.
        pick(add, R.id.aadhar_upload, Uri.parse("content://gallery/images/7"));
        assertEquals("licence|aadhar.png", text(add, R.id.licence_text) + "|" + text(add, R.id.aadhar_text));

        tap(add, button);
        // The upload runs in the background, and the screen finishes once it succeeds.
        runUntil(add::isFinishing);
        assertEquals("Driver added, verification pending", ShadowToast.getTextOfLatestToast());
        DriverList list = open(DriverList.class);
        // The new driver is row 0 of the three rows now listed, pending and red.
        assertEquals("Name : Vijay More|Licence no. : MH1220190009999|Status : Verification Pending|red",
                texts(list.findViewById(R.id.driver_list), 3).get(0));
        DataSnapshot node = null;
        // node ends as the last child in key order under AddDriver/<vendor>, taken to be the
        // driver just added.
        for (DataSnapshot s : FirebaseDatabase.getInstance().getReference("AddDriver/" + RAVI).get().getResult().getChildren()) {
            node = s;
        }
        // A new driver is stored with verified as the string 0.
        assertEquals("Vijay More 9822000003 MH1220190009999 0", node.child("driver_name").getValue(String.class) + " "
                + node.child("driver_number").getValue(String.class) + " " + node.child("licence_number").getValue(String.class)
                + " " + node.child("verified").getValue(String.class));
    }

    /** The device's image gallery: the picked image's file path ("cloud": none) and bytes. */
    public static class Gallery extends ContentProvider {
        /**
         * Every URI maps to this one file, whatever its path.
         */
        private File file() {
            return new File(getContext().getCacheDir(), "aadhar.png");
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            // The cursor takes the caller's projection but each row holds one value, so a query
            // must ask for exactly one column.
            MatrixCursor c = new MatrixCursor(columns);
            // A last segment of cloud gives a null path; any other segment gives the file's full
            // path.
            c.addRow(new Object[] {uri.getLastPathSegment().equals("cloud") ? null : file().getPath()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every URI opens the same file read-only.
            return ParcelFileDescriptor.open(file(), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            // There is nothing to set up; true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            // Insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
