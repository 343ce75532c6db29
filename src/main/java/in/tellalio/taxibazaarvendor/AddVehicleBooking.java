/*
 * Lists the vendor's vehicles from the Firebase path /AddVehicle/<uniqueid> and lets the user
 * assign one of them to a booking. A child listener adds each stored vehicle to vehicleItem, which
 * backs the ListView's adapter, and keeps the newest first. Tapping a row posts that vehicle's
 * model and number, with the bookingid from the launching intent, to the vehicle-update URL
 * through Volley; a status of 1 closes the screen. onDestroy detaches the listener and cancels the
 * tagged request.
 */
package in.tellalio.taxibazaarvendor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import in.tellalio.taxibazaarvendor.adapters.VehicleAdapter;
import in.tellalio.taxibazaarvendor.models.VehicleItem;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVehicleBooking extends AppCompatActivity {

    String uniqueid;
    /**
     * Status from the last update reply; only 1 closes the screen.
     */
    int status = 0;
    /**
     * Booking to update, from the "bookingid" intent extra.
     */
    String bookingid;
    private RequestQueue requestQueue;
    private ListView vehicle_list;
    private RelativeLayout relativeLayout;
    ProgressDialog loadingDialog;
    /**
     * Backing list handed to the adapter; onChildAdded keeps it newest first.
     */
    private final ArrayList<VehicleItem> vehicleItem = new ArrayList<>();
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference myRef;
    private ChildEventListener vehiclesListener;
    private VehicleAdapter VA = null;
    String parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle_booking);

        Toolbar toolbar = findViewById(R.id.toolbar_add_vehicle_booking);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle("Vehicle List");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        SharedPreferences sp = getSharedPreferences("taxibazaarvendor", MODE_PRIVATE);
        uniqueid = sp.getString("uniqueid", null);

        // Each child under this vendor's node is one vehicle; with no stored id the path ends in
        // the text "null".
        myRef=database.getReference("/AddVehicle/"+uniqueid);
        vehicle_list = findViewById(R.id.vehicle_list);

        VA = new VehicleAdapter(AddVehicleBooking.this,R.layout.vehicle_item_layout, vehicleItem);
        vehicle_list.setAdapter(VA);
        relativeLayout=findViewById(R.id.vehicle_list_screen);

        Intent intent=getIntent();
        bookingid=intent.getStringExtra("bookingid");

        // The connectivity check only chooses the message; the listener below is attached either
        // way.
        if(!isNetworkAvailable())
        {
            Snackbar.make(relativeLayout,"Check Your Internet Connection !!!",Snackbar.LENGTH_SHORT).show();
        }else{
            Snackbar.make(relativeLayout,"Updating !!!",Snackbar.LENGTH_SHORT).show();
        }

        // The returned listener is kept so onDestroy can detach it; Firebase calls onChildAdded
        // once for each existing child and again for each new one.
        vehiclesListener = myRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                VehicleItem vh=new VehicleItem();
                // A missing field reads as null.
                vh.setVehicle_item_model_number(snapshot.child("vehicle_model_number").getValue(String.class));
                vh.setVehicle_item_number(snapshot.child("vehicle_number").getValue(String.class));
                vh.setVehicle_item_verified(snapshot.child("verified").getValue(String.class));

                // Reverse, append, reverse puts the new item at the front: [B,A] becomes [A,B],
                // then [A,B,C], then [C,B,A].
                Collections.reverse(vehicleItem);
                vehicleItem.add(vh);
                VA.notifyDataSetChanged();
                Collections.reverse(vehicleItem);
            }

            // Edits, removals and moves under the path leave the list as it is.
            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {

            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {

            }

            // A read failure is ignored, and the list keeps what has loaded so far.
            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        vehicle_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // A new dialog is shown for each tap; both response paths dismiss it.
                loadingDialog = ProgressDialog.show(AddVehicleBooking.this, "Updating Server", "Just a moment ...");

                JSONObject jsonObject = new JSONObject();
                try {
                    // Position indexes the newest-first list; String.valueOf turns a null field
                    // into the text "null".
                    jsonObject.put("vehicle_model", String.valueOf(VA.getItem(position).getVehicle_item_model_number()));
                    jsonObject.put("vehicle_number", String.valueOf(VA.getItem(position).getVehicle_item_number()));
                    jsonObject.put("bookingid", bookingid);
                } catch (JSONException e) {
                    // A put failure is only logged, and the request still goes out with whatever
                    // keys were set.
                    e.printStackTrace();
                }

                // The queue is kept in a field so onDestroy can cancel requests by tag.
                requestQueue = HTTPRequestHelper.getInstance(getApplicationContext()).getRequestQueue();

                JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, URLList.url_vehicle_update, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    loadingDialog.dismiss();
                                    // getInt also accepts a numeric string; a missing status
                                    // throws and takes the catch path below.
                                    status = response.getInt("status");
                                    if (status == 1) {
                                        finish();
                                    } else {
                                        Snackbar.make(relativeLayout,"Error !!!",Snackbar.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    loadingDialog.dismiss();
                                    Snackbar.make(relativeLayout,"Error !!!",Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures, timeouts and error status codes from the server land
                        // here.
                        loadingDialog.dismiss();
                        Snackbar.make(relativeLayout,"Error !!!",Snackbar.LENGTH_SHORT).show();
                    }
                });

                // This tag is what onDestroy uses to cancel the request.
                jor.setTag(TagList.tag_vehicle_update);
                HTTPRequestHelper.getInstance(getApplicationContext()).addToRequestQueue(jor);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * This cancels pending vehicle-update requests, so Volley delivers no callbacks to a destroyed
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops later Firebase events from adding to this screen's list.
        myRef.removeEventListener(vehiclesListener);
        if (requestQueue != null) {
            requestQueue.cancelAll(TagList.tag_vehicle_update);
        }
    }

}
