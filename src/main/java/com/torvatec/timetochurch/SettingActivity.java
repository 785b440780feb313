/*
 * Settings menu that opens password change, the activity log and church joining, plus a logout
 * entry. Logout only sets Status to Logout in MyPrefsFile and closes this screen. The stored token
 * is left in place, and what follows depends on the screen that resumes.
 */
package com.torvatec.timetochurch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class SettingActivity extends AppCompatActivity {

    TextView changePassword, activityLog, joinChurch, logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        changePassword = findViewById(R.id.changePassword);
        activityLog = findViewById(R.id.activityLog);
        joinChurch = findViewById(R.id.joinChurch);
        logout = findViewById(R.id.logout);

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, ChangePassword.class));
            }
        });

        activityLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, ActivityLog.class));
            }
        });

        joinChurch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, JoinChurch.class));
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written with commit, so the Logout status is on disk before finish returns to
                // the previous screen.
                SharedPreferences sharedPref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("Status", "Logout");
                editor.commit();
                // Only this screen closes; no other activity is started or finished here.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves like back.
        onBackPressed();
        return true;
    }
}
