/*
 * Shows the vendor's bookings in a list, loaded once from the server when the screen is created.
 * onCreate reads the stored unique id, binds a BookingAdapter to bookingArrayList and, if a
 * network is up, starts SendData with a JSON body holding that id. SendData shows a progress
 * dialog, fetches and parses the bookings into bookingArrayListTemp off the main thread, and sets
 * showServerError when the fetch or parse fails. Back on the main thread it closes the dialog,
 * shows any error and copies the parsed bookings into the displayed list. Tapping a row opens
 * PersonalBookingDetail with that booking's fields passed as string extras.
 */
package in.tellalio.taxibazaarvendor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import in.tellalio.taxibazaarvendor.adapters.BookingAdapter;
import in.tellalio.taxibazaarvendor.models.Booking;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingList extends AppCompatActivity {

    private ListView booking_list;
    /**
     * The adapter displays this list and it is changed only in onPostExecute, on the main thread;
     * the background task fills bookingArrayListTemp instead, so the adapter's data is never
     * touched off the main thread.
     */
    private final ArrayList<Booking> bookingArrayList = new ArrayList<>();
    private final ArrayList<Booking> bookingArrayListTemp = new ArrayList<>();
    JsonParser jsonParser = new JsonParser();
    /**
     * Set to 1 when the request returns nothing or parsing throws; onPostExecute reads it to show
     * the error, and only an item click resets it to 0.
     */
    int showServerError = 0;
    private static final String TAG_SUCCESS = "status";

    private LinearLayout linearLayout;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference myRef;
    ProgressDialog loadingDialog;
    /**
     * Holds the last "status" read from a response; only 1 makes the bookings array get parsed.
     */
    int status = 2;

    private String uniqueid;

    private BookingAdapter BA = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_list);
        Toolbar toolbar = findViewById(R.id.toolbar_booking_list);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Booking List");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }


        });

        SharedPreferences sharedPreferences = getSharedPreferences("taxibazaarvendor", MODE_PRIVATE);
        // If no id was ever stored this is null, and JSONObject.put with a null value removes the
        // key, so the request body becomes an empty object.
        uniqueid = sharedPreferences.getString("uniqueid", null);
        myRef = database.getReference("/ConfirmBookings/" + uniqueid);


        booking_list = findViewById(R.id.personal_booking_list);
        linearLayout = findViewById(R.id.booking_list_activity);

        // The adapter is given the list object itself, so clearing and refilling bookingArrayList
        // and then notifying the adapter refreshes the rows.
        BA = new BookingAdapter(this, R.layout.booking_layout, bookingArrayList);
        booking_list.setAdapter(BA);

        // With no connection nothing is requested and no dialog is shown, so the list stays empty.
        if (!isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Network Not Available", Toast.LENGTH_SHORT).show();
        } else {
            // The body sent has the form {"username":"<id>"}; its string form reaches
            // doInBackground as params[0].
            JSONObject activeBookings = new JSONObject();
            try {
                activeBookings.put("username", uniqueid);
                new SendData().execute(activeBookings.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        booking_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id)

            {

                // Every field is read from the adapter row at the clicked position; String.valueOf
                // turns a null field into the text "null", and both times go through
                // timeConversion, so "14:30" arrives as "02:30 PM".
                showServerError = 0;
                Intent bookingdetails = new Intent(BookingList.this, PersonalBookingDetail.class);
                bookingdetails.putExtra("from", String.valueOf(BA.getItem(position).getFromcity()));
                bookingdetails.putExtra("to", String.valueOf(BA.getItem(position).getTocity()));
                bookingdetails.putExtra("startdate", String.valueOf(BA.getItem(position).getStartdate()));
                bookingdetails.putExtra("returndate", String.valueOf(BA.getItem(position).getReturndate()));
                bookingdetails.putExtra("starttime", timeConversion(String.valueOf(BA.getItem(position).getStarttime())));
                bookingdetails.putExtra("returntime", timeConversion(String.valueOf(BA.getItem(position).getReturntime())));
                bookingdetails.putExtra("type", String.valueOf(BA.getItem(position).getType()));
                bookingdetails.putExtra("car_type", String.valueOf(BA.getItem(position).getCar_type()));
                bookingdetails.putExtra("amount", String.valueOf(BA.getItem(position).getPrice()));
                bookingdetails.putExtra("unique_id", String.valueOf(BA.getItem(position).getBookingid()));
                bookingdetails.putExtra("model_number", String.valueOf(BA.getItem(position).getModel_number()));
                bookingdetails.putExtra("vehicle_number", String.valueOf(BA.getItem(position).getVehicle_number()));
                bookingdetails.putExtra("driver_name", String.valueOf(BA.getItem(position).getDriver_name()));
                bookingdetails.putExtra("parent", String.valueOf(BA.getItem(position).getParent()));
                bookingdetails.putExtra("comment", String.valueOf(BA.getItem(position).getComment()));
                startActivity(bookingdetails);
            }


        });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running then finds its dialog gone; its late dismiss does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Converts a 24-hour "HH:mm" time to 12-hour form; returns the input unchanged if it can't be parsed
    protected String timeConversion(String time) {
        // Worked example: "18:05" parses as 18:05 and formats as "06:05 PM"; an empty string
        // throws ParseException and comes back unchanged.
        SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat outFormat = new SimpleDateFormat("hh:mm aa");
        try {
            time = outFormat.format(inFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Runs one fetch; the caller must pass the JSON body string as the first parameter.
     */
    class SendData extends AsyncTask<Object, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the fetch; the dialog is kept in the activity field
            // so onPostExecute and onDestroy can close it.
            loadingDialog = ProgressDialog.show(BookingList.this, "Fetching Data", "Just a moment ...");
        }

        @Override
        protected Void doInBackground(Object... params) {

            // Posts the body to the booking URL; a null result is treated as a server error below.
            JSONObject json = jsonParser.makeHttpRequest(URLList.url_personal_booking, params[0].toString());

            if (json != null) {
                try {
                    // A missing or non-integer "status" throws and sets the error flag; any status
                    // other than 1 parses nothing and flags no error, so the temp list keeps
                    // whatever it held before, which is empty on the first run.
                    status = json.getInt(TAG_SUCCESS);
                    if (status == 1) {
                        JSONArray bookings = json.getJSONArray("bookings");

                        Booking booking;
                        // Cleared before filling so a repeated fetch replaces the earlier results
                        // rather than appending to them.
                        bookingArrayListTemp.clear();
                        for (int i = 0; i < bookings.length(); i++) {
                            booking = new Booking();
                            JSONObject c = bookings.getJSONObject(i);

                            booking.setFromcity(c.getString("fromCity"));
                            booking.setTocity(c.getString("toCity"));
                            // Dates may come prefixed with a label ("...: date"); keep only the part after the colon
                            String tempdate = c.getString("startDate");
                            // indexOf finds the first colon, so a value such as "label: a:b" keeps
                            // "a:b"; text with no colon is stored as it is.
                            int index = tempdate.indexOf(":");
                            if (index > -1) {
                                booking.setStartdate(tempdate.substring(index + 1).trim());
                            } else {
                                booking.setStartdate(tempdate);
                            }

                            tempdate = c.getString("returnDate");
                            index = tempdate.indexOf(":");
                            if (index > -1) {
                                booking.setReturndate(tempdate.substring(index + 1).trim());
                            } else {
                                booking.setReturndate(tempdate);
                            }

                            booking.setStarttime(c.getString("startTime"));
                            booking.setReturntime(c.getString("returnTime"));
                            booking.setPrice(c.getString("amount"));
                            booking.setBookingid(c.getString("bookingId"));

                            // Type codes 1 to 5 become display names; any other code leaves the
                            // booking's type unset.
                            String ltype = c.getString("type");
                            if (ltype.equals("1")) {
                                booking.setType("Oneway");
                            } else if (ltype.equals("2")) {
                                booking.setType("Roundtrip");
                            } else if (ltype.equals("3")) {
                                booking.setType("LocalSightSeeing");
                            } else if (ltype.equals("4")) {
                                booking.setType("Airport Transfer");
                            } else if (ltype.equals("5")) {
                                booking.setType("Tours");
                            }


                            String car_type = c.getString("carType");
                            booking.setCar_type(car_type);
                            // An empty driver name is replaced with the prompt "Add Driver", which
                            // is also what the detail screen receives for that booking.
                            if (c.getString("driverName").length() == 0) {
                                booking.setDriver_name("Add Driver");
                            } else {
                                booking.setDriver_name(c.getString("driverName"));
                            }
                            // The same substitution applies to the vehicle number, with the prompt
                            // "Add Vehicle".
                            if (c.getString("vehicleNumber").length() == 0) {
                                booking.setVehicle_number("Add Vehicle");
                            } else {
                                booking.setVehicle_number(c.getString("vehicleNumber"));
                            }
                            booking.setModel_number(c.getString("modelNumber"));
                            booking.setComment(c.getString("comment"));
                            // The parent is set to the booking's own id.
                            booking.setParent(c.getString("bookingId"));

                            // Every booking parsed here is marked as not booked.
                            booking.setBooked("false");
                            bookingArrayListTemp.add(booking);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showServerError = 1;

                }

            } else {
                showServerError = 1;

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread once doInBackground returns.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if (showServerError == 1) {
                loadingDialog.dismiss();

                // The snackbar is attached to the activity's root layout found in onCreate.
                Snackbar.make(linearLayout, "Server Error!!!", Snackbar.LENGTH_SHORT).show();

            }

            // The displayed contents are replaced with the temp list's entries in the same order,
            // and the adapter is notified as each one is added.
            bookingArrayList.clear();
            for (int i = 0; i < bookingArrayListTemp.size(); i++) {
                bookingArrayList.add(bookingArrayListTemp.get(i));
                BA.notifyDataSetChanged();
            }


        }
    }
}
