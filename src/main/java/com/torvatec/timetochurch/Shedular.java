/*
 * Lists upcoming events for a chosen year as a paged list that grows as the user scrolls, loaded
 * from the server's /upcomingEvents endpoint. onCreate wires the list, the pull-to-refresh spinner
 * and the year button, then loads page 1 of the current year. The scroll listener appends a null
 * loading row and, three seconds later, asks callServer for the next page, but only while
 * isLoading is set. Each response updates currentPage and lastPage, replaces or extends item_list,
 * which the adapter reads directly, and sets isLoading again only if more pages remain.
 */
package com.torvatec.timetochurch;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvatec.timetochurch.Adapter.ShedularAdapter;
import com.torvatec.timetochurch.DataModel.DMShedular;
import com.torvatec.timetochurch.GlobalClass.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Shedular extends AppCompatActivity implements View.OnClickListener {
    /**
     * Rows shared with the adapter by reference, so every change here must be followed by an
     * adapter notify call before the list is next drawn.
     */
    private List<DMShedular> item_list;
    private RecyclerView recyclerView;
    private ShedularAdapter adapter;
    Button btn_year;
    private SwipeRefreshLayout swipeContainer;
    private LinearLayout ll_cmptEvnt;
    TextView tv_norecord;
    /**
     * Set to this year each time the year dialog opens, and used as the label of its first choice.
     */
    int year;
    /**
     * True only after a response that reported more pages. The scroll listener clears it as soon
     * as it queues a fetch, so reaching the bottom queues one fetch per page.
     */
    boolean isLoading = false;
    /**
     * Last page number the server reported. It starts at 0, so the first request in onCreate asks
     * for page 1.
     */
    int currentPage;
    /**
     * Compared with currentPage after each response to decide whether isLoading is set again.
     */
    int lastPage = 0;
    /**
     * Runs the delayed next-page fetch. A refresh or a year change drops a fetch still waiting.
     */
    Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shedular);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tv_norecord = findViewById(R.id.txtv_no_recd);
        tv_norecord.setVisibility(View.GONE);

        btn_year = findViewById(R.id.year);
        Calendar currentYear = Calendar.getInstance();
        // The button label doubles as the selected year: every request reads the year back from
        // this text.
        btn_year.setText("" + currentYear.get(Calendar.YEAR));
        btn_year.setOnClickListener(this);


        ll_cmptEvnt = findViewById(R.id.ll_cmpted_evnt);
        ll_cmptEvnt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Shedular.this, CompletedEvent.class));
            }
        });
        //***************************RecyclerView Events********************

        recyclerView = findViewById(R.id.recyclerView);
        item_list = new ArrayList<>();
        // A grid with a span count of 1 is a single column. GridLayoutManager extends
        // LinearLayoutManager, so the cast in the scroll listener below succeeds.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ShedularAdapter(Shedular.this, item_list);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (isLoading) {
                    // The fetch starts only when the last row is fully on screen. For example,
                    // with 10 rows it starts once position 9 is completely visible.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == item_list.size() - 1) {
                        //bottom of list!
                        isLoading = false;

                        // null entry acts as the loading row
                        item_list.add(null);

                        // The notify call is posted rather than made here because RecyclerView
                        // does not accept adapter changes from inside a scroll callback.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemInserted(item_list.size() - 1);
                            }
                        });

                        // currentPage is read when this runs, three seconds later. By then a
                        // response may have changed it, or a refresh or year change may have
                        // removed this callback.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callServer(currentPage + 1, btn_year.getText().toString());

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
                // Only the counters are reset here and a waiting next-page fetch is dropped; the
                // page-1 response itself clears the old rows.
                handler.removeCallbacksAndMessages(null);
                currentPage = 0;
                lastPage = 0;
                callServer(1, btn_year.getText().toString());
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);
        // The spinner shows during the first load and stops once the response is handled.
        swipeContainer.setRefreshing(true);


        // currentPage is still 0 here, so this asks for page 1.
        callServer(currentPage + 1, btn_year.getText().toString());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.year) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Event year");
            final int thisYear = Calendar.getInstance().get(Calendar.YEAR);
            // The dialog offers this year and the next four: this year plus 0, 1, 2, 3 and 4.
            year = thisYear - 0;
            final int yearOne = thisYear - 0 + 1;
            final int yearTwo = thisYear - 0 + 2;
            final int yearThree = thisYear - 0 + 3;
            final int yearFour = thisYear - 0 + 4;
            String[] items = new String[]{"" + year, "" + yearOne, "" + yearTwo, "" + yearThree, "" + yearFour};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // As a refresh does, a waiting next-page fetch is dropped and paging starts
                    // again from page 1 of the new year.
                    handler.removeCallbacksAndMessages(null);
                    currentPage = 0;
                    lastPage = 0;
                    isLoading = false;
                    // The cases differ only in which year label is written. Unlike a refresh, a
                    // year change empties the list at once, so no rows of the old year stay
                    // visible while page 1 of the new year loads.
                    switch (which) {
                        case 0:
                            btn_year.setText("" + year);
                            swipeContainer.setRefreshing(true);
                            item_list.clear();
                            adapter.notifyDataSetChanged();
                            callServer(1, btn_year.getText().toString());
                            break;
                        case 1:
                            btn_year.setText("" + yearOne);
                            swipeContainer.setRefreshing(true);
                            item_list.clear();
                            adapter.notifyDataSetChanged();
                            callServer(1, btn_year.getText().toString());
                            break;
                        case 2:
                            btn_year.setText("" + yearTwo);
                            swipeContainer.setRefreshing(true);
                            item_list.clear();
                            adapter.notifyDataSetChanged();
                            callServer(1, btn_year.getText().toString());
                            break;
                        case 3:
                            btn_year.setText("" + yearThree);
                            swipeContainer.setRefreshing(true);
                            item_list.clear();
                            adapter.notifyDataSetChanged();
                            callServer(1, btn_year.getText().toString());
                            break;
                        case 4:
                            btn_year.setText("" + yearFour);
                            swipeContainer.setRefreshing(true);
                            item_list.clear();
                            adapter.notifyDataSetChanged();
                            callServer(1, btn_year.getText().toString());
                            break;
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    /**
     * Fetches one page of events for the given year and applies it to the list. A page above 1
     * expects the null loading row to be the last item, because the response removes the last item
     * before appending.
     */
    void callServer(final int pageNo,final  String year) {
        final SharedPreferences sharedPref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // The token defaults to "0" when none is saved, and it is sent as is.
        String token = sharedPref.getString("token", "0");
        // For example, page 2 of the year on the button builds the path
        // /upcomingEvents?year=<year>&page=2.
        Utils.callServerMethodGETObject(this, "/upcomingEvents?year="+year+"&page=" + pageNo, token, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // An expired session marks Status as Logout, stops the spinner and sends the
                    // user to Login, closing this screen.
                    if (result.equals("Token expire")) {
                        final SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("Status", "Logout");
                        editor.commit();
                        swipeContainer.setRefreshing(false);
                        startActivity(new Intent(Shedular.this, Login.class));
                        finish();
                    } else {
                        JSONObject object = new JSONObject(result);
                        if (object.has("error")) {
                            // An error field in the response means there are no events to show.
                            // For a later page the loading row is dropped and the rows shown stay.
                            if (pageNo > 1) {
                                // Removes the null loading row that the scroll listener appended
                                // for this page.
                                item_list.remove(item_list.size() - 1);
                                adapter.notifyDataSetChanged();
                            } else {
                                tv_norecord.setVisibility(View.VISIBLE);
                            }
                            swipeContainer.setRefreshing(false);
                        } else {
                            tv_norecord.setVisibility(View.GONE);
                            // The server's page numbers replace the local counters, so later
                            // requests follow what the server reports rather than what was
                            // requested.
                            currentPage = object.getInt("current_page");
                            lastPage = object.getInt("last_page");
                            if (currentPage > 1) {
                                // Drops the trailing loading row before this page's rows are
                                // appended. The notify call after the loop covers both changes.
                                item_list.remove(item_list.size() - 1);
                            } else {
                                // A page-1 response replaces rows left by an earlier load, which
                                // is how a pull-to-refresh clears the old list.
                                if (item_list.size() > 0) {
                                    item_list.clear();
                                    adapter.notifyDataSetChanged();
                                    swipeContainer.setRefreshing(false);
                                } else {
                                    swipeContainer.setRefreshing(false);
                                }
                            }
                            // The data field is read as a string and parsed again as an array.
                            JSONArray array = new JSONArray(object.getString("data"));

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);


                                //*************************Date format Date,Month*******************
                                String date = jsonObject.getString("created_at");
                                // created_at must match this pattern. A value that does not match
                                // throws ParseException into the catch below, and the rest of that
                                // page is not added.
                                SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date newDate = spf.parse(date);
                                // Keeps the two-digit day of the month; the next steps derive the
                                // short month name, both in the default locale.
                                date = new SimpleDateFormat("dd").format(newDate);
                                Date newDate1 = spf.parse(jsonObject.getString("created_at"));
                                String month = new SimpleDateFormat("MMM").format(newDate1);


                                // The day is passed with a trailing space appended.
                                DMShedular shedular = new DMShedular(jsonObject.getString("short_description"), jsonObject.getString("long_description"), date + " ", month, jsonObject.getInt("id"));
                                item_list.add(shedular);

                            }
                            // For example, current_page 2 of last_page 3 sets isLoading, so the
                            // next scroll to the bottom fetches page 3. With current_page 3 of
                            // last_page 3, no further fetch happens.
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
    //Toolbar backButton
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button and returns true to mark the event
        // handled.
        onBackPressed();
        return true;
    }
}
