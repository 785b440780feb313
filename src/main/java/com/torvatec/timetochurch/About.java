/*
 * Shows one church's profile. The content is hidden behind a spinner while /churchInformation is
 * fetched with the saved token. The reply's "church" object fills the text fields, and the first
 * entry of its "about_church" array supplies the long description and the image. Tapping the
 * management row opens MgmtDetails, and the toolbar Up arrow behaves like Back.
 */
package com.torvatec.timetochurch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvatec.timetochurch.GlobalClass.Utils;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class About extends AppCompatActivity {

    RelativeLayout mgmt_detail;
    LinearLayout llAbout;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        llAbout = findViewById(R.id.ll_about);
        // The content stays hidden and the spinner shows until the server callback arrives.
        llAbout.setVisibility(View.GONE);

        progressBar = findViewById(R.id.pBar);
        progressBar.setVisibility(View.VISIBLE);

        // This row is a plain tap target that opens the management details screen. No data is
        // passed in the intent.
        mgmt_detail = findViewById(R.id.mgmt_detail);
        mgmt_detail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(About.this, MgmtDetails.class);
                startActivity(i);
            }
        });

        final TextView cName = findViewById(R.id.c_name);
        final TextView cType = findViewById(R.id.c_type);
        final TextView cOy= findViewById(R.id.c_orgY);
        final TextView cHead= findViewById(R.id.c_head);
        final TextView cMem= findViewById(R.id.c_nofmem);
        final TextView cAddress= findViewById(R.id.c_address);
        final TextView cArea= findViewById(R.id.c_area);
        final TextView cCity= findViewById(R.id.c_city);
        final TextView cState= findViewById(R.id.c_state);
        final TextView cConty= findViewById(R.id.c_contry);
        final TextView cContact= findViewById(R.id.c_contactNo);

        final TextView abt_church= findViewById(R.id.abt_church);

        final ImageView imgvChurch = findViewById(R.id.img_church);

        // The token comes from the shared "MyPrefsFile" store. When none has been saved, "0" is
        // sent in its place.
        SharedPreferences sharedPref = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        final String token = sharedPref.getString("token", "0");

        Utils.callServerMethodGETObject(this,"/churchInformation", token, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String result) {

                try {

                    // The content is revealed and the spinner hidden before any parsing. A
                    // malformed reply therefore still shows the layout, with fields before the
                    // failing key filled and the rest keeping their layout text.
                    llAbout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    JSONObject obj = new JSONObject(result);

                    // "church" is read as a string and parsed again, so a nested object works
                    // through its string form.
                    JSONObject lc = new JSONObject(obj.getString("church"));

                    cName.setText(lc.getString("church_name"));
                    cType.setText(lc.getString("church_type_name"));
                    cOy.setText(lc.getString("origin_year"));
                    cHead.setText(lc.getString("church_head"));
                    // getString also accepts numeric values and returns their text, so a numeric
                    // count can be shown directly.
                    cMem.setText(lc.getString("user_count"));
                    cAddress.setText(lc.getString("church_address"));
                    cArea.setText(lc.getString("area_name"));
                    cCity.setText(lc.getString("city"));
                    cState.setText(lc.getString("state"));
                    cConty.setText(lc.getString("country"));
                    cContact.setText(lc.getString("church_contact"));

                    JSONArray aboutArray = new JSONArray(obj.getString("about_church"));

                    // Only the first entry of "about_church" is used. An empty array throws here,
                    // which skips the description and the image and lands in the catch below.
                    JSONObject abtc = new JSONObject(aboutArray.get(0).toString());

                    abt_church.setText(abtc.getString("long_description"));

                    Picasso.with(About.this).load("http://"+abtc.getString("image")).into(imgvChurch);


                } catch (Throwable t) {
                    // Any failure, including a missing key, is only logged together with the whole
                    // response. The screen keeps whatever was filled before the error.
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
        // The Up arrow reuses the Back behaviour. Returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }
}
