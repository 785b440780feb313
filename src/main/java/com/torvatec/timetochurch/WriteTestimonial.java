/*
 * Lets the user pick a church from a server-fetched list and post a testimonial for it. onCreate
 * wires the cancel and post buttons, then requests the church list with the stored session token.
 * Its callback fills the spinner and a parallel list of church ids. Posting checks the choice and
 * the text, shows a progress dialog and sends the church id and escaped comment to "/testimonial".
 * A reply containing "church_id" brings up a confirmation that closes the screen. spinner and
 * spinnerID are written by the list callback and read by the post handler.
 */
package com.torvatec.timetochurch;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.torvatec.timetochurch.GlobalClass.Utils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WriteTestimonial extends AppCompatActivity {
    /**
     * Progress dialog shown while the post is in flight, dismissed in the server callback.
     */
    ProgressDialog dialog;
    EditText et_testimonial;
    Button btn_cancel,btn_post;
    Spinner spinner;
    /**
     * Church ids in the same order as the spinner entries, so a spinner position indexes this list
     * directly.
     */
    ArrayList<String> spinnerID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_testimonial);
        // The up arrow is routed through onSupportNavigateUp to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        et_testimonial = findViewById(R.id.w_testimonial);

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_post = findViewById(R.id.btn_post);
        btn_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the church list has arrived (or when it failed) there is no spinner, and
                // no church can be chosen yet.
                if (spinner == null) {
                    Snackbar.make(v, "Please Select your church and try again...", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    return;
                }
                String choose = spinner.getSelectedItem().toString();
                int choose_pos = spinner.getSelectedItemPosition();
                // The position maps to an id because both lists were filled in one loop. For
                // example, position 2 (the second church) gives spinnerID.get(2), and position 0
                // gives "0".
                String churchId = spinnerID.get(choose_pos);

                // The placeholder is recognised by its text, which is entry 0 of the names list.
                if (choose.equals("Select your church"))
                {
                    Snackbar.make(v, "Please Select your church and try again...", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                else if(et_testimonial.getText().toString().isEmpty() ){
                    Snackbar.make(v, "Please fill your testimonial and try again...", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                else {
                    try {


                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);


                        dialog = ProgressDialog.show(WriteTestimonial.this, "","Authenticating. Please wait...", true);





                        // escapeJava turns quotes, backslashes and line breaks into backslash
                        // escapes, so the text can sit inside the hand-built JSON string literal
                        // below. For example, a line break becomes \n.
                        String commentEscapeString = StringEscapeUtils.escapeJava(String.valueOf(et_testimonial.getText()));
                       // post: "/testimonial" ,needs object with "church_id" and user_comment"

                        JSONObject postRequest = new JSONObject("{\"church_id\":\"" + churchId + "\",\"user_comment\":\"" + commentEscapeString + "\"}");
                        Utils.baseServerCallWithToken(WriteTestimonial.this,
                                "/testimonial", postRequest.toString(), new Utils.ServerCallback() {
                            @Override
                            public void onSuccess(String result) {

                                try {
                                    // Dismissing first closes the progress dialog before the reply
                                    // is parsed; the catch dismisses it as well.
                                    dialog.dismiss();
                                    JSONObject resObj = new JSONObject(result);

                                    // The confirmation is shown only when the reply contains
                                    // "church_id". Any other reply just closes the progress dialog
                                    // and the screen stays open.
                                    if(resObj.has("church_id")){
                                        AlertDialog mDialog = new AlertDialog.Builder(WriteTestimonial.this).create();
                                        mDialog.setTitle("Testimonial");
                                        mDialog.setMessage("Testimonial has been posted successfully...");

                                        mDialog.setButton(DialogInterface.BUTTON_NEUTRAL,"OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Leaving the activity after OK returns the user to
                                                // the previous screen.
                                                finish();
                                            }
                                        });

                                        mDialog.show();
                                    }

                                }
                                catch (Throwable tx) {
                                    dialog.dismiss();                                  }

                            }
                        });


                    }
                    catch (Exception e)
                    {
                        // Errors while building or sending the request are only logged; the user
                        // sees no message.
                        Log.d("",""+e);
                    }


                }
            }
        });


        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // "0" is sent when no token has been stored.
        String sessionToken = prefs.getString("token", "0");
        Utils.callServerMethodGETArray(this, "/getAllChurchList",
                sessionToken, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray json = new JSONArray(result);
                    ArrayList<String> churchNames = new ArrayList<String>();
                    // spinnerID is rebuilt together with churchNames so both keep the same
                    // order and length. Entry 0 pairs the placeholder with "0".
                    spinnerID = new ArrayList<String>();
                    churchNames.add("Select your church");
                    spinnerID.add("0");
                    for (int i = 0; i < json.length(); i++) {
                        // Each element is read as a string and parsed again as an object. A
                        // missing "church_name" or "id" throws, which leaves spinner unset, so
                        // posting stays blocked.
                        JSONObject churchObj = new JSONObject(json.getString(i));
                        churchNames.add(churchObj.getString("church_name"));
                        spinnerID.add(churchObj.getString("id"));
                    }

                    // spinner is assigned only after the whole list has parsed, which is what the
                    // null check in the post handler relies on.
                    spinner = findViewById(R.id.dropStatus);
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(WriteTestimonial.this, android.R.layout.simple_spinner_dropdown_item, churchNames);
                    spinner.setAdapter(dataAdapter);
                }
                catch (Throwable t)
                {
                    // On a parse failure the raw reply is logged.
                    Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");

                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up navigation as handled, after it takes the same path as the
        // back button.
        onBackPressed();
        return true;
    }
}
