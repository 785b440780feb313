/*
 * Starts a password reset from a mobile number. SendClick hides the keyboard and checks the
 * connection and the number. It then posts the number without a token to /findUser while a
 * progress dialog is shown, and acts on whichever key the JSON reply contains. A "result" key
 * shows an alert, and after the user confirms it the app opens ResetPassword with the number as an
 * extra and closes this screen. Other replies show a snackbar.
 */
package com.torvatec.timetochurch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.torvatec.timetochurch.GlobalClass.Utils;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {

    Button sendForgot;
    EditText editforgot_num;
    /**
     * Progress dialog for the pending request. SendClick creates it, and it is dismissed when the
     * reply arrives or when setting up the request fails.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sendForgot = findViewById(R.id.sendForgot);
        editforgot_num = findViewById(R.id.editforgot_num);
    }

    public void SendClick(final View view) {

        try {
            // getCurrentFocus returns null when no view has focus. The empty catch lets validation
            // continue without hiding the keyboard.
            InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e){

        }

        // Without a network connection, only a snackbar is shown and nothing is sent.
        if (Utils.isNetworkAvailable(ForgotPassword.this)) {
            String mob_number = editforgot_num.getText().toString().trim();
            // Checks run in this order: empty, then isValidMobile (6 to 13 characters, not all
            // letters), then exactly 10 digits. So "12345abcde" fails the last one. The trimmed
            // number that passed is the one sent and passed on.
            if(mob_number.isEmpty()){
                Snackbar.make(view, "Please fill required fields and try again...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }else if(!isValidMobile(mob_number)){
                Snackbar.make(view, "Please fill valid mobile number and try again...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }else if(!mob_number.matches("\\d{10}")){
                Snackbar.make(view,"The mobile number must be 10 digits...",Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }else {

                try {
                    // An indeterminate dialog is shown before the call, and the callback dismisses
                    // it first.
                    dialog = ProgressDialog.show(ForgotPassword.this, "", "Authenticating. Please wait...", true);

                    JSONObject postData = new JSONObject();
                    // The request body is a JSON object with the trimmed number under "mobile_no".
                    postData.put("mobile_no", mob_number);

                    Utils.baseServerCallWithOutToken(ForgotPassword.this, "/findUser", postData.toString(),
                            new Utils.ServerCallback() {
                                @Override
                                public void onSuccess(final String result) {
                                    try {
                                        // The dialog is dismissed before parsing, so it closes
                                        // even if the reply is not JSON.
                                        dialog.dismiss();
                                        JSONObject jObject = new JSONObject(result);
                                        // Keys are checked in the order result, error, mobile_no.
                                        // If none is present, getString throws and the catch only
                                        // logs the reply.
                                        if (jObject.has("result")) {
                                            AlertDialog alertDialog = new AlertDialog.Builder(ForgotPassword.this).create();
                                            alertDialog.setTitle("Change password");
                                            // The message shows the text currently in the field,
                                            // while the extra below carries the trimmed number
                                            // that was sent.
                                            alertDialog.setMessage("OTP sent to mobile number "+ editforgot_num.getText() + " ...");
                                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent i = new Intent(ForgotPassword.this, ResetPassword.class);
                                                            // ResetPassword receives the number under the key
                                                            // "Mobile Number".
                                                            i.putExtra("Mobile Number", mob_number);
                                                            startActivity(i);
                                                            // finish removes this screen, so Back from
                                                            // ResetPassword does not return here.
                                                            finish();
                                                        }
                                                    });
                                            alertDialog.show();
                                        } else if (jObject.has("error")) {
                                            Snackbar.make(view, ""+jObject.getString("error"), Snackbar.LENGTH_LONG)
                                                    .setAction("Action", null).show();
                                        } else {
                                            // If there is neither a result nor an error, the value
                                            // under mobile_no is shown as the message.
                                            Snackbar.make(view, ""+jObject.getString("mobile_no"), Snackbar.LENGTH_LONG)
                                                    .setAction("Action", null).show();
                                        }

                                    } catch (Throwable tx) {
                                        Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                                    }
                                }
                            });

                } catch (Exception e) {
                    // Runs if showing the dialog or setting up the request throws, for example
                    // while building the JSON body.
                    dialog.dismiss();
                }

            }

        }else {
            Snackbar.make(view, "No internet connectinon...", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    /**
     * Returns true only for a string that is not made of letters alone and is 6 to 13 characters
     * long. "abcdef" fails the letters check, "12345" fails on length, and "12-34-56" passes here
     * but then fails the 10-digit check.
     */
    private boolean isValidMobile(String phone) {
        boolean check=false;
        // Pattern.matches requires the whole string to match, so a single digit or symbol means
        // the string is not all letters.
        if(!Pattern.matches("[a-zA-Z]+", phone)) {
            if(phone.length() < 6 || phone.length() > 13) {
                check = false;
            } else {
                check = true;
            }
        } else {
            check=false;
        }
        return check;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is routed to Back, and returning true reports it as handled.
        onBackPressed();
        return true;
    }
}
