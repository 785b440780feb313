/*
 * Lists testimonials as a paged list that grows as the user scrolls, loaded from the server's
 * /allTestimonial endpoint. onCreate wires the list, the pull-to-refresh spinner and a link to the
 * user's own testimonials, then loads page 1. The scroll listener appends a null loading row and
 * schedules the next page three seconds later. Each response in callServer updates currentPage and
 * lastPage, replaces or extends item_list with rows whose age text comes from TimeDifferentitaion,
 * and sets isLoading only while more pages remain. The menu opens WriteTestimonial.
 */
package com.torvatec.timetochurch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.torvatec.timetochurch.Adapter.TestimonialAdapter;
import com.torvatec.timetochurch.DataModel.DMTestimonial;
import com.torvatec.timetochurch.GlobalClass.Utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Testimonial extends AppCompatActivity {
    /**
     * Rows shared with the adapter by reference. While a next page is awaited, the last entry is
     * the null loading row.
     */
    private List<DMTestimonial> item_list;
    private RecyclerView recyclerView;
    private TestimonialAdapter adapter;
    private TextView tv_mytestmonial;
    TextView tv_norecord;
    private SwipeRefreshLayout swipeContainer;

    /**
     * Set after a response only while more pages remain. The scroll listener clears it when it
     * queues a fetch, so each bottom hit queues one fetch.
     */
    boolean isLoading = false;
    /**
     * Page number from the last response. It is 0 before any response, so the first call asks for
     * page 1.
     */
    int currentPage;
    int lastPage = 0;
    // Runs the delayed next-page call; a refresh removes it.
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testimonial);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tv_norecord = findViewById(R.id.txtv_no_recd);
        tv_norecord.setVisibility(View.GONE);



        tv_mytestmonial = findViewById(R.id.myTestimonial);
        tv_mytestmonial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Testimonial.this, MyTestimonial.class));
            }
        });
        //***************************RecyclerView Testmonial********************

        recyclerView = findViewById(R.id.recyclerView);
        item_list = new ArrayList<>();
        // A single-column grid. GridLayoutManager extends LinearLayoutManager, so the cast in the
        // scroll listener works.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TestimonialAdapter(Testimonial.this, item_list);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (isLoading) {
                    // Triggers only when the last row, at index size minus 1, is completely
                    // visible.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == item_list.size() - 1) {
                        //bottom of list!
                        isLoading = false;

                        // null entry acts as the loading row
                        item_list.add(null);

                        // The notify is posted because RecyclerView does not accept adapter
                        // changes inside a scroll callback.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemInserted(item_list.size() - 1);
                            }
                        });

                        // currentPage is read when the delayed call runs, 3 seconds later,
                        // unless a refresh removed it first.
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
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancels a queued next-page call so it cannot append rows to the list that page 1
                // is about to replace.
                handler.removeCallbacksAndMessages(null);
                currentPage = 0;
                lastPage = 0;
                callServer(1);
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);
        swipeContainer.setRefreshing(true);


        // Asks for page 1, since currentPage is still 0. The spinner started just above is stopped
        // by the response handling.
        callServer(currentPage + 1);
    }


    /**
     * Loads one page and applies it to the list. For a page above 1, the last item must be the
     * null loading row, because a successful response removes it.
     */
    void callServer(final int pageNo) {
        String token = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getString("token", "0");
        // The token defaults to "0" when none is saved. The path only varies by page, for example
        // /allTestimonial?page=3.
        Utils.callServerMethodGETObject(this, "/allTestimonial?page=" + pageNo, token, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // An error field shows the no-record label and stops the spinner, and the rows
                    // already listed are kept.
                    if (object.has("error")) {
                        tv_norecord.setVisibility(View.VISIBLE);
                        swipeContainer.setRefreshing(false);
                    } else {
                        tv_norecord.setVisibility(View.GONE);
                        currentPage = object.getInt("current_page");
                        lastPage = object.getInt("last_page");
                        // Drops the trailing loading row before appending the new rows. The notify
                        // after the loop refreshes both changes.
                        if (currentPage > 1) {
                            item_list.remove(item_list.size() - 1);
                        } else {
                            // Page 1 replaces any earlier rows, which is how a pull-to-refresh
                            // clears the old list.
                            if (item_list.size() > 0) {
                                item_list.clear();
                                adapter.notifyDataSetChanged();
                                swipeContainer.setRefreshing(false);
                            } else {
                                swipeContainer.setRefreshing(false);
                            }
                        }
                        JSONArray array = new JSONArray(object.getString("data"));

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);

                            // Turns the stored timestamp into relative text such as "3 hours ago".
                            String time = TimeDifferentitaion(jsonObject.getString("created_at"));

                            DMTestimonial dm_testmonial = new DMTestimonial(jsonObject.getString("church_name"), jsonObject.getString("church_city"), jsonObject.getString("user_name"), jsonObject.getString("church_image"), jsonObject.getString("user_comment"), time,jsonObject.getString("id"));

                            item_list.add(dm_testmonial);
                        }

                        // For example, current_page 1 of last_page 4 sets isLoading, and
                        // current_page 4 of last_page 4 stops further fetches.
                        if (currentPage == lastPage) {
                            //No more data available, so ...
                            isLoading = false;
                        } else {
                            isLoading = true;
                        }
                        adapter.notifyDataSetChanged();

                    }

                } catch (Throwable tx) {
                    // Failures are only logged here, and the refresh spinner stops.
                    Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                    swipeContainer.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Builds an "N unit ago" string from a "yyyy-MM-dd HH:mm:ss" timestamp read in the default
     * time zone. It uses the largest unit that is nonzero, counting a month as 30 days. For
     * example, 90000 seconds becomes 1500 minutes, 25 hours and 1 day, which gives "1 day ago".
     */
    public String TimeDifferentitaion(String date_time) {
        String finals;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // With a ParsePosition, a value that does not parse yields null instead of throwing. The
        // getTime call on the next line then throws, and callServer's catch handles it.
        Date date = format.parse(date_time, new ParsePosition(0));
        long time_ago = date.getTime();
        String suffix = " ago";
        // A timestamp later than now gives negative values, which fall through to the seconds
        // branch.
        long seconds = (new Date().getTime() - time_ago) / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        long months = days / 30;
        // the number shown decides the plural form
        long count;
        // Months are used only past 30 days. 30 days gives "30 days ago", and 45 days gives 45 /
        // 30 = 1, shown as "1 month ago".
        if (days > 30) {
            finals = months + " month";
            count = months;
        } else if (days > 0) {
            finals = days + " day";
            count = days;
        } else if (hours > 0) {
            finals = hours + " hour";
            count = hours;
        } else if (minutes > 0) {
            finals = minutes + " minute";
            count = minutes;
        } else {
            finals = seconds + " second";
            count = seconds;
        }
        // Only counts above 1 take the plural, so both 1 and 0 stay singular, as in "1 minute ago"
        // or "0 second ago".
        if (count > 1) {
            finals = finals + "s";
        }
        return finals + suffix;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The shared main menu is reused, and its add item is hidden on this screen.
        menu.findItem(R.id.action_add).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The write item opens WriteTestimonial. Any other item falls through to the default
        // handling.
        if (id == R.id.action_write) {
            final Intent writeTesti = new Intent(Testimonial.this, WriteTestimonial.class);
            startActivity(writeTesti);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    //Toolbar backButton
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts as the back button, and returning true marks the event
        // handled.
        onBackPressed();
        return true;
    }
}
