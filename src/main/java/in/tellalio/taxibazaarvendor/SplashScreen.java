/*
 * Shows the launch screen, prepares push messaging and sends the user to the next screen. onCreate
 * subscribes to the "newbooking" Firebase topic when no "topic" preference exists, registers three
 * high-importance notification channels, and chains two animations: the logo slides down, then the
 * tagline fades in. onResume inflates the layout again and runs the same chain. At the end of that
 * fade, the logout key in the "taxibazaarvendor" preferences picks the next screen. Both channel
 * helpers build the same kind of channel and differ only in the raw sound they attach.
 */
package in.tellalio.taxibazaarvendor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;

public class SplashScreen extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Nothing in this class writes "topic", so unless other code stores it, this subscribes to
        // "newbooking" on every launch.
        SharedPreferences sp = getSharedPreferences("taxibazaarvendor", MODE_PRIVATE);
        String topic = sp.getString("topic", null);
        if(topic == null){
            FirebaseMessaging.getInstance().subscribeToTopic("newbooking");
        }

        // These calls run on every onCreate; registering an ID that already exists only refreshes
        // its name and description. "BookingsAlert" and "Default" get the allert_1_test sound,
        // while "BookingsAlertLight" gets allert_0_test. Notifications posted elsewhere must name
        // one of these IDs to get these settings.
        createNotificationChannel("BookingsAlert", "Bookings Alert","This Channel helps to Alert When New Booking is Available");
        createNotificationChannel("Default", "Default channel","This Channel helps to Alert with Latest Information");
        createNotificationChannelLight("BookingsAlertLight", "Booking Alert Not Emergency","This Channel helps to Alert When New Booking is Available but not an emergency case");

        final ImageView logo = findViewById(R.id.logo);
        final TextView tagline = findViewById(R.id.tagline);
        final Animation fadeout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
        final Animation slidedown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slidetoptobottom);
        // The tagline is made visible only when slidedown ends. Setting the listener right after
        // startAnimation still catches that end, because the animation only starts running on a
        // later frame.
        logo.startAnimation(slidedown);
        slidedown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                tagline.setVisibility(View.VISIBLE);
                tagline.startAnimation(fadeout);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                SharedPreferences sp = getSharedPreferences("taxibazaarvendor", MODE_PRIVATE);
                String logout = sp.getString(TagList.tag_logout, null);
                if(logout == null)
                {
                    Intent i = new Intent(SplashScreen.this, SplashScreen.class);
                    startActivity(i);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Inflating the layout again gives fresh logo and tagline views, so this chain animates
        // views separate from the ones onCreate used. onResume follows onCreate on the first start
        // and also runs whenever the user returns here, so the animation and routing repeat each
        // time.
        setContentView(R.layout.activity_splash_screen);
        final ImageView logo = findViewById(R.id.logo);
        final TextView tagline = findViewById(R.id.tagline);
        final Animation fadeout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
        final Animation slidedown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slidetoptobottom);
        logo.startAnimation(slidedown);
        slidedown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                tagline.setVisibility(View.VISIBLE);
                tagline.startAnimation(fadeout);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Any stored string under the logout key sends the user to BookingScreen; no value
                // (null) sends them to Login.
                SharedPreferences sp = getSharedPreferences("taxibazaarvendor", MODE_PRIVATE);
                String logout = sp.getString(TagList.tag_logout, null);
                if(logout == null)
                {
                    // Calling finish() before startActivity still launches the Intent, because the
                    // activity is only marked as finishing. The splash is then gone from the back
                    // stack, so back on the next screen does not return here.
                    finish();
                    Intent i = new Intent(SplashScreen.this, Login.class);
                    startActivity(i);
                }
                else
                {
                    finish();
                    Intent i = new Intent(SplashScreen.this, BookingScreen.class);
                    startActivity(i);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Registers one IMPORTANCE_HIGH channel that plays the raw resource allert_1_test with
     * notification usage attributes and a fixed vibration pattern. On API levels below 26 the
     * whole body is skipped and nothing is registered.
     */
    private void createNotificationChannel(String CHANNEL_ID,CharSequence name , String description) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);

            AudioAttributes att = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            Uri sound = Uri.parse(new StringBuilder()
                    .append(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .append("://")
                    .append(getPackageName())
                    .append("/" + R.raw.allert_1_test)
                    .toString());

            channel.setDescription(description);
            channel.setSound(sound, att);
            // Values alternate off and on durations in milliseconds, starting with a delay: wait
            // 100, vibrate 200, wait 300, vibrate 400, and so on, for 2800 ms in all.
            channel.setVibrationPattern(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 });
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds a channel of the same kind as createNotificationChannel, with the same importance and
     * vibration pattern; only the sound differs, using allert_0_test.
     */
    private void createNotificationChannelLight(String CHANNEL_ID,CharSequence name , String description) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);

            AudioAttributes att = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            Uri sound = Uri.parse(new StringBuilder()
                    .append(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .append("://")
                    .append(getPackageName())
                    .append("/" + R.raw.allert_0_test)
                    .toString());

            channel.setDescription(description);
            channel.setSound(sound, att);
            channel.setVibrationPattern(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 });
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
    @Override
    public void onBackPressed() {
        finish();
    }
}
