/*
 * Collects a new driver's name, phone, licence number and Aadhar number plus two document photos
 * from the gallery, checks them, and posts them to the server. Both gallery pickers share one
 * request code, so the field flag records which slot (1 licence, 2 Aadhar) the returned image
 * fills, and onActivityResult loads that bitmap and sets licence_flag or aadhar_flag. Submitting
 * goes ahead only when both slot flags are 1; it then JPEG-compresses and Base64-encodes both
 * bitmaps and starts SendData. SendData builds the form map on a worker thread and stores the raw
 * reply in finalResponse, which nextScreen parses as JSON with status and message, closing the
 * screen on status 1.
 */
package in.tellalio.taxibazaarvendor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDriver extends AppCompatActivity {
  EditText driver_name, phone_number, licence_number, aadhar_number;
  Button adddriver;
  LinearLayout linearLayout, licence_upload, aadhar_upload;
  ImageView licence_image, aadhar_image;
  TextView licence_text, aadhar_text, licence_title, aadhar_title;
  /**
   * Filled by onActivityResult and read only on submit, after the slot flags show both have
   * loaded.
   */
  private Bitmap licence_bitmap, aadhar_bitmap;
  /**
   * Base64 text of each compressed JPEG, set just before SendData starts and read in its
   * doInBackground.
   */
  private String ConvertImage_licence, ConvertImage_aadhar;
  private String finalResponse, uniqueid;
  /**
   * Slot the next gallery result fills: 1 licence, 2 Aadhar, set by the upload listeners before
   * the picker opens.
   */
  private int flag;
  /**
   * 0 until that slot's bitmap loads, then 1; submit refuses while either is not 1.
   */
  private int licence_flag, aadhar_flag;
  ProgressDialog progressDialog;
  String licence_path, licence_type;
  String aadhar_path, aadhar_type;

  /**
   * Held as a field and reused on each send; all nine keys are put every time, so older values are
   * overwritten rather than carried over.
   */
  HashMap<String, String> HashMapParams = new HashMap<>();
  /**
   * Request code shared by both pickers; the slot is told apart by flag, not by this code.
   */
  static final int GALLERY_INTENT = 1;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_driver);
    Toolbar toolbar = findViewById(R.id.toolbar_add_driver);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setTitle("Add Driver");
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    progressDialog = new ProgressDialog(AddDriver.this);
    adddriver = findViewById(R.id.add_driver_button);
    driver_name = findViewById(R.id.driver_name);
    licence_number = findViewById(R.id.licence_number);
    linearLayout=findViewById(R.id.add_driver_screen);
    licence_upload=findViewById(R.id.licence_upload);
    licence_text=findViewById(R.id.licence_text);
    phone_number=findViewById(R.id.driver_phone);
    aadhar_upload=findViewById(R.id.aadhar_upload);
    aadhar_text=findViewById(R.id.aadhar_text);

    licence_title=findViewById(R.id.licence_image_title);
    licence_image=findViewById(R.id.licence_image);
    aadhar_title=findViewById(R.id.aadhar_image_title);
    aadhar_image=findViewById(R.id.aadhar_image);
    aadhar_number=findViewById(R.id.aadhar_number);
    SharedPreferences pref = getSharedPreferences("taxibazaarvendor", MODE_PRIVATE);
    // Null when the preference is absent; sent as the username form field.
    uniqueid = pref.getString("uniqueid", null);

    adddriver.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Checks run in order and only the first failing one shows its message; the name is not
        // trimmed while the other three fields are.
        if (driver_name.getText().toString().equals("")|| licence_number.getText().toString().trim().equals("")|| phone_number.getText().toString().trim().equals("")|| aadhar_number.getText().toString().trim().equals("")) {
          Snackbar.make(linearLayout, "Plz fill all details!!!", Snackbar.LENGTH_LONG).show();
        }
        else if(phone_number.getText().toString().trim().length()!=10){
          Snackbar.make(linearLayout,"Incorrect Phone No!!!",Snackbar.LENGTH_LONG).show();
        }
        else if(aadhar_number.getText().toString().trim().length()!=12){
          Snackbar.make(linearLayout,"Incorrect Aadhar!!!",Snackbar.LENGTH_LONG).show();
        }
        else if(licence_flag!=1){
          Snackbar.make(linearLayout,"Please Upload Licence Image",Snackbar.LENGTH_LONG).show();
        }
        else if(aadhar_flag!=1){
          Snackbar.make(linearLayout,"Please Upload Aadhar Image",Snackbar.LENGTH_LONG).show();
        }
        else if(!isNetworkAvailable()){
          Snackbar.make(linearLayout,"Check Your Internet!!!",Snackbar.LENGTH_LONG).show();
        }
        else {
          final ByteArrayOutputStream byteArrayOutputStream_licence = new ByteArrayOutputStream();
          final ByteArrayOutputStream byteArrayOutputStream_aadhar = new ByteArrayOutputStream();
          // JPEG quality 40 of 100 keeps the upload small; a new stream per image keeps the two
          // byte arrays apart.
          licence_bitmap.compress(Bitmap.CompressFormat.JPEG, 40, byteArrayOutputStream_licence);
          aadhar_bitmap.compress(Bitmap.CompressFormat.JPEG, 40, byteArrayOutputStream_aadhar);
          byte[] imageInByteArray_licence = byteArrayOutputStream_licence.toByteArray();
          byte[] imageInByteArray_aadhar = byteArrayOutputStream_aadhar.toByteArray();
          // Base64.DEFAULT wraps the output with line breaks every 76 characters.
          ConvertImage_licence = Base64.encodeToString(imageInByteArray_licence, Base64.DEFAULT);
          ConvertImage_aadhar=Base64.encodeToString(imageInByteArray_aadhar, Base64.DEFAULT);
          // A fresh task each time, since one AsyncTask instance can run only once.
          new SendData().execute();
        }
      }
    });
    licence_upload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Must be set before the picker opens, because onActivityResult reads it to pick the slot.
        flag=1;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY_INTENT);
      }
    });
    aadhar_upload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        flag=2;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY_INTENT);
      }
    });
  }

  private boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // A null active network means no connection at all.
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A request still running then finds its dialog gone; its late dismiss does nothing.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }
  /**
   * Other request codes and cancelled picks skip everything, so a slot already filled keeps its
   * image.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data){
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == GALLERY_INTENT && resultCode == RESULT_OK) {
      if (data != null) {
        progressDialog.setMessage("uploading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Uri filePath = data.getData();
        String name = "Name";
        String type = ".jpg";
        if (filePath.toString().substring(0, filePath.toString().lastIndexOf(":")).equals("file")) {
          // A name without an extension is kept whole.
          name = filePath.toString().substring(filePath.toString().lastIndexOf("/") + 1, filePath.toString().lastIndexOf(".") > filePath.toString().lastIndexOf("/") ? filePath.toString().lastIndexOf(".") : filePath.toString().length());
          // With no dot, lastIndexOf returns -1 and the whole URI string becomes the type.
          type = filePath.toString().substring(filePath.toString().lastIndexOf(".") + 1);
        } else if (filePath.toString().substring(0, filePath.toString().lastIndexOf(":")).equals("content")) {
          String[] filePathColumn = {MediaStore.Images.Media.DATA};
          // The DATA column holds the file path of the picked image.
          Cursor cursor = getApplicationContext().getContentResolver().query(filePath, filePathColumn, null, null, null);

          // -1 when the provider has no such column, which the next line treats as no path.
          int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
          String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
          cursor.close();
          // A provider that gives no path keeps the default name and type.
          if (picturePath != null) {
            // Unlike the file branch, name keeps its extension here: "/sdcard/DCIM/a.jpg" gives
            // name "a.jpg" and type "jpg".
            type = picturePath.substring(picturePath.lastIndexOf(".") + 1);
            name = new File(picturePath).getName();
          }
        }

        try {
          if (flag == 1) {
            // The name shown in licence_text is the one later sent, trimmed, as
            // licence_image_name.
            licence_path=name;
            licence_type=type;
            licence_text.setText(name);
            // Throws IOException when the image cannot be read, which skips the flag and display
            // lines.
            licence_bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
            // Set once the image has loaded, so a failed load leaves the slot empty.
            licence_flag = 1;
            licence_title.setVisibility(View.VISIBLE);
            licence_image.setVisibility(View.VISIBLE);
            licence_image.setImageBitmap(licence_bitmap);
          }
          else if(flag==2){
            aadhar_path=name;
            aadhar_type=type;
            aadhar_text.setText(name);
            aadhar_bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
            aadhar_flag = 1;
            aadhar_title.setVisibility(View.VISIBLE);
            aadhar_image.setVisibility(View.VISIBLE);
            aadhar_image.setImageBitmap(aadhar_bitmap);
          }
          progressDialog.dismiss();
        } catch (IOException e) {
          e.printStackTrace();
          progressDialog.dismiss();
          Toast.makeText(AddDriver.this, "Failed!", Toast.LENGTH_SHORT).show();
        }
      }
      else {
        // Reached on a successful result that carries no intent data.
        progressDialog.dismiss();
        Snackbar.make(linearLayout, "File format is not correct, supported is jpg or png", Snackbar.LENGTH_LONG).show();
      }
    }
  }

  /**
   * onPreExecute shows the dialog on the UI thread, doInBackground sends the form, and
   * onPostExecute hides the dialog and hands the reply to nextScreen.
   */
  class SendData extends AsyncTask<Object, Void, Void> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog.setMessage("uploading...");
      progressDialog.setCancelable(false);
      progressDialog.show();
    }
    @Override
    protected Void doInBackground(Object... params) {

      // Server form field names; the image fields carry the Base64 text made on submit.
      HashMapParams.put("driver_name", driver_name.getText().toString().trim());
      HashMapParams.put("licence_number", licence_number.getText().toString().trim());
      HashMapParams.put("username", uniqueid);
      HashMapParams.put("driver_number", phone_number.getText().toString().trim());
      HashMapParams.put("aadhar_number",aadhar_number.getText().toString().trim());
      HashMapParams.put("licence_image_name",licence_path.trim());
      HashMapParams.put("licence_image",ConvertImage_licence);
      HashMapParams.put("aadhar_image_name",aadhar_path.trim());
      HashMapParams.put("aadhar_image",ConvertImage_aadhar);


      ImageProcessClass ipc = new ImageProcessClass();

      // A blocking call, allowed here because doInBackground runs off the UI thread; the reply is
      // kept for nextScreen.
      finalResponse = ipc.ImageHttpRequest(URLList.url_add_driver, HashMapParams);

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      // Runs on the UI thread, after the dialog is gone.
      nextScreen();
    }
  }
  /**
   * Expects a reply such as {"status":1,"message":"..."}: the message is toasted, status 1 closes
   * the screen and any other status leaves the form for another try.
   */
  public void nextScreen(){
    if (finalResponse != null || finalResponse != "") {
      JSONObject jsonObject;
      try {
        // A reply that is not a JSON object lands in the outer catch.
        jsonObject = new JSONObject(finalResponse);
        try {


          // getString also returns a numeric status as text, so 1 and "1" both parse to 1; a
          // non-numeric status throws NumberFormatException, which the outer catch handles.
          int status = Integer.parseInt(jsonObject.getString("status"));
          String message = jsonObject.getString("message");
          Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
          if (status == 1) {
            finish();
          }
        } catch (JSONException e) {
          Snackbar.make(linearLayout, "Unable to Upload Data", Snackbar.LENGTH_LONG).show();
        }
      } catch (Exception e) {
        Snackbar.make(linearLayout, "Unable to Upload Data", Snackbar.LENGTH_LONG).show();
      }
    }
  }
}
