/*
 * Shows notice board entries as a paged list, using the same paging scheme as the testimonial
 * list. callServer fetches one page with the saved token, fills item_list with DMNotBoard rows,
 * and updates currentPage, lastPage and isLoading. The scroll listener adds a null loading row and
 * requests the next page 3000 ms later, and swipe-to-refresh resets paging and reloads page 1. A
 * plain "Token expire" reply marks the session as logged out and sends the user to Login.
 */
package com.torvatec.timetochurch;

import android.content.Context;
import android.content.Intent;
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

import com.torvatec.timetochurch.Adapter.NotBoardAdapter;
import com.torvatec.timetochurch.DataModel.DMNotBoard;
import com.torvatec.timetochurch.GlobalClass.Utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeBoard extends AppCompatActivity {

    private RecyclerView recyclerView;
    private NotBoardAdapter adapter;
    /**
     * Backing list shared with the adapter. While a next page is loading, its last element is a
     * null placeholder that callServer removes by position.
     */
    private List<DMNotBoard> item_list;
    private SwipeRefreshLayout swipeContainer;
    /**
     * True only when the last good reply had current_page different from last_page and no
     * next-page request has been queued since.
     */
    boolean isLoading = false;
    /**
     * Both start at 0, currentPage by field default. They then hold the current_page and last_page
     * from the latest good reply.
     */
    int currentPage, lastPage = 0;
    TextView tv_norecord;
    /**
     * Runs the delayed next-page fetch. A refresh drops a fetch still waiting.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_board);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tv_norecord = findViewById(R.id.txtv_no_recd);
        tv_norecord.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        item_list = new ArrayList<>();

        // One column, so rows stack as in a vertical list. GridLayoutManager extends
        // LinearLayoutManager, which lets the scroll listener cast it.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new NotBoardAdapter(this, item_list);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager lLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if(isLoading && lLayoutManager!=null){
                    // Fires only when the last row is fully visible, for example position 4 of a
                    // 5-row list.
                    if(lLayoutManager.findLastCompletelyVisibleItemPosition() == item_list.size()-1){
                        // Cleared first so further scroll events do not queue the same page twice.
                        isLoading = false;
                        // The null placeholder is the loading row.
                        item_list.add(null);
                        // The insert notice is posted so the adapter hears of it after the scroll
                        // callback returns.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemInserted(item_list.size()-1);
                            }
                        });
                        // currentPage is read when the 3000 ms delay ends. A refresh before then
                        // removes this task.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callServer(currentPage + 1);
                            }
                        }, 3000);

                    }
                }

            }
        });

        swipeContainer = findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Drops a waiting next-page request so it cannot run after paging is reset.
                handler.removeCallbacksAndMessages(null);
                currentPage = 0;
                lastPage = 0;
                // Make sure you call swipeContainer.setRefreshing(false)
                // once the network request has completed successfully.
                callServer(1);
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);
        // The spinner runs until the first reply, and currentPage is 0 here, so page 1 is
        // requested.
        swipeContainer.setRefreshing(true);
        callServer(currentPage + 1);
    }

    /**
     * Requests one notice board page and merges the reply into item_list. An error reply keeps or
     * drops rows by the requested next_page. A good reply appends or replaces rows by its
     * current_page.
     */
    void callServer(int next_page){
        final SharedPreferences prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Falls back to "0" when no token is stored.
        final String token = prefs.getString("token", "0");
        String shortURL = "/noticeBoard?page=" + next_page;

        Utils.callServerMethodGETObject(NoticeBoard.this, shortURL, token, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The expiry notice comes as plain text, so it is checked before JSON parsing.
                    // It stores "Logout" under "Status", stops the spinner, opens Login and closes
                    // this screen.
                    if(result.equals("Token expire")){
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("Status", "Logout");
                        // commit writes the Status change at once, before Login is started.
                        editor.commit();
                        swipeContainer.setRefreshing(false);
                        startActivity(new Intent(NoticeBoard.this, Login.class));
                        finish();
                    }else {
                        JSONObject current_page_object = new JSONObject(result);
                        if (current_page_object.has("error")) {
                            // For a later page the null footer is dropped and the rows shown stay.
                            if (next_page > 1) {
                                item_list.remove(item_list.size() - 1);
                                adapter.notifyDataSetChanged();
                            } else {
                                // For the first page only the no-record text is shown, and
                                // item_list is left as it is.
                                tv_norecord.setVisibility(View.VISIBLE);
                            }
                            swipeContainer.setRefreshing(false);
                        }else {
                            tv_norecord.setVisibility(View.GONE);
                            // A missing key throws here and ends in the catch below.
                            currentPage = current_page_object.getInt("current_page");
                            lastPage = current_page_object.getInt("last_page");
                            // Page 2 or later removes the trailing null loading row. Page 1
                            // replaces rows already shown and stops the spinner.
                            if (currentPage > 1) {
                                item_list.remove(item_list.size() - 1);
                            } else if (item_list.size() > 0) {
                                item_list.clear();
                                adapter.notifyDataSetChanged();
                                swipeContainer.setRefreshing(false);
                            } else {
                                swipeContainer.setRefreshing(false);
                            }
                            // The data value is read as text and parsed into an array. An empty
                            // array adds no rows.
                            JSONArray data = new JSONArray(current_page_object.getString("data"));

                            // One DMNotBoard per entry, in reply order. A failing entry stops the
                            // loop, and earlier rows stay in item_list.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject current_list_obj = data.getJSONObject(i);
                                String created_time = current_list_obj.getString("created_at");
                                String ago_time = TimeDifferentitaion(created_time);

                                DMNotBoard item = new DMNotBoard(
                                        current_list_obj.getString("short_description"),
                                        current_list_obj.getString("long_description"),
                                        current_list_obj.getString("image"),
                                        ago_time);

                                item_list.add(item);
                            }
                            // For example, current 3 and last 4 allows one more scroll fetch.
                            // Current 4 and last 4 stops them.
                            if(currentPage == lastPage){
                                isLoading = false;
                            }else {
                                isLoading = true;
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Throwable tx) {
                    // Missing keys, bad JSON or an unparsable created_at end here, with the raw
                    // response logged and the spinner stopped.
                    Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                    swipeContainer.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Gives the largest whole unit since created_at. For example, 2 days 5 hours ago gives day 2,
     * so the result is "2 days ago". Over 30 days uses days divided by 30, so 45 days gives "1
     * month ago".
     */
    public String TimeDifferentitaion(String created_time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Parsed in the device's default time zone. Text that does not match yields null, and
        // getTime below then throws, which callServer's catch handles.
        java.util.Date date = simpleDateFormat.parse(created_time, new ParsePosition(0));
        String timeAgo = "second";
        long rem_time = date.getTime();
        Date nowDate = new Date();
        long dateDiff = nowDate.getTime() - rem_time;

        long second = TimeUnit.MILLISECONDS.toSeconds(dateDiff);
        long minute = TimeUnit.MILLISECONDS.toMinutes(dateDiff);
        long hour = TimeUnit.MILLISECONDS.toHours(dateDiff);
        long day = TimeUnit.MILLISECONDS.toDays(dateDiff);
        long month = TimeUnit.MILLISECONDS.toDays(dateDiff) / 30;

        // Strictly greater than 30, so exactly 30 days still reads "30 days ago".
        if (day > 30) {
            rem_time = month;
            timeAgo = month + " month";
        } else {
            if (day > 0) {
                rem_time = day;
                timeAgo = day + " day";
            } else {
                if (hour > 0) {
                    rem_time = hour;
                    timeAgo = hour + " hour";
                } else {
                    if (minute > 0) {
                        rem_time = minute;
                        timeAgo = minute + " minute";
                    } else {
                        rem_time = second;
                        timeAgo = second + " second";
                    }
                }
            }
        }
        // Only counts above 1 take an "s", so 1 gives "1 minute ago" and 0 gives "0 second ago".
        if (rem_time > 1) {
            timeAgo = timeAgo + "s";
        }
        return timeAgo + " ago";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The action-bar up arrow behaves like the back key.
     */
    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }
}
