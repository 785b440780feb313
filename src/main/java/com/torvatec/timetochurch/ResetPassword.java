/*
 * Resets the password for a mobile number using a PIN. The number may come prefilled from the
 * starting intent; resetPw checks the form on the device and then posts the number, PIN, password
 * and confirmation to /resetPassword. A reply with success_msg shows a dialog whose OK closes the
 * screen; otherwise the reply's error text appears in a Snackbar.
 */
package com.torvatec.timetochurch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.torvatec.timetochurch.GlobalClass.Utils;

import org.json.JSONObject;

public class ResetPassword extends AppCompatActivity {

    Button doneButton;
    EditText phoNo, pinNo, new_pw, cnf_pw;
    /**
     * Progress dialog shown while the request runs; the callback dismisses it.
     */
    ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        phoNo = findViewById(R.id.p_number);
        pinNo = findViewById(R.id.pin);
        new_pw = findViewById(R.id.new_password);
        cnf_pw = findViewById(R.id.cn_password);

        // The same asset font goes on each layout and on its edit text, so the floating hint and
        // the typed text match.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/montserrat_regular.ttf");
        TextInputLayout l_new_pw = findViewById(R.id.l_new_password);
        l_new_pw.getEditText().setTypeface(type);
        l_new_pw.setTypeface(type);

        TextInputLayout l_cn_pw = findViewById(R.id.l_cn_password);
        l_cn_pw.getEditText().setTypeface(type);
        l_cn_pw.setTypeface(type);

        // Extras are optional: with a "Mobile Number" entry the number field starts filled in, and
        // without one the user types it.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            String p_no = extras.getString("Mobile Number");
            phoNo.setText(p_no);
        }

        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               resetPw(v);
            }
        });
    }

    /**
     * Runs the checks in a fixed order and stops at the first that fails: network, empty fields,
     * length, spaces, then match. The request is sent only when all of them pass.
     */
    private void resetPw(final View v){
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e){
        }

        // With no connection, none of the fields are checked.
        if (Utils.isNetworkAvailable(ResetPassword.this)) {

            String phNo = phoNo.getText().toString().trim();
            String pin_no = pinNo.getText().toString().trim();
            String nw_pw = new_pw.getText().toString().trim();
            String cn_pw = cnf_pw.getText().toString().trim();

            // Emptiness is tested on trimmed text, so a field holding only spaces counts as empty.
            if (phNo.isEmpty() || pin_no.isEmpty() || nw_pw.isEmpty() || cn_pw.isEmpty()) {

                showAleart(v);
            } else {

                // Length is counted on the text as typed and must be 5 to 15 inclusive, so 4 or 16
                // characters are refused.
                if (new_pw.getText().toString().length() < 5) {
                    Snackbar.make(v, "Password must contain at least 5 to 15 characters...", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }else if (new_pw.getText().toString().length() > 15){
                    Snackbar.make(v, "Password must contain at least 5 to 15 characters...", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else if (new_pw.getText().toString().contains(" ")){

                    // Any space is refused, leading and trailing ones included.
                    Snackbar.make(v, "Please fill your new passwrod without Spaces...", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                } else if (!nw_pw.equals(cn_pw)){

                    // The match compares trimmed texts, so a confirmation that differs only by
                    // outer spaces still passes.
                    Snackbar.make(v, "Password & Confirm Password not match...", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }else {

                    try {
                        dialog = ProgressDialog.show(ResetPassword.this, "", "Authenticating. Please wait...",true);
                        JSONObject jsonObject = new JSONObject();
                        // The body carries the fields as typed, not trimmed; JSONObject.put
                        // handles the escaping of each value.
                        jsonObject.put("mobile_no", phoNo.getText().toString());
                        jsonObject.put("pin", pinNo.getText().toString());
                        jsonObject.put("password", new_pw.getText().toString());
                        jsonObject.put("password_confirmation", cnf_pw.getText().toString());
                        Utils.baseServerCallWithToken(ResetPassword.this, "/resetPassword",
                                jsonObject.toString(), new Utils.ServerCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            dialog.dismiss();

                                            JSONObject jsonObject1 = new JSONObject(result);

                                            // success_msg marks success; the dialog's OK button
                                            // closes this screen.
                                            if (jsonObject1.has("success_msg")){
                                                AlertDialog alertDialog = new AlertDialog.Builder(ResetPassword.this).create();
                                                alertDialog.setTitle("Change password");
                                                alertDialog.setMessage("Password changed successfully...");
                                                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();

                                                                finish();
                                                            }
                                                        });
                                                alertDialog.show();


                                            }else {
                                                // Otherwise the error field is shown; a reply
                                                // without it makes getString throw, and the catch
                                                // only dismisses the dialog.
                                                Snackbar.make(v, ""+jsonObject1.getString("error"), Snackbar.LENGTH_LONG)
                                                        .setAction("Action", null).show();

                                            }

                                        }catch (Throwable t) {
                                            dialog.dismiss();
                                        }
                                    }
                                });


                    }catch (Exception e){

                    }

                }
            }

        }else {

            Snackbar.make(v, "No internet connectinon...", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    void showAleart(final View view){
        Snackbar.make(view, "Please fill required fields and try again...", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onSupportNavigateUp(){
        // The toolbar's up arrow takes the same path as the back key.
        onBackPressed();
        return true;
    }

}
