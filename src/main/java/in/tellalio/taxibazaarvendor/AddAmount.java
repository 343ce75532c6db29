/*
 * Takes an amount from the vendor and posts it with the stored "uniqueid" and "auth" to the
 * add-amount URL off the main thread, then opens the link in the reply with ACTION_VIEW. The click
 * handler checks the input and the network, shows a progress dialog, builds the JSON body and
 * starts SendData. doInBackground writes status and url, and onPostExecute reads them on the main
 * thread once the request ends. onPostExecute closes the dialog and either launches the link or
 * shows "Request Failed".
 */
package in.tellalio.taxibazaarvendor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The vendor pays an amount towards the balance: the pay button posts the stored "uniqueid" as
 * "username", "auth" and the amount, and opens the payment URL from the reply in another app, as
 * Payment does.
 */
public class AddAmount extends AppCompatActivity {

    RelativeLayout relativeLayout;
    EditText amount;
    Button paynow;

    /**
     * Shared with SendData. makeHttpRequest blocks, so it is only called from doInBackground.
     */
    JsonParser jsonParser = new JsonParser();

    private static final String TAG_SUCCESS = "status";
    /**
     * Starts at 2 so the error branch in onPostExecute is taken unless a reply sets it to 1.
     */
    int status = 2;
    /**
     * Written only when a reply carries status 1, so after a failed request it still holds the
     * link from the last success.
     */
    String url = "";

    /**
     * Null until the first tap that passes both checks, which is why onDestroy tests it for null
     * before dismissing.
     */
    ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_amount);

        Toolbar toolbar = findViewById(R.id.toolbar_add_amount);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Amount");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        amount = findViewById(R.id.amount);
        paynow = findViewById(R.id.add_amount_button);
        relativeLayout = findViewById(R.id.add_amount_activity);

        SharedPreferences sharedPreferences = getSharedPreferences("taxibazaarvendor", Context.MODE_PRIVATE);
        // Both values are read once, when the screen is created, so changes to the preferences
        // made later reach this screen only after it is created again.
        final String uniqueid = sharedPreferences.getString("uniqueid", null);
        final String auth = sharedPreferences.getString("auth", null);

        paynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes an amount of only spaces count as empty. A typed " 250 " passes
                // this check and is sent as "250".
                if (amount.getText().toString().trim().length() == 0) {
                    Snackbar.make(relativeLayout, "Please enter amount", Snackbar.LENGTH_SHORT).show();
                } else if (!isNetworkAvailable()) {
                    Snackbar.make(relativeLayout, "Check Your Internet Connection", Snackbar.LENGTH_SHORT).show();
                } else {
                    loadingDialog = ProgressDialog.show(AddAmount.this, "Redirecting", "Just a moment ...");

                    JSONObject json = new JSONObject();
                    try {
                        json.put("username", uniqueid);
                        json.put("auth", auth);
                        json.put("amount", amount.getText().toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Without this reset, a request that fails with no reply would keep an earlier
                    // 1 and reopen the old link.
                    status = 2;
                    // The JSON text travels as args[0] and is turned back into a String in
                    // doInBackground.
                    new SendData().execute(json.toString());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running then finds its dialog gone; its late dismiss does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * This only says whether a connected network exists. Whether the server can be reached is
     * learned from the request itself.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    class SendData extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... args) {
            JSONObject json = jsonParser.makeHttpRequest(URLList.url_add_amount, args[0].toString());

            // A null reply leaves status at 2, so the user sees "Request Failed".
            if (json != null) {
                try {
                    // getInt throws when "status" is missing or not a number, and the catch below
                    // turns that into 2. A status of 1 without a "url" key also ends in 2, because
                    // getString throws.
                    status = json.getInt(TAG_SUCCESS);
                    if (status == 1) {
                        url = json.getString("url");
                    }
                } catch (JSONException e) {
                    status = 2;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dialog may already be gone because onDestroy dismissed it, so it is only
            // dismissed when still showing.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (status == 1) {
                // ACTION_VIEW hands the URL to whichever app handles it. This screen stays in the
                // back stack.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                Snackbar.make(relativeLayout, "Request Failed", Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
