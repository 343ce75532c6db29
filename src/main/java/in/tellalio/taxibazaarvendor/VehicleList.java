/*
 * Lists the current user's vehicles fetched from the server and opens a detail screen for the
 * tapped row. If a network is connected, onCreate shows a progress dialog and runs SendData with a
 * JSON body holding the stored "uniqueid". SendData fetches the reply off the UI thread and
 * records it, its numeric "status" and an error flag in activity fields. Back on the UI thread it
 * either shows an error snackbar or calls nextScreen. nextScreen fills the vehicleItem list that
 * VehicleAdapter shares only when status is 1.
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

import in.tellalio.taxibazaarvendor.adapters.VehicleAdapter;
import in.tellalio.taxibazaarvendor.models.VehicleItem;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleList extends AppCompatActivity {
    ImageView add_new_vehicle;
    private RelativeLayout relativeLayout;
    private ListView vehicle_list;
    /**
     * The adapter holds this same list object, so items added in nextScreen appear once the
     * adapter is notified. Because the field is final, that shared reference is never replaced.
     */
    private final ArrayList<VehicleItem> vehicleItem = new ArrayList<>();
    ProgressDialog loadingDialog;
    JsonParser jsonParser = new JsonParser();
    JSONObject json;
    /**
     * Set to 1 when the last request gave no reply or a reply without "status"; written in
     * doInBackground and read in onPostExecute.
     */
    int showServerError = 0;
    /**
     * Starts at 2, so nextScreen adds nothing until a reply's "status" parses as 1. Any other
     * number also leaves the list empty, with no message.
     */
    int status = 2;
    private static final String TAG_SUCCESS = "status";
    private VehicleAdapter VA = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_list);
        Toolbar toolbar = findViewById(R.id.toolbar_vehicle_list);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Vehicle List");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        add_new_vehicle = findViewById(R.id.add_vehicle_icon);
        // The list is fetched only in onCreate, so coming back from AddVehicle does not reload it.
        add_new_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(VehicleList.this, AddVehicle.class);
                startActivity(i);
            }
        });

        SharedPreferences sp = getSharedPreferences("taxibazaarvendor", MODE_PRIVATE);
        String uid = sp.getString("uniqueid", null);
        vehicle_list = findViewById(R.id.vehicle_list);
        VA = new VehicleAdapter(this, R.layout.vehicle_item_layout, vehicleItem);
        vehicle_list.setAdapter(VA);
        relativeLayout = findViewById(R.id.vehicle_list_screen);
        // Without a connection, only the snackbar shows and no request is sent, so the list stays
        // empty.
        if(!isNetworkAvailable()) {
            Snackbar.make(relativeLayout, "Check Your Internet Connection !!!", Snackbar.LENGTH_LONG).show();
        }
        else
        {
            loadingDialog = ProgressDialog.show(VehicleList.this, "Fetching", "Just a moment ...");
            JSONObject jsonObject = new JSONObject();
            try {
                // When no uniqueid is stored, uid is null and put removes the key, so the body
                // sent is {}.
                jsonObject.put("username",uid);
                new SendData().execute(jsonObject.toString());
            }
            catch (JSONException ex)
            {
                loadingDialog.dismiss();
                Snackbar.make(relativeLayout, "We are facing server issue, please try after some time", Snackbar.LENGTH_LONG).show();
                ex.printStackTrace();
            }
        }

        // Each extra is copied from the tapped row's VehicleItem under the keys VehicleDetail
        // reads. String.valueOf turns each getter result into a string first.
        vehicle_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(VehicleList.this, VehicleDetail.class);
                i.putExtra("number", String.valueOf(VA.getItem(position).getVehicle_item_number()));
                i.putExtra("model", String.valueOf(VA.getItem(position).getVehicle_item_model_number()));
                i.putExtra("rc_image", String.valueOf(VA.getItem(position).getVehicle_item_rc()));
                i.putExtra("permit_image", String.valueOf(VA.getItem(position).getVehicle_item_permit()));
                i.putExtra("insurance_image", String.valueOf(VA.getItem(position).getVehicle_item_insurance()));
                i.putExtra("car_image", String.valueOf(VA.getItem(position).getVehicle_item_car()));
                i.putExtra("verified", String.valueOf(VA.getItem(position).getVehicle_item_verified()));
                startActivity(i);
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

    /**
     * Runs on the UI thread from onPostExecute and reads the json field that doInBackground set.
     * It expects a "vehicleList" array whose objects each carry seven keys. A missing array or key
     * throws and shows the snackbar, and items added before the failure stay in the list.
     */
    public void nextScreen()
    {
        if(status == 1)
        {
            try {
                JSONArray vehicleArray = json.getJSONArray("vehicleList");
                // For a reply listing A, B, C, the list goes [A], then [B, A], then [C, B, A], so
                // rows appear in reverse server order, ahead of any items already present.
                for (int j = 0; j < vehicleArray.length(); j++) {
                    VehicleItem vItem = new VehicleItem();
                    vItem.setVehicle_item_model_number(vehicleArray.getJSONObject(j).getString("vehicleModel"));
                    vItem.setVehicle_item_number(vehicleArray.getJSONObject(j).getString("vehicleNumber"));
                    vItem.setVehicle_item_rc(vehicleArray.getJSONObject(j).getString("rcImage"));
                    vItem.setVehicle_item_permit(vehicleArray.getJSONObject(j).getString("permitImage"));
                    vItem.setVehicle_item_insurance(vehicleArray.getJSONObject(j).getString("insuranceImage"));
                    vItem.setVehicle_item_car(vehicleArray.getJSONObject(j).getString("carImage"));
                    vItem.setVehicle_item_verified(vehicleArray.getJSONObject(j).getString("verified"));
                    // Reverse around the add so each new item ends up at the front
                    Collections.reverse(vehicleItem);
                    vehicleItem.add(vItem);
                    // The adapter is notified while the list is still reversed. The ListView lays
                    // out later on the UI thread, after the second reverse, so it shows the final
                    // order.
                    VA.notifyDataSetChanged();
                    Collections.reverse(vehicleItem);
                }
            }
            catch (Exception e)
            {
                Snackbar.make(relativeLayout, "Unable to handel request!!!", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports connected; it does not check
     * that the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The single parameter is the JSON string from onCreate, arriving as objects[0]. The task
     * returns nothing and passes its results through the activity's fields.
     */
    class SendData extends AsyncTask<Object,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... objects) {
            // Runs off the UI thread. json, status and showServerError are read in onPostExecute,
            // which AsyncTask runs on the UI thread after this returns. When json is null, status
            // keeps its earlier value and showServerError is 1.
            json = jsonParser.makeHttpRequest(URLList.url_vehicle_list, objects[0].toString());
            if(json != null) {
                try {
                    // The "status" value is read as a string and parsed to an int; for example,
                    // "1" gives status 1 and lets nextScreen fill the list.
                    status = Integer.parseInt(json.getString(TAG_SUCCESS));
                    showServerError = 0;
                } catch (JSONException e) {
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
            // The dialog is dismissed before either branch runs, so it does not stay up once the
            // reply is handled.
            if(loadingDialog.isShowing())
                loadingDialog.dismiss();
            if(showServerError == 1)
            {
                loadingDialog.dismiss();
                Snackbar.make(relativeLayout, "Server Error!!!", Snackbar.LENGTH_LONG).show();
            }
            else
            {
                nextScreen();
            }
        }
    }
}
