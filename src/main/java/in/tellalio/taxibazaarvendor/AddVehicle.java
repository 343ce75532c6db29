/*
 * Collects a vehicle's number, model and four images (RC, permit, insurance and a car photo) and
 * posts them with the vendor id to the add-vehicle URL. Each upload row records which slot it
 * fills in flag and opens the gallery. onActivityResult then loads the chosen image into that
 * slot, shows it and sets the slot's done flag. The add button sends only when both text fields
 * are non-blank, all four slots are set and a network is up; it JPEG-compresses and Base64-encodes
 * each bitmap into the ConvertImage fields. SendData reads those fields on a background thread and
 * stores the reply in finalResponse, and nextScreen reports the result and closes the screen on
 * success.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVehicle extends AppCompatActivity {

    Button add_vehicle;
    EditText vehicle_number,vehicle_model_number;
    LinearLayout rc_upload,permit_upload,insurance_upload,car_upload;
    LinearLayout linearLayout;

    /**
     * File name of each slot's picked image, shown under its row and sent as that slot's
     * *_image_name value.
     */
    String rc_path,permit_path,insurance_path,car_path;
    /**
     * Extension of each slot's picked file, taken from the text after the last dot of its name or
     * path.
     */
    String rc_type,permit_type,insurance_type,car_type;
    /**
     * Set to 1 once a slot's bitmap has loaded; the add button needs all four to be 1, and nothing
     * sets them back to 0.
     */
    private int rc_flag=0, permit_flag=0, insurance_flag=0, car_flag=0;
    // Document the next picked image belongs to: 1 rc, 2 permit, 3 insurance, 4 car
    private int flag=0;

    /**
     * One dialog shared by image loading and SendData; onPostExecute checks whether it is still
     * showing before going on.
     */
    ProgressDialog progressDialog;
    /**
     * ConvertImage_* hold the Base64 JPEG text built on the add click and read by SendData;
     * finalResponse holds the raw reply; uniqueid is the vendor id read from preferences in
     * onCreate.
     */
    private String ConvertImage_car,ConvertImage_rc,ConvertImage_permit,ConvertImage_insurance,finalResponse,uniqueid;
    /**
     * Form fields for the upload, filled in SendData; the same map is reused, so a second send
     * overwrites each key.
     */
    HashMap<String, String> HashMapParams = new HashMap<>();
    /**
     * Full-size bitmaps decoded from the picked images; the add click compresses them.
     */
    private Bitmap car_bitmap,insurance_bitmap,permit_bitmap,rc_bitmap;
    /**
     * Request code shared by all four pickers; the slot is told apart by flag, not by this code.
     */
    static final int GALLERY_INTENT = 1;

    TextView rc_image_text,permit_image_text,insurance_image_text,car_image_text;
    TextView car_image_title,insurance_image_title,permit_image_title,rc_image_title;
    private ImageView car_image,insurance_image,permit_image,rc_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);

        Toolbar toolbar = findViewById(R.id.toolbar_add_vehicle);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle("Add Vehicle");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressDialog = new ProgressDialog(AddVehicle.this);
        add_vehicle=findViewById(R.id.add_vehicle_button);
        vehicle_model_number=findViewById(R.id.model_no);
        vehicle_number=findViewById(R.id.vehicle_number);
        rc_upload=findViewById(R.id.rc_upload);
        permit_upload=findViewById(R.id.permit_upload);
        insurance_upload=findViewById(R.id.insurance_upload);
        car_upload=findViewById(R.id.car_image_upload);

        rc_image_text=findViewById(R.id.rc_image_text);
        insurance_image_text=findViewById(R.id.insurance_image_text);
        permit_image_text=findViewById(R.id.permit_image_text);
        car_image_text=findViewById(R.id.car_image_text);

        linearLayout=findViewById(R.id.add_vehicle_screen);

        car_image=findViewById(R.id.car_image);
        insurance_image=findViewById(R.id.insurance_image);
        permit_image=findViewById(R.id.permit_image);
        rc_image=findViewById(R.id.rc_image);

        car_image_title=findViewById(R.id.car_image_title);
        rc_image_title=findViewById(R.id.rc_image_title);
        insurance_image_title=findViewById(R.id.insurance_image_title);
        permit_image_title=findViewById(R.id.permit_image_title);

        // Previews and their titles stay hidden until an image for that slot has loaded.
        car_image.setVisibility(View.GONE);
        insurance_image.setVisibility(View.GONE);
        permit_image.setVisibility(View.GONE);
        rc_image.setVisibility(View.GONE);

        car_image_title.setVisibility(View.GONE);
        insurance_image_title.setVisibility(View.GONE);
        permit_image_title.setVisibility(View.GONE);
        rc_image_title.setVisibility(View.GONE);

        // Vendor id stored under "uniqueid"; null if nothing was stored, and sent as the username
        // field.
        SharedPreferences sp=getSharedPreferences("taxibazaarvendor", MODE_PRIVATE);
        uniqueid=sp.getString("uniqueid",null);

        add_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Input is trimmed, so text of only spaces counts as empty.
                if(vehicle_number.getText().toString().trim().equals("") || vehicle_model_number.getText().toString().trim().equals("")) {
                    Snackbar.make(linearLayout, "Plz fill subject and details!!!", Snackbar.LENGTH_SHORT).show();
                }
                else {
                    // A slot whose image failed to load keeps flag 0 and blocks sending here.
                    if (rc_flag == 1 && insurance_flag == 1 && permit_flag == 1 && car_flag == 1) {
                        if(!isNetworkAvailable()){
                            Snackbar.make(linearLayout, "Check Your Internet!!!", Snackbar.LENGTH_SHORT).show();
                        }else{
                            ByteArrayOutputStream byteArrayOutputStream_car = new ByteArrayOutputStream();
                            ByteArrayOutputStream byteArrayOutputStream_rc = new ByteArrayOutputStream();
                            ByteArrayOutputStream byteArrayOutputStream_permit = new ByteArrayOutputStream();
                            ByteArrayOutputStream byteArrayOutputStream_insurance = new ByteArrayOutputStream();

                            // Quality 40 shrinks the request body at the cost of detail; each
                            // bitmap becomes its own JPEG byte array.
                            car_bitmap.compress(Bitmap.CompressFormat.JPEG, 40, byteArrayOutputStream_car);
                            rc_bitmap.compress(Bitmap.CompressFormat.JPEG, 40, byteArrayOutputStream_rc);
                            permit_bitmap.compress(Bitmap.CompressFormat.JPEG, 40, byteArrayOutputStream_permit);
                            insurance_bitmap.compress(Bitmap.CompressFormat.JPEG, 40, byteArrayOutputStream_insurance);

                            byte[] byteArray_car = byteArrayOutputStream_car.toByteArray();
                            byte[] byteArray_rc = byteArrayOutputStream_rc.toByteArray();
                            byte[] byteArray_permit = byteArrayOutputStream_permit.toByteArray();
                            byte[] byteArray_insurance = byteArrayOutputStream_insurance.toByteArray();

                            // Base64.DEFAULT breaks the output into lines, so each string holds
                            // newline characters.
                            ConvertImage_car = Base64.encodeToString(byteArray_car, Base64.DEFAULT);
                            ConvertImage_rc = Base64.encodeToString(byteArray_rc, Base64.DEFAULT);
                            ConvertImage_permit = Base64.encodeToString(byteArray_permit, Base64.DEFAULT);
                            ConvertImage_insurance = Base64.encodeToString(byteArray_insurance, Base64.DEFAULT);

                            // Encoding runs on the UI thread before the task starts, so SendData
                            // only reads the finished strings.
                            new SendData().execute();
                        }
                    } else {
                        Snackbar.make(linearLayout, "Please Upload Images", Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });

        rc_upload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records the target slot; onActivityResult reads it when the picker returns, so
                // the last tapped row decides where the image goes.
                flag = 1;
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY_INTENT);

            }
        });

        permit_upload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Slot 2 is the permit.
                flag = 2;
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY_INTENT);

            }
        });

        insurance_upload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Slot 3 is the insurance.
                flag = 3;
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY_INTENT);

            }
        });

        car_upload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Slot 4 is the car photo.
                flag = 4;
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY_INTENT);

            }
        });

    }

    /**
     * True only when there is an active network that reports itself connected; this checks the
     * device link, not that the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AddVehicle.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onBackPressed(){
        // Closes the screen directly; picked images and typed text are discarded.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK gallery result is handled; a cancelled pick leaves every slot as it was.
        if (requestCode == GALLERY_INTENT && resultCode == RESULT_OK) {
            if (data != null) {
                // The dialog blocks input while the bitmap decodes; the success path and the
                // IOException path both dismiss it.
                progressDialog.setMessage("uploading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                Uri filePath = data.getData();
                // Defaults kept when neither branch below finds a path, such as a scheme other
                // than file or content.
                String filename = "Name", fileExt = ".jpg";
                try {

                   if (filePath.toString().substring(0, filePath.toString().lastIndexOf(":")).equals("file")) {
                        // A name without an extension is kept whole.
                        filename = filePath.toString().substring(filePath.toString().lastIndexOf("/") + 1, filePath.toString().lastIndexOf(".") > filePath.toString().lastIndexOf("/") ? filePath.toString().lastIndexOf(".") : filePath.toString().length());
                        fileExt = filePath.toString().substring(filePath.toString().lastIndexOf(".") + 1);
                    } else if (filePath.toString().substring(0, filePath.toString().lastIndexOf(":")).equals("content")) {
                        // Content URIs are resolved through the MediaStore DATA column to a file
                        // path.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getApplicationContext().getContentResolver().query(filePath, filePathColumn, null, null, null);
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // Null when the cursor has no rows or the provider has no DATA column.
                        String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                        cursor.close();
                        // A provider that gives no path keeps the default name and type.
                        if (picturePath != null) {
                            // For /sdcard/DCIM/x.jpeg this gives "jpeg"; the name here keeps its
                            // extension, unlike the name taken in the file branch.
                            fileExt = picturePath.substring(picturePath.lastIndexOf(".") + 1);
                            filename = new File(picturePath).getName();
                        }
                    }

                    // The pick goes to the slot chosen by flag. Picking again for the same slot
                    // replaces the earlier name and bitmap. A slot's flag is set once its image
                    // has loaded, so a failed load leaves it empty.
                    if(flag==1){
                        rc_path=filename;
                        rc_type=fileExt;
                        rc_image_text.setText(filename);
                        // The name is shown before the decode, so a failed decode leaves the new
                        // name on screen while rc_flag stays as it was.
                        rc_bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                        rc_flag=1;
                        rc_image_title.setVisibility(View.VISIBLE);
                        rc_image.setVisibility(View.VISIBLE);

                        rc_image.setImageBitmap(rc_bitmap);
                    } else if(flag==2){
                        permit_path=filename;
                        permit_type=fileExt;
                        permit_image_text.setText(filename);
                        permit_bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                        permit_flag=1;
                        permit_image_title.setVisibility(View.VISIBLE);
                        permit_image.setVisibility(View.VISIBLE);

                        permit_image.setImageBitmap(permit_bitmap);
                    } else if(flag==3){
                        insurance_path=filename;
                        insurance_type=fileExt;
                        insurance_image_text.setText(filename);
                        insurance_bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                        insurance_flag=1;
                        insurance_image_title.setVisibility(View.VISIBLE);
                        insurance_image.setVisibility(View.VISIBLE);

                        insurance_image.setImageBitmap(insurance_bitmap);
                    } else if(flag==4){
                        car_path=filename;
                        car_type=fileExt;
                        car_image_text.setText(filename);
                        car_bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                        car_flag=1;
                        car_image_title.setVisibility(View.VISIBLE);
                        car_image.setVisibility(View.VISIBLE);

                        car_image.setImageBitmap(car_bitmap);
                    }

                    // Reached after any slot branch, and also when flag is 0 and nothing was
                    // assigned.
                    progressDialog.dismiss();

                } catch (IOException e) {
                    // Decode failures land here; the dialog is dismissed and a toast reports it.
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(AddVehicle.this, "Failed!", Toast.LENGTH_SHORT).show();
                }
            }else{
                // Taken when the result intent is null; the dialog was not shown on this path, so
                // only the message matters.
                progressDialog.dismiss();
                Snackbar.make(linearLayout, "File format is not correct, supported is jpg or png", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs the upload off the UI thread: onPreExecute shows the dialog, doInBackground posts the
     * form, and onPostExecute hands the reply to nextScreen.
     */
    class SendData extends AsyncTask<Object, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("uploading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @SuppressWarnings("WrongThread")
        @Override
        protected Void doInBackground(Object... objects) {

            HashMapParams.put("vehicle_number", vehicle_number.getText().toString().trim());
            HashMapParams.put("vehicle_model", vehicle_model_number.getText().toString().trim());
            HashMapParams.put("username", uniqueid);
            // The names are non-null here because the add click needs every slot flag, and each
            // flag is set only after its name.
            HashMapParams.put("car_image_name", car_path.trim());
            HashMapParams.put("car_image", ConvertImage_car);
            HashMapParams.put("rc_image_name", rc_path.trim());
            HashMapParams.put("rc_image", ConvertImage_rc);
            HashMapParams.put("permit_image_name", permit_path.trim());
            HashMapParams.put("permit_image", ConvertImage_permit);
            HashMapParams.put("insurance_image_name", insurance_path.trim());
            HashMapParams.put("insurance_image", ConvertImage_insurance);

            ImageProcessClass imageProcessClass = new ImageProcessClass();
            // Blocking call; its reply goes to finalResponse, which onPostExecute reads on the UI
            // thread.
            finalResponse = imageProcessClass.ImageHttpRequest(URLList.url_add_vehicle, HashMapParams);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // If onDestroy already dismissed the dialog, the reply is dropped and nextScreen does
            // not run on a closed screen.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                nextScreen();
            }
        }

        /**
         * Expects a JSON object with a status and a message; when both read, the message is
         * toasted, and status 1 closes the screen.
         */
        public void nextScreen() {
            if (finalResponse!=null||finalResponse!="") {
                try {
                    JSONObject jsonObject = new JSONObject(finalResponse);
                    try {

                        // Status is read as a string and then parsed, so both "1" and 1 give 1; a
                        // non-number throws NumberFormatException, which the outer handler
                        // catches.
                        int status = Integer.parseInt(jsonObject.getString("status"));
                        String message = jsonObject.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        if(status==1)
                        {
                            finish();
                        }

                    } catch (JSONException e) {
                        // Missing status or message keys end up here.
                        Snackbar.make(linearLayout, "Unable to Upload Data", Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A reply that is not a JSON object, or a non-numeric status, ends up here.
                    Snackbar.make(linearLayout, "Unable to Upload Data", Snackbar.LENGTH_SHORT).show();
                }
            }
            }
    }

}
