/*
 * Signs the user in with mobile number and password. login hides the keyboard, checks connectivity
 * and non-empty fields, then posts both values without a token to /login. A reply with a token
 * stores the session in MyPrefsFile and closes the screen. A reply with mobile_verified opens OTP
 * verification for that number, and any other reply shows the server's error text. Back from here
 * exits the whole task instead of returning to the screen below.
 */
package com.torvatec.timetochurch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvatec.timetochurch.GlobalClass.Utils;

import org.json.JSONObject;

public class Login extends AppCompatActivity {

    EditText editMobile, editPassword;
    Button btnLogin;
    TextView forgotPassword;
    /**
     * Shown during the login call and dismissed as soon as any reply arrives.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editMobile = findViewById(R.id.editMobile);
        editPassword = findViewById(R.id.editPassword);
        btnLogin = findViewById(R.id.btnLogin);
        forgotPassword = findViewById(R.id.forgotPassword);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(v);
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, ForgotPassword.class));
            }
        });
    }

    private void login(final View view) {

        // Hiding the keyboard is best effort: with no focused view, getCurrentFocus returns null,
        // and the exception is swallowed so the login still goes ahead.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }

        if (Utils.isNetworkAvailable(Login.this)) {
            // The number is trimmed before sending. The password is sent untrimmed and trimmed
            // only for the emptiness check, so spaces around it are kept.
            final String mob_number = editMobile.getText().toString().trim();
            String password = editPassword.getText().toString();
            // A password made only of spaces counts as empty.
            if (mob_number.isEmpty() || password.trim().isEmpty()) {
                Snackbar.make(view, "Please fill required fields and try again...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else {
                try {
                    dialog = ProgressDialog.show(Login.this, "", "Authenticating. Please wait...", true);

                    JSONObject loginObj = new JSONObject();
                    loginObj.put("mobile_no", mob_number);
                    loginObj.put("password", password);

                    // Sent without a token, since none exists before sign-in.
                    Utils.baseServerCallWithOutToken(Login.this, "/login", loginObj.toString(),
                            new Utils.ServerCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        dialog.dismiss();
                                        JSONObject jObject = new JSONObject(result);
                                        // A token key means success. name, email and profile_url
                                        // must also be present, or getString throws; commit comes
                                        // only after every read, so nothing is saved then.
                                        if (jObject.has("token")) {
                                            SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putString("Status", "Login");
                                            // This token is what later calls read as their bearer
                                            // value; commit writes it synchronously before finish
                                            // returns to the caller.
                                            editor.putString("token", jObject.getString("token"));
                                            editor.putString("name", jObject.getString("name"));
                                            editor.putString("email", jObject.getString("email"));
                                            editor.putString("ProfileURL", jObject.getString("profile_url"));
                                            // Flag left for whichever screen resumes next; it is
                                            // not read here.
                                            editor.putBoolean("FromLogin", true);
                                            editor.commit();
                                            finish();
                                        } else if (jObject.has("mobile_verified")) {
                                            Intent i = new Intent(Login.this, OTP_verification.class);
                                            i.putExtra("Mobile Number", mob_number);
                                            startActivity(i);
                                        } else {
                                            Snackbar.make(view, "" + jObject.getString("error"), Snackbar.LENGTH_LONG)
                                                    .setAction("Action", null).show();
                                        }
                                    } catch (Throwable tx) {
                                        Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                                    }
                                }
                            });

                } catch (Exception e) {
                    dialog.dismiss();
                }
            }
        } else {
            Snackbar.make(view, "No internet connection...", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes every activity in the task, so back from the login screen leaves the app rather
        // than showing screens that need a session.
        finishAffinity();
    }
}
