/*
 * Shows one vehicle passed in through Intent extras: its number and model as labelled text, and
 * four photos loaded by Picasso. The extras use the keys VehicleList puts ("number", "model",
 * "rc_image", "permit_image", "insurance_image", "car_image"). The screen width in pixels sets the
 * size of every photo. The toolbar's up arrow just finishes the activity.
 */
package in.tellalio.taxibazaarvendor;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

public class VehicleDetail extends AppCompatActivity {
    ImageView car_image, permit_image, rc_image, insurance_image;
    TextView model_number, vehicle_number;
    int width, height;
    String VDnumber, VDmodel, VDrcpath, VDpermitpath, VDinsurancepath, VDcarpath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_detail);
        Toolbar toolbar = findViewById(R.id.toolbar_vehicle_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Vehicle Detail");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // getSize fills the Point with the display size in pixels. Only x is used for the images,
        // so each one becomes a width-by-width square, for example 1080 by 1080 on a
        // 1080-pixel-wide screen.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        vehicle_number = findViewById(R.id.vehicle_number);
        model_number = findViewById(R.id.vehicle_model_number);
        rc_image = findViewById(R.id.rc_image);
        permit_image = findViewById(R.id.permit_image);
        insurance_image = findViewById(R.id.insurance_image);
        car_image = findViewById(R.id.car_image);



        Intent i = getIntent();
        VDnumber = i.getStringExtra("number");
        VDmodel = i.getStringExtra("model");
        VDrcpath = i.getStringExtra("rc_image");
        VDpermitpath = i.getStringExtra("permit_image");
        VDinsurancepath = i.getStringExtra("insurance_image");
        VDcarpath = i.getStringExtra("car_image");

        // A missing extra is null, which string concatenation prints as "Vehicle Number : null".
        vehicle_number.setText("Vehicle Number : "+VDnumber);
        model_number.setText("Model Number : "+VDmodel);

        // Picasso loads asynchronously, so each try only catches errors thrown while setting up
        // the request, such as an empty path. Separate try blocks keep one bad path from skipping
        // the remaining images. centerCrop scales the picture to fill the square and cuts off what
        // overflows.
        try
        {
            Picasso.get().load(VDrcpath).resize(width, width).centerCrop().into(rc_image);
        }
        catch (Exception e){
        }
        try
        {
            Picasso.get().load(VDpermitpath).resize(width, width).centerCrop().into(permit_image);
        }
        catch (Exception e){
        }
        try
        {
            Picasso.get().load(VDinsurancepath).resize(width, width).centerCrop().into(insurance_image);
        }
        catch (Exception e){
        }
        try
        {
            Picasso.get().load(VDcarpath).resize(width, width).centerCrop().into(car_image);
        }
        catch (Exception e){
        }
    }
}
