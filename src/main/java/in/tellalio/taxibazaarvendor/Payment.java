/*
 * Shows the post-registration screen, whose pay button asks the server for a payment link and
 * opens it. A tap on the button, when a network is connected, shows a progress dialog and sends
 * the stored "payment" preference as "username" through SendData. The task's background step posts
 * this to URLList.url_payment and stores the reply's status and url in fields of the activity. Its
 * completion step, on the main thread, closes the dialog. It then either opens the url in another
 * app and shows the deposit notice, or shows a "Payment Error" snackbar.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment extends AppCompatActivity {

    RelativeLayout relativeLayout;
    TextView registration_text;
    Button paynow;

    JsonParser jsonParser = new JsonParser();
    private RequestQueue requestQueue;

    private static final String TAG_SUCCESS = "status";
    /**
     * status holds the last reply's "status" value, and onPostExecute treats only 1 as success, so
     * the starting value of 2 counts as failure.
     */
    int status = 2;
    String url = "";

    ProgressDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);

        Toolbar toolbar = findViewById(R.id.toolbar_final);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Registered Successfully");

        paynow = findViewById(R.id.paynow);
        relativeLayout = findViewById(R.id.final_activity);

        SharedPreferences sharedPreferences = getSharedPreferences("taxibazaarvendor", Context.MODE_PRIVATE);
        // Read once when the screen is created, so it is null if the preference was never written.
        // The click listener below captures this effectively final local.
        String uniqueid = sharedPreferences.getString("payment",null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        paynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no connected network the tap does nothing: no dialog, no request and no
                // message.
                if (isNetworkAvailable()) {

                    // Kept in a field so onPostExecute and onDestroy can close it; each tap makes
                    // a new dialog.
                    loadingDialog = ProgressDialog.show(Payment.this, "Redirecting", "Just a moment ...");

                    JSONObject json = new JSONObject();
                    try {
                        json.put("username", uniqueid);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // status and url are written on the background thread and read in
                    // onPostExecute. AsyncTask runs that on the main thread after doInBackground
                    // ends. status starts at 0 each time, so a failed request never reopens an
                    // earlier url.
                    status = 0;
                    new SendData().execute(json.toString());
                }
            }
        });
    }



    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    @Override
    protected void onStop () {
        super.onStop();
        // Cancels any Volley requests tagged TagList.tag_payment in this queue, but only once a
        // queue has been set.
        if (requestQueue != null) {
            requestQueue.cancelAll(TagList.tag_payment);
        }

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
     * One instance runs one request and is created anew for each tap, since an AsyncTask can
     * execute only once.
     */
    class SendData extends AsyncTask<Object, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(Object... args) {


            // Blocking call on the worker thread. When it returns null, status keeps the 0 set at
            // the click, so onPostExecute reports an error.
            JSONObject json = jsonParser.makeHttpRequest(URLList.url_payment,
                    args[0].toString());

            if (json != null) {
                // JSON errors are swallowed, so status keeps whatever was set before the error
                // (0 unless the reply's status was read).
                try {
                    // Check for success tag
                    status = json.getInt(TAG_SUCCESS);
                    if (status == 1) {
                        // url is replaced only when status is 1, so a reply with any other status
                        // never changes it.
                        url = json.getString("url");
                    }
                } catch (JSONException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dialog was shown on the same tap before execute, so it is non-null here.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (status == 1) {
                // ACTION_VIEW lets the system choose an app for the payment url; startActivity
                // throws ActivityNotFoundException if no installed app can handle it.
                Intent implicit_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(implicit_intent);

                // The view is looked up only on success, and the notice replaces whatever text the
                // layout held.
                registration_text = findViewById(R.id.registration_text);
                registration_text.setText("Thank You For Registration. \n \n You Need to pay 1500 Refundable Security Deposit, You can send money by clicking above button \n \n We Will contact you shortly after the verification. \n For any Queries Call Us at \n +91-555-010-0100");
            } else {
                relativeLayout = findViewById(R.id.final_activity);
                // Shown for any status other than 1, which includes a null reply and one whose
                // status could not be read.
                Snackbar.make(relativeLayout, "Payment Error", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

}
