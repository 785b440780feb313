/*
 * Shows the user's activity log in three stacked lists (this week, last week and older) inside a
 * scroll view, and loads the entries from the server one page at a time. onCreate gives each list
 * its own adapter over its own backing list, then asks for page 1. callServer parses each reply,
 * sorts every entry by its log_type into one of the three lists, resizes the lists, and records
 * currentPage and lastPage. A scroll listener on the older list asks for the next page when its
 * last row is fully visible and the isLoading flag, set by the previous reply, allows it. A null
 * row added to the older list marks a pending page, and the next reply removes it.
 */
package com.torvatec.timetochurch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.torvatec.timetochurch.Adapter.AllActivityLogAdapter;
import com.torvatec.timetochurch.DataModel.DMActivitylog;
import com.torvatec.timetochurch.GlobalClass.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllActivityLog extends AppCompatActivity
{

    /**
     * The spinner stays visible and the scroll view hidden until the first page arrives; a failed
     * reply hides the spinner but leaves the content hidden.
     */
    ProgressBar progressBar;
    ScrollView scrollView;

    // RecyclerView
    private android.support.v7.widget.RecyclerView recyclerViewTW;
    private android.support.v7.widget.RecyclerView recyclerViewLW;
    private android.support.v7.widget.RecyclerView recyclerViewOld;
    boolean isLoading = false;
    /**
     * Backing lists for the older, this-week and last-week sections. Each adapter is built over
     * its list, so rows are added to these lists and the matching adapter is then notified.
     */
    private List<DMActivitylog> item_listOld;
    private List<DMActivitylog> item_listTW;
    private List<DMActivitylog> item_listLW;
    private RecyclerView.LayoutManager mLayoutManager;
    private AllActivityLogAdapter adapterLW, adapterTW, adapterOld;

    /**
     * currentPage starts at 0, so the first request asks for page 1. Both values are overwritten
     * from current_page and last_page in every parsed reply.
     */
    int currentPage;
    int lastPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_log);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        scrollView = findViewById(R.id.scrollView);
        scrollView.setVisibility(View.GONE);

        progressBar = findViewById(R.id.pBar);
        progressBar.setVisibility(View.VISIBLE);

        // ADD DATA TO RECYCLER VIEW
        recyclerViewTW = findViewById(R.id.recyclerViewTW);
        item_listTW = new ArrayList<>();
        recyclerViewTW.setHasFixedSize(true);
        // Each RecyclerView gets a fresh LinearLayoutManager because a layout manager can be
        // attached to only one RecyclerView; after onCreate the field holds the one for the older
        // list.
        mLayoutManager = new LinearLayoutManager(this);
        recyclerViewTW.setLayoutManager(mLayoutManager);
        adapterTW = new AllActivityLogAdapter(this, item_listTW);
        recyclerViewTW.setAdapter(adapterTW);
        DividerItemDecoration dividerItemDecorationTW = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerViewTW.addItemDecoration(dividerItemDecorationTW);

        recyclerViewLW = findViewById(R.id.recyclerViewLW);
        item_listLW = new ArrayList<>();
        recyclerViewLW.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerViewLW.setLayoutManager(mLayoutManager);
        adapterLW = new AllActivityLogAdapter(this, item_listLW);
        recyclerViewLW.setAdapter(adapterLW);
        DividerItemDecoration dividerItemDecorationLW = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerViewLW.addItemDecoration(dividerItemDecorationLW);

        recyclerViewOld = findViewById(R.id.recyclerViewOlder);
        item_listOld = new ArrayList<>();
        recyclerViewOld.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerViewOld.setLayoutManager(mLayoutManager);
        adapterOld = new AllActivityLogAdapter(this, item_listOld);
        recyclerViewOld.setAdapter(adapterOld);
        DividerItemDecoration dividerItemDecorationOld = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerViewOld.addItemDecoration(dividerItemDecorationOld);

        // With nested scrolling off, the outer ScrollView does the scrolling, and callServer sets
        // each list's height to its row count times 243.
        recyclerViewTW.setNestedScrollingEnabled(false);
        recyclerViewLW.setNestedScrollingEnabled(false);
        recyclerViewOld.setNestedScrollingEnabled(false);

        recyclerViewOld.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // isLoading is true while more pages are available
                if (isLoading) {
                    // Fires only when the last fully visible row of the older list is its final
                    // item. With an empty list, size() - 1 is -1, which equals the NO_POSITION
                    // value returned when no row is fully visible, so an empty list also triggers
                    // a load.
                    if (linearLayoutManager != null &&
                            linearLayoutManager.findLastCompletelyVisibleItemPosition() == item_listOld.size() - 1)
                    {
                        // Clearing the flag before the delayed call stops further scroll events
                        // from queuing more requests for the same page; the next reply sets it
                        // again.
                        isLoading = false;
                        // The null entry is the pending-page row. The reply for page 2 or later
                        // removes the last element and expects it to be this null.
                        item_listOld.add(null);

                        // Posting defers the insert notification until after the scroll callback,
                        // because RecyclerView rejects adapter change notifications made while it
                        // computes a scroll.
                        recyclerView.post(new Runnable() {
                            public void run() {
                                adapterOld.notifyItemInserted(item_listOld.size() - 1);
                            }
                        });

                        // Wait For 3 seconds.
                        Handler handler = new Handler();
                        // currentPage is read when the runnable runs, so it still holds the last
                        // loaded page; for example, if that is 2, page 3 is requested.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                callServer(currentPage + 1);
                            }
                        }, 3000);
                    }
                }
            }
        });

        // currentPage is still 0 here, so page 1 is requested.
        callServer(currentPage + 1);
    }


    /**
     * Requests one page of the log with the stored token and handles the reply in the callback.
     * Page 1 resets the older list, fills all three views and reveals them; later pages drop the
     * pending null row and append. Rows are sorted by log_type, so a single page can add rows to
     * any of the three lists.
     */
    void callServer(int page)
    {
        final SharedPreferences sharedPref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // If no token is stored, the request goes out with "0" as the token.
        String token = sharedPref.getString("token", "0");

        Utils.callServerMethodGETObject( AllActivityLog.this,"/otherActivity?page=" + page, token, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String result)
            {
                try {
                    // An expired session marks the stored Status as Logout, stops the spinner,
                    // opens Login and closes this screen.
                    if (result.equals("Token expire")) {
                        // SET LOGIN TYPE
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("Status", "Logout");
                        editor.commit();
                        progressBar.setVisibility(View.GONE);
                        startActivity(new Intent(AllActivityLog.this, Login.class));
                        finish();
                    }
                    else
                    {
                        JSONObject object = new JSONObject(result);

                        // These values come from the reply, not from the requested page, and
                        // decide below whether the reply is handled as a first load or as an
                        // appended page.
                        currentPage = object.getInt("current_page");
                        lastPage = object.getInt("last_page");

                        if (currentPage > 1) {
                            // Removes the null row added by the scroll listener before new rows
                            // are appended; this depends on that row still being last.
                            item_listOld.remove(item_listOld.size() - 1);
                        } else {
                            // On page 1, existing older rows are dropped so that a repeated first
                            // load does not duplicate them in the older list.
                            if (item_listOld.size() > 0) {
                                item_listOld.clear();
                                adapterOld.notifyDataSetChanged();
                            }
                        }

                        // data is read as a string and parsed again as an array; a missing key or
                        // a value that is not an array throws into the catch below.
                        JSONArray arr = new JSONArray(object.getString("data"));

                        for ( int i = 0; i < arr.length(); i++ )
                        {
                            JSONObject obj = arr.getJSONObject(i);
                            // Rows with log_type this_week or last_week go to those lists; any
                            // other value, including an unknown one, goes to the older list.
                            if ( obj.getString("log_type").equals("this_week")) {
                                DMActivitylog dmActivitylog = new DMActivitylog(
                                        obj.getString("post_type"),
                                        obj.getString("church_name"),
                                        obj.getString("activity_type"),
                                        obj.getString("created_at"),
                                        obj.getString("church_image")
                                );

                                item_listTW.add(dmActivitylog);
                            }
                            else if ( obj.getString("log_type").equals("last_week")) {
                                DMActivitylog dmActivitylog = new DMActivitylog(
                                        obj.getString("post_type"),
                                        obj.getString("church_name"),
                                        obj.getString("activity_type"),
                                        obj.getString("created_at"),
                                        obj.getString("church_image")
                                );

                                item_listLW.add(dmActivitylog);
                            }
                            else {
                                DMActivitylog dmActivitylog = new DMActivitylog(
                                        obj.getString("post_type"),
                                        obj.getString("church_name"),
                                        obj.getString("activity_type"),
                                        obj.getString("created_at"),
                                        obj.getString("church_image")
                                );

                                item_listOld.add(dmActivitylog);
                            }
                        }

                        // Later pages only notify the adapters and resize the lists, because the
                        // views are already visible.
                        if (currentPage > 1) {
                            adapterOld.notifyDataSetChanged();

                            android.view.ViewGroup.LayoutParams layoutParams = recyclerViewOld.getLayoutParams();
                            // Each height is the row count times 243; for example, 4 older rows
                            // give a height of 972 pixels.
                            layoutParams.height = item_listOld.size() * 243;
                            recyclerViewOld.setLayoutParams(layoutParams);

                            // A later page can also hold rows of this week or last week.
                            adapterTW.notifyDataSetChanged();

                            adapterLW.notifyDataSetChanged();

                            android.view.ViewGroup.LayoutParams layoutParamsTW = recyclerViewTW.getLayoutParams();
                            layoutParamsTW.height = item_listTW.size() * 243;
                            recyclerViewTW.setLayoutParams(layoutParamsTW);

                            android.view.ViewGroup.LayoutParams layoutParamsLW = recyclerViewLW.getLayoutParams();
                            layoutParamsLW.height = item_listLW.size() * 243;
                            recyclerViewLW.setLayoutParams(layoutParamsLW);
                        }
                        else {
                            // The first page reveals the content and stops the spinner before it
                            // notifies all three adapters and sizes their lists.
                            scrollView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            adapterTW.notifyDataSetChanged();

                            adapterLW.notifyDataSetChanged();

                            adapterOld.notifyDataSetChanged();

                            android.view.ViewGroup.LayoutParams layoutParams = recyclerViewTW.getLayoutParams();
                            layoutParams.height = item_listTW.size() * 243;
                            recyclerViewTW.setLayoutParams(layoutParams);

                            android.view.ViewGroup.LayoutParams layoutParamsLW = recyclerViewLW.getLayoutParams();
                            layoutParamsLW.height = item_listLW.size() * 243;
                            recyclerViewLW.setLayoutParams(layoutParamsLW);

                            android.view.ViewGroup.LayoutParams layoutParamsOld = recyclerViewOld.getLayoutParams();
                            layoutParamsOld.height = item_listOld.size() * 243;
                            recyclerViewOld.setLayoutParams(layoutParamsOld);
                        }

                        // Once the last page is loaded the flag stays false, so reaching the end
                        // of the older list sends no further request. Otherwise the flag is set so
                        // the listener works again; for example, page 2 of 5 sets it true.
                        if (currentPage == lastPage) {
                            isLoading = false;
                        }
                        else {
                            isLoading = true;
                        }
                    }
                }
                catch (Throwable tx) {
                    // Any failure here, including a missing JSON key, is logged, and the spinner
                    // of a failed first page is stopped.
                    Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                    progressBar.setVisibility(View.GONE);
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
        onBackPressed();
        return true;

    }
}
