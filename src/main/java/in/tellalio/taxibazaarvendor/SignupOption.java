package in.tellalio.taxibazaarvendor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Sign-up step after MobileOtp and the screen SignupVendor's up arrow returns to. Its one button
 * leads to SignupVendor.
 */
public class SignupOption extends AppCompatActivity {

    Button signup_vendor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_option);

        Toolbar toolbar = findViewById(R.id.toolbar_signup_option);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Signup");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        signup_vendor = findViewById(R.id.signup_vendor_option);
        signup_vendor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SignupVendor's up arrow starts this screen anew, so this one closes first.
                finish();
                startActivity(new Intent(SignupOption.this, SignupVendor.class));
            }
        });
    }
}
