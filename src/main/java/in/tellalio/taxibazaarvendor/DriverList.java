/*
 * Lists the vendor's drivers fetched from the server and opens DriverDetail for a tapped entry.
 * onCreate takes the saved "uniqueid" preference as the username, shows a progress dialog and
 * starts SendData, which sends {"username": ...} to URLList.url_driver_list off the main thread.
 * The background step stores the parsed reply in json and its "status" in status, or sets
 * showServerError. onPostExecute, back on the main thread, dismisses the dialog and calls
 * nextScreen, which builds DriverItem entries from "driverList" into the list behind
 * DriverAdapter. json, status and showServerError are thus written on the worker thread and read
 * afterwards on the main thread.
 */
package in.tellalio.taxibazaarvendor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import in.tellalio.taxibazaarvendor.adapters.DriverAdapter;
import in.tellalio.taxibazaarvendor.models.DriverItem;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverList extends AppCompatActivity {

    /**
     * Assigned only when the network check passes, so it can still be null in onDestroy.
     */
    ProgressDialog loadingDialog;
    ImageView add_new_driver;
    /**
     * The same list instance backs DA, so the adapter shows changes once notifyDataSetChanged is
     * called.
     */
    private final ArrayList<DriverItem> driverItem = new ArrayList<>();
    private DriverAdapter DA = null;
    private ListView driver_list;
    private RelativeLayout relativeLayout;
    JSONObject json;
    private static final String TAG_SUCCESS = "status";
    JsonParser jsonParser = new JsonParser();
    /**
     * Set to 1 when no usable reply arrived, either a null response or one without a readable
     * status.
     */
    int showServerError = 0;
    /**
     * Starts at 2 so that nextScreen adds nothing unless a reply sets it to 1.
     */
    int status = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_list);

        Toolbar toolbar = findViewById(R.id.toolbar_driver_list);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Driver List");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        add_new_driver = findViewById(R.id.add_driver_icon);
        add_new_driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DriverList.this, AddDriver.class);
                startActivity(intent);
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("taxibazaarvendor", Context.MODE_PRIVATE);
        // null if the preference was never saved. org.json's put with a null value removes the
        // key, so the request then carries no username.
        String MobileNumber = sharedPreferences.getString("uniqueid", null);

        driver_list = findViewById(R.id.driver_list);

        DA = new DriverAdapter(this, R.layout.item_layout, driverItem);

        driver_list.setAdapter(DA);

        relativeLayout = findViewById(R.id.driver_list_screen);

        // Without a connection no request is made and the list stays empty.
        if (!isNetworkAvailable()) {
            Snackbar.make(relativeLayout, "Check Your Internet Connection !!!", Snackbar.LENGTH_LONG).show();
        } else {
            loadingDialog = ProgressDialog.show(this, "Fetching", "Just a moment ...");
            JSONObject data = new JSONObject();
            try {
                data.put("username", MobileNumber);
                new SendData().execute(data.toString());
            } catch (JSONException e) {
                // Closes the dialog opened just above so the screen is not left blocked.
                loadingDialog.dismiss();
                Snackbar.make(relativeLayout, "We are facing server issue, please try after some time", Snackbar.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

        driver_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(DriverList.this, DriverDetail.class);
                // Position i indexes the adapter, which is backed by driverItem. String.valueOf
                // turns a null field into the text "null", so DriverDetail always receives a
                // non-null string. "verified" is passed along too.
                intent.putExtra("name", String.valueOf(DA.getItem(i).getDriver_item_name()));
                intent.putExtra("number", String.valueOf(DA.getItem(i).getDriver_item_phone_number()));
                intent.putExtra("licence", String.valueOf(DA.getItem(i).getDriver_item_licence_number()));
                intent.putExtra("aadhar", String.valueOf(DA.getItem(i).getDriver_item_aadhar_number()));
                intent.putExtra("licence_path", String.valueOf(DA.getItem(i).getDriver_item_licence_image_path()));
                intent.putExtra("aadhar_path", String.valueOf(DA.getItem(i).getDriver_item_aadhar_image_path()));
                intent.putExtra("verified", String.valueOf(DA.getItem(i).getDriver_item_verified()));
                startActivity(intent);
            }
        });

    }

    public void nextScreen() {

        // Any other status, including the starting 2, leaves the list unchanged and shows no
        // message.
        if (status == 1) {
            try {
                JSONArray driverArray = json.getJSONArray("driverList");
                // Each new entry goes to the front. For example, with [A, B] and new C: reverse
                // gives [B, A], add gives [B, A, C], reverse gives [C, A, B]. Server order 1, 2, 3
                // therefore displays as 3, 2, 1.
                for (int i = 0; i < driverArray.length(); i++) {
                    DriverItem di = new DriverItem();
                    // getString throws if a key is missing, which ends the loop; entries already
                    // added stay in the list.
                    di.setDriver_item_name(driverArray.getJSONObject(i).getString("driverName"));
                    di.setDriver_item_phone_number(driverArray.getJSONObject(i).getString("driverNumber"));
                    di.setDriver_item_licence_number(driverArray.getJSONObject(i).getString("licenseNumber"));
                    di.setDriver_item_aadhar_number(driverArray.getJSONObject(i).getString("aadharNumber"));
                    di.setDriver_item_licence_image_path(driverArray.getJSONObject(i).getString("licenceImage"));
                    di.setDriver_item_aadhar_image_path(driverArray.getJSONObject(i).getString("aadharImage"));
                    di.setDriver_item_verified(driverArray.getJSONObject(i).getString("verified"));

                    // reverse, append, reverse: the new entry ends up at the front
                    Collections.reverse(driverItem);
                    driverItem.add(di);
                    DA.notifyDataSetChanged();
                    Collections.reverse(driverItem);
                }
            } catch (Exception ex) {
                Snackbar.make(relativeLayout, "Unable to handel request!!!", Snackbar.LENGTH_LONG).show();
            }
        }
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
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // null when there is no active network, which the check below treats as offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    class SendData extends AsyncTask<Object, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... objects) {
            // Runs on the worker thread; objects[0] is the JSON string built in onCreate.
            json = jsonParser.makeHttpRequest(URLList.url_driver_list, objects[0].toString());
            if (json != null) {
                try {
                    // Android's getString turns a numeric status into text, so both 1 and "1"
                    // parse to 1.
                    status = Integer.parseInt(json.getString(TAG_SUCCESS));
                    showServerError = 0;
                } catch (JSONException e) {
                    // Reached when the reply has no "status" key.
                    showServerError = 1;
                }
            } else {
                showServerError = 1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after doInBackground, so the fields written there are
            // visible here.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (showServerError == 1) {
                loadingDialog.dismiss();
                Snackbar.make(relativeLayout, "Server Error!!!", Snackbar.LENGTH_LONG).show();
            } else {
                // Called only when a status was read; nextScreen itself decides what to show from
                // its value.
                nextScreen();
            }
        }
    }

}
