/*
 * Shows one booking from intent extras and lets the vendor accept it. The extras fill the text
 * views; the return date and time rows are hidden when they are "NA", and the accept button is
 * hidden when "booked" is "true". The comma-separated multicity extra is split into a list for
 * MulticityAdapter, and the Firebase messaging token is fetched in the background. After the
 * vendor confirms, SendData posts username, bookingid and token through JsonParser off the main
 * thread and stores the reply in fields. process_further then branches on status: it writes the
 * booking under /ConfirmBookings, marks /Bookings/<parent> as booked, clears the login, or shows a
 * message and closes.
 */
package in.tellalio.taxibazaarvendor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import in.tellalio.taxibazaarvendor.adapters.MulticityAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingDetail extends AppCompatActivity {
    TextView from,to,startdate,returndate,starttime,returntime,price,booking_id,type,car_type,comment;
    Button acceptbooking;
    ProgressDialog progressDialog, loadingDialog;
    /**
     * Holds the type and the upper-cased id joined by " | ", for example "X" and "ab12" give "X |
     * AB12". It is stored unchanged in Firebase, while the displayed type replaces "EMT" with
     * "TB".
     */
    String originalBookingid;
    private static final String TAG_SUCCESS = "status";
    /**
     * token is null until the Firebase callback runs and "" if that call fails. If it is still
     * null at accept time, JSONObject.put removes the key, so no token is sent.
     */
    String bookingid,token;
    /**
     * parent is the key of the /Bookings child; when it is null, nextscreen skips the Firebase
     * update.
     */
    String parent;
    ImageView upperdot,lowerdot,booked_logo,edit_icon,returndate_icon,returntime_icon;
    MulticityAdapter MA;
    ListView multicity;
    String vendorname = "";
    /**
     * Final because the adapter keeps a reference to this list.
     */
    private final ArrayList<String> multicityArrayList = new ArrayList<String>();
    private RequestQueue requestQueue;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Starts at the current user's /ConfirmBookings node. Status 2 points it at otherUser, and
     * nextscreen points it at /Bookings/<parent>.
     */
    DatabaseReference myRef;
    /**
     * status is written by SendData on the background thread and read in process_further. It
     * starts at 0, which falls into the "Server Error" branch.
     */
    int status = 0;
    /**
     * The default of 500 appears in the status 6 and 7 messages when the reply has no
     * balanceLimit.
     */
    int balanceLimit = 500;
    /**
     * "NA" means no other user was named, so status 2 writes nothing to Firebase.
     */
    String otherUser = "NA";
    JsonParser jsonParser = new JsonParser();
    /**
     * Set to 1 in the background when the reply is missing or unreadable, then checked in
     * onPostExecute.
     */
    int showServerError = 0;

    public static final String TAG_AUTH = "auth";
    public static final String TAG_VERIFIED = "verified";

    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_detail);

        Toolbar toolbar = findViewById(R.id.toolbar_booking_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Booking Detail");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        SharedPreferences preferences = getSharedPreferences("taxibazaarvendor",MODE_PRIVATE);
        // Captured by the accept listener as the username sent to the server.
        String uniqueid = preferences.getString("uniqueid",null);
        linearLayout = findViewById(R.id.booking_detail);
        myRef = database.getReference("/ConfirmBookings/"+uniqueid);
        progressDialog = new ProgressDialog(this);
        from = findViewById(R.id.fromcity);
        to = findViewById(R.id.tocity);
        startdate = findViewById(R.id.startdate);
        returndate = findViewById(R.id.returndate);
        starttime = findViewById(R.id.starttime);
        returntime = findViewById(R.id.returntime);
        price = findViewById(R.id.price);
        type = findViewById(R.id.type);
        car_type = findViewById(R.id.car_type);

        acceptbooking = findViewById(R.id.acceptbooking);
        comment = findViewById(R.id.comment);
        booking_id = findViewById(R.id.booking_id);
        edit_icon = findViewById(R.id.edit_icon);
        returndate_icon = findViewById(R.id.returndate_icon);
        returntime_icon = findViewById(R.id.returntime_icon);
        multicity = findViewById(R.id.multiple_city);
        upperdot = findViewById(R.id.upperdot);
        lowerdot = findViewById(R.id.lowerdot);
        booked_logo = findViewById(R.id.booked_logo);

        Intent intent = getIntent();

        // Split the comma-separated list of intermediate cities
        String multi = intent.getStringExtra("multicity");
        // Strings of two characters or fewer mean no intermediate cities. For example, "Pune,
        // Nashik" collects "Pune" at the comma, and the loop's tail adds " Nashik", trimmed,
        // giving [Pune, Nashik].
        if (multi.length() > 2) {
            String temp = "";
            for (int i = 0; i < multi.length(); i++) {
                if (multi.charAt(i) == ',' || i == multi.length()) {
                    multicityArrayList.add(temp.trim());
                    temp = "";
                } else {
                    temp = temp + multi.charAt(i);
                }
            }
            multicityArrayList.add(temp.trim());
        }

        // The single-leg dots are hidden whenever the list has at least one city.
        if (multicityArrayList.size() > 0){
            upperdot.setVisibility(View.GONE);
            lowerdot.setVisibility(View.GONE);
        }
        MA = new MulticityAdapter(BookingDetail.this, R.layout.multicity, multicityArrayList);
        multicity.setAdapter(MA);

        from.setText(intent.getStringExtra("from"));
        to.setText(intent.getStringExtra("to"));
        startdate.setText("Start Date : "+intent.getStringExtra("startdate"));
        returndate.setText("Return Date : "+intent.getStringExtra("returndate"));
        starttime.setText("Start Time : "+intent.getStringExtra("starttime"));
        returntime.setText("Return Time : "+intent.getStringExtra("returntime"));

        if (intent.getStringExtra("returndate").equals("NA")){
            returndate.setVisibility(View.GONE);
            returndate_icon.setVisibility(View.GONE);
        } else {
            returndate.setVisibility(View.VISIBLE);
            returndate_icon.setVisibility(View.VISIBLE);
        }

        if (intent.getStringExtra("returntime").equals("NA")){
            returntime.setVisibility(View.GONE);
            returntime_icon.setVisibility(View.GONE);
        }
        else {
            returntime.setVisibility(View.VISIBLE);
            returntime_icon.setVisibility(View.VISIBLE);
        }

        // Only the exact string "true" counts as booked and hides the accept button.
        if (intent.getStringExtra("booked").equals("true")) {
            booked_logo.setVisibility(View.VISIBLE);
            acceptbooking.setVisibility(View.GONE);
        }

        else {
            booked_logo.setVisibility(View.GONE);
        }

        price.setText("Rs "+intent.getStringExtra("amount"));
        originalBookingid = intent.getStringExtra("type")+" | "+intent.getStringExtra("unique_id").toUpperCase();
        type.setText(originalBookingid.replace("EMT", "TB"));
        car_type.setText(intent.getStringExtra("car_type"));
        booking_id.setText(intent.getStringExtra("unique_id").toUpperCase());
        parent=intent.getStringExtra("parent");
        bookingid=intent.getStringExtra("unique_id");

        // A literal "null" or an empty comment hides the row, but the view keeps "Remarks : No",
        // and process_further writes that text to Firebase.
        if(intent.getStringExtra("comment").equals("null") | intent.getStringExtra("comment").length() == 0){
            comment.setText("Remarks : No");
            comment.setVisibility(View.GONE);
            edit_icon.setVisibility(View.GONE);
        }else{
            comment.setText("Remarks : "+intent.getStringExtra("comment"));
        }

        // Runs asynchronously, so token may still be unset if the vendor accepts right away.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    token = "";
                    return;
                }
                token = task.getResult();
            }
        });

        acceptbooking.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reset on each tap so an earlier failure does not show again.
                showServerError = 0;
                if(isNetworkAvailable()) {
                    // getActivity supplies the activity context, because "this" inside the
                    // listener is the listener itself.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Accept Booking ?");

                    // Set up the buttons
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("username", uniqueid);
                                jsonObject.put("bookingid", bookingid);
                                jsonObject.put("token", token);

                                // A new AsyncTask is created for each confirmation because an
                                // AsyncTask instance can run only once.
                                SendData sendData = new SendData();
                                sendData.execute(jsonObject.toString());
                            } catch (JSONException e) {
                                Snackbar.make(linearLayout, "Server error, try after some time!!!", Snackbar.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                        }
                    });

                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // The dialog's buttons exist only after show, so the colours are set
                    // afterwards.
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                }
                else {
                    // Null until SendData has run once, hence the check.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "Network Gone", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the progress dialog, calls the server off the main thread and hands the result to
     * process_further on the main thread.
     */
    class SendData extends AsyncTask<Object, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = ProgressDialog.show(BookingDetail.this, "Confirming", "Just a moment ...");
        }

        @Override
        protected Void doInBackground(Object... objects) {
            // A null result means no usable reply, and is treated the same as a JSON error.
            JSONObject jsonObject = jsonParser.makeHttpRequest(URLList.url_vendor_name, objects[0].toString());
            if (jsonObject != null){
                try {
                    status = jsonObject.getInt(TAG_SUCCESS);
                    if(jsonObject.has("otheruser"))
                        otherUser = jsonObject.getString("otheruser");
                    if(jsonObject.has("vendorname"))
                        vendorname = jsonObject.getString("vendorname");
                    if(jsonObject.has("balanceLimit"))
                        balanceLimit = Integer.parseInt(jsonObject.getString("balanceLimit"));
                } catch (JSONException e) {
                    showServerError = 1;
                }
            }
            else {
                showServerError = 1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            if (showServerError ==1){
                Snackbar.make(linearLayout, "Server error, try after some time!!!", Snackbar.LENGTH_SHORT).show();
            }

            // Runs even after a server error, so status then still holds its last value.
            process_further();
        }
    }

    /**
     * Status 1 and 2 can write to Firebase before closing. Statuses 4, 6, 7 and any other value
     * show a message and close; status 5 also clears the login and opens Login.
     */
    public void process_further(){
        loadingDialog .dismiss();
        if (status == 1) {
            Map<String, Object> taskMap = new HashMap<String, Object>();
            // The stored values are the displayed strings with their prefixes, for example "Start
            // Date : " and "Rs ".
            taskMap.put("from", from.getText().toString());
            taskMap.put("to", to.getText().toString());
            taskMap.put("startdate", startdate.getText().toString());
            taskMap.put("returndate", returndate.getText().toString());
            taskMap.put("starttime", starttime.getText().toString());
            taskMap.put("returntime", returntime.getText().toString());
            taskMap.put("bookingid", bookingid);
            taskMap.put("amount", price.getText().toString());
            taskMap.put("type", originalBookingid);
            taskMap.put("car_type", car_type.getText().toString());
            taskMap.put("driver_name", "NA");
            taskMap.put("vehicle_number", "NA");
            taskMap.put("model_number", "NA");
            taskMap.put("comment", comment.getText().toString());

            // push creates a new child with a generated key, so each acceptance adds an entry
            // rather than replacing one.
            myRef.push().setValue(taskMap);
            nextscreen(parent);
        }else if (status == 2){
            if(!otherUser.equalsIgnoreCase("NA")) {
                // When the server names another user, the copy is stored under that user's
                // /ConfirmBookings instead.
                myRef = database.getReference("/ConfirmBookings/" + otherUser);
                Map<String, Object> taskMap = new HashMap<String, Object>();
                taskMap.put("from", from.getText().toString());
                taskMap.put("to", to.getText().toString());
                taskMap.put("startdate", startdate.getText().toString());
                taskMap.put("returndate", returndate.getText().toString());
                taskMap.put("starttime", starttime.getText().toString());
                taskMap.put("returntime", returntime.getText().toString());
                taskMap.put("bookingid", bookingid);
                taskMap.put("amount", price.getText().toString());
                taskMap.put("type", originalBookingid);
                taskMap.put("car_type", car_type.getText().toString());
                taskMap.put("driver_name", "NA");
                taskMap.put("vehicle_number", "NA");
                taskMap.put("model_number", "NA");
                taskMap.put("comment", comment.getText().toString());

                myRef.push().setValue(taskMap);
            }
            Toast.makeText(getApplicationContext(), "Already Taken By SomeOne!!!", Toast.LENGTH_SHORT).show();
            nextscreen(parent);
        }else if (status == 4){
            Toast.makeText(getApplicationContext(), "Daily Bookings limit achieved", Toast.LENGTH_SHORT).show();
            finish();
        }else if (status == 5){
            Toast.makeText(getApplicationContext(), "Already logged to other deivce, sign in again", Toast.LENGTH_SHORT).show();
            SharedPreferences settings = getSharedPreferences("taxibazaarvendor",MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Clears the session keys and sets "multiuser" to "true" before the Login screen
            // opens.
            editor.putString("logout", null);
            editor.putString("uniqueid", null);
            editor.putString("auth", null);
            editor.putString("payment", null);
            editor.putString("multiuser", "true");
            editor.apply();
            Intent intent = new Intent(BookingDetail.this,Login.class);
            // finish runs before startActivity, so Back from Login does not return here.
            finish();
            startActivity(intent);
        }else if (status == 6){
            // Statuses 6 and 7 show balanceLimit, which is either the server's value or the
            // default of 500.
            Toast.makeText(getApplicationContext(), "Your Balance exceed "+balanceLimit+", Pay First to get bookings", Toast.LENGTH_SHORT).show();
            finish();
        }else if (status == 7){
            Toast.makeText(getApplicationContext(), "You need to take Rs "+balanceLimit+", from TellaLio, contact them", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * updateChildren changes only "booked" and "vendorname" and leaves the booking's other fields
     * as they are. The write is skipped when parent is null or vendorname is empty, and the screen
     * closes in every case.
     */
    public void nextscreen(String parent) {
        if (parent != null)  {
            myRef = database.getReference("/Bookings/"+parent+"/");
            if (!vendorname.equalsIgnoreCase("")) {

                Map<String, Object> taskMap = new HashMap<String, Object>();
                taskMap.put("booked", "true");
                taskMap.put("vendorname", vendorname);

                myRef.updateChildren(taskMap);
            }
        }
        finish();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    @Override
    protected void onStop() {
        super.onStop();
        if(requestQueue!=null){
            requestQueue.cancelAll(TagList.tag_vendor_name);
        }
    }
    /**
     * Returns this activity so code inside anonymous listeners can pass it where a context is
     * needed.
     */
    private Activity getActivity() {
        return this;
    }
}
