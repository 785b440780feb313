/*
 * Shows the user's donation history as a list that loads one more page each time the user scrolls
 * to the end. onCreate sets up the list and a scroll listener, then requests page 1. callServer
 * fetches a page with the token saved in preferences and appends its rows. The listener and the
 * response handler share currentPage, lastPage and isLoading. A response sets isLoading only when
 * pages remain, and the listener clears it before adding a null placeholder row and scheduling the
 * next request, so only one page is requested at a time.
 */
package com.torvatec.timetochurch;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.torvatec.timetochurch.Adapter.DonationHisAdapter;
import com.torvatec.timetochurch.DataModel.DataModelDonHis;
import com.torvatec.timetochurch.GlobalClass.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DonationHistory extends AppCompatActivity {

    private DonationHisAdapter adapter;
    ProgressBar progressBar;
    private List<DataModelDonHis> dHis_list;
    /**
     * Page number the server last reported. It is 0 until the first response, so the first request
     * asks for page 1.
     */
    int currentPage;
    /**
     * True only while the server says more pages remain and no next-page request is waiting.
     */
    boolean isLoading = false;
    int lastPage = 0;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation_history);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The bar covers the first load, and every response hides it.
        progressBar = findViewById(R.id.pBar);
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = findViewById(R.id.recyclerView);
        dHis_list = new ArrayList<>();

        // A one-column grid. GridLayoutManager extends LinearLayoutManager, which is why the
        // listener below can cast to it.
        GridLayoutManager manager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(manager);
        adapter = new DonationHisAdapter(this, dHis_list);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Fires when the last list item is completely visible. isLoading is cleared first
                // so that later scroll events cannot schedule a second request before the response
                // arrives.
                if ((isLoading) && (layoutManager != null) && (layoutManager.findLastCompletelyVisibleItemPosition() == dHis_list.size() - 1)) {
                    Log.d("onScrolled", "onScrolled");

                    isLoading = false;

                    // The null entry stands for the pending page, and the response removes it
                    // before adding rows.
                    dHis_list.add(null);

                    // RecyclerView does not allow adapter notifications inside a scroll callback,
                    // so the insert is posted to run afterward.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemInserted(dHis_list.size() - 1);
                        }
                    });

                    Handler handler = new Handler();
                    // The next page is requested after a fixed delay of 3000 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callServer(currentPage + 1);
                        }
                    }, 3000);
                }
            }
        });
        callServer(currentPage + 1);

    }

    void callServer(final int page) {
        SharedPreferences myPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // If no token is stored, "0" is sent.
        final String token = myPrefs.getString("token", "0");
        Utils.callServerMethodGETObject(DonationHistory.this, "/donationHistory?page=" + page, token,
                new Utils.ServerCallback() {
                    @Override
                    public void onSuccess(final String result) {

                        try {
                            progressBar.setVisibility(View.GONE);
                            JSONObject jObject = new JSONObject(result);

                            // Page numbers come from the response, not from the requested page.
                            // With current_page 2 and last_page 5, isLoading becomes true below
                            // and another page can load. With 5 and 5 it becomes false and
                            // scrolling stops fetching.
                            currentPage = jObject.getInt("current_page");
                            lastPage = jObject.getInt("last_page");


                            // Only pages after the first had a placeholder added before them, and
                            // it is the last entry in the list at this point.
                            if (currentPage > 1) {
                                dHis_list.remove(dHis_list.size() - 1);
                            }

                            JSONArray jArray = new JSONArray(jObject.getString("data"));

                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject oneObject = jArray.getJSONObject(i);

                                String dstring = oneObject.getString("donated_date");
                                // Turns each yyyy-MM-dd HH:mm:ss timestamp into dd-MM-yyyy and
                                // drops the time. A value that does not parse throws, and the
                                // catch below skips the remaining rows and the adapter refresh.
                                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dstring);
                                String formattedTime = new SimpleDateFormat("dd-MM-yyyy").format(date);

                                DataModelDonHis dHis = new DataModelDonHis(formattedTime,
                                        oneObject.getString("category_name"),
                                        oneObject.getString("amount"));

                                dHis_list.add(dHis);

                            }

                            if (currentPage == lastPage) {
                                isLoading = false;
                            } else {
                                isLoading = true;
                            }

                            adapter.notifyDataSetChanged();

                        } catch (Throwable tx) {
                            // Any failure, such as a missing key or a bad date, only logs the raw
                            // response. isLoading is not set here, so no further page is
                            // requested.
                            Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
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
        // Up in the action bar is handled as Back, and returning true reports it as handled.
        onBackPressed();
        return true;
    }
}
