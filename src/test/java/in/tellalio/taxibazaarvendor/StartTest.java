/*
 * Checks, under Robolectric, where SplashScreen sends the user on start-up and which notification
 * channels it creates. With no stored session it should open Login, and once a logout preference
 * exists it should open BookingScreen. It should also create three high-importance channels, two
 * of which carry their own raw alert sound.
 */
package in.tellalio.taxibazaarvendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends Hosted {
    @Test
    public void withoutSessionSplashRoutesToLogin() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withLogoutPreferenceSplashRoutesToBookingScreen() {
        // The stored value is empty, yet BookingScreen is expected, so for this routing only the
        // key being present counts.
        prefs().edit().putString(TagList.tag_logout, "").commit();
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(BookingScreen.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void splashMakesTheThreeNotificationChannels() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (String id : new String[]{"BookingsAlert", "Default", "BookingsAlertLight"}) {
            assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(id).getImportance());
        }
        // The channel sound is matched only by its suffix, the raw resource id, which ties each
        // alert channel to its own sound file.
        assertTrue(manager.getNotificationChannel("BookingsAlert").getSound().toString().endsWith("/" + R.raw.allert_1_test));
        assertTrue(manager.getNotificationChannel("BookingsAlertLight").getSound().toString().endsWith("/" + R.raw.allert_0_test));
    }
}
