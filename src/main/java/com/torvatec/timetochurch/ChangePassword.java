/*
 * Changes the account password. When the done button is pressed, the three fields are read,
 * checked locally, and sent as JSON to the changePassword endpoint through
 * Utils.baseServerCallWithToken. updatePw runs the checks in order and shows the first failure as
 * a Snackbar; only when every check passes does it show a blocking progress dialog and send the
 * request. The reply either opens a success dialog that closes the screen or shows a Snackbar with
 * the server's error text.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity
{

    EditText old_pw, new_pw, cnf_pw;
    Button doneButton;
    /**
     * Assigned when the request starts and read in the callback, which dismisses it.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        old_pw = findViewById(R.id.old_password);
        new_pw = findViewById(R.id.new_password);
        cnf_pw = findViewById(R.id.cn_password);
        doneButton = findViewById(R.id.btn_done);

        // The same custom font from assets is applied to each field's text and to its floating
        // label.
        Typeface myTypeface3 = Typeface.createFromAsset(getAssets(), "fonts/montserrat_regular.ttf");

        TextInputLayout textInputLayout1 = findViewById(R.id.l_old_password);
        textInputLayout1.getEditText().setTypeface(myTypeface3);
        textInputLayout1.setTypeface(myTypeface3);

        TextInputLayout textInputLayout = findViewById(R.id.l_new_password);
        textInputLayout.getEditText().setTypeface(myTypeface3);
        textInputLayout.setTypeface(myTypeface3);

        TextInputLayout textInputLayout2 = findViewById(R.id.l_cn_password);
        textInputLayout2.getEditText().setTypeface(myTypeface3);
        textInputLayout2.setTypeface(myTypeface3);

        doneButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updatePw(v);
                    }
                }
        );
    }


    /**
     * v is the clicked button; it anchors every Snackbar, including the ones shown from the server
     * callback.
     */
    private void updatePw(final View v)
    {
        try {
            // Hide the keyboard if a view has focus
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Reads the focused view again; the surrounding catch ignores any failure, so
                // validation always goes ahead.
                inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }
        }
        catch (Exception e) {   }

        // Trimmed copies are used for the emptiness and match checks, while the length and space
        // checks read the untrimmed text. So " abc12" passes the empty check but is rejected for
        // containing a space.
        String strOp = old_pw.getText().toString().trim();
        String strnp = new_pw.getText().toString().trim();
        String strCp = cnf_pw.getText().toString().trim();


        // All three fields must be non-blank; otherwise showAleart is the only feedback.
        if ( !strOp.isEmpty() &&
            !strnp.isEmpty() &&
            !strCp.isEmpty() ) {
           // The accepted new-password length is 5 to 15 characters inclusive. Four characters hit
           // this branch and sixteen hit the next one, and both show the same message.
           if ( new_pw.getText().toString().length() < 5) {
                Snackbar.make(v, "Password must contain at least 5 to 15 characters...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
           else if ( new_pw.getText().toString().length() > 15) {
                Snackbar.make(v, "Password must contain at least 5 to 15 characters...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
           else if ( new_pw.getText().toString().contains(" ") ) {
               Snackbar.make(v, "Please fill your new password without Spaces...", Snackbar.LENGTH_LONG)
                       .setAction("Action", null).show();
           }
           else if ( !strnp.equals(strCp)) {
               Snackbar.make(v, "Password & Confirm Password not match...", Snackbar.LENGTH_LONG)
                       .setAction("Action", null).show();
           }
           else {
                try {
                    // show message to wait and progress bar
                    dialog = ProgressDialog.show(ChangePassword.this, "", "Authenticating. Please wait...", true);

                    // The body carries the untrimmed text of all three fields under old_password,
                    // password and password_confirmation.
                    JSONObject postdata = new JSONObject();
                    postdata.put("old_password", old_pw.getText().toString());
                    postdata.put("password", new_pw.getText().toString());
                    postdata.put("password_confirmation", cnf_pw.getText().toString());

                    // The progress dialog is dismissed only inside this callback, so it stays up
                    // until the callback runs.
                    Utils.baseServerCallWithToken(ChangePassword.this, "/changePassword", postdata.toString(), new Utils.ServerCallback() {
                        @Override
                        public void onSuccess(String result)
                        {
                            try {
                                dialog.dismiss();

                                JSONObject object = new JSONObject(result);
                                // A success_msg key means success. Otherwise the error field is
                                // shown, and a reply with neither key throws to the catch, which
                                // only dismisses the dialog.
                                if ( object.has("success_msg") ) {

                                    AlertDialog alertDialog = new AlertDialog.Builder(ChangePassword.this).create();
                                    alertDialog.setTitle("Change password");
                                    alertDialog.setMessage("Password changed successfully...");
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                    // The screen closes only after OK, so the
                                                    // confirmation stays visible until the user
                                                    // acknowledges it.
                                                    ChangePassword.this.finish();
                                                }
                                            });
                                    alertDialog.show();
                                }
                                else {
                                    Snackbar.make(v, "" + object.getString("error"), Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                }

                            }
                            catch (Throwable tx) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
                catch (Exception e) {}
            }
        }
        else {
                showAleart(v);
        }
    }


    /**
     * One generic message covers any blank field; no field is named.
     */
    void showAleart(View v)
    {
        Snackbar.make(v, "Please fill required fields and try again...", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }


    /**
     * Matches a password that has at least one digit, one uppercase letter and one of the symbols
     * @#$%^&+=!, no whitespace, and at least 4 characters in all. For example, "Ab1!" matches and
     * "ab1!" does not.
     */
    public static boolean isValidPassword(final String password) {

        Pattern pattern;
        Matcher matcher;

        final String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[A-Z])(?=.*[@#$%^&+=!])(?=\\S+$).{4,}$";

        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        return matcher.matches();

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;

    }

}
