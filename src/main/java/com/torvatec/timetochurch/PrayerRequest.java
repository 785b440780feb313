/*
 * Lets a user file a prayer request and see past ones. onCreate hides the form behind a progress
 * bar, wires the date and time pickers, and then calls callServer, which loads the first history
 * page into items and reveals the form. The pickers write text that the submit handler parses back
 * into the server's date format before posting. On success the fields are reset and the list is
 * cleared and loaded again. playAudio streams one audio file at a time through the shared static
 * MediaPlayer and moves a seek bar from a handler loop that onDestroy stops.
 */
package com.torvatec.timetochurch;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torvatec.timetochurch.Adapter.PRHistoryAdapter;
import com.torvatec.timetochurch.DataModel.DMPRHistory;
import com.torvatec.timetochurch.GlobalClass.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PrayerRequest extends AppCompatActivity {

    Spinner spinner;
    Button submit_request;
    TextView tv_date, tv_time, tv_comment;
    /**
     * Holds the last day-month-year text the date picker built; tv_date shows the same text, and
     * that is what submit reads.
     */
    String date;
    ProgressDialog prg_dialog;
    ScrollView scrollView;
    ProgressBar progressBar;
    LinearLayout prq_detail;

    /**
     * The adapter shows items directly, so any change to the list must be followed by a notify
     * call to appear on screen.
     */
    private PRHistoryAdapter adapter;
    /**
     * callServer only appends to this list, and the submit success path clears it first, so a
     * reload does not show entries twice.
     */
    private List<DMPRHistory> items;
    private RecyclerView recyclerView;
    /**
     * Static, so one player is shared by every instance of this screen; playAudio and
     * onBackPressed release it and set it to null, and the seek bar code tests for null before
     * each use.
     */
    static MediaPlayer mPlayer;
    /**
     * Created while the activity is built on the main thread, so the progress updater it posts
     * runs on the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer_request);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The form stays hidden behind the progress bar until callServer answers; every branch of
        // its callback shows it again.
        scrollView = findViewById(R.id.scrollView);
        scrollView.setVisibility(View.GONE);
        progressBar = findViewById(R.id.pBar);
        progressBar.setVisibility(View.VISIBLE);

        prq_detail = findViewById(R.id.view_history_request);
        prq_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PrayerRequest.this,ViewAllPrayerRqHistory.class);
                startActivity(intent);
            }
        });

        tv_date = findViewById(R.id.date);
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentFocus() is null when no view has focus; the catch lets the picker open
                // anyway.
                try {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                catch (Exception e){

                }
                getdate(v);
            }
        });

        tv_time = findViewById(R.id.time);
        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard the same way as the date field does, ignoring a null focus.
                try {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                catch (Exception e){

                }
                showTime(PrayerRequest.this,tv_time);
            }
        });

        tv_comment = findViewById(R.id.comment);
        // Keeps the keyboard from opening on its own when the screen starts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //Dropdown Status
        List<String> list = new ArrayList<String>();
        // Index 0 is a placeholder that submit refuses and the success path selects again with
        // setSelection(0); only the other three words are ever sent as the request type.
        list.add("Type");
        list.add("CALL");
        list.add("VISIT");
        list.add("RECORD");
        spinner = findViewById(R.id.dropStatus);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,list);
        spinner.setAdapter(dataAdapter);

        recyclerView = findViewById(R.id.recyclerView);
        items = new ArrayList<>();
        // A single column, so the grid acts as a vertical list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(PrayerRequest.this, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new PRHistoryAdapter(PrayerRequest.this, items);
        recyclerView.setAdapter(adapter);

        submit_request = findViewById(R.id.submit_request);
        submit_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                try {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                catch (Exception e){

                }

                // All three texts must be non-empty; they are not trimmed, so a comment made only
                // of spaces passes this check.
                if (tv_date.getText().toString().isEmpty() || tv_time.getText().toString().isEmpty() ||
                        tv_comment.getText().toString().isEmpty()){

                    showAleart(v);

                }else {

                    final String request_type = spinner.getSelectedItem().toString();
                    if(request_type.equals("Type")){
                        Snackbar.make(v, "Please Select your Type and try again...", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }else {
                        try {
                            String dt = tv_date.getText().toString() + " " + tv_time.getText().toString();
                            // This pattern has to match the text that getdate and showTime write.
                            // A day like "5" still parses as day 05, and "09:07 PM" becomes 21:07.
                            // Both formats are English, whatever the device locale: getdate writes
                            // English month abbreviations, and the server reads ASCII digits.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa", Locale.ENGLISH);

                            String expected_date = "yyyy-MM-dd HH:mm:ss";
                            SimpleDateFormat sdf1 = new SimpleDateFormat(expected_date, Locale.ENGLISH);
                            Date date = sdf.parse(dt);

                            // The picked text in the server's form: 09:07 PM on day 5 becomes day
                            // 05 and 21:07:00, with seconds always 00.
                            final String request_date = sdf1.format(date);

                            // Indeterminate dialog shown before the call; the first step of
                            // onSuccess dismisses it, and so does its catch.
                            prg_dialog = ProgressDialog.show(PrayerRequest.this, "", "Please wait...",true);
                            // escapeJava turns typed quotes, backslashes and line breaks into
                            // escape sequences, so they do not end the quoted JSON string early.
                            String stringQueryCopy = StringEscapeUtils.escapeJava(String.valueOf(tv_comment.getText()));
                            // The body is built as text from the date, type and comment, then
                            // parsed into a JSONObject whose toString() is what gets posted.
                            JSONObject jsonObject = new JSONObject("{\"request_date\":\""+request_date+"\",\"request_type\":"+request_type+",\"user_comment\":\""+stringQueryCopy+"\"}");

                            Utils.baseServerCallWithToken(PrayerRequest.this, "/prayerRequest",
                                    jsonObject.toString(), new Utils.ServerCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        prg_dialog.dismiss();
                                        JSONObject jsonObject1 = new JSONObject(response);

                                        // A reply holding church_id counts as success; any other
                                        // reply is shown as is in a Snackbar.
                                        if (jsonObject1.has("church_id")){

                                            AlertDialog alertDialog = new AlertDialog.Builder(PrayerRequest.this).create();
                                            alertDialog.setTitle("Prayer Request");
                                            alertDialog.setMessage("Prayer Request Post successfully...");
                                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            tv_comment.setText("");
                                                            tv_date.setText("");
                                                            tv_time.setText("");
                                                            spinner.setSelection(0);
                                                            // Clearing items before callServer matters because
                                                            // callServer only appends; without it the reloaded
                                                            // history would follow the old entries.
                                                            items.clear();
                                                            adapter.notifyDataSetChanged();
                                                            callServer();
                                                        }
                                                    });
                                            alertDialog.show();

                                        }else {

                                            Snackbar.make(v, ""+response, Snackbar.LENGTH_LONG)
                                                    .setAction("Action", null).show();

                                        }
                                    }catch (Throwable t){
                                        // If the reply is not JSON, the dialog closes and no
                                        // message is shown.
                                        prg_dialog.dismiss();
                                    }
                                }
                            });


                        }catch (Exception e){

                        }

                    }
                }
            }
        });

        callServer();
    }

    /**
     * Fetches page 0 of the history with the stored token, which falls back to "0" when none is
     * saved, and appends each entry to items. Callers must empty items first; onCreate starts with
     * an empty list.
     */
    void callServer(){

        SharedPreferences sharedPref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String token = sharedPref.getString("token","0");

        Utils.callServerMethodGETObject(PrayerRequest.this, "/prayerRequest/history?page=0", token,
                new Utils.ServerCallback() {
                    @Override
                    public void onSuccess(String result) {

                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            // An error reply still reveals the form, with the history list left as
                            // it was.
                            if (jsonObject.has("error")){

                                scrollView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }else {

                                // data holds the entries as a JSON array, read here through its
                                // string form.
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    String dt = obj.getString("request_date");
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date = sdf.parse(dt);

                                    String expected_date = "dd-MM-yyyy";
                                    SimpleDateFormat sdf1 = new SimpleDateFormat(expected_date);
                                    // Keeps only the date as day-month-year digits: a value with
                                    // month 03, day 05 and time 18:30:00 becomes 05-03 followed by
                                    // the year, and the time is dropped.
                                    String r_date = sdf1.format(date);

                                    // Each row keeps the formatted date, the status text and the
                                    // audio path as received.
                                    DMPRHistory prq = new DMPRHistory(r_date,obj.getString("request_status"),obj.getString("audio_path"));

                                    items.add(prq);
                                }

                                scrollView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                // One notify after the loop refreshes all new rows at once.
                                adapter.notifyDataSetChanged();

                            }

                        }catch (Throwable t) {
                            // If any entry fails to parse, the screen still shows the form and
                            // the entries read before it.
                            Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                            scrollView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Opens a date picker preset to today and writes the choice as day-Mon-year, the form that
     * submit parses with dd-MMM-yyyy.
     */
    private void getdate(final View v) {
        final Calendar cal = Calendar.getInstance();

        int pyear = cal.get(Calendar.YEAR);
        int pmonth = cal.get(Calendar.MONTH);
        int pday = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(PrayerRequest.this, new
                DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        String[] mnth = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
                                "Aug", "Sep", "Oct", "Nov", "Dec"};
                        // The picker's month is 0-based, so index 0 is Jan; the names are English
                        // to match the Locale.ENGLISH parser.
                        String monthName = mnth[month];
                        // The day is not zero-padded, so 5 stays 5; the dd parser accepts it.
                        date = String.valueOf(dayOfMonth) +"-"+ monthName +"-"+ String.valueOf(year);

                        // v is the clicked view, so the text reaches tv_date only when that view
                        // has id date; the date field is set in every case.
                        if (v.getId() == R.id.date) {

                            tv_date.setText(date);
                        }
                    }
                }, pyear, pmonth, pday);
        datePickerDialog.show();

    }

    /**
     * Static and given its Context and TextView, so it works without this activity's fields. It
     * opens a 12-hour picker (the false argument) preset to the current time and writes hh:mm
     * AM/PM text, the form submit parses with hh:mm aa.
     */
    public static void showTime(Context context, final TextView tv_time){
        final Calendar myCalendar = Calendar.getInstance();
        TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                myCalendar.set(Calendar.MINUTE, minute);
                String am_pm = "";

                // Setting HOUR_OF_DAY lets Calendar derive AM_PM and the 12-hour HOUR that is read
                // below.
                if (myCalendar.get(Calendar.AM_PM) == Calendar.AM)
                    am_pm = "AM";
                else if (myCalendar.get(Calendar.AM_PM) == Calendar.PM)
                    am_pm = "PM";

                // HOUR runs from 0 to 11, so midnight and noon both give 0 and are shown as 12:
                // 00:30 gives 12:30 AM, and 12:05 gives 12:05 PM.
                String strHrsToShow =  (myCalendar.get(Calendar.HOUR)==0) ?"12":myCalendar.get(Calendar.HOUR)+"";

                // Pads a one-digit hour and a one-digit minute with 0: hourOfDay 21 with minute 7
                // gives HOUR 9 and the text 09:07 PM.
                if (strHrsToShow.length() == 1){

                    if (myCalendar.get(Calendar.MINUTE) > 9) {
                        tv_time.setText("0" +strHrsToShow + ":" + myCalendar.get(Calendar.MINUTE)+ " " + am_pm);
                    }else {
                        tv_time.setText("0" +strHrsToShow + ":0" + myCalendar.get(Calendar.MINUTE)+ " " + am_pm);
                    }

                }else {
                    if (myCalendar.get(Calendar.MINUTE) > 9) {
                        tv_time.setText(strHrsToShow + ":" + myCalendar.get(Calendar.MINUTE)+ " " + am_pm);
                    }else {
                        tv_time.setText(strHrsToShow + ":0" + myCalendar.get(Calendar.MINUTE)+ " " + am_pm);
                    }

                }

            }
        };

        new TimePickerDialog(context, time, myCalendar
                .get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), false).show();
    }

    /**
     * Shared message for an empty date, time or comment.
     */
    void showAleart(final View view){
        Snackbar.make(view, "Please fill required fields and try again...", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    public void playAudio(final SeekBar seekBar, final Button btn_pay, String file_url) {
        final String BASE_URL = "http://" ;

        // Frees the earlier file's player before a new one is made, so the static field holds only
        // the new file's player.
        if (mPlayer != null)
            try {
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks when the thumb is released, but only while playing; onProgressChanged
                // below seeks on every user move whenever a player exists.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("", "onStartTrackingTouch");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (mPlayer != null) {
                    if (fromUser) {
                        mPlayer.seekTo(progress);
                    }
                }
            }
        });

        String f_url = BASE_URL + file_url;

        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            //prepare MediaPlayer
            mPlayer.setDataSource(f_url);
            // prepareAsync() readies the stream off the UI thread; the file plays, and the seek bar
            // gets its length, once it is prepared. On failure the exception is only printed and
            // the button keeps its old icon.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //MediaPlayer play
                    mp.start();

                    btn_pay.setBackgroundResource(R.drawable.ic_pause);
                    seekBar.setMax(mp.getDuration());
                }
            });
            mPlayer.prepareAsync();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Leaves the seek bar at the end position and shows the play icon again, so the
                // button can start another play.
                btn_pay.setEnabled(true);

                seekBar.setProgress(mPlayer.getCurrentPosition());

                btn_pay.setBackgroundResource(R.drawable.ic_play);

            }
        });

        // The new file's bar starts at 0 until the updater reads the player.
        seekBar.setProgress(0);


        // Updating progress bar. The previous play's updater is removed first, so only the seek bar
        // of the file now playing follows the player.
        mHandler.removeCallbacksAndMessages(null);
        // runOnUiThread runs the first update at once when called on the UI thread; each later one
        // is posted through mHandler.
        PrayerRequest.this.runOnUiThread(new Runnable() {

            public void run() {
                if (mPlayer != null) {
                    int mCurrentPosition = mPlayer.getCurrentPosition();
                    seekBar.setProgress(mCurrentPosition);
                }
                // Reposts itself every 1000 ms, also after the player is released (the null check
                // covers that), until the next play or onDestroy removes it.
                mHandler.postDelayed(this, 1000);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Releasing here stops playback as the screen closes, and nulling the static field makes
        // the seek bar code skip it afterwards.
        if (mPlayer != null)
            try {
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public boolean onSupportNavigateUp(){
        // The toolbar's up arrow takes the same path as back, so the player is released either
        // way.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the seek bar updater that playAudio started.
        mHandler.removeCallbacksAndMessages(null);
    }

}
