package in.tellalio.taxibazaarvendor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import hoststub.Host;

/** Base of the app's tests: the host's part before each test, and the few steps every test takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class Hosted {
    /** The seeded verified vendor (stubs/backend/backendstub/seed.json). */
    static final String RAVI = "9876543210";
    protected Application app;

    @Before
    public void startProcess() {
        Host.startProcess();
        app = RuntimeEnvironment.getApplication();
        // The storage permission Login asks for at the first start, granted as a user grants it.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Lets a Snackbar still showing time out, so the next test's first one is not queued behind it. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("taxibazaarvendor", Context.MODE_PRIVATE);
    }

    /** Logs in through login.php, as Login does, and stores the session Login stores. */
    protected void session(String mobile, String password) throws Exception {
        JSONObject reply = new JsonParser().makeHttpRequest(URLList.url_login,
                new JSONObject().put("username", mobile).put("password", password).put("token", "").toString());
        prefs().edit().putString("uniqueid", mobile).putString("auth", reply.getString("auth"))
                .putString("logout", "yes").commit();
    }

    protected static void runUntil(BooleanSupplier condition) {
        if (!Host.runUntil(condition)) {
            throw new AssertionError("timed out");
        }
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the app starts another activity and returns the intent. */
    protected Intent nextStarted() {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits until the activity shows a Snackbar and returns its text. */
    protected static String snackbar(Activity activity) {
        runUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list view, once its adapter holds the given number of rows. */
    protected static ListView list(Activity activity, int id, int rows) {
        ListView list = activity.findViewById(id);
        runUntil(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    /** The text of a view of a list row, bound by the list's adapter. */
    protected static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
