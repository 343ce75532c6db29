/*
 * Shows the vendor's profile and bank details, reusing a local database row when it was stored
 * today and otherwise fetching the profile from the server and caching it. onCreate first reads
 * the cached row for the phone id kept in shared preferences. It records the outcome in proceed,
 * and that value decides whether a Volley POST is sent through the shared HTTPRequestHelper queue.
 * A successful reply fills the labels and is written back to the cache with today's date. The
 * request is tagged so onDestroy can cancel it.
 */
package in.tellalio.taxibazaarvendor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {
    TextView name,email,registered,phone,aadhar,pan,category,bank_name,account_no,ifsc_code,branch_name,account_holder;
    LinearLayout linearLayout;

    private DBHelper dbHelper;
    private RequestQueue requestQueue;
    ProgressDialog loadingDialog;
    /**
     * Outcome of the cache check in onCreate. 0 means no cached row was found, 1 means a same-day
     * row was shown, and 2 means an older row was deleted. The network fetch only runs for 0 or 2.
     */
    private int proceed=0;
    public static final String TABLE_NAME = "profile";
    public static final String PROFILE_DATE = "date_";
    public static final String PROFILE_NAME = "name";
    public static final String PROFILE_PHONE = "phone";
    public static final String PROFILE_EMAIL = "email";
    public static final String PROFILE_REGISTERED = "registered";
    public static final String PROFILE_AADHAR = "aadhar";
    public static final String PROFILE_PAN = "pan";
    public static final String PROFILE_CATEGORY = "category";
    public static final String PROFILE_BANKNAME="bank_name";
    public static final String PROFILE_ACCOUNT="account_no";
    public static final String PROFILE_IFSCCODE="ifsc_code";
    public static final String PROFILE_BRANCHNAME="branch_name";
    public static final String PROFILE_ACCOUNTHOLDER="account_holder";
    /**
     * Column layout of the cached profile: thirteen TEXT columns, with the storage date first,
     * followed by the same fields the server reply supplies.
     */
    private static final String CREATE_TABLE = "create table "+TABLE_NAME+"("
            + PROFILE_DATE+" TEXT, "+PROFILE_NAME + " TEXT, " + PROFILE_PHONE+" TEXT, "+PROFILE_EMAIL + " TEXT, " + PROFILE_REGISTERED+" TEXT, "+PROFILE_AADHAR + " TEXT" +", "+PROFILE_PAN+" TEXT, "+PROFILE_CATEGORY + " TEXT, " + PROFILE_BANKNAME+" TEXT, "+PROFILE_ACCOUNT + " TEXT" +", "+PROFILE_IFSCCODE + " TEXT, "+PROFILE_BRANCHNAME + " TEXT, " + PROFILE_ACCOUNTHOLDER+" TEXT" +");";
    public static final String DATABASE_NAME = "tellalio.db";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar_profile);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Profile");
        // The toolbar's up arrow finishes the activity, just as the back key does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        name = findViewById(R.id.profile_name);
        email = findViewById(R.id.profile_email);
        phone = findViewById(R.id.profile_contact);
        registered = findViewById(R.id.profile_registered_name);
        aadhar = findViewById(R.id.profile_aadhar);
        pan = findViewById(R.id.profile_panno);
        category = findViewById(R.id.profile_category);
        linearLayout=findViewById(R.id.profile_screen_activity);
        bank_name = findViewById(R.id.bank_name);
        account_no = findViewById(R.id.account_number);
        ifsc_code = findViewById(R.id.ifsc_phone);
        branch_name = findViewById(R.id.branch_name);
        account_holder = findViewById(R.id.account_holder);

        SharedPreferences sharedPreferences = getSharedPreferences("taxibazaarvendor", MODE_PRIVATE);
        // Returns null if no id was ever saved under this key. The same value is used both as the
        // cache lookup key and as the phone_no sent to the server.
        String unique_id = sharedPreferences.getString("uniqueid", null);

        dbHelper = new DBHelper(getApplicationContext());
        // Only the first row of this cursor is read. The cursor is closed after the if block,
        // whether or not a row was found.
        Cursor rs = dbHelper.getData(unique_id);
        if(rs.getCount()>0)
        {
            // This dialog is shown and dismissed within the same synchronous block, so it only
            // covers reading the cached row.
            loadingDialog = ProgressDialog.show(this, "Fetching", "Just a moment ...");
            loadingDialog.show();
            rs.moveToFirst();
            String date_=rs.getString(rs.getColumnIndex(PROFILE_DATE));
            Date currentTime = Calendar.getInstance().getTime();
            // The date is formatted with day granularity. Two times on the same calendar day give
            // equal strings. This is the same pattern used when the row is written after a fetch,
            // so a plain string comparison works.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
            String date=dateFormat.format(currentTime);
            // The cached profile is only reused on the day it was stored
            if(date_.equals(date))
            {
                name.setText(rs.getString(rs.getColumnIndex(PROFILE_NAME)));
                phone.setText(rs.getString(rs.getColumnIndex(PROFILE_PHONE)));
                email.setText(rs.getString(rs.getColumnIndex(PROFILE_EMAIL)));
                registered.setText(rs.getString(rs.getColumnIndex(PROFILE_REGISTERED)));
                aadhar.setText(rs.getString(rs.getColumnIndex(PROFILE_AADHAR)));
                pan.setText(rs.getString(rs.getColumnIndex(PROFILE_PAN)));
                category.setText(rs.getString(rs.getColumnIndex(PROFILE_CATEGORY)));

                bank_name.setText(rs.getString(rs.getColumnIndex(PROFILE_BANKNAME)));
                account_no.setText(rs.getString(rs.getColumnIndex(PROFILE_ACCOUNT)));
                ifsc_code.setText(rs.getString(rs.getColumnIndex(PROFILE_IFSCCODE)));
                branch_name.setText(rs.getString(rs.getColumnIndex(PROFILE_BRANCHNAME)));
                account_holder.setText(rs.getString(rs.getColumnIndex(PROFILE_ACCOUNTHOLDER)));
                proceed=1;
            }
            else {
                // The outdated row is removed, and proceed is set to 2 so the network block below
                // fetches a fresh copy.
                dbHelper.deleteProfile(unique_id);
                proceed=2;
            }
            loadingDialog.dismiss();
        }
        rs.close();

        // Outcomes of this chain: with no same-day row (proceed 0 or 2) and a connection, the
        // profile is fetched. With a same-day row, only the once-a-day notice appears, whatever
        // the connection. Otherwise the connectivity message is shown, even if a stale row was
        // just deleted.
        if (isNetworkAvailable()&& ( proceed==0||proceed==2))
        {
            // Every callback path below dismisses this dialog: success, a non-1 status, a JSON
            // parse failure and a Volley error.
            loadingDialog = ProgressDialog.show(this, "Fetching", "Just a moment ...");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone_no", unique_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The queue is kept in a field so onDestroy can cancel the tagged request. It is only
            // assigned in this branch, which is why onDestroy checks it for null.
            requestQueue = HTTPRequestHelper.getInstance(getApplicationContext()).getRequestQueue();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLList.url_profile, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // Fields are shown and cached only when status is 1; any other
                                // status shows an error.
                                if (response.getInt("status")==1) {
                                    Profile.this.loadingDialog.dismiss();
                                    // If any key is missing, getString throws and the catch below
                                    // shows the error. Labels filled before that key keep their
                                    // new text, and nothing is cached.
                                    name.setText(response.getString("name"));
                                    phone.setText(response.getString("phone"));
                                    email.setText(response.getString("email"));
                                    registered.setText(response.getString("registered"));
                                    aadhar.setText(response.getString("aadhar"));
                                    pan.setText(response.getString("pan"));
                                    category.setText(response.getString("category"));
                                    bank_name.setText(response.getString("bank_name"));
                                    account_no.setText(response.getString("account_no"));
                                    ifsc_code.setText(response.getString("ifsc_code"));
                                    branch_name.setText(response.getString("branch_name"));
                                    account_holder.setText(response.getString("account_holder"));

                                    Date currentTime = Calendar.getInstance().getTime();
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
                                    String date=dateFormat.format(currentTime);
                                    // The row is built from the label text just set, stamped with
                                    // today's date. A later open on the same day then takes the
                                    // cached branch and sets proceed to 1.
                                    dbHelper.insertProfile(date,name.getText().toString(),phone.getText().toString(),
                                            email.getText().toString(),registered.getText().toString(),
                                            aadhar.getText().toString(),pan.getText().toString(),category.getText().toString(),
                                            bank_name.getText().toString(),account_no.getText().toString(),ifsc_code.getText().toString(),
                                            branch_name.getText().toString(),account_holder.getText().toString());

                                } else {
                                    Profile.this.loadingDialog.dismiss();
                                    Snackbar.make(linearLayout, "Unable to handel request!!!", Snackbar.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                Profile.this.loadingDialog.dismiss();
                                Snackbar.make(linearLayout, "Unable to handel request!!!", Snackbar.LENGTH_LONG).show();
                            }
                        }


                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // This handles failures Volley reports, such as timeouts, no connection or
                    // error HTTP statuses. It shows the same message as a bad status.
                    Profile.this.loadingDialog.dismiss();
                    Snackbar.make(linearLayout, "Unable to handel request!!!", Snackbar.LENGTH_LONG).show();
                }
            });

            // The tag lets onDestroy cancel this request, so its callbacks don't touch views after
            // the activity is destroyed.
            jsonObjectRequest.setTag(TagList.tag_profile);
            // The request is queued on the same singleton whose queue was stored above, so the
            // tag-based cancel in onDestroy reaches it.
            HTTPRequestHelper.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);

        }else if(proceed==1){
            Snackbar.make(linearLayout,"Profile Sync will happen once a day", Snackbar.LENGTH_LONG ).show();
        }

        else{
            Snackbar.make(linearLayout,"Check Your Internet Connection", Snackbar.LENGTH_LONG ).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen, matching the toolbar navigation.
        finish();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so that case counts
        // as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Cancelling by tag stops the response and error listeners from being delivered after
            // the activity is destroyed.
            requestQueue.cancelAll(TagList.tag_profile);
        }
    }
}
