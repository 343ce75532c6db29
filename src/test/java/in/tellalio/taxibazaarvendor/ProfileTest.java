/*
 * Covers the Profile and BankAccount screens and the profile cache that DBHelper keeps, each row
 * stamped with the day it was written. Profile fetches the vendor from the backend unless the
 * cached row is dated today; in that case it shows the cache with a "once a day" snackbar. A cache
 * from another day is replaced by a fresh fetch. serverBank changes only the backend's copy, so a
 * test can tell a fetched value from a cached one. BankAccount fills its form from the cache,
 * posts the changes and starts Profile, which then shows them.
 */
package in.tellalio.taxibazaarvendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends Hosted {

    private static String today() {
        // Uses the same yyyy.MM.dd form as the cache's date_ column, so the two compare as
        // strings.
        return new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date());
    }


    /** Profile opened until it shows the vendor (fetched, or from today's cache). */
    private Profile profile(Intent intent) {
        Profile p = open(Profile.class, intent);
        // An empty name means the screen is still loading; a filled one means the fetch or the
        // cache read is done.
        runUntil(() -> text(p, R.id.profile_name).length() > 0);
        return p;
    }

    private Cursor cached() {
        Cursor c = new DBHelper(app).getData(RAVI);
        // Callers read the first row straight away, so the cursor is moved onto it here.
        c.moveToFirst();
        return c;
    }

    private static String col(Cursor c, String name) {
        return c.getString(c.getColumnIndex(name));
    }

    /** The server's copy changed behind the app's back (as another device would). */
    private static void serverBank(String bank) throws Exception {
        // Posts to the bank account endpoint, changing Ravi's bank on the backend only, not in the
        // cache.
        new JsonParser().makeHttpRequest(URLList.url_bank_account, new JSONObject().put("phone_no", RAVI)
                .put("bank_name", bank).put("account_no", "1").put("ifsc_code", "X").put("branch_name", "Y")
                .put("account_holder", "Ravi Kumar").toString());
    }

    @Test
    public void aRejectedProfileOrBankAccountIsShown() {
        // Sets the session's number directly, so the backend rejects both requests.
        prefs().edit().putString("uniqueid", "9000000009").commit(); // no vendor has this number
        Profile p = open(Profile.class);
        assertEquals("Unable to handel request!!!", snackbar(p));
        // The loading dialog must be closed after the rejection.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        BankAccount b = open(BankAccount.class);
        tap(b, R.id.add_bank_account_button);
        // The post runs behind a dialog; once it closes, the answer has come.
        runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Unable to handel request!!!", snackbar(b));
    }

    @Test
    public void profileIsFetchedOnceAndThenReadFromTodaysCache() throws Exception {
        session(RAVI, "secret123");
        Profile p = profile(new Intent(app, Profile.class));
        assertEquals("Ravi Travels", text(p, R.id.profile_name));
        assertEquals(RAVI, text(p, R.id.profile_contact));
        assertEquals("ABCDE1234F", text(p, R.id.profile_panno));
        assertEquals("State Bank", text(p, R.id.bank_name));
        Cursor c = cached();
        assertEquals(1, c.getCount());
        assertEquals("Ravi Travels", col(c, "name"));
        assertEquals(today(), col(c, "date_"));

        serverBank("Canara Bank");
        Profile again = profile(new Intent(app, Profile.class));
        // Still State Bank: today's cached row wins over the backend's Canara Bank.
        assertEquals("State Bank", text(again, R.id.bank_name));
        assertEquals("Profile Sync will happen once a day", snackbar(again));
    }

    @Test
    public void aCacheFromAnotherDayIsReplacedByAFreshFetch() throws Exception {
        session(RAVI, "secret123");
        profile(new Intent(app, Profile.class));
        ContentValues old = new ContentValues();
        old.put("date_", "2020.01.01");
        // A null where clause updates every row, which ages the whole cache.
        new DBHelper(app).getWritableDatabase().update("profile", old, null, null);
        serverBank("Canara Bank");

        Profile p = open(Profile.class);
        runUntil(() -> text(p, R.id.bank_name).equals("Canara Bank"));
        assertEquals("Ravi Travels", text(p, R.id.profile_name));
        Cursor c = cached();
        // The fresh fetch replaces the old row rather than adding a second one.
        assertEquals(1, new DBHelper(app).numberOfRows());
        assertEquals("Canara Bank", col(c, "bank_name"));
        assertEquals(today(), col(c, "date_"));
    }

    @Test
    public void bankAccountIsPrefilledPostedAndCachedThenProfileShowsIt() throws Exception {
        session(RAVI, "secret123");
        profile(new Intent(app, Profile.class));
        BankAccount b = open(BankAccount.class);
        // The form is prefilled from the profile cached just before.
        assertEquals("State Bank", text(b, R.id.bank_name));
        assertEquals("30012345678", text(b, R.id.account_number));
        assertEquals("Ravi Kumar", text(b, R.id.account_holder));
        type(b, R.id.bank_name, "HDFC Bank");
        type(b, R.id.ifsc_code, "HDFC0000001");
        tap(b, R.id.add_bank_account_button);

        Intent next = nextStarted();
        assertEquals(Profile.class.getName(), next.getComponent().getClassName());
        // The form finishes itself after starting Profile.
        assertEquals(true, b.isFinishing());
        JSONObject server = new JsonParser().makeHttpRequest(URLList.url_profile,
                new JSONObject().put("phone_no", RAVI).toString());
        assertEquals("HDFC Bank", server.getString("bank_name"));
        assertEquals("HDFC0000001", server.getString("ifsc_code"));

        // Opens the intent the form started; it shows the new bank together with the once-a-day
        // snackbar, as with a cache read.
        Profile p = profile(next);
        assertEquals("Ravi Travels", text(p, R.id.profile_name));
        assertEquals(RAVI, text(p, R.id.profile_contact));
        assertEquals("HDFC Bank", text(p, R.id.bank_name));
        assertEquals("HDFC0000001", text(p, R.id.ifsc_phone));
        assertEquals("Profile Sync will happen once a day", snackbar(p));
    }

    @Test
    public void anotherVendorOnTheSameDeviceGetsOwnBankFormAndProfile() throws Exception {
        session(RAVI, "secret123");
        profile(new Intent(app, Profile.class));
        session("9123456780", "other456");
        BankAccount b = open(BankAccount.class);
        // The other vendor's form starts empty rather than showing Ravi's bank.
        assertEquals("", text(b, R.id.bank_name));
        // The other vendor's profile shows their own record, not Ravi's.
        Profile p = profile(new Intent(app, Profile.class));
        assertEquals("Shree Cabs", text(p, R.id.profile_name));
        assertEquals("Union Bank", text(p, R.id.bank_name));
    }
}
