/*
 * Lets a vendor recover a password. The button checks that both mobile number and email are filled
 * and that a network is active, shows a progress dialog, and starts a SendData task that sends
 * them as a JSON string to the forgot endpoint. doInBackground stores the reply's status and
 * password, or sets showServerError, in fields of the activity. onPostExecute then closes the
 * dialog on the main thread and either shows a server error or calls nextScreen, which picks its
 * message from status.
 */
package in.tellalio.taxibazaarvendor;

import android.app.ProgressDialog;
import android.content.Context;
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

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {

    EditText mobileno,email;
    Button findpassword;
    RelativeLayout relativeLayout;
    ProgressDialog loadingDialog;

    //Handeling Server Responce
    JsonParser jsonParser = new JsonParser();
    /**
     * Reply status, where 1 means the server found a match. It starts at 2 and changes only when a
     * reply is parsed, so nextScreen shows the failure message unless a reply said 1.
     */
    int status = 2;
    String password ;

    //JSON Tag names Responce
    private static final String TAG_SUCCESS = "status";
    private static final String TAG_PASSWORD = "password";

    /**
     * Set to 1 when the last request got no reply or a reply without the expected keys;
     * onPostExecute then skips nextScreen.
     */
    int showServerError = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        Toolbar toolbar =  findViewById(R.id.toolbar_forgot_password);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Forgot Password");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mobileno = findViewById(R.id.mobileno);
        email = findViewById(R.id.email);
        findpassword = findViewById(R.id.forgotpasswordbutton);
        relativeLayout = findViewById(R.id.forgot_password_screen_activity);

        findpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If either field is empty, the method stops here: no dialog is shown and no
                // request is sent.
                if(mobileno.getText().toString().length()==0||email.getText().toString().length()==0){
                    Snackbar.make(relativeLayout,"Please Fill all fields", Snackbar.LENGTH_SHORT).show();
                }else{

                    if(isNetworkAvailable()) {
                        // Kept in a field so that onPostExecute, nextScreen and onDestroy can all
                        // close it.
                        loadingDialog = ProgressDialog.show(ForgotPassword.this,"Finding","Just a moment ...");
                        JSONObject object = new JSONObject();
                        try {

                            object.put("mobileno",mobileno.getText().toString());
                            object.put("email",email.getText().toString());

                            // Cleared before each request because doInBackground only ever sets it
                            // to 1, and a 1 left from an earlier failure would hide a good reply.
                            showServerError = 0;
                            SendData sendData = new SendData();
                            sendData.execute(object.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Snackbar.make(relativeLayout,"Check Your Internet Connection", Snackbar.LENGTH_SHORT).show();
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

    /**
     * Called from onPostExecute only when showServerError is 0, so status and password come from
     * the reply just read. Example: a reply with status "1" shows the password, and one with
     * status "0" shows the mismatch message.
     */
    public void nextScreen(){
            if(status==1) {
                loadingDialog.dismiss();
                Snackbar.make(relativeLayout,"Password : "+password, Snackbar.LENGTH_SHORT).show();
            }else{
                loadingDialog.dismiss();
                Snackbar.make(relativeLayout,"Incorrect mobileno or email", Snackbar.LENGTH_SHORT).show();
            }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ForgotPassword.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as offline, and so does a network that exists but is not
        // connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    class SendData extends AsyncTask<Object, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Object... args) {

            // Runs on the worker thread; a null result is handled the same way as a reply that
            // cannot be read.
            JSONObject jsonObject = jsonParser.makeHttpRequest(URLList.url_forgot,args[0].toString());
            if(jsonObject!=null) {
                try {
                    // reading required tags
                    status = Integer.parseInt(jsonObject.getString(TAG_SUCCESS));
                    password = jsonObject.getString(TAG_PASSWORD);
                } catch (JSONException e) {
                    showServerError = 1;
                }
            }
            else{
                showServerError = 1;
            }
            // The dialog, the messages and nextScreen are left to onPostExecute, on the main thread.

            return null;
        }



        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is closed before the branch, so both the error snackbar and nextScreen
            // run with it already gone.
            if(loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if(showServerError == 1){
                loadingDialog.dismiss();
                Snackbar.make(relativeLayout,"Server Error!!!", Snackbar.LENGTH_SHORT).show();
            }else{
                nextScreen();
            }
        }

    }
}
