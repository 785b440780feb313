/*
 * Lists completed events page by page, with pull-to-refresh and endless scrolling over the same
 * list. When isLoading is set and the last row is fully visible, the scroll listener adds a null
 * placeholder row. After 3000 ms, through the shared handler, it requests currentPage + 1. The
 * response handler removes the placeholder, appends rows and sets isLoading from current_page and
 * last_page. A refresh asks for page 1, and that response clears the old rows before adding the
 * new ones. TimeDifferentitaion turns each row's creation time into text such as "3 days ago".
 */
package com.torvatec.timetochurch;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torvatec.timetochurch.Adapter.EGalleryAdapter;
import com.torvatec.timetochurch.DataModel.DataModelEGallery;
import com.torvatec.timetochurch.GlobalClass.Utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventGallery extends AppCompatActivity {

    private EGalleryAdapter adapter;
    private List<DataModelEGallery> glry_list;
    private RecyclerView recyclerView;
    /**
     * Shown only when the first page comes back with an "error" key.
     */
    TextView tv_norecord;
    /**
     * Page number the server last reported. It is 0 before any response and after a refresh, so
     * the next request is for page 1.
     */
    int currentPage;
    private SwipeRefreshLayout swipeContainer;
    /**
     * True only while pages remain and no next-page request is waiting.
     */
    boolean isLoading = false;
    int lastPage = 0;
    /**
     * Runs the delayed next-page fetch. A refresh drops a fetch still waiting.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_gallery);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tv_norecord = findViewById(R.id.txtv_no_recd);
        tv_norecord.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        glry_list = new ArrayList<>();

        GridLayoutManager manager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(manager);
        adapter = new EGalleryAdapter(this, glry_list);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast works because GridLayoutManager extends LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // isLoading is cleared at once so that later scroll events cannot queue a second
                // request for the same page.
                if ((isLoading) && (layoutManager != null) && (layoutManager.findLastCompletelyVisibleItemPosition() == glry_list.size() - 1)) {
                    Log.d("onScrolled", "onScrolled");

                    isLoading = false;

                    // Null placeholder for the pending page. The response removes it by taking the
                    // last entry in the list.
                    glry_list.add(null);

                    // Adapter notifications are not allowed inside a scroll callback, so the
                    // insert is posted to run afterward.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemInserted(glry_list.size() - 1);
                        }
                    });

                    // Goes through the handler field so that a refresh can drop this request while
                    // it is still waiting.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callServer(currentPage + 1);
                        }
                    }, 3000);
                }
            }
        });

        swipeContainer = findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A waiting next-page fetch is dropped and the counters are reset before asking
                // for page 1. The response sets them again from the server's values.
                handler.removeCallbacksAndMessages(null);
                currentPage = 0;
                lastPage = 0;
                callServer(1);
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);
        // Shows the refresh spinner during the first load. The branches of the response handler
        // stop it.
        swipeContainer.setRefreshing(true);

        // currentPage is 0 here, so this asks for page 1.
        callServer(currentPage + 1);

    }

    void callServer(final int page) {
        SharedPreferences myPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // If no token is stored, "0" is sent.
        final String token = myPrefs.getString("token", "0");
        Utils.callServerMethodGETObject(EventGallery.this,"/completedEvents?page="+page, token,
                new Utils.ServerCallback() {
                    @Override
                    public void onSuccess(final String result) {

                        try {
                            // Logs every raw response at error level.
                            Log.e("response",result);
                            JSONObject jObject = new JSONObject(result);
                            // A response with an "error" key is treated as no records and the
                            // spinner stops. For a later page the loading row is dropped and the
                            // rows shown stay; for page 1 the message is shown.
                            if(jObject.has("error")){
                                // The requested page decides this branch because an error response
                                // is not read for page numbers. After an error on a later page,
                                // isLoading stays false, so scrolling asks for nothing more until
                                // a refresh.
                                if (page > 1) {
                                    glry_list.remove(glry_list.size() - 1);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    tv_norecord.setVisibility(View.VISIBLE);
                                }
                                swipeContainer.setRefreshing(false);
                            }else {

                                tv_norecord.setVisibility(View.GONE);

                                // With current_page 3 and last_page 3, isLoading turns false below
                                // and the listener stops fetching. With 1 of 3 it turns true.
                                currentPage = jObject.getInt("current_page");
                                lastPage = jObject.getInt("last_page");


                                // From page 2 on, the last entry is the placeholder the scroll
                                // listener added. If page 1 arrives while rows are already shown,
                                // it is the answer to a refresh, so the old rows are cleared
                                // before the new ones go in.
                                if (currentPage > 1) {
                                    glry_list.remove(glry_list.size() - 1);
                                } else if (glry_list.size() > 0) {
                                    glry_list.clear();
                                    adapter.notifyDataSetChanged();
                                    swipeContainer.setRefreshing(false);
                                } else {
                                    swipeContainer.setRefreshing(false);
                                }

                                JSONArray jArray = new JSONArray(jObject.getString("data"));
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject oneObject = jArray.getJSONObject(i);

                                    // created_at becomes relative text. A value that does not
                                    // parse makes TimeDifferentitaion throw, which lands in the
                                    // catch below and skips the rest of the page.
                                    String timeago = TimeDifferentitaion(oneObject.getString("created_at"));

                                    // Every field is read with getString, so each key must be
                                    // present. A missing key throws into the catch below.
                                    DataModelEGallery galryL = new DataModelEGallery(oneObject.getString("short_description"),
                                            oneObject.getString("long_description"),
                                            timeago,
                                            oneObject.getString("image_count"),
                                            oneObject.getString("video_count"),
                                            oneObject.getString("image_url"),
                                            oneObject.getString("image_type"),
                                            oneObject.getString("gallery")
                                    );


                                    glry_list.add(galryL);

                                }

                                if (currentPage == lastPage) {
                                    isLoading = false;
                                } else {
                                    isLoading = true;
                                }

                                adapter.notifyDataSetChanged();
                            }

                        } catch (Throwable tx) {
                            Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                            // The spinner is stopped on any failure, so it does not keep turning
                            // after a bad response.
                            swipeContainer.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss timestamp in the device's default time zone and compares it
     * with the device clock. It reports the largest unit with a nonzero count, followed by "ago".
     */
    public String TimeDifferentitaion(String created_at) {
        String timeAgo = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        // This overload of parse returns null on bad input instead of throwing, so the getTime
        // call below then throws a NullPointerException.
        Date creted = sdf.parse(created_at, pos);
        Date nowdate = new Date();
        long dif = nowdate.getTime() - creted.getTime();
        long secondInMilis = 1000;
        long minuteInMilis = secondInMilis * 60;
        long hourInMilis = minuteInMilis * 60;
        long dayInMilis = hourInMilis * 24;
        // A month is counted as a flat 30 days.
        long monthInMilis = dayInMilis * 30;
        long elapsedDayes, elapsedHours, elapsedMinutes, elapsedSeconds, elapsedmonth;
        // Each count divides the whole difference by its unit and truncates; none is a remainder.
        // For example, 90 minutes gives 1 hour and 90 minutes.
        elapsedDayes = dif / dayInMilis;

        elapsedHours = dif / hourInMilis;

        elapsedMinutes = dif / minuteInMilis;

        elapsedSeconds = dif / secondInMilis;

        elapsedmonth = dif / monthInMilis;

        // Months are used only after more than 30 whole days. 30 days reads "30 days ago", 45 days
        // gives 45 / 30 = 1 and reads "1 month ago", and 60 days reads "2 months ago".
        if (elapsedDayes > 30) {
            timeAgo += elapsedmonth + " month";
            // An "s" is added only for counts above 1, so 1 reads "1 hour" and 2 reads "2 hours".
            timeAgo = (elapsedmonth > 1) ? timeAgo + "s" : timeAgo;
        } else if (elapsedDayes > 0) {
            timeAgo += elapsedDayes + " day";
            timeAgo = (elapsedDayes > 1) ? timeAgo + "s" : timeAgo;
        } else if (elapsedHours > 0) {
            timeAgo += elapsedHours + " hour";
            timeAgo = (elapsedHours > 1) ? timeAgo + "s" : timeAgo;
        } else if (elapsedMinutes > 0) {
            timeAgo += elapsedMinutes + " minute";
            timeAgo = (elapsedMinutes > 1) ? timeAgo + "s" : timeAgo;
        } else {
            timeAgo += elapsedSeconds + " second";
            timeAgo = (elapsedSeconds > 1) ? timeAgo + "s" : timeAgo;
        }
        timeAgo += " ago";

        return timeAgo;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is handled as Back, and returning true reports it as handled.
        onBackPressed();
        return true;
    }
}
