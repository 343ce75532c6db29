/*
 * Shows a form for a vendor's bank details and sends them to the server. On start it reads
 * uniqueid from the "taxibazaarvendor" preferences and fills the fields from the local DBHelper
 * row with that key, if one exists. The button checks connectivity, then posts the five fields
 * plus uniqueid as JSON through the shared Volley queue from HTTPRequestHelper. A status of 1
 * copies the fields into the local table, and the screen is replaced by Profile. The request is
 * tagged so that onDestroy can cancel it.
 */
package in.tellalio.taxibazaarvendor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class BankAccount extends AppCompatActivity {

    EditText bank_name;
    EditText account_no;
    EditText ifsc_code;
    EditText branch_name;
    EditText account_holder;
    LinearLayout linearLayout;
    Button add_account;
    /**
     * Null when the preferences hold no "uniqueid". It is both the local lookup key and the
     * phone_no value in the request body.
     */
    String uniqueid;
    ProgressDialog loadingDialog;
    DBHelper dbHelper;
    /**
     * Stays null until the first send, so onDestroy cancels only after a request has been queued.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account);

        Toolbar toolbar = findViewById(R.id.toolbar_add_bank_account);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Bank Account");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bank_name = findViewById(R.id.bank_name);
        account_no = findViewById(R.id.account_number);
        ifsc_code = findViewById(R.id.ifsc_code);
        branch_name = findViewById(R.id.branch_name);
        account_holder = findViewById(R.id.account_holder);
        linearLayout = findViewById(R.id.add_bank_account);
        add_account = findViewById(R.id.add_bank_account_button);

        // BookingDetail reads the same preferences file and key.
        SharedPreferences preferences = getSharedPreferences("taxibazaarvendor",MODE_PRIVATE);
        uniqueid = preferences.getString("uniqueid",null);

        dbHelper = new DBHelper(this);
        // Prefill only when the local table has a row keyed by the saved uniqueid.
        Cursor cursor = dbHelper.getData(uniqueid);
        if(cursor.getCount()>0){
            loadingDialog = ProgressDialog.show(BankAccount.this, "Fetching", "Just a moment ...");
            loadingDialog.show();
            cursor.moveToFirst();
            // The column names here must match the DBHelper table, because getColumnIndex returns
            // -1 for an unknown name.
            bank_name.setText(cursor.getString(cursor.getColumnIndex("bank_name")));
            account_no.setText(cursor.getString(cursor.getColumnIndex("account_no")));
            ifsc_code.setText(cursor.getString(cursor.getColumnIndex("ifsc_code")));
            branch_name.setText(cursor.getString(cursor.getColumnIndex("branch_name")));
            account_holder.setText(cursor.getString(cursor.getColumnIndex("account_holder")));
            loadingDialog.dismiss();
        }
        // Closed whether or not a row was found, before the click listener is set up.
        cursor.close();

        add_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline taps only show a Snackbar, and nothing is queued.
                if(isNetworkAvailable()) {
                    loadingDialog = ProgressDialog.show(BankAccount.this, "Adding", "Just a moment ...");
                    // If a put throws, the trace is printed and the request still goes out with
                    // the keys already added.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("phone_no",uniqueid);
                        jsonObject.put("bank_name",bank_name.getText().toString());
                        jsonObject.put("account_no",account_no.getText().toString());
                        jsonObject.put("ifsc_code",ifsc_code.getText().toString());
                        jsonObject.put("branch_name",branch_name.getText().toString());
                        jsonObject.put("account_holder",account_holder.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Keeps a reference to the shared queue so onDestroy can cancel by tag.
                    requestQueue = HTTPRequestHelper.getInstance(getApplicationContext()).getRequestQueue();
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLList.url_bank_account, jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Only status 1 counts as success. Then the local row takes the
                                // values currently in the fields, this screen closes and Profile
                                // opens in its place; any other status shows an error.
                                if(response.getInt("status")==1){
                                    loadingDialog.dismiss();
                                    dbHelper.updateAccount(uniqueid,bank_name.getText().toString(),account_no.getText().toString(),
                                            ifsc_code.getText().toString(),branch_name.getText().toString(),account_holder.getText().toString());
                                    // finish runs before Profile starts, so Back from Profile does
                                    // not return to this form.
                                    finish();
                                    Intent intent = new Intent(BankAccount.this, Profile.class);
                                    startActivity(intent);
                                }else{
                                    loadingDialog.dismiss();
                                    Snackbar.make(linearLayout,"Unable to handel request!!!",Snackbar.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A missing or non-integer status is handled here, with the same
                                // message as a rejected request.
                                loadingDialog.dismiss();
                                Snackbar.make(linearLayout,"Unable to handel request!!!",Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Covers Volley failures such as timeouts, no connection or HTTP error
                            // codes. The dialog is dismissed so the screen is usable again.
                            loadingDialog.dismiss();
                            Snackbar.make(linearLayout,"Unable to handel request!!!",Snackbar.LENGTH_SHORT).show();

                        }
                    });
                    // This tag is what lets onDestroy cancel the pending request.
                    jsonObjectRequest.setTag(TagList.tag_bank_account);
                    HTTPRequestHelper.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
                }else{
                    Snackbar.make(linearLayout,"Check Your Internet Connection",Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the toolbar's up arrow.
        finish();
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only checks that an active network reports connected, not that the server can be
        // reached.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(requestQueue!=null){
            // Volley does not deliver responses for cancelled requests, so the listeners never
            // touch this destroyed activity's dialog or views.
            requestQueue.cancelAll(TagList.tag_bank_account);
        }
    }
}
