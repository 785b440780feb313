/*
 * Shows a Bible verse fetched from the server: its long and short descriptions, plus a horizontal
 * strip of schedule dates. On creation the activity requests the default verse. Tapping a date
 * goes through fucClickDate to callServerBYDate, which asks for that entry's verse by id and
 * rebuilds the strip. Both requests send the token stored in shared preferences and fill the same
 * items list that the adapter renders, so each change to that list is followed by
 * notifyDataSetChanged.
 */
package com.torvatec.timetochurch;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvatec.timetochurch.Adapter.BibleVAdapter;
import com.torvatec.timetochurch.DataModel.DMBVerse;
import com.torvatec.timetochurch.GlobalClass.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class bibleVerse extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter in onCreate; the adapter renders this very list object,
     * so it is mutated in place and never reassigned.
     */
    private List<DMBVerse> items;
    private BibleVAdapter adapter;
    TextView tv_bvContent,tv_bvNumber,tv_norecord;
    ProgressBar progressBar;
    LinearLayout llMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible_verse);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The no-record text and the content container both start hidden and the progress bar
        // visible, until the first reply decides which view to show.
        tv_norecord=findViewById(R.id.txtv_no_recd);
        tv_norecord.setVisibility(View.GONE);

        llMain=findViewById(R.id.ll_cont);
        llMain.setVisibility(View.GONE);



        progressBar=findViewById(R.id.pBar);
        progressBar.setVisibility(View.VISIBLE);
        tv_bvContent=findViewById(R.id.bv_content);
        tv_bvNumber=findViewById(R.id.bv_no);
        recyclerView = findViewById(R.id.recyclerView);
        items = new ArrayList<>();
        // Horizontal and not reversed, so index 0 sits at the left and the last date at the right.
        LinearLayoutManager llm = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(llm);
        adapter = new BibleVAdapter(this, items);
        recyclerView.setAdapter(adapter);
        // Runs only after the adapter is attached, because the callback fills items and notifies
        // the adapter.
        callServer();



    }

    /**
     * Loads the default verse. The way it flags dates assumes items is empty on entry, which holds
     * only for the first call from onCreate.
     */
    void callServer()
    {
        SharedPreferences sharedpreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // "0" is sent as the token when none has been saved.
        String token=sharedpreferences.getString("token","0");
        String path="/bibleVerse";

        Utils.callServerMethodGETObject(bibleVerse.this,path,token,new Utils.ServerCallback()
        {
            @Override
            public void onSuccess(String result)
            {

                try
                {
                    // Hidden before parsing, so the spinner also disappears when the reply is
                    // malformed and the catch below runs.
                    progressBar.setVisibility(View.GONE);
                    Log.e("res",result);
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply with an "error" key shows only the no-record text, and the list
                    // stays empty.
                    if(jsonObject.has("error"))
                    {
                        tv_norecord.setVisibility(View.VISIBLE);
                        llMain.setVisibility(View.GONE);
                    }else {
                        llMain.setVisibility(View.VISIBLE);
                        tv_norecord.setVisibility(View.GONE);
                        // "bible_verse" is read as a string and parsed again, so the server may
                        // send it either as an object or as JSON text.
                        JSONObject verseObject = new JSONObject(jsonObject.getString("bible_verse"));
                        String bvLongDesc = verseObject.getString("long_description");
                        String bvShortDesc = verseObject.getString("short_description");
                        tv_bvContent.setText(bvLongDesc);
                        tv_bvNumber.setText(bvShortDesc);
                        JSONArray verseDates = jsonObject.getJSONArray("verse_dates");
                        // The last date in the list is marked as the selected one ("0")
                        for (int j = 0; j < verseDates.length(); j++) {
                            JSONObject obj = verseDates.getJSONObject(j);
                            String date = obj.getString("schedule_date");
                            String selectedId = obj.getString("id");
                            DMBVerse dateEntry;
                            // This compares the list's size so far with the index of the last
                            // entry. With 3 dates, the size is 2 only on the third pass, so only
                            // that entry gets "0".
                            if (items.size() == verseDates.length() - 1) {
                                dateEntry = new DMBVerse(date, "0", selectedId);

                            } else {
                                dateEntry = new DMBVerse(date, "1", selectedId);

                            }
                            items.add(dateEntry);

                        }
                        adapter.notifyDataSetChanged();


                        // Scrolls to the rightmost entry, the one flagged "0", so it is visible.
                        // With an empty array this is position -1.
                        recyclerView.scrollToPosition(items.size() - 1);
                    }
                }catch (Throwable t) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                }
            }
        });



    }

    /**
     * Fetches the verse for one id. Unlike callServer, it does not check for an "error" key or
     * change which view is shown, so it relies on the first load having shown the content.
     */
    public void callServerBYDate(final String verseId)
    {
        SharedPreferences sharedpreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String token=sharedpreferences.getString("token","0");
        // verseId is appended to the query string as it is, without URL encoding.
        String path="/bibleVerse?bible_verse_id="+verseId;

        Utils.callServerMethodGETObject(bibleVerse.this,path,token,new Utils.ServerCallback()
        {
            @Override
            public void onSuccess(String result)
            {

                try
                {

                    // Cleared first so the list holds only this response's dates rather than
                    // appending to the earlier ones. The adapter is told at once, so a reply
                    // that fails to parse leaves an empty strip rather than stale rows.
                    items.clear();
                    adapter.notifyDataSetChanged();
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject verseObject = new JSONObject(jsonObject.getString("bible_verse"));
                    String bvLongDesc=verseObject.getString("long_description");
                    String bvShortDesc=verseObject.getString("short_description");
                    tv_bvContent.setText(bvLongDesc);
                    tv_bvNumber.setText(bvShortDesc);
                    JSONArray verseDates=jsonObject.getJSONArray("verse_dates");
                    // Extract data from json and store into ArrayList as class objects
                    for (int j = 0; j < verseDates.length(); j++) {
                        JSONObject obj = verseDates.getJSONObject(j);

                        String scheduleDate=obj.getString("schedule_date");
                        String selectedId=obj.getString("id");
                        DMBVerse dateEntry;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        // The flag depends on a string match of the id against the requested id,
                        // not on position. If no id matches, no entry gets "0"; duplicate ids
                        // would all get it.
                        if (selectedId.equals(verseId)) {
                            dateEntry = new DMBVerse(scheduleDate, "0", selectedId);

                        } else {
                            dateEntry = new DMBVerse(scheduleDate, "1", selectedId);

                        }
                        items.add(dateEntry);

                    }
                    // Unlike callServer, this does not scroll, so the strip keeps its current
                    // offset.
                    adapter.notifyDataSetChanged();


                }catch (Throwable t) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                }
            }
        });



    }

    /**
     * position indexes items directly. items.get runs outside the try, so an out-of-range position
     * throws to the caller instead of being swallowed.
     */
    public void fucClickDate(int position)
    {
        DMBVerse pm = items.get(position);
        try {
            String frm = pm.getDate();

            // The entry date must match "yyyy-MM-dd HH:mm:ss"; if parsing fails, the exception is
            // swallowed and no request is sent. The entry's id is sent as the verse id.
            final SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdfs.parse(frm);
            SimpleDateFormat refFormat = new SimpleDateFormat("yyyy-MM-dd");
            final String reformattedStr = refFormat.format(date);

            callServerBYDate(pm.getId());



        } catch (Exception e) {

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow enabled in onCreate behaves like Back; returning true reports the
        // navigation as handled.
        onBackPressed();
        return true;
    }

}
