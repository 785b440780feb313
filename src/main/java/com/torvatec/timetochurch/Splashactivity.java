/*
 * Splash screen: shows its layout with the action bar hidden and starts OneSignal push setup.
 * After a two-second wait on a background thread, it stores FromFlash as false in the shared
 * preferences and closes itself.
 */
package com.torvatec.timetochurch;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.onesignal.OneSignal;

public class Splashactivity extends AppCompatActivity {
    SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashactivity);
        getSupportActionBar().hide();
        sharedPref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // The wait runs on its own thread so onCreate returns at once and OneSignal starts during
        // the splash. finish is called from that thread.
        Thread timerThread =new Thread(){
                public void run(){
                    try{
                        sleep(2000);
                        final SharedPreferences.Editor editor= sharedPref.edit();
                       editor.putBoolean("FromFlash",false);
                        editor.commit();
                        finish();
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }


                }
        };
        timerThread.start();
        OneSignal.startInit(this)
                .init();
    }



}
