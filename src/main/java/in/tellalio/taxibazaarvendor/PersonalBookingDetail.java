/*
 * Shows one booking's details from the extras of the starting Intent and lets the user pick a new
 * driver or vehicle for it. onCreate first wires the two buttons, then binds the views and fills
 * them from the extras. While filling them it adds field labels where they are missing and
 * rewrites the id prefix for display. It also hides the return date, return time and comment rows
 * when they carry no value. Each button opens a confirmation dialog whose title depends on whether
 * the shown driver or vehicle is "NA". Confirming closes this screen and starts AddDriverBooking
 * or AddVehicleBooking with the "parent" and "bookingid" values read in onCreate.
 */
package in.tellalio.taxibazaarvendor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class PersonalBookingDetail extends AppCompatActivity {

    /**
     * Each view is filled once from Intent extras in onCreate. driver_name and vehicle_number also
     * decide the dialog titles.
     */
    TextView from, to, startdate, returndate,starttime,returntime, price, type, model_number, vehicle_number, driver_name, car_type, booking_id, comment;
    ImageView edit_icon;
    Button add_driver,add_vehicle;
    /**
     * parent is passed on unchanged from the "parent" extra. bookingid is the upper-cased
     * "unique_id" extra, which keeps its original prefix.
     */
    String parent,bookingid;
    ImageView returndate_icon,returntime_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_detail);

        Toolbar toolbar = findViewById(R.id.toolbar_personalbooking_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Booking Detail");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        add_vehicle = findViewById(R.id.add_vehicle);
        add_driver = findViewById(R.id.add_driver);

        // The listener reads driver_name, which is assigned further down in onCreate. This works
        // because a click can only arrive after onCreate returns.
        add_driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getActivity() is needed because inside this listener, this refers to the
                // listener, not the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The exact text "NA" marks a booking with no driver, as copied from the
                // "driver_name" extra.
                if (driver_name.getText().toString().equals("NA")) {

                    builder.setTitle("Add Driver ?");
                } else {
                    builder.setTitle("Change Driver ?");
                }
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(PersonalBookingDetail.this, AddDriverBooking.class);
                        intent.putExtra("parent", parent);
                        intent.putExtra("bookingid", bookingid);
                        // finish() does not end this method, so the add screen still starts. This
                        // screen then leaves the back stack, so going back from the add screen
                        // does not return here.
                        finish();
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    // Do nothing, but close the dialog
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

                // Button colours are set only after show(), because an AlertDialog's buttons are
                // created when it is shown; before that, getButton returns null.
                final AlertDialog alert = builder.create();
                alert.show();
                Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton.setTextColor(Color.WHITE);
                Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                pbutton.setTextColor(Color.WHITE);
            }
        });
        add_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Same flow as the driver button, keyed on a vehicle number of "NA".
                if (vehicle_number.getText().toString().equals("NA")) {

                    builder.setTitle("Add Vehicle ?");
                } else {
                    builder.setTitle("Change Vehicle ?");
                }
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(PersonalBookingDetail.this, AddVehicleBooking.class);
                        intent.putExtra("parent", parent);
                        intent.putExtra("bookingid", bookingid);
                        finish();
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    // Do nothing, but close the dialog
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

                final AlertDialog alert = builder.create();
                alert.show();
                Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton.setTextColor(Color.WHITE);
                Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                pbutton.setTextColor(Color.WHITE);
            }
        });
        from = findViewById(R.id.fromcity);
        to = findViewById(R.id.tocity);
        startdate = findViewById(R.id.startdate);
        returndate = findViewById(R.id.returndate);
        starttime = findViewById(R.id.starttime);
        returntime = findViewById(R.id.returntime);
        price = findViewById(R.id.price);
        type = findViewById(R.id.type);
        model_number = findViewById(R.id.vehicle_model_number);
        vehicle_number = findViewById(R.id.vehicle_number);
        driver_name = findViewById(R.id.driver_name);
        car_type = findViewById(R.id.car_type);
        booking_id = findViewById(R.id.booking_id);
        comment = findViewById(R.id.comment);
        edit_icon = findViewById(R.id.edit_icon);
        returndate_icon = findViewById(R.id.returndate_icon);
        returntime_icon = findViewById(R.id.returntime_icon);

        Intent intent = getIntent();
        // Every extra used with contains, equals or toUpperCase must be present. A missing
        // unique_id, startdate, returndate, starttime, returntime, type, vehicle_number or comment
        // throws NullPointerException here or below.
        bookingid = intent.getStringExtra("unique_id").toUpperCase();

        from.setText(intent.getStringExtra("from"));
        to.setText(intent.getStringExtra("to"));
        // A value that already carries its label is shown as is. Otherwise the label is prefixed,
        // so "NA" becomes "Start Date : NA".
        if (intent.getStringExtra("startdate").contains("Start Date :")) {
            startdate.setText(intent.getStringExtra("startdate"));
        }else {
            startdate.setText("Start Date : "+intent.getStringExtra("startdate"));
        }
        if (intent.getStringExtra("returndate").contains("Return Date :")) {
            returndate.setText(intent.getStringExtra("returndate"));
        }else {
            returndate.setText("Return Date : "+intent.getStringExtra("returndate"));
        }if (intent.getStringExtra("starttime").contains("Start Time :")) {
            starttime.setText(intent.getStringExtra("starttime"));
        }else {
            starttime.setText("Start Time : "+intent.getStringExtra("starttime"));
        }
        if (intent.getStringExtra("returntime").contains("Return Time :")) {
            returntime.setText(intent.getStringExtra("returntime"));
        }else {
            returntime.setText("Return Time : "+intent.getStringExtra("returntime"));
        }
        // The return date row is hidden only for exactly "NA". Its text was still set above, so
        // "Return Date : NA" sits in the hidden view.
        if(intent.getStringExtra("returndate").equals("NA")){
            returndate.setVisibility(View.GONE);
            returndate_icon.setVisibility(View.GONE);
        }
        else {
            returndate.setVisibility(View.VISIBLE);
            returndate_icon.setVisibility(View.VISIBLE);
        }
        // The return time row hides for "NA" or an empty string; an empty value was earlier
        // labelled as "Return Time : ".
        if(intent.getStringExtra("returntime").equals("NA")|intent.getStringExtra("returntime").length() ==0|intent.getStringExtra("returntime").equals(null)){
            returntime.setVisibility(View.GONE);
            returntime_icon.setVisibility(View.GONE);
        }
        else {
            returntime.setVisibility(View.VISIBLE);
            returntime_icon.setVisibility(View.VISIBLE);
        }

        price.setText(intent.getStringExtra("amount"));
        // A type already containing "|" is shown with only "EMT" rewritten to "TB". Otherwise the
        // id is appended, so type "Oneway" with unique_id "emt12" shows "Oneway | TB12". The id is
        // upper-cased first so the lower-case prefix matches.
        if (intent.getStringExtra("type").contains("|")) {
            type.setText(intent.getStringExtra("type").replace("EMT","TB"));
        } else {
            type.setText(intent.getStringExtra("type") + " | " + intent.getStringExtra("unique_id").toUpperCase().replace("EMT","TB"));
        }
        car_type.setText(intent.getStringExtra("car_type"));
        // The vehicle number is appended to the model unless it is "NA": model "M1" with number
        // "V9" gives "M1 V9".
        if(intent.getStringExtra("vehicle_number").equals("NA")){
            model_number.setText(intent.getStringExtra("model_number"));
        }else {
            model_number.setText(intent.getStringExtra("model_number")+" "+intent.getStringExtra("vehicle_number"));
        }

        vehicle_number.setText(intent.getStringExtra("vehicle_number"));
        driver_name.setText(intent.getStringExtra("driver_name"));
        // The shown id is upper-cased, then "EMT" becomes "TB", so "emt12" shows "TB12" while
        // bookingid keeps "EMT12".
        booking_id.setText(intent.getStringExtra("unique_id").toUpperCase().replace("EMT","TB"));
        parent = intent.getStringExtra("parent");
        // The literal string "null" counts as no comment, as does an empty one. In that case the
        // comment and its edit icon are hidden, so the "Remarks : No" text is never seen.
        if (intent.getStringExtra("comment").equals("null") || intent.getStringExtra("comment").length() == 0) {
            comment.setText("Remarks : No");
            comment.setVisibility(View.GONE);
            edit_icon.setVisibility(View.GONE);

        } else {
            comment.setText(intent.getStringExtra("comment"));
        }
    }

    /**
     * Returns the activity itself, so anonymous listeners can pass it as the dialog builder's
     * Context.
     */
    private Activity getActivity() {
        return this;
    }
}
