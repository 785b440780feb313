/*
 * Lists condolence entries page by page from the condolenceList endpoint. onCreate builds a
 * one-column list, a scroll listener and pull-to-refresh, then requests page 1. The scroll
 * listener appends a null loading row and schedules the next page. callServer handles each reply:
 * a Token expire text logs out, an error key shows the empty-state text, and a page reply replaces
 * or extends item_list and sets isLoading when pages remain. The list is shared with
 * CondolenceAdapter, which draws a null entry as the loading row.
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

import com.torvatec.timetochurch.Adapter.CondolenceAdapter;
import com.torvatec.timetochurch.DataModel.DMCondolence;
import com.torvatec.timetochurch.GlobalClass.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Condolence extends AppCompatActivity {

    private RecyclerView recyclerView;
    private CondolenceAdapter adapter;
    /**
     * The adapter holds this same object, so changes here reach the screen once the adapter is
     * notified.
     */
    private List<DMCondolence> item_list;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Set by a page reply when more pages remain. The scroll listener clears it before it fetches,
     * so each page is requested once.
     */
    boolean isLoading = false;
    /**
     * Both start at 0, so the first call asks for page 1; replies overwrite them with current_page
     * and last_page.
     */
    int currentPage, lastPage = 0;
    TextView tv_norecord;
    /**
     * Runs the delayed next-page request; a refresh removes a pending one.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condolence);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tv_norecord = findViewById(R.id.txtv_no_recd);
        tv_norecord.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        item_list = new ArrayList<>();

        // One span gives a single column. GridLayoutManager is a LinearLayoutManager, so the cast
        // in onScrolled holds.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new CondolenceAdapter(this, item_list);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager lLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (isLoading && lLayoutManager != null) {
                    // True once the last entry is fully visible, e.g. position 19 of 20 rows.
                    if (lLayoutManager.findLastCompletelyVisibleItemPosition() == item_list.size() - 1) {
                        isLoading = false;
                        item_list.add(null);
                        // Posted because RecyclerView refuses adapter change notices from within a
                        // scroll callback.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemInserted(item_list.size() - 1);
                            }
                        });
                        // currentPage is read when the 3000 ms delay ends, not when the fetch is
                        // scheduled.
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
                // Reset so a reply for page 1 clears the existing rows, loading row included,
                // rather than appending.
                currentPage = 0;
                lastPage = 0;
                callServer(1);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);
        // Shows the spinner for the first load; callServer clears it on page 1, errors and
        // failures.
        swipeContainer.setRefreshing(true);
        callServer(currentPage + 1);
    }

    void callServer(int next_page) {
        final SharedPreferences prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // "0" is sent when no token is stored.
        final String token = prefs.getString("token", "0");

        Utils.callServerMethodGETObject(Condolence.this, "/condolenceList?page=" + next_page, token, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // An expired session is marked as Logout, and Login is opened in place of
                    // this screen.
                    if (result.equals("Token expire")) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("Status", "Logout");
                        editor.commit();
                        swipeContainer.setRefreshing(false);
                        startActivity(new Intent(Condolence.this, Login.class));
                        finish();
                    } else {
                        JSONObject current_page_object = new JSONObject(result);
                        // An error key shows the no-records text whatever page was asked for.
                        if (current_page_object.has("error")) {
                            tv_norecord.setVisibility(View.VISIBLE);
                            swipeContainer.setRefreshing(false);
                        } else {
                            tv_norecord.setVisibility(View.GONE);
                            currentPage = current_page_object.getInt("current_page");
                            lastPage = current_page_object.getInt("last_page");
                            // Pages after 1 arrive only after the scroll listener's null row was
                            // added, so that last entry is dropped before the new rows.
                            if (currentPage > 1) {
                                item_list.remove(item_list.size() - 1);
                            } else if (item_list.size() > 0) {
                                item_list.clear();
                                adapter.notifyDataSetChanged();
                                swipeContainer.setRefreshing(false);
                            } else {
                                swipeContainer.setRefreshing(false);
                            }
                            JSONArray data = new JSONArray(current_page_object.getString("data"));

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject current_list_obj = data.getJSONObject(i);
                                // Birth and death dates come as yyyy-MM-dd and are shown as a
                                // two-digit day, short month name and four-digit year.
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                                String b_date = sdf.format(format.parse(current_list_obj.getString("birth_date")));
                                String d_date = sdf.format(format.parse(current_list_obj.getString("death_date")));

                                // A JSON null image_url arrives as the text "null", which the
                                // adapter treats as no photo.
                                DMCondolence item = new DMCondolence(current_list_obj.getInt("id"),
                                        current_list_obj.getString("name"),
                                        b_date,
                                        d_date,
                                        current_list_obj.getString("image_url"));

                                item_list.add(item);
                            }
                            // For example, page 3 of 3 leaves isLoading false, so the scroll
                            // listener stops adding loading rows.
                            if (currentPage == lastPage) {
                                isLoading = false;
                            } else {
                                isLoading = true;
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Throwable tx) {
                    // Any exception, such as an unparseable date, is logged with the raw reply and
                    // only stops the spinner.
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
        // The up arrow behaves like back.
        onBackPressed();
        return true;
    }
}
