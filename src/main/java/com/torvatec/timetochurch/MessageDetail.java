/*
 * Displays one message: the ID from the launching intent is requested from the server's /appLog/
 * path with the stored token. The JSON reply fills three text views with the day of month, the
 * month and year, and the description text. Any parse or lookup failure is logged with the raw
 * reply, and filling the views stops at that point.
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

public class MessageDetail extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Get message ID from previous view
        Intent intent = getIntent();
        // The ID is read as a string extra and appended to the request path as it is.
        String ID = intent.getStringExtra("ID");
        callServer(ID);
    }

    void callServer(String ID){
        //Get shared preferences
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // When no token has been stored, the string "0" is sent instead.
        String U_token = prefs.getString("token","0");

        //Call server
        Utils.callServerMethodGETObject(MessageDetail.this, "/appLog/" + ID, U_token, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);

                    String sent_on = obj.getString("sent_on");

                    // sent_on must match this pattern, with hours on a 24-hour clock; otherwise
                    // parse throws and the catch below logs the reply.
                    SimpleDateFormat ft1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dt1 = ft1.parse(sent_on);
                    // Only the two-digit day of month goes to msg_date; the abbreviated month and
                    // four-digit year go to msg_yymm below, in the device's default locale.
                    String date = new SimpleDateFormat("dd").format(dt1);

                    Date dt2 = ft1.parse(sent_on);
                    String yymm = new SimpleDateFormat("MMM yyyy").format(dt2);

                    //set on ui
                    TextView msgdate = findViewById(R.id.msg_date);
                    msgdate.setText(date);

                    TextView msgyymm = findViewById(R.id.msg_yymm);
                    msgyymm.setText(yymm);

                    TextView details = findViewById(R.id.message);
                    details.setText(obj.getString("noti_description"));

                } catch (Throwable e) {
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
        // Navigate-up is handled as a back press, which finishes this screen.
        onBackPressed();
        return true;
    }
}
