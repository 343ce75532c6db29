package in.tellalio.taxibazaarvendor;

import static org.junit.Assert.assertEquals;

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
        prefs().edit().putString(TagList.tag_logout, "").commit();
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(BookingScreen.class.getName(), nextStarted().getComponent().getClassName());
    }
}
