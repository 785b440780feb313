/*
 * Shows completed events as a paged list fetched from the completedEvents endpoint. onCreate wires
 * the list, a scroll listener and pull-to-refresh, then asks for page 1. callServer parses each
 * reply and either logs the user out, shows an empty state, or replaces or extends item_list. The
 * scroll listener, the refresh handler and callServer share item_list, currentPage, lastPage and
 * isLoading: a page reply sets isLoading when more pages remain, and reaching the bottom clears
 * it, appends a null loading row and schedules the next page.
 */
package com.torvatec.timetochurch;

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

import com.torvatec.timetochurch.Adapter.ComEvntAdapter;
import com.torvatec.timetochurch.DataModel.DMShedular;
import com.torvatec.timetochurch.GlobalClass.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompletedEvent extends AppCompatActivity {
    /**
     * Shared with ComEvntAdapter. It holds events plus a trailing null that the scroll listener
     * adds as the loading row.
     */
    private List<DMShedular> item_list;
    private RecyclerView recyclerView;
    private ComEvntAdapter adapter;
    private SwipeRefreshLayout swipeContainer;
    TextView tv_norecord;
    /**
     * True only while more pages remain and the next one has not been requested yet. The scroll
     * listener clears it before fetching, so each page is asked for once.
     */
    boolean isLoading = false;
    /**
     * Starts at 0 so the first request is page 1; later it holds the server's current_page.
     */
    int currentPage;
    int lastPage = 0;
    // Runs the delayed next-page fetch; a refresh drops a fetch still waiting.
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_event);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tv_norecord = findViewById(R.id.txtv_no_recd);
        tv_norecord.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        item_list = new ArrayList<>();
        // One span makes the grid a single column. Since GridLayoutManager extends
        // LinearLayoutManager, the cast in the scroll listener holds.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ComEvntAdapter(CompletedEvent.this, item_list);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (isLoading) {
                    // Fires when the last entry is fully on screen, e.g. position 9 of 10 rows.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == item_list.size() - 1) {
                        //bottom of list!
                        isLoading = false;

                        // null entry acts as the loading row
                        item_list.add(null);

                        // Deferred with post because RecyclerView rejects adapter change notices
                        // made from inside a scroll callback.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemInserted(item_list.size() - 1);
                            }
                        });

                        // The page number is read when the delay ends, from the currentPage the
                        // last reply set.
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
                handler.removeCallbacksAndMessages(null);
                // With both counters reset, a reply reporting current_page 1 clears the old rows,
                // loading row included, instead of appending.
                currentPage = 0;
                lastPage = 0;
                callServer(1);
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);
        // The spinner shows during the first load; callServer turns it off for page 1, errors and
        // failures.
        swipeContainer.setRefreshing(true);

        callServer(currentPage + 1);
    }

    /**
     * Takes a row position and skips the null loading row. The event id is passed as a String
     * extra named ID.
     */
    public void fucClickComEvent(int position) {
        DMShedular item = item_list.get(position);
        if (item != null) {
            Intent i = new Intent(CompletedEvent.this, SchedularDetailview.class);
            i.putExtra("ID", item.getId() + "");
            startActivity(i);
        }
    }

    void callServer(final int pageNo) {
        final SharedPreferences sharedPref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String token = sharedPref.getString("token", "0");
        Utils.callServerMethodGETObject(this, "/completedEvents?page=" + pageNo, token, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A plain Token expire reply, not JSON, marks the stored Status as Logout,
                    // opens Login and closes this screen.
                    if (result.equals("Token expire")) {
                        final SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("Status", "Logout");
                        editor.commit();
                        swipeContainer.setRefreshing(false);
                        startActivity(new Intent(CompletedEvent.this, Login.class));
                        finish();
                    } else {
                        JSONObject object = new JSONObject(result);
                        // An error key means the requested page has no data.
                        if (object.has("error")) {
                            // For a later page the loading row is dropped and the rows shown stay.
                            if (pageNo > 1) {
                                item_list.remove(item_list.size() - 1);
                                adapter.notifyDataSetChanged();
                            } else {
                                tv_norecord.setVisibility(View.VISIBLE);
                            }
                            swipeContainer.setRefreshing(false);
                        } else {
                            tv_norecord.setVisibility(View.GONE);
                            currentPage = object.getInt("current_page");
                            lastPage = object.getInt("last_page");
                            // A later page means the scroll listener appended the null loading
                            // row, which is removed before new rows go on. For example, [e1..e10,
                            // null] becomes [e1..e10] and then gains the page 2 rows.
                            if (currentPage > 1) {
                                item_list.remove(item_list.size() - 1);
                            } else {
                                // Page 1 with rows present is a refresh, so the old rows are
                                // cleared before the new ones are added.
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

                                // created_at is parsed as yyyy-MM-dd HH:mm:ss and split into a
                                // two-digit day and a short month name; the day gets a trailing
                                // space.
                                SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date newDate = spf.parse(jsonObject.getString("created_at"));
                                String date = new SimpleDateFormat("dd").format(newDate);
                                String month = new SimpleDateFormat("MMM").format(newDate);

                                DMShedular shedular = new DMShedular(jsonObject.getString("short_description"), jsonObject.getString("long_description"), date + " ", month, jsonObject.getInt("id"));
                                item_list.add(shedular);
                            }
                            // For example, current page 2 of last page 5 leaves isLoading true, so
                            // scrolling to the bottom asks for page 3.
                            if (currentPage == lastPage) {
                                //No more data available, so ...
                                isLoading = false;
                            } else {
                                isLoading = true;
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Throwable tx) {
                    // Any failure, including a bad date or missing key, is logged with the raw
                    // reply and only stops the spinner.
                    Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                    swipeContainer.setRefreshing(false);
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
        // The toolbar's up arrow acts like the back button.
        onBackPressed();
        return true;
    }
}
