/*
 * Verifies a phone number through Firebase phone authentication. The send button starts
 * verification for "+91" plus the typed digits; the callbacks record the verification id and
 * resend token; the confirm button turns the typed code into a credential and signs in. mCallbacks
 * is assigned at the end of onCreate, before the user can tap send, so every verification gets it.
 * A successful sign-in stores the number and moves on, while failures only show snackbars.
 */
package in.tellalio.taxibazaarvendor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

/**
 * First sign-up step: verifies the typed mobile number by a Firebase phone OTP, stores it under
 * "mobileno" (SignupVendor prefills and locks it from there), then replaces itself with
 * SignupOption.
 */
public class MobileOtp extends AppCompatActivity {

    EditText mobileno, otp;
    Button send_otp, confirm_otp;
    TextView otp_text;
    RelativeLayout relativeLayout;

    /**
     * The number the last code was sent to. This, not the field, is what gets stored.
     */
    private String sentNumber;
    /**
     * Null until onCodeSent runs. Until then the confirm button refuses to build a credential.
     */
    private String mVerificationId;
    /**
     * Null on the first send. After onCodeSent it is passed on every later send, so that send is a
     * resend within the same session.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private final FirebaseAuth mAuth = FirebaseAuth.getInstance();
    /**
     * Set on the first tap and never cleared, so the code field stays visible and later taps only
     * show the "sent again" message.
     */
    private boolean mVerificationInProgress = false;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_otp);

        Toolbar otpToolbar = findViewById(R.id.toolbar_mobile_otp);
        setSupportActionBar(otpToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Mobile Verification");
        otpToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mobileno = findViewById(R.id.mobileno);
        otp = findViewById(R.id.otp);
        send_otp = findViewById(R.id.sendbutton);
        confirm_otp = findViewById(R.id.otpbutton);
        otp_text = findViewById(R.id.otp_text);
        relativeLayout = findViewById(R.id.mobile_otp_activity);

        // As in VerifyUser, the OTP field and confirm button appear only after the first send.
        otp.setVisibility(View.GONE);
        confirm_otp.setVisibility(View.GONE);
        otp_text.setVisibility(View.GONE);

        send_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing checks the length or the digits here. A malformed number goes to
                // Firebase and comes back through onVerificationFailed.
                sentNumber = mobileno.getText().toString();
                // A typed "9876543210" is sent as "+919876543210". The prefix is fixed, so a
                // number typed with its own country code gets a second one.
                startPhoneNumberVerification("+91" + sentNumber);
                // The fields are revealed when the button is tapped, not when the code is
                // confirmed sent, so they stay visible even if verification then fails.
                if (!mVerificationInProgress) {
                    mVerificationInProgress = true;
                    send_otp.setText("Send Again");
                    otp.setVisibility(View.VISIBLE);
                    confirm_otp.setVisibility(View.VISIBLE);
                    otp_text.setVisibility(View.VISIBLE);
                    Snackbar.make(relativeLayout, "OTP has been sent to this number", Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(relativeLayout, "OTP is sent again", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        confirm_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVerificationId == null) {
                    // onCodeSent has not given the verification id yet.
                    Snackbar.make(relativeLayout, "Verification Failed", Snackbar.LENGTH_LONG).show();
                } else if (otp.getText().toString().length() != 0) {
                    // The typed code is only paired with the id here. Whether it is right is known
                    // only when the sign-in below completes.
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, otp.getText().toString());
                    signInWithPhoneAuthCredential(credential);
                } else {
                    Snackbar.make(relativeLayout, "Please fill OTP", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Fills the code detected automatically and confirms it the same way as a tap.
                otp.setText(credential.getSmsCode());
                confirm_otp.callOnClick();
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // Failures of any other type show no message.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Snackbar.make(relativeLayout, "Mobile No Invalid", Snackbar.LENGTH_LONG).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Snackbar.make(relativeLayout, "To Many Request", Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                // Each resend replaces both values, so a confirm after a resend uses the newest
                // session.
                mVerificationId = verificationId;
                mResendToken = token;
            }
        };
    }

    private void startPhoneNumberVerification(String phoneNumber) {
        // Firebase waits for automatic verification for up to 60 seconds, and
        // onVerificationCompleted may run within that time.
        PhoneAuthProvider.verifyPhoneNumber(
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber(phoneNumber)
                        .setTimeout(60L, TimeUnit.SECONDS)
                        .setActivity(this)
                        .setCallbacks(mCallbacks)
                        .setForceResendingToken(mResendToken)
                        .build()
        );
    }

    /**
     * On success, stores the verified number under "mobileno" and opens SignupOption. On failure,
     * only a snackbar is shown.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            SharedPreferences sharedPreferences = getSharedPreferences("taxibazaarvendor", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // The number written is sentNumber, not the current field text. apply
                            // writes in the background, but the value is already visible in memory
                            // to the next screen.
                            editor.putString("mobileno", sentNumber);
                            editor.apply();
                            // Finishing before starting SignupOption keeps this screen out of the
                            // back stack, so the back button does not return here.
                            MobileOtp.this.finish();
                            MobileOtp.this.startActivity(new Intent(MobileOtp.this, SignupOption.class));
                        } else {
                            Snackbar.make(relativeLayout, "Verification Failed", Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
