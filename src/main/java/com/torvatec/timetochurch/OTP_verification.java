/*
 * Lets the user type the PIN sent to a mobile number and submits it for verification. On a button
 * press the keyboard is hidden, and empty input gets a Snackbar. Otherwise the number from the
 * launching Intent's "Mobile Number" extra, the PIN and a fixed church_id are posted to
 * /mobileVerification while a progress dialog shows. A reply with success_msg opens a dialog whose
 * OK closes this screen. A reply with a pin key or an error key is shown in a Snackbar.
 */
package com.torvatec.timetochurch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.torvatec.timetochurch.GlobalClass.Utils;

import org.json.JSONObject;

public class OTP_verification extends AppCompatActivity {

    Button otpVerification;
    EditText editOTP_num;
    ProgressDialog dialog;
    /**
     * Set from the Intent extras on each submit. It keeps its earlier value when there are no
     * extras.
     */
    String mobile_number;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        otpVerification = findViewById(R.id.otpVerification);
        editOTP_num = findViewById(R.id.editOTP_num);
        otpVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try{
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus can be null. The exception that follows is swallowed, and
                    // the submit goes on.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch(Exception e) {}

                // Only empty input is checked here. The server's reply reports other PIN problems.
                if(editOTP_num.getText().toString().isEmpty()){
                    Snackbar.make(view, "Please Enter OTP number and try again...", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }else {
                    try{
                        // Dismissed at the start of the reply callback.
                        dialog = ProgressDialog.show(OTP_verification.this, "", "Authenticating. Please wait...", true);
                        Bundle bundle = getIntent().getExtras();
                        if (bundle != null) {
                            mobile_number = bundle.getString("Mobile Number");
                        }

                        JSONObject postData = new JSONObject();
                        // A null mobile_number is sent as the text "null" because of the + ""
                        // concatenation.
                        postData.put("mobile_no", mobile_number + "");
                        postData.put("pin", editOTP_num.getText().toString() + "");
                        // The same church_id string is sent on every request.
                        postData.put("church_id", "14");

                        String shortURL = "/mobileVerification";
                        Utils.baseServerCallWithToken(OTP_verification.this, shortURL, postData.toString(), new Utils.ServerCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    dialog.dismiss();
                                    JSONObject jObject = new JSONObject(result);
                                    // Checked in order: success_msg, then pin, then error.
                                    if(jObject.has("success_msg")) {

                                        AlertDialog alertDialog2 = new AlertDialog.Builder(OTP_verification.this).create();

                                        alertDialog2.setTitle("OTP Verification");
                                        alertDialog2.setMessage("Your process successfully done...");

                                        alertDialog2.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // Closes the verification screen after the user
                                                        // acknowledges success.
                                                        finish();
                                                    }
                                                });

                                        alertDialog2.show();
                                    }else if(jObject.has("pin")){
                                        Snackbar.make(view, "The pin must be 4 digits", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                    }else {
                                        // getString throws if the reply has no error key. The
                                        // catch below then handles it without showing a message.
                                        Snackbar.make(view, "" + jObject.getString("error"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                    }

                                } catch (Throwable tx) {
                                    dialog.dismiss();
                                }
                            }
                        });

                    }catch (Exception e ) {}
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The action-bar up arrow behaves like the back key.
     */
    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }
}
