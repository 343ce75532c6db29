/*
 * Runs the vendor signup screen. It collects the vendor's details, uploads three document images
 * to Firebase Storage under the entered mobile number, and posts the form as JSON with Volley.
 * onCreate binds the views, prefills a saved mobile number and checks storage permission,
 * attaching the button and upload listeners only when that permission is already granted. Each
 * upload area sets flag and opens the image picker; onActivityResult then uploads the picked image
 * to the folder flag selects, records it in Realtime Database and marks that document done. Submit
 * checks the fields and all three upload flags, then posts; onResponse sets status and nextScreen
 * routes from it.
 */
package in.tellalio.taxibazaarvendor;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupVendor extends AppCompatActivity {

    /**
     * Form inputs; they are read only when submit is pressed, except mobileno, which upload clicks
     * and onActivityResult also read to build storage paths.
     */
    EditText name,mobileno,email,registered_name,pan_number,aadhar_number,password,confirmpassword;
    LinearLayout aadhar_upload,registered_upload,pan_upload;
    TextView aadhar_image_text,registered_image_text,pan_image_text;
    Button signupvendor;
    ProgressDialog loadingDialog;
    ProgressDialog progressDialog;
    /**
     * Request code for the image picker; onActivityResult handles only results carrying this code.
     */
    static final int GALLERY_INTENT = 1;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    StorageReference storageReference;
    /**
     * Database path for the latest picked document, reassigned on every pick; success listeners
     * read this field when they run, not when the upload started.
     */
    DatabaseReference myRef;
    private FirebaseAuth mAuth;
    /**
     * aadhar_flag, pan_flag and name_flag become 1 after a successful upload of that document.
     * flag holds which document the current pick is for: 1 Aadhar, 2 Pancard, 3 RegisteredName,
     * and any other value goes to Junk.
     */
    private int pan_flag, aadhar_flag,flag,name_flag;
    LinearLayout linearLayout;
    /**
     * Same value as GALLERY_INTENT, but the two arrive in different callbacks,
     * onRequestPermissionsResult and onActivityResult.
     */
    private final int STORAGE_PERMISSION_CODE = 1;
    private RequestQueue requestQueue;
    private static final String TAG_SUCCESS = "status";
    /**
     * status takes the server's "status" value: 1 opens Payment, 2 opens Login, anything else
     * shows a server problem. yes becomes 1 once storage permission is known to be granted.
     */
    int status = 2, yes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_vendor);
        Toolbar toolbar = findViewById(R.id.toolbar_signup_vendor);
        // Upload flags start at 0 for each new instance of this screen, so submit is refused until
        // all three documents upload again, including after recreate().
        aadhar_flag = 0;
        pan_flag = 0;
        name_flag = 0;
        mAuth = FirebaseAuth.getInstance();
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar installed on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Signup as Vendor");
        progressDialog = new ProgressDialog(this);
        // The up arrow closes this screen and opens SignupOption.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                Intent intent = new Intent(SignupVendor.this, SignupOption.class);
                startActivity(intent);
            }
        });
        name=findViewById(R.id.name);
        mobileno=findViewById(R.id.mobileno);
        email=findViewById(R.id.email);
        registered_name=findViewById(R.id.registered_name);
        aadhar_number=findViewById(R.id.aadhar_number);
        pan_number=findViewById(R.id.pan_number);
        password=findViewById(R.id.password);
        confirmpassword=findViewById(R.id.confirmpassword);
        signupvendor=findViewById(R.id.signupvendorbutton);
        aadhar_upload=findViewById(R.id.addhar_upload);
        pan_upload=findViewById(R.id.pan_upload);
        registered_upload=findViewById(R.id.name_upload);
        aadhar_image_text=findViewById(R.id.aadhar_image_text);
        pan_image_text=findViewById(R.id.pan_image_text);
        registered_image_text=findViewById(R.id.registered_image_text);
        linearLayout=findViewById(R.id.signup_vendor);
        // A mobile number saved under "mobileno" is prefilled and made uneditable, so uploads and
        // signup both use that number.
        SharedPreferences sharedPreferences= getSharedPreferences("taxibazaarvendor",MODE_PRIVATE);
        String s_no=sharedPreferences.getString("mobileno",null);
        if(s_no!=null){
            mobileno.setText(s_no);
            mobileno.setFocusable(false);
            mobileno.setClickable(false);
        }

        // On API levels below LOLLIPOP no permission check is made and yes is set directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "You have already granted this permission!",
                        Toast.LENGTH_SHORT).show();
                yes=1;
            } else {
                // The request is asynchronous, so yes is still 0 when it is read below and the
                // listeners are not attached in this pass.
                requestStoragePermission();
            }
        } else {
            yes=1;

        }
        // yes is read only here, right after the permission check. The button and upload listeners
        // are attached only if it is already 1 at this point; a grant given later recreates the
        // screen, which attaches them.
        if(yes==1) {


            signupvendor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in order and only the first failing one shows its message. For
                    // example, a filled form with PAN "ABC" (3 characters) stops at the PAN check,
                    // and a matching password "abcde" (5 characters) is refused while 6 characters
                    // pass.
                    if (name.getText().toString().length() == 0 || mobileno.getText().toString().length() == 0 ||
                            email.getText().toString().length() == 0 || registered_name.getText().toString().length() == 0 ||
                            aadhar_number.getText().toString().length() == 0 || pan_number.getText().toString().length() == 0 ||
                            password.getText().toString().length() == 0 || confirmpassword.getText().toString().length() == 0) {
                        Snackbar.make(linearLayout, "Please fill all fields", Snackbar.LENGTH_LONG).show();
                    } else if (pan_number.getText().toString().length() < 4) {
                        Snackbar.make(linearLayout, "Please fill pan number", Snackbar.LENGTH_LONG).show();
                    } else if (!password.getText().toString().equals(confirmpassword.getText().toString())) {
                        Snackbar.make(linearLayout, "Password doesn't match", Snackbar.LENGTH_LONG).show();
                    } else if (password.getText().toString().length() < 6) {
                        Snackbar.make(linearLayout, "Password should be greater than 6 digits", Snackbar.LENGTH_LONG).show();
                    } else if (aadhar_number.getText().toString().length() != 12) {
                        Snackbar.make(linearLayout, "Aadhar number incorrect", Snackbar.LENGTH_LONG).show();
                    } else if (aadhar_flag != 1 || pan_flag != 1 || name_flag != 1) {
                        Snackbar.make(linearLayout, "Please Upload Images", Snackbar.LENGTH_LONG).show();
                    } else {
                        if (isNetworkAvailable()) {
                            // Dismissed later by nextScreen, by the catch in onResponse or by the
                            // error listener.
                            loadingDialog = ProgressDialog.show(SignupVendor.this, "Signing Up", "Just a moment ...");
                            // A JSONException is only logged, and the request still goes out with
                            // whatever fields were put before it.
                            JSONObject jsonbody = new JSONObject();
                            try {
                                jsonbody.put("name", name.getText().toString());
                                jsonbody.put("mobileno", mobileno.getText().toString());
                                jsonbody.put("email", email.getText().toString());
                                jsonbody.put("registered_name", registered_name.getText().toString());
                                jsonbody.put("aadhar_number", aadhar_number.getText().toString());
                                jsonbody.put("pan_number", pan_number.getText().toString());
                                jsonbody.put("password", password.getText().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Kept in a field so onDestroy can cancel the tagged request.
                            requestQueue = HTTPRequestHelper.getInstance(getApplicationContext()).
                                    getRequestQueue();

                            // POSTs the body to URLList.url_signup_vendor; Volley delivers both
                            // callbacks on the main thread, so they can touch views directly.
                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                                    URLList.url_signup_vendor, jsonbody, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // If "status" is missing or not an int, status is set to 0, so
                                    // nextScreen shows the server problem after the snackbar.
                                    try {
                                        status = response.getInt(TAG_SUCCESS);
                                    } catch (JSONException e) {
                                        status = 0;
                                        loadingDialog.dismiss();
                                        Snackbar.make(linearLayout, "Unable to handel request!!!", Snackbar.LENGTH_LONG).show();
                                    }
                                    nextScreen();
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a network or HTTP error the dialog closes and an error is
                                    // shown. status and the form are left unchanged.
                                    loadingDialog.dismiss();
                                    Snackbar.make(linearLayout, "Unable to handel request!!!", Snackbar.LENGTH_LONG).show();
                                }
                            });
                            // The tag lets onDestroy cancel this request if the screen is destroyed before
                            // the reply arrives.
                            jsonObjectRequest.setTag(TagList.tag_signup_vendor);
                            // Enqueued through the same helper singleton whose queue was stored in
                            // requestQueue.
                            HTTPRequestHelper.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
                        } else {
                            // No request is made and no dialog is shown when there is no connected
                            // network.
                            Snackbar.make(linearLayout, "Check Your Internet Connection", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            });

            // Upload areas need a mobile number because it forms the storage and database paths.
            // Only the empty check trims, so "98765" passes it and then fails the 10-character
            // check.
            registered_upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mobileno.getText().toString().trim().isEmpty()) {
                        Snackbar.make(linearLayout, "Please fill mobile no", Snackbar.LENGTH_LONG).show();
                    } else {
                        if (mobileno.getText().toString().length() != 10) {
                            Snackbar.make(linearLayout, "Please check mobile no", Snackbar.LENGTH_LONG).show();
                        } else {
                            // 3 sends this pick to the RegisteredName folder in onActivityResult.
                            flag = 3;
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/=");
                            startActivityForResult(intent, GALLERY_INTENT);
                        }
                    }

                }
            });
            // Same checks as the other upload areas; flag 1 selects the Aadhar folder.
            aadhar_upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mobileno.getText().toString().trim().isEmpty()) {
                        Snackbar.make(linearLayout, "Please fill mobile no", Snackbar.LENGTH_LONG).show();
                    } else {
                        if (mobileno.getText().toString().length() != 10) {
                            Snackbar.make(linearLayout, "Please check mobile no", Snackbar.LENGTH_LONG).show();
                        } else {
                            flag = 1;
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/=");
                            startActivityForResult(intent, GALLERY_INTENT);
                        }
                    }
                }
            });

            // Same checks again; flag 2 selects the Pancard folder.
            pan_upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mobileno.getText().toString().trim().isEmpty()) {
                        Snackbar.make(linearLayout, "Please fill mobile no", Snackbar.LENGTH_LONG).show();
                    } else {
                        if (mobileno.getText().toString().length() != 10) {
                            Snackbar.make(linearLayout, "Please check mobile no", Snackbar.LENGTH_LONG).show();
                        } else {
                            flag = 2;
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/=");
                            startActivityForResult(intent, GALLERY_INTENT);
                        }
                    }
                }
            });
        }
        else{
            Toast.makeText(this,"Please goto app settings and provide all permissions",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen, unlike the toolbar arrow, which also opens SignupOption.
        finish();
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives null and so false.
     */
    private boolean isNetworkAvailable(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo!=null && networkInfo.isConnected());
    }

    @Override
    public void onStart() {
        super.onStart();
        mAuth.getCurrentUser();
    }

    private void requestStoragePermission() {
        // The rationale is shown when the user has denied before. Its ok button asks again, and
        // cancel only closes the dialog, leaving yes at 0.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog alertDialog=new AlertDialog.Builder(this)
                    .setTitle("Permission needed")
                    .setMessage("Storage permission is needed for uploading Documents")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(SignupVendor.this,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            alertDialog.show();
            // The dialog's buttons exist only after show(), so the colours are set after it.
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
        } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant, recreate() reruns onCreate, whose check now passes and attaches the
        // listeners.
        if(requestCode == STORAGE_PERMISSION_CODE){
            if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this,"Permission GRANTED",Toast.LENGTH_SHORT).show();
                yes=1;
                recreate();
            }
            else {
                Toast.makeText(this,"Permission DENIED",Toast.LENGTH_SHORT).show();
                // On denial yes changes, but nothing is attached, because yes is only read in
                // onCreate.
                yes=1;
            }
        }
    }

    /**
     * Routes on status after the signup reply; every branch closes the loading dialog.
     */
    public void nextScreen() {
        if(status == 1){
            loadingDialog.dismiss();
            SharedPreferences sharedPreferences=getSharedPreferences("taxibazaarvendor",MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPreferences.edit();
            // Saves the mobile number under "payment"; putString with null removes "auth" and
            // "logout".
            editor.putString("payment",mobileno.getText().toString());
            editor.putString("auth",null);
            editor.putString("logout",null);
            editor.apply();
            // finish() comes before starting Payment, so back from Payment does not return to this
            // form.
            finish();
            startActivity(new Intent(this,Payment.class));
        } else if (status == 2) {
            loadingDialog.dismiss();
            Snackbar.make(linearLayout,"Mobile No Already Registered",Snackbar.LENGTH_LONG).show();
            finish();
            startActivity(new Intent(this,Login.class));
        } else {
            loadingDialog.dismiss();
            Snackbar.make(linearLayout,"Server Problem!!!",Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The storage root is fetched again on every result.
        storageReference = FirebaseStorage.getInstance().getReference();
        // A cancelled pick or another request code does nothing and shows no dialog.
        if (requestCode == GALLERY_INTENT && resultCode == RESULT_OK) {
            progressDialog.setMessage("uploading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The view is looked up again here, before its text builds the paths below.
            mobileno = findViewById(R.id.mobileno);
            Uri filePathUri = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            if (filePathUri.toString().substring(0,filePathUri.toString().lastIndexOf(":")).equals("file")) {
                // A name without an extension is kept whole.
                final String fileName = filePathUri.toString().substring(filePathUri.toString().lastIndexOf("/")+1,filePathUri.toString().lastIndexOf(".") > filePathUri.toString().lastIndexOf("/") ? filePathUri.toString().lastIndexOf(".") : filePathUri.toString().length());
                final String fileType = filePathUri.toString().substring(filePathUri.toString().lastIndexOf(".") + 1);
                // flag picks the document folder; the object is named fileName, so a second pick
                // with the same name replaces it in storage.
                StorageReference ref;
                if(flag==1){
                    ref = storageReference.child("/Vendor/Signup/"+mobileno.getText().toString()+"/Aadhar/").child(fileName);
                    myRef = database.getReference("/Vendor/Signup/"+mobileno.getText().toString()+"/Aadhar/");
                }
                else if(flag==2){
                    ref = storageReference.child("/Vendor/Signup/"+mobileno.getText().toString()+"/Pancard/").child(fileName);
                    myRef = database.getReference("/Vendor/Signup/"+mobileno.getText().toString()+"/Pancard/");
                }
                else if(flag==3){
                    ref = storageReference.child("/Vendor/Signup/"+mobileno.getText().toString()+"/RegisteredName/").child(fileName);
                    myRef = database.getReference("/Vendor/Signup/"+mobileno.getText().toString()+"/RegisteredName/");
                }
                else{
                    ref = storageReference.child("/Vendor/Signup/"+mobileno.getText().toString()+"/Junk/").child(fileName);
                    myRef = database.getReference("/Vendor/Signup/"+mobileno.getText().toString()+"/Junk/");
                }
                // Uploads straight from the picked URI; the listeners below close the progress
                // dialog either way.
                UploadTask uploadTask = ref.putFile(filePathUri);
                uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        progressDialog.dismiss();
                        // push() adds a new child with a fresh key, so each successful upload adds
                        // a record rather than replacing earlier ones.
                        Map<String, String> map = new HashMap<>();
                        map.put("text",fileName);
                        map.put("type", fileType);
                        myRef.push().setValue(map);
                        // flag is read when the upload finishes, and only the matching label and
                        // flag are updated.
                        if(flag==1){
                            aadhar_image_text.setText(fileName);
                            aadhar_flag=1;
                        }
                        if(flag==2){
                            pan_image_text.setText(fileName);
                            pan_flag=1;
                        }
                        if(flag==3){
                            registered_image_text.setText(fileName);
                            name_flag=1;

                        }

                    }
                });
                // On failure no upload flag changes, so submit stays blocked until a retry
                // succeeds.
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressDialog.dismiss();
                        Snackbar.make(linearLayout,"Cant' Upload Try after some time!!!",Snackbar.LENGTH_LONG).show();
                    }
                });
            }
            else if (filePathUri.toString().substring(0,filePathUri.toString().lastIndexOf(":")).equals("content")) {
                try {
                    // Asks the content provider for the DATA column to get a file path for the
                    // image.
                    Cursor cursor = getApplicationContext().getContentResolver().query(filePathUri,
                            filePathColumn, null, null, null);
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // A cursor with no rows, or without the column, gives null here.
                    String imagePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                    cursor.close();
                    // A provider that gives no path: the name is the URI's last segment.
                    if (imagePath == null) {
                        imagePath = filePathUri.getLastPathSegment();
                    }
                    // Taken from the path or last segment. For "/storage/emulated/0/DCIM/a.png"
                    // the type is "png".
                    final String fileType = imagePath.substring(imagePath.lastIndexOf(".") + 1);
                    // The File is used only for getName(), the last path component, "a.png" in
                    // that example. Unlike the file branch, the stored name keeps its extension.
                    final File imageFile = new File(imagePath);
                    StorageReference ref;
                    if(flag==1){
                        ref = storageReference.child("/Vendor/Signup/"+mobileno.getText().toString()+"/Aadhar/").child(imageFile.getName());
                        myRef = database.getReference("/Vendor/Signup/"+mobileno.getText().toString()+"/Aadhar/");
                    }
                    else if(flag==2){
                        ref = storageReference.child("/Vendor/Signup/"+mobileno.getText().toString()+"/Pancard/").child(imageFile.getName());
                        myRef = database.getReference("/Vendor/Signup/"+mobileno.getText().toString()+"/Pancard/");
                    }
                    else if(flag==3){
                        ref = storageReference.child("/Vendor/Signup/"+mobileno.getText().toString()+"/RegisteredName/").child(imageFile.getName());
                        myRef = database.getReference("/Vendor/Signup/"+mobileno.getText().toString()+"/RegisteredName/");
                    }
                    else{
                        ref = storageReference.child("/Vendor/Signup/"+mobileno.getText().toString()+"/Junk/").child(imageFile.getName());
                        myRef = database.getReference("/Vendor/Signup/"+mobileno.getText().toString()+"/Junk/");
                    }
                    // The upload still reads the content URI, not imagePath; the path serves only
                    // for naming.
                    UploadTask uploadTask = ref.putFile(filePathUri);
                    uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            progressDialog.dismiss();
                            Map<String, String> map = new HashMap<>();
                            map.put("text",imageFile.getName());
                            map.put("type", fileType);
                            myRef.push().setValue(map);
                            if(flag==1){
                                aadhar_image_text.setText(imageFile.getName());
                                aadhar_flag=1;
                            }
                            if(flag==2){
                                pan_image_text.setText(imageFile.getName());
                                pan_flag=1;
                            }
                            if(flag==3){
                                registered_image_text.setText(imageFile.getName());
                                name_flag=1;

                            }
                        }
                    });
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressDialog.dismiss();
                            Snackbar.make(linearLayout,"Cant' Upload Try after some time!!!",Snackbar.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Snackbar.make(linearLayout,"We are facing server issue, please try after some time",Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a signup request still queued or running, so its callbacks do not run against a
        // destroyed screen.
        super.onDestroy();
        if(requestQueue != null){
            requestQueue.cancelAll(TagList.tag_signup_vendor);
        }
    }
}
