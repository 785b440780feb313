/*
 * Shows one event's details. The intent's "ID" extra selects /eventDetail/ID, which is fetched
 * with the stored token, and the reply fills the title, date, start and end times and description.
 * A reply of "Token expire" marks the user as logged out and opens Login instead.
 */
package com.torvatec.timetochurch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.torvatec.timetochurch.GlobalClass.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SchedularDetailview extends AppCompatActivity {

    TextView sch_title,sch_date,sch_stime,sch_etime, sch_dis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedular_detailview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sch_title = findViewById(R.id.schDet_title);
        sch_date = findViewById(R.id.sch_date);
        sch_stime = findViewById(R.id.sch_starttime);
        sch_etime = findViewById(R.id.sch_endtime);
        sch_dis = findViewById(R.id.sch_description);

        String ID = getIntent().getStringExtra("ID");

        // Declared final so the callback can write the logout status with it; the token falls back
        // to "0" when none is stored.
        final SharedPreferences sharedPref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String token = sharedPref.getString("token","0");

        Utils.callServerMethodGETObject(SchedularDetailview.this, "/eventDetail/"+ID, token,
                new Utils.ServerCallback() {
                    @Override
                    public void onSuccess(String result) {

                        try {

                            // An expired token arrives as plain text, not JSON, so it is checked
                            // before parsing. commit() writes the logout status synchronously,
                            // then Login opens and this screen closes.
                            if (result.equals("Token expire")){
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("Status","Logout");
                                editor.commit();
                                startActivity(new Intent(SchedularDetailview.this, Login.class));
                                finish();
                            }else {

                                JSONObject jsonObject = new JSONObject(result);
                                // Fields are filled in order, so the title is already set if a
                                // later key or the date fails.
                                sch_title.setText(jsonObject.getString("short_description"));
                                String dt = jsonObject.getString("start_date");  // Start date
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = sdf.parse(dt);

                                String expected_date = "dd-MMM-yyyy";
                                SimpleDateFormat sdf1 = new SimpleDateFormat(expected_date);
                                // Only the date is reformatted, to day, short month name and year:
                                // month 03 and day 05 give 05-Mar in an English locale, and the
                                // time part is dropped.
                                String sch_date_ = sdf1.format(date);
                                sch_date.setText(sch_date_);

                                // The start and end times are shown exactly as received.
                                sch_stime.setText(jsonObject.getString("start_time"));
                                sch_etime.setText(jsonObject.getString("end_time"));
                                sch_dis.setText(jsonObject.getString("long_description"));

                            }
                        }catch (Throwable t) {
                            // Fields set before the failure stay filled and later ones stay empty;
                            // the reply is written only to the log.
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
    public boolean onSupportNavigateUp(){
        // The toolbar's up arrow takes the same path as the back key.
        onBackPressed();
        return true;
    }

}
