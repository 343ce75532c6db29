/*
 * Lists the vendor's drivers stored in Firebase Realtime Database under /AddDriver/<uniqueid> and
 * assigns a tapped driver to the booking whose id arrives as the "bookingid" intent extra. A child
 * listener adds each driver to driverItem, which backs the DriverAdapter, as records arrive. A
 * tapped row posts that driver's name and phone with the booking id through the shared Volley
 * queue, and status 1 in the reply closes the screen.
 */
package in.tellalio.taxibazaarvendor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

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

import in.tellalio.taxibazaarvendor.adapters.DriverAdapter;
import in.tellalio.taxibazaarvendor.models.DriverItem;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDriverBooking extends AppCompatActivity {
  String uniqueid,bookingid;
  private RequestQueue requestQueue;
  private DriverAdapter DA =null;
  private RelativeLayout relativeLayout;
  private ListView driver_list;
  /**
   * Mutated in place, since the adapter holds this same list and notifyDataSetChanged only redraws
   * from it.
   */
  private final ArrayList<DriverItem> driverItem = new ArrayList<>();
  ProgressDialog loadingDialog;
  FirebaseDatabase database = FirebaseDatabase.getInstance();
  DatabaseReference myRef;
  private ChildEventListener driversListener;
  /**
   * Status of the last assignment reply; 1 means success.
   */
  int status=0;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_driver_booking);
    Toolbar toolbar = findViewById(R.id.toolbar_add_driver_booking);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setTitle("Driver List");
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    SharedPreferences pref = getSharedPreferences("taxibazaarvendor", MODE_PRIVATE);
    uniqueid = pref.getString("uniqueid", null);
    // A null uniqueid turns into the path "/AddDriver/null" through string concatenation.
    myRef = database.getReference("/AddDriver/"+uniqueid);
    driver_list=findViewById(R.id.driver_list);
    relativeLayout=findViewById(R.id.driver_list_screen);
    DA = new DriverAdapter(AddDriverBooking.this, R.layout.item_layout, driverItem);
    driver_list.setAdapter(DA);

    bookingid=getIntent().getStringExtra("bookingid");
  // Only informs the user; the listener below is attached either way.
  if(!isNetworkAvailable()){
      relativeLayout = findViewById(R.id.driver_list_screen);
      Snackbar.make(relativeLayout, "Check Your Internet Connection !!!", Snackbar.LENGTH_LONG).show();
    }
  else{
    relativeLayout = findViewById(R.id.driver_list_screen);
    Snackbar.make(relativeLayout, "Updating !!!", Snackbar.LENGTH_LONG).show();
  }
    // Called once for each existing child and again for each driver added later while the screen
    // is open.
    driversListener = myRef.addChildEventListener(new ChildEventListener() {
      @Override
      public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        DriverItem di = new DriverItem();

        // An absent field yields null for that property.
        di.setDriver_item_name(dataSnapshot.child("driver_name").getValue(String.class));
        di.setDriver_item_licence_number(dataSnapshot.child("licence_number").getValue(String.class));
        di.setDriver_item_phone_number(dataSnapshot.child("driver_number").getValue(String.class));
        di.setDriver_item_verified(dataSnapshot.child("verified").getValue(String.class));
        // Reversing around the append keeps the newest driver at the top of the list
        Collections.reverse(driverItem);
        driverItem.add(di);
        DA.notifyDataSetChanged();
        Collections.reverse(driverItem);
      }

      // Edits, removals and moves are ignored, so the list shows them only when the screen is
      // reopened.
      @Override
      public void onChildChanged(DataSnapshot dataSnapshot, String s) {

      }

      @Override
      public void onChildRemoved(DataSnapshot dataSnapshot) {

      }

      @Override
      public void onChildMoved(DataSnapshot dataSnapshot, String s) {

      }

      @Override
      public void onCancelled(DatabaseError databaseError) {

      }
    });

    driver_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed in every response and error path below.
        loadingDialog = ProgressDialog.show(AddDriverBooking.this, "Updating Server", "Just a moment ...");
        JSONObject jsonRequest = new JSONObject();
        try{
          // String.valueOf turns a null name or phone into the text "null".
          jsonRequest.put("driver_name",String.valueOf(DA.getItem(position).getDriver_item_name()));
          jsonRequest.put("driver_phone",String.valueOf(DA.getItem(position).getDriver_item_phone_number()));
          jsonRequest.put("bookingid",bookingid);
        }catch (JSONException e) {
          e.printStackTrace();
        }
        // Assigned only on the first tap. Before that, requestQueue is null and onDestroy skips
        // cancelling.
        requestQueue = HTTPRequestHelper.getInstance(getApplicationContext()).getRequestQueue();
        // The reply must hold an int "status"; without it getInt throws and the catch shows an
        // error.
        JsonObjectRequest adddriverrequest = new JsonObjectRequest(Request.Method.POST, URLList.url_driver_name, jsonRequest, new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try{loadingDialog.dismiss();
              // Android's getInt also accepts a numeric string such as "1".
              status=response.getInt("status");
            if(status==1){
              finish();
            }
            else{
              Snackbar.make(relativeLayout, "Error !!!", Snackbar.LENGTH_LONG).show();
            }}catch (JSONException e) {
              e.printStackTrace();
              loadingDialog.dismiss();
              Snackbar.make(relativeLayout, "Error !!!", Snackbar.LENGTH_LONG).show();
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            // Called for network failures and error HTTP status codes alike.
            Snackbar.make(relativeLayout, "We are facing server issue, please try after some time", Snackbar.LENGTH_LONG).show();
            loadingDialog.dismiss();
          }
        });
        // The tag lets onDestroy cancel pending assignment requests, so their callbacks do not run
        // against a destroyed screen.
        adddriverrequest.setTag(TagList.tag_driver_name);
        HTTPRequestHelper.getInstance(getApplicationContext()).addToRequestQueue(adddriverrequest);
      }
    });
  }

  @Override
  public void onBackPressed() {
    finish();
  }
  private boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }
  protected void onDestroy() {
    super.onDestroy();
    // Stops Firebase callbacks from adding rows after the screen is gone.
    myRef.removeEventListener(driversListener);
    if (requestQueue != null) {
      requestQueue.cancelAll(TagList.tag_driver_name);
    }
  }
}
