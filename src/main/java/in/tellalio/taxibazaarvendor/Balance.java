/*
 * Shows the vendor's bookings with running money totals and leads to the detail screens. onCreate
 * attaches the adapter to an initially empty list and, if a network is available, starts SendData
 * with a JSON body holding mobileno and auth. SendData's background step calls the balance URL,
 * parses each booking into a temporary list and adds its amounts to the totals. onPostExecute then
 * copies that list into the displayed one and writes the totals into the text views on the UI
 * thread. Tapping a booking opens BalanceDetail with its fields as string extras, and the paid,
 * penalty and add-amount views each open their own screen.
 */
package in.tellalio.taxibazaarvendor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import in.tellalio.taxibazaarvendor.adapters.BalanceAdapter;
import in.tellalio.taxibazaarvendor.models.Booking;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Balance extends AppCompatActivity {

    LinearLayout linearLayout;
    ListView listView;
    /**
     * The displayed list is changed only in onPostExecute on the UI thread. The background step
     * writes into the temporary list instead.
     */
    private final ArrayList<Booking> bookingArrayList = new ArrayList<>();
    private final ArrayList<Booking> bookingArrayListTemp = new ArrayList<>();
    TextView totalvendoramount,totalbalance,totalcollect,totalamountpaid,totalpenalty;
    /**
     * All totals start at zero for each instance and are only ever added to; the single SendData
     * run in onCreate is the only thing that sets them.
     */
    int total_vendoramount = 0,total_collect=0,total_balance = 0,total_paid = 0, total_penalty = 0;
    Button add_amount;
    ProgressDialog loadingDialog;
    JsonParser jsonParser = new JsonParser();

    private LinearLayout paidDetails,penaltyDetails ;
    /**
     * Set to 1 by the background step when the response is null or fails to parse. onPostExecute
     * reads it to show "Server Error!!!".
     */
    int showServerError = 0;
    private BalanceAdapter BA = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);

        Toolbar toolbar = findViewById(R.id.toolbar_balance);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Balance");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        linearLayout = findViewById(R.id.balance_screen_activity);
        listView = findViewById(R.id.balance_list);
        BA = new BalanceAdapter(Balance.this,R.layout.balance_layout, bookingArrayList);
        listView.setAdapter(BA);

        SharedPreferences sharedPreferences = getSharedPreferences("taxibazaarvendor", MODE_PRIVATE);
        String uniqueid = sharedPreferences.getString("uniqueid", null);
        String auth = sharedPreferences.getString("auth", null);

        totalbalance = findViewById(R.id.balance);
        totalvendoramount = findViewById(R.id.vendor_amount);
        totalcollect = findViewById(R.id.collected);
        totalamountpaid = findViewById(R.id.paid);
        totalpenalty = findViewById(R.id.penalty);
        add_amount = findViewById(R.id.add_amount);
        paidDetails = findViewById(R.id.paid_details);
        penaltyDetails = findViewById(R.id.penalty_details);

        if(isNetworkAvailable())
        {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mobileno", uniqueid);
                jsonObject.put("auth",auth);
                // The flag is reset before the task starts so that a clean run shows no error.
                showServerError = 0;
                new SendData().execute(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            Snackbar.make(linearLayout,"Check Your Internet Connection",Snackbar.LENGTH_LONG).show();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Balance.this,BalanceDetail.class);
                // Every value goes through String.valueOf, so BalanceDetail always receives
                // non-null strings under these keys. The keys must match the ones it reads.
                intent.putExtra("from",String.valueOf(BA.getItem(position).getFromcity()));
                intent.putExtra("to",String.valueOf(BA.getItem(position).getTocity()));
                intent.putExtra("startdate",String.valueOf(BA.getItem(position).getStartdate()));
                intent.putExtra("returndate",String.valueOf(BA.getItem(position).getReturndate()));
                intent.putExtra("bookingid",String.valueOf(BA.getItem(position).getBookingid()));
                intent.putExtra("car_type",String.valueOf(BA.getItem(position).getCar_type()));
                intent.putExtra("vendoramount",String.valueOf(BA.getItem(position).getPrice()));
                intent.putExtra("collect",String.valueOf(BA.getItem(position).getCollect()));
                intent.putExtra("balance",String.valueOf(BA.getItem(position).getBalance()));

                startActivity(intent);
            }
        });

        penaltyDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Balance.this,PenaltyDetail.class);
                startActivity(intent);
            }
        });

        paidDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Balance.this,PaidDetail.class);
                startActivity(intent);
            }
        });

        add_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Balance.this,AddAmount.class);
                startActivity(intent);
            }
        });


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

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs in three steps: onPreExecute shows the dialog on the UI thread, doInBackground makes
     * the request off it, and onPostExecute updates the views back on the UI thread.
     */
    class SendData extends AsyncTask<Object, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingDialog = ProgressDialog.show(Balance.this, "Fetching", "Just a moment ...");
        }

        @Override
        protected Void doInBackground(Object... args) {
            // args[0] is the JSON text built in onCreate, sent as the request body.
            JSONObject jsonObject = jsonParser.makeHttpRequest(URLList.url_balance, args[0].toString());
            if(jsonObject != null) {
                try {
                    // Status and both amounts are nested one level deep as strings, for example
                    // {"status":{"status":"1"}}, and parsed with Integer.parseInt. Any other
                    // status adds no bookings and sets no error, so the screen shows zeros with no
                    // message.
                    int statusInt = Integer.parseInt(jsonObject.getJSONObject("status").getString("status"));
                    if (statusInt == 1) {

                        JSONArray bookings = jsonObject.getJSONArray("bookings");

                        // Paid and penalty are read before the loop. A parse failure at any later
                        // point jumps to the catch, keeping whatever totals and bookings were
                        // already added.
                        total_paid = Integer.parseInt(jsonObject.getJSONObject("amount_paid").getString("amount_paid"));
                        total_penalty = Integer.parseInt(jsonObject.getJSONObject("amount_penalty").getString("amount_penalty"));

                        for (int i = 0; i < bookings.length(); i++) {
                            JSONObject bookingJson = bookings.getJSONObject(i);
                            Booking booking = new Booking();
                            // The text after the last comma is dropped: "Pune, Maharashtra, India"
                            // becomes "Pune, Maharashtra". A value without a comma is kept whole.
                            if(bookingJson.getString("from").contains(",")) {
                                booking.setFromcity(bookingJson.getString("from").substring(0,bookingJson.getString("from").lastIndexOf(',')));
                            }
                            else
                            {
                                booking.setFromcity(bookingJson.getString("from"));
                            }
                            if(bookingJson.getString("to").contains(","))
                            {
                                booking.setTocity(bookingJson.getString("to").substring(0,bookingJson.getString("to").lastIndexOf(',')));
                            }
                            else
                            {
                                booking.setTocity(bookingJson.getString("to"));
                            }
                            booking.setStartdate(bookingJson.getString("starting_date"));
                            booking.setReturndate(bookingJson.getString("returning_date"));
                            booking.setCar_type(bookingJson.getString("car_type"));
                            booking.setBookingid(bookingJson.getString("bookingid").toUpperCase());
                            booking.setPrice(bookingJson.getString("vendor_amount"));
                            booking.setCollect(bookingJson.getString("collect"));
                            booking.setBalance(bookingJson.getString("balance"));

                            // Amounts must be whole numbers. A value such as "12.5" throws
                            // NumberFormatException, which the catch turns into a server error.
                            // That booking is not added, because the add comes after these lines.
                            total_balance = total_balance + Integer.parseInt(bookingJson.getString("balance"));
                            total_collect = total_collect + Integer.parseInt(bookingJson.getString("collect"));
                            total_vendoramount = total_vendoramount + Integer.parseInt(bookingJson.getString("vendor_amount"));

                            bookingArrayListTemp.add(booking);

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.v("TellaLio",e.getMessage());
                    showServerError= 1;
                }
            }
            else
            {
                // A null result from the parser is reported to the user in the same way as a parse
                // failure.
                showServerError = 1;
                Log.v("TellaLio","json is null");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            super.onPostExecute(args);
            // onPreExecute always sets loadingDialog before this runs, so the dialog exists here.
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();

            if(showServerError ==1)
            {
                loadingDialog.dismiss();
                Snackbar.make(linearLayout,"Server Error!!!",Snackbar.LENGTH_LONG).show();
            }
            // The copy runs even after an error, so bookings parsed before the failure are still
            // shown. notifyDataSetChanged runs once per row, and an empty temporary list leaves
            // the view empty.
            bookingArrayList.clear();
            for(int i=0;i<bookingArrayListTemp.size();i++) {
                bookingArrayList.add(bookingArrayListTemp.get(i));
                BA.notifyDataSetChanged();
            }

            totalvendoramount.setText("Total Vendor Amount : Rs " +total_vendoramount);
            // Balance shown = sum of booking balances − paid + penalty. For example, balances 1000
            // and 500, paid 800 and penalty 100 give 1500 − 800 + 100 = 800.
            totalbalance.setText("Total Balance : Rs "+(total_balance-total_paid+total_penalty));
            totalcollect.setText("Total Collected : Rs "+total_collect);
            totalamountpaid.setText("Total Paid : Rs "+total_paid);
            totalpenalty.setText("Total Penalty : Rs "+total_penalty);

        }

    }
}
