/*
 * Shows one driver's name, phone, licence and Aadhar numbers plus two document images, all read
 * from string extras on the launching intent. DriverList supplies these under the keys "name",
 * "number", "licence", "aadhar", "licence_path" and "aadhar_path". The screen width is read before
 * the images load so that Picasso can fetch each one as a width-by-width square, center-cropped.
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

public class DriverDetail extends AppCompatActivity
{
    int width;
    int height;

    String DDname;
    String DDphone;

    String DDnumber;
    String DDaadhar;
    String DDlicence;
    String DDlicence_path;
    String DDaadhar_path;

    TextView driver_name;
    TextView driver_phone_number;
    TextView driver_licence_number;
    TextView driver_aadhar_number;
    ImageView driver_licence_image;
    ImageView driver_aadhar_image;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_detail);

        Toolbar toolbar = findViewById(R.id.toolbar_driver_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Driver Detail");

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // The toolbar's up arrow just closes this screen and returns to whatever launched
                // it.
                finish();
            }
        });

        Display disp = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Fills size with the display's pixel dimensions. For example, on a 1080-pixel-wide screen
        // each image is resized to 1080 by 1080.
        disp.getSize(size);
        width = size.x;
        height = size.y;

        driver_name = findViewById(R.id.driver_name);
        driver_phone_number = findViewById(R.id.driver_phone_number);
        driver_licence_number = findViewById(R.id.driver_licence_number);
        driver_aadhar_number = findViewById(R.id.driver_aadhar_number);
        driver_licence_image = findViewById(R.id.licence_image);
        driver_aadhar_image = findViewById(R.id.aadhar_image);

        Intent intent = getIntent();
        // A missing extra comes back as null, which the labels below show as the text "null".
        DDname = intent.getStringExtra("name");
        DDnumber = intent.getStringExtra("number");
        DDlicence = intent.getStringExtra("licence");
        DDaadhar = intent.getStringExtra("aadhar");
        DDlicence_path = intent.getStringExtra("licence_path");
        DDaadhar_path = intent.getStringExtra("aadhar_path");

        driver_name.setText("Name : " + DDname);
        driver_phone_number.setText("Phone Number : " + DDnumber);
        driver_licence_number.setText("Licence Number : " + DDlicence);
        driver_aadhar_number.setText("Aadhar Number : " + DDaadhar);
        try {
            // Picasso loads asynchronously, so only errors raised while building the request land
            // in this catch. A failed download does not reach it, and the view keeps its layout
            // default.
            Picasso.get().load(DDlicence_path).resize(width, width).centerCrop().into(driver_licence_image);
        }catch (Exception e)
        {

        }

        try {
            Picasso.get().load(DDaadhar_path).resize(width, width).centerCrop().into(driver_aadhar_image);
        }catch (Exception e)
        {

        }
    }
}
