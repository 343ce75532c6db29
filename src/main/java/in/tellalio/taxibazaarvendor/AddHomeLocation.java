/*
 * Lets a vendor choose a single home city. On creation it posts the stored phone number to the
 * get-city endpoint. On status 1 it keeps the returned city array, and process() builds the list
 * from a bundled asset of city names, pre-checking those found in that array. The save button
 * reads the adapter's selection and posts the one chosen city to the update endpoint. Both request
 * flows share the dialog, status and queue fields, and onDestroy cancels both request tags.
 */
package in.tellalio.taxibazaarvendor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;

import in.tellalio.taxibazaarvendor.adapters.WorkingLocationAdapter;
import in.tellalio.taxibazaarvendor.models.WorkingLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddHomeLocation extends AppCompatActivity {
    /**
     * Assigned only when the get-city response has status 1, right before process() reads it, so
     * process() must not run earlier.
     */
    JSONArray cities_uploaded;
    /**
     * Backing list for the adapter; process() appends to it and nothing clears it.
     */
    private final ArrayList<WorkingLocation> workingLocationArrayList = new ArrayList<>();
    private static final String TAG_SUCCESS="status";
    Button save_city_list;
    String uniqueid;
    /**
     * Shared by both responses; whichever response arrives last overwrites it.
     */
    int status;
    private ListView city_list;
    private LinearLayout linearLayout;
    private RequestQueue requestQueue;
    ProgressDialog loadingDialog;
    /**
     * Stays null until process() opens the asset and builds the adapter; the save click checks for
     * this.
     */
    private WorkingLocationAdapter WL=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_home_location);
        Toolbar myToolbar = findViewById(R.id.toolbar_add_home_location);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Home City");


        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SharedPreferences preferences = getSharedPreferences("taxibazaarvendor", Context.MODE_PRIVATE);
        // getString returns the default null when nothing is stored under the key, and that value
        // is still sent as phone_no.
        uniqueid = preferences.getString("uniqueid", null);
        city_list=findViewById(R.id.home_list);
        save_city_list=findViewById(R.id.save_city_list);
        linearLayout=findViewById(R.id.add_home_layout);

        // When offline no fetch is made and no adapter is ever built, so a later save click
        // reports that nothing is selected.
        if(!isNetworkAvailable()){
            Toast.makeText(getApplicationContext(),"Network Not Available",Toast.LENGTH_SHORT).show();

        }
        else {
            // The dialog is dismissed on every response and error path below, including a
            // JSONException.
            loadingDialog = ProgressDialog.show(AddHomeLocation.this, "Updating", "Just a moment ...");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone_no", uniqueid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestQueue = HTTPRequestHelper.getInstance(getApplicationContext()).getRequestQueue();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLList.url_get_city, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        loadingDialog.dismiss();
                        // A missing "status" key throws and lands in the catch. Any status other
                        // than 1 only dismisses the dialog, leaving the list empty with no
                        // message.
                        status=response.getInt(TAG_SUCCESS);
                        if(status==1){
                            cities_uploaded=response.getJSONArray("city");
                            process();
                        }
                    } catch (JSONException e) {
                        loadingDialog.dismiss();
                        Snackbar.make(linearLayout,"Unable to handel request!!!",Snackbar.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingDialog.dismiss();
                    Snackbar.make(linearLayout,"Unable to handel request!!!",Snackbar.LENGTH_LONG).show();
                }
            });
            // The tag lets onDestroy cancel this request if the activity closes before it answers.
            jsonObjectRequest.setTag(TagList.tag_get);
            HTTPRequestHelper.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
        }


        // The listener is set even when the fetch was skipped or has not finished, which is why
        // the first line checks WL for null.
        save_city_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the list has loaded there is no adapter, and so no selection.
                final ArrayList<String> selectedCities = WL == null ? new ArrayList<String>() : WL.getselectedStrings();
                // Exactly one selection is required. Zero or two or more stop here with a message
                // and send nothing.
                if(selectedCities.size()==0){
                    Snackbar.make(linearLayout,"Selected 1 option",Snackbar.LENGTH_LONG).show();
                }
                else if(selectedCities.size()>1){
                    Snackbar.make(linearLayout,"Only 1 Home City can be selected",Snackbar.LENGTH_LONG).show();
                }
                else {
                    for (int pos=0; pos<WL.getCount(); pos++) {
                        WorkingLocation city = WL.getItem(pos);
                        String cityName=city.getState_name() ;
                        selectedCities.contains(cityName);
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("phone_no", uniqueid);
                        // Exactly one entry remains at this point, so index 0 is the chosen city.
                        String updated_city=selectedCities.get(0);
                        jsonObject.put("city", updated_city);
                        // When the network is unavailable at save time, no request is sent and no
                        // message is shown.
                        if(isNetworkAvailable()){
                            loadingDialog = ProgressDialog.show(AddHomeLocation.this, "Updating", "Just a moment ...");
                            requestQueue = HTTPRequestHelper.getInstance(getApplicationContext()).getRequestQueue();
                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLList.url_update_city, jsonObject, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        loadingDialog.dismiss();
                                        status=response.getInt(TAG_SUCCESS);

                                        // "Updated" is shown only for status 1; any other status
                                        // shows an error.
                                        if(status==1) {
                                            Snackbar.make(linearLayout,"Updated",Snackbar.LENGTH_LONG).show();
                                        } else {
                                            Snackbar.make(linearLayout,"Unable to handel request!!!",Snackbar.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        loadingDialog.dismiss();
                                        Snackbar.make(linearLayout,"Unable to handel request!!!",Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                    Snackbar.make(linearLayout,"Unable to handel request!!!",Snackbar.LENGTH_LONG).show();
                                }
                            });
                            // A separate tag from the fetch, so onDestroy can cancel both kinds of
                            // request.
                            jsonObjectRequest.setTag(TagList.tag_update);
                            HTTPRequestHelper.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
                        }


                    }
                    catch (JSONException e){
                        e.printStackTrace();

                    }

                }
            }
        });


    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Reads the bundled asset one line at a time and makes one WorkingLocation per line, so the
     * list order follows the file.
     */
    private void process() {
        String readLine;
        BufferedReader input = null;
        try {

            /* Open the "city_names.txt" file. */
            input = new BufferedReader(
                    new InputStreamReader(getAssets().open("city_names.txt")));
            while((readLine = input.readLine()) != null) {
                WorkingLocation workingLocation=new WorkingLocation();
                workingLocation.setState_name(readLine);
                // Checked-ness is a substring search over the serialized array for
                // "city_name":"<line>". For example, the line Pune is checked when that text
                // contains "city_name":"Pune". The closing quote keeps it from matching "Pune
                // City".
                workingLocation.setChecked(cities_uploaded.toString().contains(("\"city_name\":"+"\""+readLine+"\"")));

                workingLocationArrayList.add(workingLocation);

            }
        }
        catch(IOException ioe) {
            Toast.makeText(getApplicationContext(),ioe.toString(),Toast.LENGTH_SHORT).show();
        }
        finally {
            if(input != null) {
                try {
                    input.close();
                    // Built in finally whenever the reader was opened. An IOException partway
                    // through still yields an adapter over the lines read so far. If opening
                    // fails, input stays null and no adapter is set.
                    WL = new WorkingLocationAdapter(AddHomeLocation.this,R.layout.working_location, workingLocationArrayList);
                    city_list.setAdapter(WL);
                }
                catch(IOException ignored) {
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly rather than going through the default back handling.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is non-null only after a request was started. Cancelling both tags stops
        // callbacks from touching this activity's views once it is destroyed.
        if (requestQueue != null) {
            requestQueue.cancelAll(TagList.tag_get);
            requestQueue.cancelAll(TagList.tag_update);


        }
    }
}
