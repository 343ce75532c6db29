/*
 * Verifies the phone number passed in the launching intent's "mobileno" extra by SMS code through
 * Firebase Auth. On success it removes the "multiuser" preference, sets "logout" to "yes" and
 * opens BookingScreen. The send button starts verification on its first press and asks for a
 * resend with the saved token on later presses. Both requests share mCallbacks, whose onCodeSent
 * stores the verification id and resend token. The confirm button pairs that id with the typed
 * code and signs in; automatic completion fills in the code, saves it to preferences and presses
 * confirm itself.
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

public class VerifyUser extends AppCompatActivity {

    TextView mobileno;
    EditText otp;
    Button send_otp, confirm_otp;

    TextView otp_text,wait;


    RelativeLayout relativeLayout;


    /**
     * Set only in onCodeSent, so it stays null until a code has been sent;
     * verifyPhoneNumberWithCode refuses to build a credential while it is null.
     */
    private String mVerificationId;

    //firebase auth object
    private final FirebaseAuth mAuth = FirebaseAuth.getInstance();

    /**
     * Chooses between first send and resend on the send button. It is set true on the first press
     * and never reset, so every later press while this activity lives is a resend.
     */
    private boolean mVerificationInProgress = false;

    /**
     * Set only in onCodeSent alongside mVerificationId, so it is null until a code has been sent.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;

    /**
     * Assigned at the end of onCreate, before any button click can be handled, so both
     * verification requests see it set.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);



        setContentView(R.layout.activity_verify_user);

        // The toolbar's back arrow finishes this activity instead of navigating to a declared
        // parent.
        Toolbar otpToolbar=findViewById(R.id.toolbar_otp);
        setSupportActionBar(otpToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("OTP Verification");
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

        otp_text=findViewById(R.id.otp_text);

        relativeLayout=findViewById(R.id.otp_screen_activity);

        wait=findViewById(R.id.wait);


        Intent intent=getIntent();
        // Both send paths read the number back from this view, so what is shown here is exactly
        // what gets verified.
        mobileno.setText(intent.getStringExtra("mobileno"));

        // The code field, confirm button and their hints stay hidden until the first send reveals
        // them.
        otp.setVisibility(View.GONE);
        confirm_otp.setVisibility(View.GONE);

        otp_text.setVisibility(View.GONE);
        wait.setVisibility(View.GONE);

        send_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mVerificationInProgress) {

                    mVerificationInProgress = true;
                    // The country prefix is put in front of the displayed digits, so "9876543210"
                    // is sent as "+919876543210"; a number that already carries a prefix would get
                    // it twice.
                    startPhoneNumberVerification("+91" + mobileno.getText().toString());


                    send_otp.setText("Send Again");
                    otp.setVisibility(View.VISIBLE);
                    confirm_otp.setVisibility(View.VISIBLE);

                    otp_text.setVisibility(View.VISIBLE);
                    wait.setVisibility(View.VISIBLE);


                    // This message appears as soon as the request is made, before onCodeSent or
                    // onVerificationFailed reports the outcome.
                    Snackbar.make(relativeLayout, "OTP has been sent to this number", Snackbar.LENGTH_LONG).show();
                } else {
                    // Resends to the same number with the token from the last onCodeSent; the new
                    // onCodeSent replaces mVerificationId, so confirm then uses the id of the
                    // latest send.
                    resendVerificationCode("+91" + mobileno.getText().toString(), mResendToken);

                    Snackbar.make(relativeLayout, "OTP is sent again", Snackbar.LENGTH_LONG).show();
                }
            }
        });


        //if the automatic sms detection did not work, user can also enter the code manually
        //so adding a click listener to the button
        confirm_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is caught here; any non-empty text goes on to sign-in, and a
                // wrong code is reported only by the sign-in result.
                if(otp.getText().toString().length()!=0) {

                    verifyPhoneNumberWithCode(mVerificationId, otp.getText().toString());
                }
                else
                {
                    Snackbar.make(relativeLayout,"Please fill OTP",Snackbar.LENGTH_LONG).show();
                }
            }
        });


        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                //sets and submits code automatically

                otp.setText(credential.getSmsCode());
                // The number, the current verification id and the received code are written to
                // this activity's private preferences file before confirming.
                SharedPreferences sharedPreferences=getSharedPreferences("taxibazaarvendor",MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPreferences.edit();
                editor.putString("mobileno", mobileno.getText().toString());
                editor.putString("verificationid",mVerificationId);
                editor.putString("code",credential.getSmsCode());
                editor.apply();
                // Pressing confirm in code runs the same path as a manual entry, so sign-in still
                // goes through verifyPhoneNumberWithCode with mVerificationId and the filled-in
                // code.
                confirm_otp.callOnClick();



            }

            @Override
            public void onVerificationFailed(FirebaseException e) {

                // These two failure types have their own message; any other failure shows
                // "Verification Failed".
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    Snackbar.make(relativeLayout, "Mobile No Invalid", Snackbar.LENGTH_LONG).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Snackbar.make(relativeLayout, "To Many Request", Snackbar.LENGTH_LONG).show();

                } else {
                    Snackbar.make(relativeLayout, "Verification Failed", Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.


                // Save verification ID and resending token so we can use them later
                mVerificationId = verificationId;
                mResendToken = token;
            }
        };
    }


    /**
     * Results come back only through mCallbacks (code sent, automatic completion or failure); the
     * call itself returns nothing.
     */
    private void startPhoneNumberVerification(String phoneNumber) {
        PhoneAuthProvider.verifyPhoneNumber(
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber(phoneNumber)        // Phone number to verify
                        .setTimeout(60L, TimeUnit.SECONDS)    // Timeout and unit
                        .setActivity(this)               // Activity (for callback binding)
                        .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                        .build()

        );
        // Repeats the flag set by the click handler, so the flag is true after any call to this
        // method.
        mVerificationInProgress = true;
    }

    /**
     * Same request as startPhoneNumberVerification with the resend token added; the 60-second
     * timeout applies again to each resend.
     */
    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {

        PhoneAuthProvider.verifyPhoneNumber(
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber(phoneNumber)        // Phone number to verify
                        .setTimeout(60L, TimeUnit.SECONDS)  // Timeout and unit
                        .setActivity(this)               // Activity (for callback binding)
                        .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                        .setForceResendingToken(token)     // ForceResendingToken from onCodeSent
                        .build()

        );
    }

    /**
     * Turns the stored id and typed code into a credential and passes it to sign-in; nothing here
     * checks the code, so a mismatch only fails later in onComplete.
     */
    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        // Until onCodeSent has given the verification id there is no code to check.
        if (verificationId == null) {
            Snackbar.make(relativeLayout, "Verification Failed", Snackbar.LENGTH_LONG).show();
            return;
        }
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);
    }





    /**
     * The listener is registered with this activity, so the Tasks API drops it when the activity
     * stops and no result arrives after that.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {

                        if (task.isSuccessful()) {
                            Snackbar.make(relativeLayout, "Verification Done", Snackbar.LENGTH_LONG).show();
                            SharedPreferences sharedPreferences=getSharedPreferences("taxibazaarvendor",MODE_PRIVATE);
                            SharedPreferences.Editor editor=sharedPreferences.edit();

                            // A null value removes the "multiuser" entry instead of storing an
                            // empty one.
                            editor.putString("multiuser",null);
                            editor.putString("logout","yes");
                            editor.apply();
                            // finish only schedules the close, so the following startActivity
                            // still runs and this screen is not left on the back stack.
                            Intent i=new Intent(VerifyUser.this,BookingScreen.class);
                            VerifyUser.this.finish();
                            VerifyUser.this.startActivity(i);
                        } else {
                            // Every sign-in failure shows the same message, whatever the cause.
                            Snackbar.make(relativeLayout, "Verification Failed", Snackbar.LENGTH_LONG).show();
                            // Sign in failed, display a message and update the UI
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid

                            }
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so this message shows again on
        // returning from another screen, not only on first launch.
        Snackbar.make(relativeLayout, "New Device detected", Snackbar.LENGTH_LONG).show();
    }

}
