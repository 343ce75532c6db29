/*
 * The start: does the host's part and no more, launches the launcher activity SplashScreen, lets its
 * logo slide and tagline fade end, opens the screen it routes to and prints which one that is.
 * Run by the README's start command (surefire, -Dtest=StartApp); -Dstart.logout=yes first stores the
 * "logout" preference that a finished login leaves behind.
 */
package hoststub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.tellalio.taxibazaarvendor.SplashScreen;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.startProcess();
        Application app = RuntimeEnvironment.getApplication();
        String logout = System.getProperty("start.logout");
        if (logout != null) {
            app.getSharedPreferences("taxibazaarvendor", Context.MODE_PRIVATE).edit().putString("logout", logout).commit();
        }
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent[] next = new Intent[1];
        Host.runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        if (next[0] == null) {
            throw new AssertionError("SplashScreen routed nowhere");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        Activity reached = Robolectric.buildActivity(screen, next[0]).setup().get();
        System.out.println("Reached screen: " + reached.getClass().getSimpleName());
    }
}
