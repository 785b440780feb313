/*
 * Lists music albums in a single-column grid, one page at a time, with pull-to-refresh. callServer
 * builds the /musicAlbum query and appends the page's albums to the adapter's list. It also
 * records whether more pages remain, which lets the scroll listener add a loading row and request
 * the next page after three seconds. When the screen is opened with the FromFeed flag set, the
 * church id from the intent filters this request and every later one. A "Token expire" reply signs
 * the user out and opens Login.
 */
package com.torvatec.timetochurch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torvatec.timetochurch.Adapter.AlbumAdapter;
import com.torvatec.timetochurch.DataModel.DMAlbum;
import com.torvatec.timetochurch.GlobalClass.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Album extends AppCompatActivity {

    private RecyclerView recyclerView;

    private List<DMAlbum> item_List;
    private AlbumAdapter adapter;

    TextView tv_norecord;

    /**
     * strALbumParam holds the last request path. strChurchParam is empty until FromFeed is seen,
     * and then stays set for the life of this screen.
     */
    String strALbumParam="";
    String strChurchParam="";

    private SwipeRefreshLayout swipeContainer;
    // Delays the next-page request; a refresh removes a pending one.
    android.os.Handler handler = new android.os.Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tv_norecord = findViewById(R.id.txtv_no_recd);
        tv_norecord.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        item_List = new ArrayList<>();

        // A GridLayoutManager with one span lays out a plain vertical list. Because it extends
        // LinearLayoutManager, the cast in the scroll listener succeeds.
        final GridLayoutManager manager = new GridLayoutManager(this, 1);

        recyclerView.setLayoutManager(manager);
        adapter = new AlbumAdapter(this, item_List);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // The next page is requested only when more pages exist and the last album is
                // fully visible. Clearing the flag first stops repeated scroll events from
                // scheduling duplicate requests.
                if (isLoading && linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == item_List.size() - 1) {

                    isLoading = false;
                    // A null entry acts as the loading row at the end of the list. callServer
                    // removes it when the next reply arrives.
                    item_List.add(null);


                    // The insert notification is posted so the adapter is not changed inside the
                    // scroll callback.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemInserted(item_List.size() - 1);
                        }
                    });

                    // The field handler is used rather than a new one, so a pull-to-refresh can
                    // cancel this pending request.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {


                            callServer(currentPage+1);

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

                // Paging state is reset, and a pending next-page request dropped, so the reload
                // replaces the list as page 1.
                handler.removeCallbacksAndMessages(null);
                currentPage=0;
                lastPage=0;

                callServer(1);
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);
        // The refresh spinner shows for the first load. It is stopped on "Token expire", an "error"
        // response or page 1.
        swipeContainer.setRefreshing(true);
        // This is the initial load: page 0 + 1 = 1.
        callServer(currentPage+1);
    }

    /**
     * True only after a page that the server reports as not the last. Refresh leaves this flag as
     * it was.
     */
    boolean isLoading = false;

    /**
     * currentPage starts at the field default of 0.
     */
    int currentPage,lastPage=0;

    void callServer(int pageNo)
    {

        final SharedPreferences sharedPref = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // The FromFeed flag is used once: it is cleared before the first request, and the church
        // filter it sets holds for later pages and refreshes of this screen.
        Boolean fromFeed = sharedPref.getBoolean("FromFeed",false);
        if(fromFeed)
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("FromFeed", false);
            editor.commit();

            // The church id comes from the launching intent, and this suffix is kept for later
            // pages.
            strChurchParam = "&church="+getIntent().getStringExtra("ChurchID");
        }
        // For example, page 2 with church id 7 gives "/musicAlbum?page=2&church=7". Without the
        // flag the path is just "/musicAlbum?page=2".
        strALbumParam = "/musicAlbum?page="+pageNo+strChurchParam;
        String token = sharedPref.getString("token", "0");
        Utils.callServerMethodGETObject(this, strALbumParam, token, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    // A literal "Token expire" body marks Status as Logout, stops the spinner and
                    // opens Login in place of this screen.
                    if(result.equals("Token expire")) {
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("Status", "Logout");
                        editor.commit();
                        swipeContainer.setRefreshing(false);
                        startActivity(new Intent(Album.this, Login.class));
                        finish();
                    }
                    else {

                        JSONObject obj = new JSONObject(result);

                        // An "error" key for page 1 shows the no-record text. For a later page it
                        // drops the loading row and keeps the albums shown. Paging state is left
                        // unchanged.
                        if(obj.has("error")) {
                            if (pageNo > 1) {
                                // The last entry is removed only if it is the null loading row.
                                // The notify index is the removed row's old position, which equals
                                // the list's new size.
                                if (item_List.size() > 0 && item_List.get(item_List.size() - 1) == null) {
                                    item_List.remove(item_List.size() - 1);
                                    adapter.notifyItemRemoved(item_List.size());
                                }
                            } else {
                                tv_norecord.setVisibility(View.VISIBLE);
                            }
                            swipeContainer.setRefreshing(false);
                        }
                        else {
                            tv_norecord.setVisibility(View.GONE);
                            currentPage = obj.getInt("current_page");
                            lastPage = obj.getInt("last_page");
                            // On later pages the last entry is the loading row, so it is removed
                            // here. The full notify below covers this removal.
                            if (currentPage > 1) {
                                item_List.remove(item_List.size() - 1);
                            } else {
                                // Page 1, whether the first load or a refresh, replaces the whole
                                // list. Either way the refresh spinner is stopped.
                                if (item_List.size() > 0) {
                                    item_List.clear();
                                    adapter.notifyDataSetChanged();

                                    swipeContainer.setRefreshing(false);
                                }
                                else {
                                    swipeContainer.setRefreshing(false);
                                }



                            }


                                JSONArray jsonArray = new JSONArray(obj.getString("data"));

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);


                                    // Each album is built from its id, name and music_count. A
                                    // non-numeric id or count throws into the catch, so the
                                    // remaining rows of that page are not added.
                                    DMAlbum alist = new DMAlbum(
                                            jsonObject.getInt("id"),
                                            jsonObject.getString("name"),
                                            jsonObject.getInt("music_count"));
                                    item_List.add(alist);


                                }

                            // More pages remain exactly when current_page differs from last_page.
                            // For example, page 1 of 3 sets the flag.
                            if (currentPage == lastPage) {
                                isLoading = false;
                            } else {
                                isLoading = true;
                            }

                                // One full notify covers the removed loading row, the cleared list
                                // and the appended albums together.
                                adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Throwable t) {
                    // Failures are only logged together with the raw response. The list and the
                    // paging fields keep whatever state they reached before the error.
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
        // The Up arrow reuses the Back behaviour. Returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }

}
