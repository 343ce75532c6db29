/*
 * Stand-in for the Android host's part at process start (Robolectric plays the device): starts the
 * backend stand-in on loopback and points URLList at it, empties the Firebase stand-ins and the
 * messaging topics store, and creates the manifest's content providers, which Android creates
 * before the first activity and Robolectric does not. Used by the start (StartApp) and by the tests.
 */
package hoststub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backendstub.BackendServer;

public final class Host {
    private Host() {
    }

    /** What Android does for the app's process before its first activity starts. */
    public static void startProcess() {
        int port = BackendServer.start();
        System.setProperty("urllist.domain", "http://127.0.0.1:" + port + "/");
        FirebaseAuth.resetForTests();
        FirebaseDatabase.resetForTests();
        BackendServer.reset();
        FirebaseApp.clearInstancesForTest();
        try {
            // firebase-messaging keeps its topics store in a static field; a new process starts without it.
            Field topicsStore = Class.forName("com.google.firebase.messaging.TopicsStore")
                    .getDeclaredField("topicsStoreWeakReference");
            topicsStore.setAccessible(true);
            topicsStore.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "in.tellalio.taxibazaarvendor.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "in.tellalio.taxibazaarvendor.com.squareup.picasso");
    }

    /**
     * Lets the main looper run, its clock moving on in small steps (animations, delayed posts) while
     * background work (AsyncTask, Volley, the backend) answers, until the condition holds or ten
     * seconds of real time pass. Returns whether it holds.
     */
    public static boolean runUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
