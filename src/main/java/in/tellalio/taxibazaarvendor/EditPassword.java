/*
 * Lets the logged-in vendor set a new password on the server. The button handler checks that both
 * fields are filled, equal, and at least six characters long. It then sends {"username",
 * "password"} as JSON through SendData to URLList.url_update_password. SendData shows a progress
 * dialog, runs the request in the background and stores the reply's "status" in the shared status
 * field. onPostExecute closes the dialog, and nextScreen finishes the activity on status 1 or
 * shows a retry message otherwise.
 */
package in.tellalio.taxibazaarvendor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPassword extends AppCompatActivity {

    EditText newpassword, confirmpassword;
    Button editpassword;
    RelativeLayout relativeLayout;
    JsonParser jsonParser = new JsonParser();
    private static final String TAG_SUCCESS = "status";
    private static final String TAG_PASSWORD = "password";
    String password;
    ProgressDialog loadingDialog;
    private RequestQueue requestQueue;
    /**
     * Starts at 2 and is changed only by a reply that carries a status, so anything other than 1
     * counts as failure.
     */
    int status = 2;
    /**
     * Set to 1 when a reply arrived but its status could not be read as an int.
     */
    int showServerError = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);

        Toolbar toolbar = findViewById(R.id.toolbar_edit_password);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Edit Password");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        newpassword = findViewById(R.id.password);
        confirmpassword = findViewById(R.id.confirm_password);
        editpassword = findViewById(R.id.edit_password);

        relativeLayout = findViewById(R.id.edit_password_screen_activity);

        SharedPreferences sharedPreferences = getSharedPreferences("taxibazaarvendor", Context.MODE_PRIVATE);
        // Declared final so the click listener below can capture it; it is null when no "uniqueid"
        // was saved.
        final String MobileNumber = sharedPreferences.getString("uniqueid", null);

        editpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: empty fields, then mismatch, then length. Each failure
                // shows one message and sends nothing.
                if (newpassword.getText().toString().length() == 0 || confirmpassword.getText().toString().length() == 0) {
                    Snackbar.make(relativeLayout, "Please Fill all the fields", Snackbar.LENGTH_LONG).show();
                } else if (!newpassword.getText().toString().equals(confirmpassword.getText().toString())) {
                    Snackbar.make(relativeLayout, "Both password doesn't matches", Snackbar.LENGTH_LONG).show();
                    // Both fields are cleared so the user retypes the pair from scratch.
                    confirmpassword.setText("");
                    newpassword.setText("");
                } else if (newpassword.getText().toString().length() < 6) {
                    Snackbar.make(relativeLayout, "Password Length Should be greater than 6", Snackbar.LENGTH_LONG).show();
                    confirmpassword.setText("");
                    newpassword.setText("");
                } else {
                    if (isNetworkAvailable()) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("username", MobileNumber);
                            data.put("password", newpassword.getText().toString());
                            // Reset before each request so that an earlier server error does not
                            // carry into this attempt.
                            showServerError = 0;
                            new SendData().execute(data.toString());
                        } catch (JSONException ex) {
                            Snackbar.make(relativeLayout, "Error, Logout and Try again", Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(relativeLayout, "Check Your Internet Connection", Snackbar.LENGTH_LONG).show();
                    }
                }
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

    public void nextScreen() {
        if (status == 1) {
            // Status 1 is the only value treated as success; the screen closes right after the
            // message is posted.
            Snackbar.make(relativeLayout, "Password Updated", Snackbar.LENGTH_LONG).show();
            finish();
        } else {
            Snackbar.make(relativeLayout, "Something went wrong, Please try after sometime", Snackbar.LENGTH_LONG).show();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (requestQueue != null) {
            requestQueue.cancelAll(TagList.tag_update_password);
        }
    }

    class SendData extends AsyncTask<Object, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread before the background work starts; each submission
            // replaces the field with a new dialog.
            loadingDialog = ProgressDialog.show(EditPassword.this, "Updating", "Just a moment ...");
        }

        @Override
        protected Void doInBackground(Object... objects) {
            JSONObject json = jsonParser.makeHttpRequest(URLList.url_update_password, objects[0].toString());
            // With a null reply neither field changes. On a first attempt status is still 2, so
            // nextScreen shows the failure message.
            if (json != null) {
                try {
                    // getInt accepts a number or a numeric string. A missing or non-numeric status
                    // throws and is caught below.
                    status = json.getInt(TAG_SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    showServerError = 1;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (showServerError == 1) {
                loadingDialog.dismiss();
                Snackbar.make(relativeLayout, "Server Error!!!", Snackbar.LENGTH_LONG).show();
            }
            // This runs after the server-error branch too, so with status not 1 the failure
            // message follows "Server Error!!!".
            nextScreen();
        }
    }
}
