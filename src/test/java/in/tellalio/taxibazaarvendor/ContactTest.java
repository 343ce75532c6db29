/*
 * Tests the customer-care call button on the Contact screen in three permission states: not
 * granted, granted, and not granted after a denial that calls for a rationale. Each test taps the
 * button, then reads what Robolectric recorded: the permission request, the started activity or
 * the latest dialog. assertCallsShownNumber ties the dialled number to the text shown beside the
 * button.
 */
package in.tellalio.taxibazaarvendor;

import static android.Manifest.permission.CALL_PHONE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

public class ContactTest extends Hosted {
    @Test
    public void withoutPermissionTheCallButtonAsksForItThenCalls() {
        Contact contact = open(Contact.class);
        tap(contact, R.id.call_customer_Care);
        // The recorded request code and permissions are replayed below as the user's answer.
        PermissionsRequest asked = shadowOf(contact).getLastRequestedPermission();
        assertArrayEquals(new String[] {CALL_PHONE}, asked.requestedPermissions);
        // Requesting starts the system's permission activity. It is consumed here so the call
        // intent is the next one read later.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());

        // The user grants it.
        shadowOf(app).grantPermissions(CALL_PHONE);
        // Granting alone does not notify the activity, so the result callback is called by hand
        // with the recorded request code.
        contact.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        tap(contact, R.id.call_customer_Care);
        assertCallsShownNumber(contact);
    }

    @Test
    public void withPermissionTheCallButtonCallsCustomerCare() {
        shadowOf(app).grantPermissions(CALL_PHONE);
        Contact contact = open(Contact.class);
        tap(contact, R.id.call_customer_Care);
        assertCallsShownNumber(contact);
    }

    @Test
    public void afterADenialTheCallButtonExplainsBeforeAsking() {
        Contact contact = open(Contact.class);
        // Marks CALL_PHONE as once denied, so the screen explains before asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CALL_PHONE, true);
        tap(contact, R.id.call_customer_Care);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Call permission is needed", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No request is made while the dialog is open.
        assertNull(shadowOf(contact).getLastRequestedPermission());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The request appears only after idling the main looper, once the positive button's
        // handler has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[] {CALL_PHONE}, shadowOf(contact).getLastRequestedPermission().requestedPermissions);
    }

    private void assertCallsShownNumber(Contact contact) {
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is read from the first child of the button's parent, so the layout must keep
        // that text first.
        String shown = ((TextView) ((android.view.ViewGroup) contact.findViewById(R.id.call_customer_Care).getParent()).getChildAt(0))
                .getText().toString();
        // "... call our customer care: +91-555-010-0100" calls tel:+915550100100.
        assertEquals("tel:" + shown.substring(shown.lastIndexOf(' ') + 1).replace("-", ""), call.getDataString());
    }
}
