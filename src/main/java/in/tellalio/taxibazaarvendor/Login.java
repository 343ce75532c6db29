/*
 * Signs a vendor in and sends them on to the next screen. onCreate starts fetching a Firebase
 * messaging token, checks storage permission and sets up the login, sign-up and forgot-password
 * taps, each of which requests the permission first while yes is 0. A login tap with both fields
 * filled and a network sends username, password and token to the login endpoint on a SendData
 * task, which stores status, auth and verified in fields. onPostExecute closes the dialog, then
 * shows a server error or calls nextScreen, which saves preferences and opens the next screen or
 * reports wrong credentials.
 */
package in.tellalio.taxibazaarvendor;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and checked again in onRequestPermissionsResult.
     */
    private final int STORAGE_PERMISSION_CODE = 1;
    EditText username,password;
    Button buttonlogin;
    TextView signup_text,forgot_text;
    RelativeLayout relativeLayout;
    /**
     * Set to 1 by doInBackground when there is no reply or a key is missing; the click handler
     * resets it to 0 before each request.
     */
    int showServerError = 0;
    private DBHelper dbHelper;

    /**
     * Starts at 0 and becomes 1 when onCreate finds storage permission already granted, or when
     * any permission result for this request code arrives. While it is 0, each of the three taps
     * requests permission instead of acting.
     */
    int yes =0;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    //Handeling Server Responce
    JsonParser jsonParser = new JsonParser();
    /**
     * Both are filled from the login reply. verified 1 leads to the signed-in flow, and verified 0
     * with status 1 leads to payment. status starts at 2 and verified at 0, so without a reply
     * nextScreen would report wrong credentials.
     */
    int status = 2,verified;
    //JSON Tag names Responce
    private static final String TAG_SUCCESS = "status";

    ProgressDialog loadingDialog;

    public final static String TAG = "MyTag";
    /**
     * Set later by the messaging token callback: an empty string if the fetch fails, and null
     * until the callback has run.
     */
    private String token;
    public static final String TAG_VERIFIED = "verified";
    /**
     * auth value from the last login reply; nextScreen saves it to preferences in both success
     * branches.
     */
    private String auth;
    public static final String TAG_AUTH = "auth";
    public static final String TAG_CODE = "code";
    public static final String TAG_VERIFICATIONID = "verificationid";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar_login);

        mAuth = FirebaseAuth.getInstance();

        // The token arrives in a later callback on its own schedule, not before the rest of
        // onCreate runs.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            token = "";
                            return;
                        }

                        // Get new FCM registration token
                        token = task.getResult();

                    }
                });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Login");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //checking if storage permission is already available to the app or not
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            //app has the permission to perform needful task
            yes =1;
        } else {
            //if app does not have required permission then we will ask for the permission
            requestStoragePermission();
        }

        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        buttonlogin = findViewById(R.id.loginbutton);
        relativeLayout = findViewById(R.id.login_screen_activity);
        signup_text = findViewById(R.id.signup_text);
        forgot_text = findViewById(R.id.forgot_text);

        signup_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(yes ==0){
                    requestStoragePermission();
                }else {
                    Intent intent = new Intent(Login.this, MobileOtp.class);
                    startActivity(intent);
                }
            }
        });

        forgot_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(yes ==0){
                    requestStoragePermission();
                }else {
                    Intent intent = new Intent(Login.this, ForgotPassword.class);
                    startActivity(intent);
                }
            }
        });

        dbHelper = new DBHelper(this);

        buttonlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(yes ==0){
                    requestStoragePermission();
                }else {
                    if(username.getText().toString().length()==0||password.getText().toString().length()==0) {
                        relativeLayout = findViewById(R.id.login_screen_activity);
                        Snackbar.make(relativeLayout,"Please Fill all fields", Snackbar.LENGTH_SHORT).show();
                    }else {
                        if (isNetworkAvailable()) {
                            // The dialog is kept in a field so that onPostExecute, nextScreen,
                            // onDestroy or the catch below can close it.
                            loadingDialog = ProgressDialog.show(Login.this, "Logging", "Just a moment ...");
                            JSONObject object = new JSONObject();
                            try {
                                object.put("username", username.getText().toString());
                                object.put("password", password.getText().toString());
                                // org.json's put removes a key when the value is null, so a login
                                // sent before the token callback has run carries no token field at
                                // all.
                                object.put("token", token);

                                // Cleared before each request so that a failure from an earlier
                                // attempt does not hide a good reply.
                                showServerError = 0;
                                SendData sendData = new SendData();
                                sendData.execute(object.toString());
                            } catch (JSONException e) {
                                // If building the JSON fails, no task is started to close the
                                // dialog, so it is closed here.
                                loadingDialog.dismiss();
                                Snackbar.make(relativeLayout,"We are facing server issue, please try after some time", Snackbar.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        } else {
                            relativeLayout = findViewById(R.id.login_screen_activity);
                            Snackbar.make(relativeLayout,"Check Your Internet Connection", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // The listener is created here in onCreate, which runs before onStart, so onStart always
        // registers a non-null listener.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                final FirebaseUser user = firebaseAuth.getCurrentUser();
            }
        };

    }


    /**
     * Chooses the outcome from verified first and status second: verified 1 wins whatever status
     * is, verified 0 with status 1 goes to payment, and anything else counts as wrong credentials.
     * Example: status 1 with verified 0 opens Payment, while status 0 with verified 0 shows the
     * error snackbar.
     */
    public void nextScreen(){
        if(verified == 1){
            FirebaseUser currentUser;
            FirebaseAuth mAuth;
            mAuth = FirebaseAuth.getInstance();
            currentUser = mAuth.getCurrentUser();
            loadingDialog.dismiss();
            // Both success branches write to the same taxibazaarvendor preferences. multiuser is
            // only read here and counts as false when it is absent.
            SharedPreferences sharedPreferences = getSharedPreferences("taxibazaarvendor",MODE_PRIVATE);
            String multi = sharedPreferences.getString("multiuser",null);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("uniqueid",username.getText().toString());
            editor.putString("auth",auth);
            if(multi==null){
                multi = "false";
            }

            // This one fixed username always goes to the booking screen with logout set to yes,
            // and skips the Firebase user check.
            if(username.getText().toString().contentEquals("9000000000")){
                editor.putString("logout","yes");
                editor.apply();
                finish();
                startActivity(new Intent(Login.this, BookingScreen.class));
            }else {
                // A signed-in Firebase user goes straight to booking unless multiuser is true.
                // Otherwise the mobile number is passed to VerifyUser and logout is cleared.
                if (currentUser != null && !multi.equalsIgnoreCase("true")) {
                    editor.putString("logout", "yes");
                    editor.apply();
                    finish();
                    startActivity(new Intent(Login.this, BookingScreen.class));
                } else {
                    Intent intent = new Intent(Login.this, VerifyUser.class);
                    intent.putExtra("mobileno", String.valueOf(username.getText()));
                    editor.putString("logout", null);
                    editor.apply();
                    finish();
                    startActivity(intent);
                }
            }
        }else if(verified ==0&& status==1)
        {
            loadingDialog.dismiss();
            SharedPreferences sharedPreferences = getSharedPreferences("taxibazaarvendor",MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // In this branch the username is stored under the payment key, whereas the verified
            // branch stores it under uniqueid.
            editor.putString("payment",username.getText().toString());
            editor.putString("auth",auth);
            editor.putString("logout",null);
            editor.apply();
            relativeLayout = findViewById(R.id.login_screen_activity);
            Intent intent = new Intent(this,Payment.class);
            // finish is called before startActivity, so this login screen is closed and does not
            // stay behind the next screen.
            finish();
            startActivity(intent);
        }else{
            loadingDialog.dismiss();
            relativeLayout = findViewById(R.id.login_screen_activity);
            Snackbar.make(relativeLayout,"Incorrect Username and Password", Snackbar.LENGTH_SHORT).show();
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
        ConnectivityManager connectivityManager
                = (ConnectivityManager) Login.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as offline, and so does a network that exists but is not
        // connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    class SendData extends AsyncTask<Object, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Object... args) {

            // Runs on the worker thread; a null result is handled the same way as a reply that
            // cannot be read.
            JSONObject jsonObject = jsonParser.makeHttpRequest(URLList.url_login,args[0].toString());
            if(jsonObject!=null){
                try {
                    // reading required tags
                    status = Integer.parseInt(jsonObject.getString(TAG_SUCCESS));
                    auth =  jsonObject.getString(TAG_AUTH);
                    verified = jsonObject.getInt(TAG_VERIFIED);
                    showServerError = 0;
                } catch (JSONException e) {
                    showServerError = 1;
                }
            }
            else{
                showServerError = 1;
            }
            // The dialog and the messages are left to onPostExecute, on the main thread.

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


    @Override
    public void onStart() {
        super.onStart();
        // Matched by the removal in onStop, so the listener is registered only between onStart and
        // onStop.
        mAuth.addAuthStateListener(mAuthListener);
    }

    //We are calling this method to check the permission status
    private void requestStoragePermission() {
        //Checking whether the user previously denied the permission
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //if the user has previously denied the permission
            AlertDialog pictureDialog = new AlertDialog.Builder(this)
                    .setTitle("Permission needed")
                    .setMessage("Storage permission is needed for uploading Documents")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        // OK opens the system permission prompt with the same request code that
                        // onRequestPermissionsResult checks.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //requesting the permission
                            ActivityCompat.requestPermissions(Login.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    STORAGE_PERMISSION_CODE);
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancel calls this same method again, which shows this dialog again
                            // or requests the permission directly, depending on the rationale
                            // check.
                            requestStoragePermission();
                        }
                    })
                    .create();
            pictureDialog.show();
            Button negativeButton = pictureDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(Color.WHITE);
            Button positiveButton = pictureDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(Color.WHITE);
        } else {
            //requesting the permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //Checking the request code of our request
        if (requestCode == STORAGE_PERMISSION_CODE) {

            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Displaying a toast
                Toast.makeText(this, "Permission GRANTED", Toast.LENGTH_SHORT).show();
                yes=1;
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(this, "Permission DENIED", Toast.LENGTH_SHORT).show();
                // Both outcomes set yes to 1, so after this answer the three taps go on to their
                // screens or to the login request.
                yes=1;
            }
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        mAuth.removeAuthStateListener(mAuthListener);
    }
}
