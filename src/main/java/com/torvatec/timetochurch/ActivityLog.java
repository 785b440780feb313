/*
 * Shows the user's activity history in three stacked lists: this week, last week and older. The
 * lists sit inside one outer ScrollView. callServer fetches a page of /myActivity and routes each
 * row to a list by its "log_type". It then resizes every list to fit its rows, because the lists
 * do not scroll on their own. Only the older list pages: reaching its last row appends a loading
 * placeholder and requests the next page three seconds later. A "Token expire" reply signs the
 * user out and opens Login.
 */
package com.torvatec.timetochurch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.torvatec.timetochurch.Adapter.ActivityLogAdapter;
import com.torvatec.timetochurch.DataModel.DMActivitylog;
import com.torvatec.timetochurch.GlobalClass.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityLog extends AppCompatActivity {

    /**
     * The three lists are filled only by callServer. The three adapters below hold the same List
     * instances, so changing a list followed by a notify call updates its view.
     */
    private RecyclerView recyclerViewTW,recyclerViewLW,recyclerViewOld;
    private RecyclerView.LayoutManager mLayoutManager;

    private List<DMActivitylog> item_listTW,item_listLW,item_listOld;
    private ActivityLogAdapter adapterTW,adapterLW,adapterOld;

    LinearLayout linearLayout;

    ScrollView scrollView;
    ProgressBar progressBar;

    /**
     * True only after a page that the server reports as not the last. The scroll listener clears
     * it before scheduling a fetch, so only one next-page request is pending at a time.
     */
    boolean isLoading = false;

    /**
     * currentPage starts at the field default of 0, so the first request asks for page 1. Both
     * values are overwritten from every successful reply.
     */
    int currentPage,lastPage=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        scrollView = findViewById(R.id.scrollView);
        scrollView.setVisibility(View.GONE);

        progressBar = findViewById(R.id.pBar);
        progressBar.setVisibility(View.VISIBLE);

        linearLayout =  findViewById(R.id.all_activity);

        // This row opens the full activity log screen.
        linearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(ActivityLog.this, AllActivityLog.class);
                startActivity(i);

            }
        });

        //This week
        recyclerViewTW = findViewById(R.id.recyclerViewTW);
        item_listTW = new ArrayList<>();
        recyclerViewTW.setHasFixedSize(true);
        // Each RecyclerView gets a new LinearLayoutManager, because one layout manager cannot be
        // attached to two RecyclerViews. The field is simply reassigned for each list.
        mLayoutManager = new LinearLayoutManager(ActivityLog.this);
        recyclerViewTW.setLayoutManager(mLayoutManager);

        adapterTW = new ActivityLogAdapter(this, item_listTW);
        recyclerViewTW.setAdapter(adapterTW);

        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerViewTW.addItemDecoration(decoration);


        //Last week

        recyclerViewLW = findViewById(R.id.recyclerViewLW);
        item_listLW = new ArrayList<>();
        recyclerViewLW.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(ActivityLog.this);
        recyclerViewLW.setLayoutManager(mLayoutManager);

        adapterLW = new ActivityLogAdapter(this, item_listLW);
        recyclerViewLW.setAdapter(adapterLW);

        DividerItemDecoration decoration2 = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerViewLW.addItemDecoration(decoration2);



        //Older
        recyclerViewOld = findViewById(R.id.recyclerViewOlder);
        item_listOld = new ArrayList<>();
        recyclerViewOld.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(ActivityLog.this);
        recyclerViewOld.setLayoutManager(mLayoutManager);

        adapterOld = new ActivityLogAdapter(this, item_listOld);
        recyclerViewOld.setAdapter(adapterOld);

        DividerItemDecoration decoration3 = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerViewOld.addItemDecoration(decoration3);


        // Inner scrolling is disabled so the outer ScrollView handles all scrolling. This is why
        // callServer sets each list's height explicitly.
        recyclerViewTW.setNestedScrollingEnabled(false);
        recyclerViewLW.setNestedScrollingEnabled(false);
        recyclerViewOld.setNestedScrollingEnabled(false);

        // Only the older list triggers paging. Rows of this week and last week found on later
        // pages are still appended to their own lists.
        recyclerViewOld.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // The next page is requested only when more pages exist and the last older row is
                // fully visible.
                if (isLoading && linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == item_listOld.size() - 1) {

                    isLoading = false;
                    // A null entry serves as the loading row at the end of the list. callServer
                    // removes it when a later page arrives.
                    item_listOld.add(null);


                    // The insert notification is posted instead of made directly, so the adapter
                    // is not changed inside the scroll callback.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapterOld.notifyItemInserted(item_listOld.size() - 1);
                        }
                    });

                    // The request for the next page is delayed by 3000 ms after the loading row
                    // appears.
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            callServer(currentPage+1);

                        }
                    }, 3000);

                }
            }
        });
        // This is the initial load: page 0 + 1 = 1.
        callServer(currentPage+1);
    }

    void callServer(int pageNo)
    {

        final SharedPreferences sharedPref = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String token = sharedPref.getString("token", "0");

        // The page number goes in the query string, for example callServer(3) requests
        // "/myActivity?page=3".
        Utils.callServerMethodGETObject(this, "/myActivity?page="+pageNo, token, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    // A literal "Token expire" body marks Status as Logout, stops the spinner,
                    // opens Login and closes this screen.
                    if(result.equals("Token expire")) {
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("Status", "Logout");
                        editor.commit();
                        progressBar.setVisibility(View.GONE);
                        startActivity(new Intent(ActivityLog.this, Login.class));
                        finish();
                    }
                    else
                    {

                        JSONObject obj = new JSONObject(result);

                        currentPage = obj.getInt("current_page");
                        lastPage = obj.getInt("last_page");
                        // On later pages the last entry of the older list is the null loading row
                        // added by the scroll listener, so it is dropped before new rows are
                        // appended.
                        if(currentPage>1)
                        {
                            item_listOld.remove(item_listOld.size()-1);
                        }
                        else
                        {
                            // On page 1 only the older list is emptied. The this-week and
                            // last-week lists keep any rows they already hold.
                            if(item_listOld.size()>0)
                            {
                                item_listOld.clear();
                                adapterOld.notifyDataSetChanged();
                            }
                        }

                        JSONArray jsonArray = new JSONArray(obj.getString("data"));

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String createdAt = jsonObject.getString("created_at");
                            // created_at is read as a 24-hour "yyyy-MM-dd HH:mm:ss" value and
                            // shown as day, short month name, year and 12-hour time with an AM/PM
                            // marker, in the default locale. An unparsable value throws, and the
                            // catch below abandons the rest of the page.
                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = inputFormat.parse(createdAt);
                            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
                            String formattedDate = outputFormat.format(date);


                            //This Week
                            if(jsonObject.getString("log_type").equals("this_week"))
                            {
                                DMActivitylog alog = new DMActivitylog(
                                        jsonObject.getString("activity_type"),
                                        jsonObject.getString("church_name"),
                                        jsonObject.getString("module_name"),
                                        formattedDate,
                                        jsonObject.getString("church_image")
                                );
                                item_listTW.add(alog);
                            }
                            else if(jsonObject.getString("log_type").equals("last_week"))
                            {
                                DMActivitylog alog = new DMActivitylog(
                                        jsonObject.getString("activity_type"),
                                        jsonObject.getString("church_name"),
                                        jsonObject.getString("module_name"),
                                        formattedDate,
                                        jsonObject.getString("church_image")
                                );
                                item_listLW.add(alog);
                            }
                            else
                            {
                                DMActivitylog alog = new DMActivitylog(
                                        jsonObject.getString("activity_type"),
                                        jsonObject.getString("church_name"),
                                        jsonObject.getString("module_name"),
                                        formattedDate,
                                        jsonObject.getString("church_image")
                                );
                                item_listOld.add(alog);
                            }



                        }


                        // Later pages page the older list, but a row of this week or last week
                        // on them is added to its own list, so all three are refreshed and
                        // resized.
                        if(currentPage>1)
                        {
                            adapterOld.notifyDataSetChanged();

                            ViewGroup.LayoutParams params = recyclerViewOld.getLayoutParams();
                            // The height is the row count times 251 pixels, so 4 older rows give
                            // 1004 px. This makes every row visible inside the outer ScrollView
                            // without inner scrolling. An empty list gets a height of 0.
                            params.height = (item_listOld.size()*251);
                            recyclerViewOld.setLayoutParams(params);

                            adapterTW.notifyDataSetChanged();
                            adapterLW.notifyDataSetChanged();

                            ViewGroup.LayoutParams params1 = recyclerViewTW.getLayoutParams();
                            params1.height = (item_listTW.size()*251);
                            recyclerViewTW.setLayoutParams(params1);

                            ViewGroup.LayoutParams params2 = recyclerViewLW.getLayoutParams();
                            params2.height = (item_listLW.size()*251);
                            recyclerViewLW.setLayoutParams(params2);

                        }
                        else
                        {
                            // Only the first page reveals the content and hides the spinner. Later
                            // pages arrive with both already in that state.
                            scrollView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            adapterTW.notifyDataSetChanged();
                            adapterLW.notifyDataSetChanged();
                            adapterOld.notifyDataSetChanged();

                            ViewGroup.LayoutParams params1 = recyclerViewTW.getLayoutParams();
                            params1.height = (item_listTW.size()*251);
                            recyclerViewTW.setLayoutParams(params1);

                            ViewGroup.LayoutParams params2 = recyclerViewLW.getLayoutParams();
                            params2.height = (item_listLW.size()*251);
                            recyclerViewLW.setLayoutParams(params2);

                            ViewGroup.LayoutParams params = recyclerViewOld.getLayoutParams();
                            params.height = (item_listOld.size()*251);
                            recyclerViewOld.setLayoutParams(params);

                        }

                        // More pages remain exactly when current_page differs from last_page. For
                        // example, page 2 of 5 sets the flag, and page 5 of 5 clears it, ending
                        // paging.
                        if(currentPage==lastPage)
                        {
                            isLoading=false;
                        }
                        else
                        {
                            isLoading=true;
                        }
                    }
                } catch (Throwable t) {
                    // After any failure isLoading stays false, so no further pages are requested
                    // on scroll. The spinner of a failed first page is stopped.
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
