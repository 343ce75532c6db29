/*
 * Tests the change-password screen against login.php. A valid new password is posted and from then
 * on is the one that logs in. Empty, mismatched and short entries are refused before any request,
 * and an unknown vendor id gets an error message. submit fills both fields, taps and returns the
 * Snackbar text, and login reports whether the server accepts a password.
 */
package in.tellalio.taxibazaarvendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.material.R.id;

import org.json.JSONObject;
import org.junit.Test;

public class EditPasswordTest extends Hosted {

    /**
     * Returns login.php's status for the seeded number: "1" on success and "0" on failure in these
     * tests.
     */
    private static String login(String password) throws Exception {
        return new JsonParser().makeHttpRequest(URLList.url_login, new JSONObject().put("username", "9876543210")
                .put("password", password).put("token", "").toString()).getString("status");
    }

    /** Waits (as a user does) till the last Snackbar is gone, types both fields, taps, returns the new Snackbar. */
    private String submit(EditPassword e, String password, String confirm) {
        runUntil(() -> e.findViewById(id.snackbar_text) == null);
        type(e, R.id.password, password);
        type(e, R.id.confirm_password, confirm);
        tap(e, R.id.edit_password);
        return snackbar(e);
    }

    @Test
    public void newPasswordIsPostedAndThenLogsIn() throws Exception {
        session("9876543210", "secret123");
        EditPassword e = open(EditPassword.class);
        assertEquals("Password Updated", submit(e, "fresh789", "fresh789"));
        assertTrue(e.isFinishing());
        // The new password now logs in and the old one does not, which shows the server stored the
        // change.
        assertEquals("1", login("fresh789"));
        assertEquals("0", login("secret123"));
    }

    @Test
    public void emptyMismatchAndShortPasswordsAreRefusedWithoutPosting() throws Exception {
        session("9876543210", "secret123");
        EditPassword e = open(EditPassword.class);
        assertEquals("Please Fill all the fields", submit(e, "", "fresh789"));
        // A mismatch is refused and clears the password field.
        assertEquals("Both password doesn't matches", submit(e, "fresh789", "fresh780"));
        assertEquals("", ((TextView) e.findViewById(R.id.password)).getText().toString());
        // abc12 has five characters, so the length check refuses it and clears the confirm field.
        assertEquals("Password Length Should be greater than 6", submit(e, "abc12", "abc12"));
        assertEquals("", ((TextView) e.findViewById(R.id.confirm_password)).getText().toString());
        assertFalse(e.isFinishing());
        // The old password still logs in, so none of the refusals reached the server.
        assertEquals("1", login("secret123"));

        // The old screen's Snackbar must time out first, or the next screen's Snackbar would queue
        // behind it.
        runUntil(() -> e.findViewById(id.snackbar_text) == null);
        // 9000000000 is not a seeded vendor, so the update is rejected.
        prefs().edit().putString("uniqueid", "9000000000").commit();
        EditPassword unknown = open(EditPassword.class);
        assertEquals("Something went wrong, Please try after sometime", submit(unknown, "fresh789", "fresh789"));
        assertFalse(unknown.isFinishing());
    }
}
