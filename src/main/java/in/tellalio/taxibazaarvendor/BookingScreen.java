/*
 * Shows a live list of bookings from the Firebase "/Bookings/" node, sorted by timestamp, and
 * routes the navigation drawer to the app's other screens. onCreate wires the views, starts a
 * one-shot ten-second timer and attaches a child listener. Each complete booking snapshot becomes
 * a Booking, is inserted at the top of bookingArrayList and is shown through BookingAdapter, while
 * any change or removal recreates the activity so the list is rebuilt. Tapping a row copies that
 * Booking's fields to BookingDetail as string extras. Logout and account deletion POST the stored
 * uniqueid through the shared Volley queue and clear saved preferences when the server answers
 * with status 1.
 */
package in.tellalio.taxibazaarvendor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import in.tellalio.taxibazaarvendor.adapters.BookingAdapter;
import in.tellalio.taxibazaarvendor.models.Booking;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingScreen extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Replaced by ProgressDialog.show for each logout or delete; the response and error callbacks
     * dismiss whichever dialog the field holds at that moment.
     */
    ProgressDialog loadingDialog;
    /**
     * Backing list shared with BA, which reads it directly, so every change is followed by
     * notifyDataSetChanged; index 0 holds the most recently delivered booking.
     */
    private final ArrayList<Booking> bookingArrayList = new ArrayList<>();
    private ListView booking_list;
    private Timer timer;
    private ImageView syncButton;
    /**
     * Read once from the "taxibazaarvendor" preferences in onCreate and sent as "mobileno" in the
     * logout and delete requests; null if the key was never stored.
     */
    String uniqueid;
    private RequestQueue requestQueue;
    /**
     * Kept as a field so onDestroy removes the listener from the same query it was added to.
     */
    Query myRef;
    /** Removed in onDestroy, so a finished or recreated screen gets no more calls. */
    private ChildEventListener bookingsListener;
    FirebaseDatabase database = FirebaseDatabase.getInstance();

    TextView no_booking;
    private BookingAdapter BA=null;
    private Button refreshButton;
    /**
     * 0 until the first valid booking is shown, then 1; the ten-second timer checks it to decide
     * whether refreshButton appears, and only a new instance (for example after recreate) starts
     * again at 0.
     */
    private int refresh_visible=0;

    /**
     * BA and refreshButton are assigned before the listener and the timer are set up, and both of
     * those callbacks use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        loadingDialog = new ProgressDialog(this);
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The same preferences file is cleared by the logout and delete handlers below.
        SharedPreferences sharedPreferences = getSharedPreferences("taxibazaarvendor", Context.MODE_PRIVATE);
        uniqueid = sharedPreferences.getString("uniqueid", null);
        no_booking = findViewById(R.id.no_booking);
        // Initial children arrive in ascending timestamp order, and together with the
        // insert-at-top in onChildAdded this leaves the newest booking first.
        myRef = database.getReference("/Bookings/").orderByChild("timestamp");

        booking_list = findViewById(R.id.booking_list);
        BA =new BookingAdapter(BookingScreen.this,R.layout.booking_layout,bookingArrayList);
        booking_list.setAdapter(BA);

        // Only a toast; the Firebase listener is attached whether or not a network is present.
        if (!isNetworkAvailable()){
            Toast.makeText(getApplicationContext(),"Network Not Available",Toast.LENGTH_SHORT).show();
        }
        else{
            Toast.makeText(getApplicationContext(),"Updating...wait for 5 sec",Toast.LENGTH_SHORT).show();
        }

        syncButton = findViewById(R.id.syncButton);

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the activity and removes its task instead of reloading the list in place.
                finishAndRemoveTask();
            }
        });

        refreshButton = findViewById(R.id.refresh_button);
        // Same behaviour as syncButton.
        refreshButton.setOnClickListener((v)->{
            finishAndRemoveTask();

        });

        // Show the refresh button if no booking has arrived after 10 seconds
        final Timer timer = new Timer();
        // The local Timer, not the field of the same name, is scheduled here; it fires once after
        // 10000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer's own thread, so the check and the view change are posted
                // to the UI thread, where onChildAdded sets refresh_visible.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(refresh_visible==0){
                            refreshButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Cancelling after the single run lets the timer's thread end.
                timer.cancel();
            }
        }, 10000);

        // addChildEventListener returns the listener it was given, and that listener is stored for
        // removal in onDestroy; its callbacks run on the main thread, so they update views and
        // bookingArrayList directly.
        bookingsListener = myRef.addChildEventListener(new ChildEventListener() {
            // Called once for every child already present when the listener attaches, then for
            // each new child. A snapshot missing any checked field is skipped without notice, so
            // it is never listed and does not hide the refresh button.
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                Booking booking = new Booking();

                // "unique_id" and "comment" are not among the checked fields, so setBookingid and
                // setComment can receive null.
                if (dataSnapshot.hasChild("fromcity") && dataSnapshot.hasChild("tocity") && dataSnapshot.hasChild("starting_date") && dataSnapshot.hasChild("returning_date") && dataSnapshot.hasChild("vendor_amount") && dataSnapshot.hasChild("fromcity") && dataSnapshot.hasChild("starting_time") && dataSnapshot.hasChild("returning_time") && dataSnapshot.hasChild("car_type") && dataSnapshot.hasChild("type")) {

                    // Drops everything from the last comma onward, e.g. "A, B, C" becomes "A, B";
                    // a value without a comma is kept whole.
                    if (dataSnapshot.child("fromcity").getValue(String.class).contains(",")) {
                        booking.setFromcity(dataSnapshot.child("fromcity").getValue(String.class).substring(0, dataSnapshot.child("fromcity").getValue(String.class).lastIndexOf(',')));
                    } else {
                        booking.setFromcity(dataSnapshot.child("fromcity").getValue(String.class));
                    }

                    if (dataSnapshot.child("tocity").getValue(String.class).contains(",")) {
                        booking.setTocity(dataSnapshot.child("tocity").getValue(String.class).substring(0, dataSnapshot.child("tocity").getValue(String.class).lastIndexOf(',')));
                    } else {
                        booking.setTocity(dataSnapshot.child("tocity").getValue(String.class));
                    }

                    booking.setStartdate(dataSnapshot.child("starting_date").getValue(String.class));
                    booking.setReturndate(dataSnapshot.child("returning_date").getValue(String.class));
                    booking.setPrice(dataSnapshot.child("vendor_amount").getValue(String.class));
                    booking.setBookingid(dataSnapshot.child("unique_id").getValue(String.class));
                    // Both times go from 24-hour "HH:mm" to 12-hour form through timeConversion.
                    booking.setStarttime(timeConversion(dataSnapshot.child("starting_time").getValue(String.class)));
                    booking.setReturntime(timeConversion(dataSnapshot.child("returning_time").getValue(String.class)));
                    booking.setCar_type(dataSnapshot.child("car_type").getValue(String.class));
                    booking.setComment(dataSnapshot.child("comment").getValue(String.class));

                    // Codes "1" to "5" map to display labels; any other code leaves setType
                    // uncalled for this booking.
                    if (dataSnapshot.child("type").getValue(String.class).equals("1")) {
                        booking.setType("Oneway");
                    } else if (dataSnapshot.child("type").getValue(String.class).equals("2")) {
                        booking.setType("Round Trip");
                    } else if (dataSnapshot.child("type").getValue(String.class).equals("3")) {
                        booking.setType("LocalSightSeeing");
                    }else if (dataSnapshot.child("type").getValue(String.class).equals("4")) {
                        booking.setType("Tour");
                    }else if (dataSnapshot.child("type").getValue(String.class).equals("5")) {
                        booking.setType("Airport Transfer");
                    }
                    // An absent multicity child is stored as an empty string.
                    if (dataSnapshot.hasChild("multicity")){
                        booking.setMulticity(dataSnapshot.child("multicity").getValue(String.class));
                    }
                    else{
                        booking.setMulticity("");
                    }

                    // Only the presence of a "booked" child matters, not its value; it is passed
                    // on as the text "true" or "false".
                    if (dataSnapshot.hasChild("booked")){
                        booking.setBooked("true");
                    }
                    else{
                        booking.setBooked("false");
                    }
                    if (dataSnapshot.hasChild("vendorname")){
                        booking.setVendor_name(dataSnapshot.child("vendorname").getValue(String.class));
                    }else{
                        booking.setVendor_name("");
                    }


                    // The snapshot's database key, which BookingDetail receives as "parent".
                    booking.setParent(dataSnapshot.getKey());
                    // Keep the newest booking at the top of the list
                    Collections.reverse(bookingArrayList);
                    bookingArrayList.add(booking);
                    BA.notifyDataSetChanged();
                    Collections.reverse(bookingArrayList);

                    // Setting refresh_visible to 1 stops the pending timer from showing the button
                    // later.
                    no_booking.setVisibility(View.GONE);
                    refreshButton.setVisibility(View.GONE);
                    refresh_visible=1;

                }

            }

            // Any edit to a listed booking restarts the activity; the new instance attaches a
            // fresh listener and receives every booking again, rebuilding the whole list instead
            // of patching one row.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            recreate();

            }

            // Deletions use the same full rebuild through recreate.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                recreate();
            }

            // A reorder caused by a timestamp edit also fires onChildChanged, which already
            // recreates the screen.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            // A failed or denied read leaves the list unchanged; only the ten-second timer then
            // shows refreshButton.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // BA.getItem(position) follows bookingArrayList order. Each field is sent as a String
        // extra, and String.valueOf turns a null field into the text "null".
        booking_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(BookingScreen.this, BookingDetail.class);
                intent.putExtra("from", String.valueOf(BA.getItem(position).getFromcity()));
                intent.putExtra("to", String.valueOf(BA.getItem(position).getTocity()));
                intent.putExtra("startdate", String.valueOf(BA.getItem(position).getStartdate()));
                intent.putExtra("returndate", String.valueOf(BA.getItem(position).getReturndate()));
                intent.putExtra("type", String.valueOf(BA.getItem(position).getType()));
                intent.putExtra("unique_id", String.valueOf(BA.getItem(position).getBookingid()));
                intent.putExtra("starttime", String.valueOf(BA.getItem(position).getStarttime()));
                intent.putExtra("returntime", String.valueOf(BA.getItem(position).getReturntime()));
                intent.putExtra("parent", String.valueOf(BA.getItem(position).getParent()));
                intent.putExtra("type", String.valueOf(BA.getItem(position).getType()));
                intent.putExtra("car_type", String.valueOf(BA.getItem(position).getCar_type()));
                intent.putExtra("amount", String.valueOf(BA.getItem(position).getPrice()));
                intent.putExtra("comment", String.valueOf(BA.getItem(position).getComment()));
                intent.putExtra("multicity", String.valueOf(BA.getItem(position).getMulticity()));
                intent.putExtra("booked", String.valueOf(BA.getItem(position).getBooked()));
                intent.putExtra("vendorname", String.valueOf(BA.getItem(position).getVendor_name()));
                startActivity(intent);

            }
        });
    }

    /**
     * Finishes directly instead of calling super.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.booking_screen, menu);
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_profile) {
            startActivity(new Intent(BookingScreen.this, Profile.class));
        } else if (id == R.id.nav_vehicle) {
            startActivity(new Intent(BookingScreen.this, VehicleList.class));
        } else if (id == R.id.nav_home) {
            startActivity(new Intent(BookingScreen.this, AddHomeLocation.class));
        } else if (id == R.id.nav_driver) {
            startActivity(new Intent(BookingScreen.this, DriverList.class));
        } else if (id == R.id.nav_add_amount) {
            startActivity(new Intent(BookingScreen.this, AddAmount.class));
        } else if (id == R.id.nav_balance) {
            startActivity(new Intent(BookingScreen.this, Balance.class));
        } else if (id == R.id.nav_booking) {
            startActivity(new Intent(BookingScreen.this, BookingList.class));
        } else if (id == R.id.nav_contact) {
            startActivity(new Intent(BookingScreen.this, Contact.class));
        } else if (id == R.id.nav_bankaccount) {
            startActivity(new Intent(BookingScreen.this, BankAccount.class));
        } else if (id == R.id.nav_working_location) {
            startActivity(new Intent(BookingScreen.this, AddWorkingLocation.class));
        }else if (id == R.id.nav_restart) {
            finishAndRemoveTask();

        } else if (id == R.id.nav_password) {
            Intent passwordIntent = new Intent(BookingScreen.this, EditPassword.class);
            startActivity(passwordIntent);

        } else if (id == R.id.nav_share) {
            // Shares a plain-text message containing the store link for this package name.
            final String appPackageName = getPackageName();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out TellaLio Vendor App at: https://play.google.com/store/apps/details?id=" + appPackageName);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);

        } else if (id == R.id.nav_send) {
            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }

        }else if(id==R.id.nav_delete){
            // Runs only when online; offline, the drawer just closes and no message is shown.
            if (isNetworkAvailable()) {
                loadingDialog = ProgressDialog.show(BookingScreen.this, "Deleting Account", "Just a moment ...");
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("mobileno", uniqueid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Kept in a field so onDestroy can cancel tagged requests. It stays null until logout
                // or delete has run.
                requestQueue = HTTPRequestHelper.getInstance(getApplicationContext()).getRequestQueue();
                // The body is {"mobileno": uniqueid}. A reply without an integer "status" reaches
                // the catch block and shows a toast, while any status other than 1 only dismisses
                // the dialog.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLList.url_delete, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.v("conversenow", response.toString());
                        try {
                            loadingDialog.dismiss();
                            if (response.getInt("status") == 1) {
                                SharedPreferences sharedPreferences = getSharedPreferences("taxibazaarvendor", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // Putting null for a key removes it from SharedPreferences, so all
                                // four saved values are cleared.
                                editor.putString("logout", null);
                                editor.putString("uniqueid", null);
                                editor.putString("auth", null);
                                editor.putString("payment", null);
                                editor.apply();
                                // Closes this screen, then starts SplashScreen with no stored
                                // uniqueid.
                                finish();
                                Intent i = new Intent(BookingScreen.this, SplashScreen.class);
                                startActivity(i);
                            }
                        } catch (JSONException e)

                        {
                            loadingDialog.dismiss();
                            Toast.makeText(BookingScreen.this, "Cant' delete now", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors only dismiss the dialog; the user sees no message.
                        loadingDialog.dismiss();

                    }
                });
                jsonObjectRequest.setTag(TagList.tag_delete);
                HTTPRequestHelper.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
            }
        }else if (id == R.id.nav_logout) {
            // Same flow as deletion, but with the logout URL and tag.
            if (isNetworkAvailable()) {
                loadingDialog = ProgressDialog.show(BookingScreen.this, "Logging Out", "Just a moment ...");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mobileno", uniqueid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                requestQueue = HTTPRequestHelper.getInstance(getApplicationContext()).getRequestQueue();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLList.url_logout, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            loadingDialog.dismiss();
                            if (response.getInt("status") == 1) {
                                SharedPreferences sharedPreferences = getSharedPreferences("taxibazaarvendor", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("logout", null);
                                editor.putString("uniqueid", null);
                                editor.putString("auth", null);
                                editor.putString("payment", null);
                                editor.apply();
                                finish();
                                Intent i = new Intent(BookingScreen.this, SplashScreen.class);
                                startActivity(i);
                            }
                        } catch (JSONException e) {
                            loadingDialog.dismiss();
                            Toast.makeText(BookingScreen.this, "Cant' logout now", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();

                    }
                });
                // onDestroy cancels requests with this tag, so a response is not delivered to a
                // destroyed screen.
                jsonObjectRequest.setTag(TagList.tag_logout);
                HTTPRequestHelper.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
            }
        }

        // Reached by every branch, including the offline logout and delete cases.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * True only when there is an active network that reports itself connected; whether the server
     * can actually be reached is not tested.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myRef.removeEventListener(bookingsListener);
        if (requestQueue != null) {
            requestQueue.cancelAll(TagList.tag_logout);
            requestQueue.cancelAll(TagList.tag_booking);
        }
    }

    /**
     * Turns "HH:mm" into "hh:mm aa" using the default locale, e.g. "18:05" becomes "06:05 PM" in
     * an English locale. "NA" passes through unchanged, text that cannot be parsed is returned as
     * given, and a null time throws at equals.
     */
    protected String timeConversion(String time) {
        final String OLD_FORMAT = "HH:mm";
        final String NEW_FORMAT = "hh:mm aa";

        String newDateString;

        SimpleDateFormat dateFormat = new SimpleDateFormat(OLD_FORMAT);
        SimpleDateFormat sdf1 = new SimpleDateFormat(NEW_FORMAT);

        try {
            if (time.equals("NA")) {
                newDateString = "NA";
            } else {

                Date d = dateFormat.parse(time);
                newDateString = sdf1.format(d);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            newDateString = time;
        }
        return newDateString;
    }

    class RemindTask extends TimerTask {
        public void run() {

            timer.cancel(); //Terminate the timer thread
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UpdateApp();
    }


    /**
     * Only a successful lookup reporting UPDATE_AVAILABLE shows the dialog; a failed lookup has no
     * listener, so nothing is shown.
     */
    public void UpdateApp() {

        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
                    {
                        // Wraps the framework AlertDialog in an AppCompat alert theme.
                        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.Theme_AppCompat_Dialog_Alert);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
                        builder.setTitle("Update TellaLio App");
                        // Back presses and outside taps cannot dismiss the dialog, so the user
                        // must choose one of the two buttons.
                        builder.setCancelable(false);
                        builder.setIcon(R.drawable.icon);
                        builder .setMessage("TellaLio recommends that you update to the latest version for a seamless & enhanced performance of the app.");
                        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Same store-app-then-web fallback as the drawer's send item.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                            }
                        });

                        builder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {finish();
                            }
                        });
                        builder.show();

                    }

                });

    }
}
