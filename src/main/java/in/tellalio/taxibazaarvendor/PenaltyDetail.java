/*
 * Lists the vendor's penalty entries fetched from the balance endpoint. onCreate binds a
 * PenaltyAdapter to penaltyArrayList. When a network is connected, it sends the stored "uniqueid"
 * and "auth" preferences as "mobileno" and "auth" through SendData. The task's background step
 * parses the reply into penaltyArrayListTemp and sets showServerError on failure. Its completion
 * step, on the main thread, closes the progress dialog, reports any error and copies the parsed
 * rows into the adapter's list. The request runs once each time the screen is created.
 */
package in.tellalio.taxibazaarvendor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import in.tellalio.taxibazaarvendor.adapters.PenaltyAdapter;
import in.tellalio.taxibazaarvendor.models.Penalty;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PenaltyDetail extends AppCompatActivity{

    LinearLayout linearLayout;
    ListView listView;
    ProgressDialog loadingDialog;
    /**
     * Backing list shared with the adapter; it is changed only on the main thread, in
     * onPostExecute.
     */
    private final ArrayList<Penalty> penaltyArrayList = new ArrayList<Penalty>();
    /**
     * Filled by doInBackground on the worker thread, so the adapter's own list is never touched
     * off the main thread.
     */
    private final ArrayList<Penalty> penaltyArrayListTemp = new ArrayList<Penalty>();
    JsonParser jsonParser = new JsonParser();
    /**
     * Set to 1 by the background step when the reply is null or cannot be parsed, and read by
     * onPostExecute.
     */
    int showServerError=0;
    private PenaltyAdapter PA = null;
    /** The list of balance.php's reply that this screen shows; PaidDetail shows "paid_details". */
    String detailsKey = "penalty_details";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_penalty_detail);

        Toolbar toolbar = findViewById(R.id.toolbar_penalty);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Penalty Details");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        linearLayout = findViewById(R.id.penalty_screen_activity);
        listView = findViewById(R.id.penalty_list);

        PA = new PenaltyAdapter(PenaltyDetail.this, R.layout.penalty_layout, penaltyArrayList);
        listView.setAdapter(PA);

        SharedPreferences sharedPreferences = getSharedPreferences("taxibazaarvendor", Context.MODE_PRIVATE);
        String mobileno = sharedPreferences.getString("uniqueid", null);
        String auth = sharedPreferences.getString("auth", null);
        if (isNetworkAvailable()) {

            JSONObject json = new JSONObject();
            try {
                json.put("mobileno", mobileno);
                json.put("auth", auth);
                // Cleared before the request so onPostExecute reports only this run's failure.
                showServerError =0;
                new SendData().execute(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without a network no request is made, and the list stays empty.
            Snackbar.make(linearLayout, "Check Your Internet Connection", Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed()
    {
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
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs the single balance request made in onCreate; one instance can execute only once.
     */
    class SendData extends AsyncTask<Object, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the main thread before doInBackground starts. It is stored in the field so
            // onPostExecute and onDestroy can close it.
            loadingDialog = ProgressDialog.show(PenaltyDetail.this, "Fetching", "Just a moment ...");


        }

        @Override
        protected Void doInBackground(Object... args) {


            JSONObject json = jsonParser.makeHttpRequest(URLList.url_balance,
                    args[0].toString());
            if (json != null) {
                try {
                    // Check for success tag
                    int status = Integer.parseInt(json.getJSONObject("status").getString("status"));

                    // Any other status leaves showServerError at 0, so the screen shows no error
                    // and an empty list.
                    if (status == 1) {
                        JSONArray jsonArray = json.getJSONArray(detailsKey);
                        for( int i=0;i<jsonArray.length();i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            Penalty penalty = new Penalty();

                            penalty.setAmount(jo.getString("amount"));
                            penalty.setDate(jo.getString("date"));
                            penalty.setPenalty(jo.getString("remark"));
                            // Rows are added as they are parsed, so an exception part way through
                            // keeps the earlier ones. If the third entry lacks "date", the first
                            // two are still listed and the error snackbar is shown as well.
                            penaltyArrayListTemp.add(penalty);
                        }
                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.v("penalty", e.getMessage());
                    showServerError = 1;
                    }
            } else {
                showServerError =1;
                Log.v("penalty", "json is null");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if(showServerError == 1){
                loadingDialog.dismiss();
                Snackbar.make(linearLayout, "Server Error!!!", Snackbar.LENGTH_SHORT).show();
            }
            // The adapter's list is rebuilt from the temp list on the main thread.
            // notifyDataSetChanged runs once per copied row, and not at all when nothing was
            // parsed.
            penaltyArrayList.clear();
            for( int i=0; i<penaltyArrayListTemp.size(); i++) {
                penaltyArrayList.add(penaltyArrayListTemp.get(i));
                PA.notifyDataSetChanged();
            }
        }
    }
}
