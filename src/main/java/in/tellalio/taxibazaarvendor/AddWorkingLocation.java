/*
 * Lets the vendor pick the states they work in and keeps the server and the device's push topics
 * in step with that choice. When the screen opens with a network, it POSTs the stored phone number
 * to the get-states URL. On status 1 it keeps the returned "states" array and calls process(),
 * which reads every state name from an asset file, ticks the ones the server returned, and only
 * then creates the adapter. The save button reads the ticked names from that adapter, rejects more
 * than 10, updates the push topic subscriptions and POSTs the new list. Both requests carry tags
 * so that onDestroy can cancel them.
 */
package in.tellalio.taxibazaarvendor;

import android.app.ProgressDialog;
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
import com.google.firebase.messaging.FirebaseMessaging;

import in.tellalio.taxibazaarvendor.adapters.WorkingLocationAdapter;
import in.tellalio.taxibazaarvendor.models.WorkingLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddWorkingLocation extends AppCompatActivity {

    /**
     * Filled once by process() with one entry per line of the asset file; it is the backing list
     * handed to the adapter.
     */
    private final ArrayList<WorkingLocation> workingLocationArrayList = new ArrayList<>();
    /**
     * Stays null until process() has read the asset file and closed it, so the save handler and
     * any list access depend on that load having finished.
     */
    private WorkingLocationAdapter WL = null;
    Button save_state_list ;
    private ListView state_list;
    String uniqueid;
    ProgressDialog loadingDialog;
    /**
     * The server's "states" array; it is assigned just before process() runs, and process()
     * matches asset lines against its text.
     */
    JSONArray states_uploaded;
    private LinearLayout linearLayout;
    private RequestQueue requestQueue;

    /**
     * Shared by both response listeners; each overwrites it with the status of the response it is
     * handling.
     */
    int status;
    private static final String TAG_SUCCESS = "status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_working_location);

        Toolbar toolbar = findViewById(R.id.toolbar_add_working_location);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Working Cities");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // uniqueid is null if nothing was stored under that key; it is still sent as phone_no in
        // both requests.
        SharedPreferences sharedPreferences = getSharedPreferences("taxibazaarvendor", MODE_PRIVATE);
        uniqueid = sharedPreferences.getString("uniqueid", null);

        state_list = findViewById(R.id.working_list);
        save_state_list = findViewById(R.id.save_city_list) ;
        linearLayout = findViewById(R.id.add_working_location_layout);

        // With no network no request is made, so the list never loads, WL stays null and the save
        // button does nothing.
        if (!isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Network Not Available", Toast.LENGTH_SHORT).show();
        } else {

            // Every response and error path below dismisses this dialog, so it never stays on
            // screen after the call ends.
            loadingDialog = ProgressDialog.show(AddWorkingLocation.this, "Updating", "Just a moment ...");

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("phone_no", uniqueid);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            requestQueue = HTTPRequestHelper.getInstance(getApplicationContext()).getRequestQueue();

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URLList.url_get_states, jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                loadingDialog.dismiss();
                                // A missing or non-integer status throws JSONException and reaches
                                // the catch. Any status other than 1 dismisses the dialog silently
                                // and leaves the list empty.
                                status = response.getInt(TAG_SUCCESS);

                                if (status == 1) {
                                    states_uploaded = response.getJSONArray("states");
                                    // process() must run after states_uploaded is set, since it
                                    // reads that field to decide which rows start ticked.
                                    process();
                                }

                            } catch (JSONException e) {
                                loadingDialog.dismiss();
                                Snackbar.make(linearLayout, "Unable to handel request!!!", Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingDialog.dismiss();
                    Snackbar.make(linearLayout, "Unable to handel request!!!", Snackbar.LENGTH_LONG).show();
                }
            });

            // The tag lets onDestroy cancel this request, so a late response does not reach the
            // dismissed screen.
            jsonObjReq.setTag(TagList.tag_get);
            HTTPRequestHelper.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);

        }
        // The listener is attached even when the first request was skipped; the WL check below
        // covers that case.
        save_state_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The adapter only exists once the state list has been loaded
                if (WL == null) {
                    return;
                }
                ArrayList<String> selectedStrings = WL.getselectedStrings();
                int count = selectedStrings.size();
                // The limit allows exactly 10, so 10 ticks go through and 11 show the message. On
                // rejection nothing is sent and no subscription changes. Zero ticks pass the
                // check: an empty states array is sent and every listed state is unsubscribed.
                if(count>10)
                {
                    Snackbar.make(linearLayout,"Maximum 10 areas can be selected",Snackbar.LENGTH_LONG).show();
                }
                else {
                    JSONArray jsonArray = new JSONArray();

                    // Each entry becomes {"state_name": name}, the same shape that process()
                    // searches for when this list comes back from the server. For example, "Uttar
                    // Pradesh" is sent as that string and subscribes to "uttar_pradesh".
                    for (int i = 0; i < selectedStrings.size(); i++) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("state_name", selectedStrings.get(i));
                            jsonArray.put(jsonObject);
                            // The topic name is the lowercased state name with "_" for each space. The
                            // unsubscribe loop below must use the same conversion so both refer to the same topic.
                            FirebaseMessaging.getInstance().subscribeToTopic(selectedStrings.get(i).toLowerCase().replace(" ", "_"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // Every listed state that is not ticked is unsubscribed. Together with the
                    // loop above, the device ends up subscribed to exactly the ticked states. This
                    // happens before the network check and before the server answers.
                    for (int i = 0; i < WL.getCount(); i++) {
                        if (!(selectedStrings.contains(WL.getItem(i).getState_name()))) {

                            FirebaseMessaging.getInstance().unsubscribeFromTopic(WL.getItem(i).getState_name().toLowerCase().replace(" ", "_"));

                        }
                    }

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("phone_no", uniqueid);
                        jsonObject.put("states", jsonArray);

                        // Without a network the topic changes above are already made, but no
                        // update is sent and no message is shown.
                        if (isNetworkAvailable()) {

                            // Reassigning the shared dialog field is what lets the listeners below
                            // dismiss this second dialog rather than the first one.
                            loadingDialog = ProgressDialog.show(AddWorkingLocation.this, "Updating", "Just a moment ...");

                            requestQueue = HTTPRequestHelper.getInstance(getApplicationContext()).getRequestQueue();

                            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URLList.url_update, jsonObject,
                                    new Response.Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {
                                                loadingDialog.dismiss();
                                                // Only status 1 shows "Updated"; any other status,
                                                // or a missing or non-integer one, shows an error.
                                                status = response.getInt(TAG_SUCCESS);

                                                if (status == 1) {
                                                    Snackbar.make(linearLayout, "Updated", Snackbar.LENGTH_LONG).show();
                                                } else {
                                                    Snackbar.make(linearLayout, "Unable to handel request!!!", Snackbar.LENGTH_LONG).show();
                                                }
                                            } catch (JSONException e) {
                                                loadingDialog.dismiss();
                                                Snackbar.make(linearLayout, "Unable to handel request!!!", Snackbar.LENGTH_LONG).show();
                                            }
                                        }
                                    }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();
                                    Snackbar.make(linearLayout, "Unable to handel request!!!", Snackbar.LENGTH_LONG).show();
                                }
                            });

                            // This tag is the second one cancelled in onDestroy, so a save still
                            // in flight is dropped if the screen closes.
                            jsonObjReq.setTag(TagList.tag_update);
                            HTTPRequestHelper.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }
    /**
     * Returns true only when there is an active network and it reports itself connected; a missing
     * active network counts as unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds the rows from the asset state_names.txt, one state per line. A line is ticked when
     * the compact text of states_uploaded contains "state_name":"<line>". For example, the line
     * Goa is ticked only if that exact text appears, so any difference in case or spacing from the
     * server's name leaves the row unticked.
     */
    private void process() {
        BufferedReader input=null;
        try {
            try {
                // If the asset cannot be opened, input stays null, a toast shows the error and the
                // finally block builds no adapter. In that case WL stays null and saving does
                // nothing.
                input = new BufferedReader(new InputStreamReader(getAssets().open("state_names.txt")));
                String line;
                while ((line = input.readLine()) != null) {
                    WorkingLocation workingLocation = new WorkingLocation();
                    workingLocation.setState_name(line);
                    if(states_uploaded.toString().contains("\"state_name\":" + "\"" +line + "\"")) {
                        workingLocation.setChecked(true);
                    }
                    else
                    {
                        workingLocation.setChecked(false);
                    }

                    // Rows keep the file's order, and that order is the order the adapter shows.
                    workingLocationArrayList.add(workingLocation);
                }
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
            }
        }
        finally {
            // Close the BufferedReader stream. This will close the underlying Reader as well.
            if (input != null) {
                try {
                    input.close();
                    // The adapter is created only after the reader closes. If reading failed
                    // partway, the rows read so far are still shown. If close() throws, the catch
                    // is empty and no adapter is set.
                    WL = new WorkingLocationAdapter(this,R.layout.working_location, workingLocationArrayList);
                    state_list.setAdapter(WL);
                } catch (IOException e) {
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Finishing here ends the screen; onDestroy then cancels any pending requests.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // requestQueue is assigned only when a request was made, so it is null if the screen
        // opened without a network.
        if (requestQueue != null) {
            requestQueue.cancelAll(TagList.tag_get);
            requestQueue.cancelAll(TagList.tag_update);
        }
    }
}
