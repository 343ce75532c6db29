/*
 * Exercises vendor sign-up from the Login link, through phone verification, to the SignupVendor
 * form and its field checks, its three document uploads and the screen a finished sign-up leads
 * to. submit types the form from GOOD with one field overridden, and pick answers the gallery
 * picker for one upload area. uploadAll registers a content provider and input streams so that
 * each area can be picked. It then checks each file in FirebaseStorage and its record in
 * FirebaseDatabase through record. A new number goes on to Payment, while an already registered
 * one goes to Login.
 */
package in.tellalio.taxibazaarvendor;

import static in.tellalio.taxibazaarvendor.LoginTest.see;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

public class SignupTest extends Hosted {
    @Before
    public void plain() {
        LoginTest.plainSnackbars();
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * FIELDS and GOOD are parallel: GOOD[f] is a valid value for FIELDS[f].
     */
    private static final int[] FIELDS = {R.id.name, R.id.email, R.id.registered_name, R.id.aadhar_number,
            R.id.pan_number, R.id.password, R.id.confirmpassword};
    private static final String[] GOOD = {"Asha Cabs", "asha@example.com", "Asha Cabs LLP", "123456789012",
            "ABCDE1234F", "secret9", "secret9"};
    /**
     * FOLDERS[i] is the storage and database folder for the upload area AREAS[i].
     */
    private static final String[] FOLDERS = {"Aadhar", "Pancard", "RegisteredName"};
    private static final int[] AREAS = {R.id.addhar_upload, R.id.pan_upload, R.id.name_upload};

    /** Types the form (all but the mobile number), with field i set to value, and taps sign up. */
    private void submit(SignupVendor form, int i, String value, String message) {
        // An index of -1 matches no field, so every GOOD value is typed.
        for (int f = 0; f < FIELDS.length; f++) {
            type(form, FIELDS[f], f == i ? value : GOOD[f]);
        }
        tap(form, R.id.signupvendorbutton);
        // A null message skips the wait, for submits that are expected to succeed.
        if (message != null) {
            see(form, message);
        }
    }

    /** Taps an upload area and answers its gallery pick with the URI, as the picker would. */
    private void pick(SignupVendor form, int area, Uri uri) {
        tap(form, area);
        Intent picker = nextStarted();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Delivers the pick's result straight to the form, as the gallery would.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // Idling the main looper runs the form's handling of that result, which starts the upload.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DataSnapshot record(String number, String folder) {
        // Takes the folder's first child, or null when the folder has none.
        Iterator<DataSnapshot> records = FirebaseDatabase.getInstance().getReference("/Vendor/Signup/" + number + "/" + folder)
                .get().getResult().getChildren().iterator();
        return records.hasNext() ? records.next() : null;
    }

    /** Uploads the three documents named after their folders: a file: URI, then two gallery content: URIs. */
    private void uploadAll(SignupVendor form, String number) throws Exception {
        // The "media" authority answers the path queries for the gallery URIs built below.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                // Answers each query with one row holding one value: a /sdcard path named after
                // the item, or null.
                MatrixCursor cursor = new MatrixCursor(columns);
                // "cloud" stands for an item the gallery gives no file path for.
                cursor.addRow(new Object[]{uri.getLastPathSegment().equals("cloud") ? null : "/sdcard/DCIM/" + uri.getLastPathSegment() + ".png"});
                return cursor;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String where, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String where, String[] args) {
                return 0;
            }
        });
        // i=0 is Aadhar with a file: URI; Pancard and RegisteredName use content: URIs.
        for (int i = 0; i < 3; i++) {
            String folder = FOLDERS[i];
            String name = folder.toLowerCase();
            Uri uri = Uri.parse("content://media/external/images/media/" + name);
            // The stream gives the upload the folder name's bytes, which the storage check below
            // expects.
            shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(folder.getBytes()));
            String stored = name + ".png"; // a content: upload keeps the extension in its name, a file: one drops it
            // For i=0 this writes aadhar.png to the temp folder and expects
            // Vendor/Signup/<number>/Aadhar/aadhar, while Pancard is expected under
            // .../Pancard/pancard.png.
            if (i == 0) {
                File file = tmp.newFile(stored);
                Files.write(file.toPath(), folder.getBytes());
                uri = Uri.fromFile(file);
                stored = name;
            }
            pick(form, AREAS[i], uri);
            // The record appears only once the upload has completed, so the test waits for it.
            runUntil(() -> record(number, folder) != null);
            assertArrayEquals(folder.getBytes(), FirebaseStorage.storedBytes("Vendor/Signup/" + number + "/" + folder + "/" + stored));
            assertEquals(stored, record(number, folder).child("text").getValue(String.class));
            // The type is the png extension for both kinds of URI.
            assertEquals("png", record(number, folder).child("type").getValue(String.class));
        }
    }

    @Test
    public void signUpTextLeadsThroughMobileOtpToTheFormWithTheNumberLocked() {
        // Login's sign-up link opens MobileOtp.
        tap(open(Login.class), R.id.signup_text);
        MobileOtp otp = open(MobileOtp.class, nextStarted());
        type(otp, R.id.mobileno, "9822222222");
        tap(otp, R.id.sendbutton);
        // Runs the send so that the code is issued before it is typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(otp, R.id.otp, PhoneAuthProvider.lastSentCode());
        tap(otp, R.id.otpbutton);
        tap(open(SignupOption.class, nextStarted()), R.id.signup_vendor_option);
        TextView mobile = open(SignupVendor.class, nextStarted()).findViewById(R.id.mobileno);
        assertEquals("9822222222", mobile.getText().toString());
        // The number comes from verification and cannot be edited.
        assertFalse(mobile.isFocusable());
    }

    @Test
    public void formChecksShowTheFirstProblem() {
        SignupVendor form = open(SignupVendor.class);
        // Upload areas check the mobile number first: an empty one, then one that is too short.
        tap(form, R.id.addhar_upload);
        see(form, "Please fill mobile no");
        type(form, R.id.mobileno, "98222");
        tap(form, R.id.pan_upload);
        see(form, "Please check mobile no");
        type(form, R.id.mobileno, "9822222222");
        // The checks run in order and each submit shows only the first failure: empty field, short
        // PAN, mismatched passwords, short password, Aadhar not 12 digits, then missing uploads.
        submit(form, 0, "", "Please fill all fields");
        submit(form, 4, "AB", "Please fill pan number");
        submit(form, 6, "secret8", "Password doesn't match");
        // Matching five-character passwords pass the match check and fail the length check.
        type(form, R.id.confirmpassword, "abc12");
        type(form, R.id.password, "abc12");
        tap(form, R.id.signupvendorbutton);
        see(form, "Password should be greater than 6 digits");
        // Eleven digits instead of twelve.
        submit(form, 3, "12345678901", "Aadhar number incorrect");
        submit(form, -1, null, "Please Upload Images");
        // No failing submit started a screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void threeUploadsAndSignupVendorLeadToPayment() throws Exception {
        prefs().edit().putString("mobileno", "9822222222").commit(); // as MobileOtp stores it
        SignupVendor form = open(SignupVendor.class);
        uploadAll(form, "9822222222");
        // With every value valid and all three documents uploaded, the submit shows no error.
        submit(form, -1, null, null);
        assertEquals(Payment.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("9822222222", prefs().getString("payment", null));
        JSONObject login = new JsonParser().makeHttpRequest(URLList.url_login,
                new JSONObject().put("username", "9822222222").put("password", "secret9").toString());
        // The new account can log in at once with status "1" and verified 0, the case Login sends
        // to Payment.
        assertEquals("1", login.getString("status"));
        assertEquals(0, login.getInt("verified"));
    }

    @Test
    public void failedUploadIsShownAndARegisteredNumberGoesToLogin() throws Exception {
        prefs().edit().putString("mobileno", "9876543210").commit();
        SignupVendor form = open(SignupVendor.class);
        // A file: URI for a file that does not exist fails the upload and records nothing.
        pick(form, R.id.addhar_upload, Uri.fromFile(new File(tmp.getRoot(), "missing.png")));
        see(form, "Cant' Upload Try after some time!!!");
        assertNull(record("9876543210", "Aadhar"));
        // After the failure, all three uploads still work on the same form.
        uploadAll(form, "9876543210");
        // A gallery item without a file path is uploaded all the same, named after the item.
        Uri cloud = Uri.parse("content://media/external/images/media/cloud");
        shadowOf(app.getContentResolver()).registerInputStream(cloud, new ByteArrayInputStream("cloud".getBytes()));
        pick(form, R.id.pan_upload, cloud);
        // The item has no path, so it is stored under the URI's last segment with no extension.
        runUntil(() -> FirebaseStorage.storedBytes("Vendor/Signup/9876543210/Pancard/cloud") != null);
        // 9876543210 is already registered, so sign-up sends the form to Login instead of Payment.
        submit(form, -1, null, null);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void storagePermissionGrantedAfterTheFormOpensMakesItsButtonsWork() {
        // With storage permission denied, the form asks for it when it opens.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SignupVendor> controller = Robolectric.buildActivity(SignupVendor.class).setup();
        SignupVendor first = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(first).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers a grant to the first instance, as the system dialog would.
        first.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // The form replaces itself with a new instance once permission arrives, so the test waits
        // for the controller to hold the new one.
        runUntil(() -> controller.get() != first);
        tap(controller.get(), R.id.addhar_upload);
        // The validation message shows that the new form's buttons respond.
        see(controller.get(), "Please fill mobile no");
    }
}
