/*
 * Lets the user phone customer care from one button, asking for CALL_PHONE permission first when
 * it has not been granted. The yes flag records the grant: it is set in onCreate when permission
 * already exists, and in onRequestPermissionsResult once the user allows it. The button dials only
 * when yes is 1, so after a first grant the user taps again to place the call.
 */
package in.tellalio.taxibazaarvendor;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Contact extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult to recognise this screen's request.
     */
    private final int CALL_PERMISSION_CODE =2;
    /**
     * 0 while no grant is known, 1 once CALL_PHONE is granted; nothing sets it back to 0 in this
     * instance.
     */
    int yes=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        Button call;

        call = findViewById(R.id.call_customer_Care);
        final Toolbar toolbar = findViewById(R.id.toolbar_contact);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Contact Us");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Checked once, at creation.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            yes = 1;
        }
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yes == 0) {
                    requestCallPermission();
                } else {
                    // The customer-care number shown on this screen (and in Payment's text).
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+915550100100")));
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read because a single permission is requested; a denial leaves
        // yes at 0.
        if (requestCode == CALL_PERMISSION_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            yes = 1;
        }
    }
    /**
     * The rationale check is true after an earlier denial. The dialog's ok button asks again,
     * while cancel dismisses it and calls this method once more, so the dialog reappears as long
     * as the rationale still applies.
     */
    private void requestCallPermission(){
        if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CALL_PHONE))
        {
            // show alert dialog
            AlertDialog dialog = new  AlertDialog.Builder(this)
                    .setTitle("Permission needed")
                    .setMessage("Call permission is needed")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(Contact.this,new String[]{Manifest.permission.CALL_PHONE},CALL_PERMISSION_CODE);
                        }
                    })
                    .setNegativeButton("cancel",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestCallPermission();
                        }
                    }).create();
            dialog.show();
            // The dialog's buttons exist only after show(), so the colours are set after it.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
        }
        else
        {
            // directly request permission
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CALL_PHONE},CALL_PERMISSION_CODE);
        }

    }
    /**
     * Finishes directly instead of calling super.
     */
    @Override
    public void onBackPressed() {

        finish();

    }
}
