/*
 * Shows the main screen: a paged news feed held in feed_list and drawn by a RecyclerView, a
 * navigation drawer whose header shows the profile, a church picker and a live-stream toggle, and
 * push registration through OneSignal. Most work is chosen in onResume from flags stored in the
 * "MyPrefsFile" preferences, and checkLoginUser either opens Login or reloads page 1 and the
 * church list. callServer fills feed_list and sets currentPage, lastPage and isLoading, which the
 * scroll listener reads to fetch the next page behind a null placeholder row. actionLike and
 * actionPostComment send one change to the server and swap the matching list entry by position.
 * Network replies arrive through Utils callbacks, and several of them write the same shared
 * fields.
 */
package com.torvatec.timetochurch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.youtube.player.YouTubePlayer;
import com.torvatec.timetochurch.Adapter.FeedAdapter;
import com.torvatec.timetochurch.DataModel.DataModelFeed;
import com.torvatec.timetochurch.Fragment.FragmentVideo;
import com.torvatec.timetochurch.GlobalClass.Utils;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the drawer's item listener itself, so onNavigationItemSelected below receives every
 * drawer tap.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Opened in onCreate on the "MyPrefsFile" file; it holds the login Status, the token sent with
     * each request, the profile fields and the one-shot flags that onResume reads and clears.
     */
    SharedPreferences sharedPref;
    /**
     * Built in onCreate over feed_list itself, so every add, set, remove or clear on the list must
     * be followed by a notify call on this adapter for the rows to match.
     */
    public FeedAdapter adapter;
    /**
     * Rows of the feed in server order; a null entry at the end is the loading placeholder that
     * the scroll listener adds and callServer removes when a page after the first arrives.
     */
    public List<DataModelFeed> feed_list;
    /**
     * Shared by every request that shows a progress spinner; each new show replaces the reference,
     * so a callback dismisses whichever dialog was shown last.
     */
    ProgressDialog prg_dialog;
    Toolbar toolbar;
    NavigationView navigationView;
    AlertDialog testDialog;
    Context context;
    /**
     * spinnerID and activeChID are rebuilt by each syncUserChurch run and indexed like the spinner
     * rows, so spinner position i maps to church id spinnerID[i] and status activeChID[i].
     */
    ArrayList<String> arrCheName, arrChLocation, arrCheID, spinnerID, activeChID, arrCmts, arrImgURL, arrUsrName, arrJoinStatus;
    Spinner spinner;
    /**
     * currentPage and lastPage mirror the last feed reply's current_page and last_page;
     * activeChurchIndex is the row of the last church marked active, used to preselect the
     * spinner.
     */
    int currentPage, activeChurchIndex;
    int lastPage = 0;
    /**
     * True only while more pages remain and no next-page request is pending: callServer sets it
     * when current_page differs from last_page, and the scroll listener clears it before
     * scheduling the next page, so one scroll to the bottom triggers one request.
     */
    boolean isLoading = false;
    // Runs the delayed next-page request; a reload of page 1 cancels what it still holds.
    Handler handler = new Handler();
    /**
     * Scratch values for the feed item being built; callServer and the single-item refresh in
     * onResume overwrite them for each item before passing them to the DataModelFeed constructor.
     */
    String feedLDis, feedSDis, imgURLPost, strCmt, strCmtrimgURL, strCmtrName, imgCount, vidCount, aChurchOnly, churchid = "", event_status, videoURLpost;
    private SwipeRefreshLayout swipeContainer;
    private RecyclerView recyclerView;
    /**
     * Key of a boolean that onCreate sets to true and onResume clears when it starts the
     * live-stream check.
     */
    public static final String SHOW_LIVE_STREAMING_PREF_KEY = "showLiveStreaming";

    /**
     * Builds the drawer, writes the start-up flags, launches the splash screen, starts OneSignal
     * and wires the feed list, its scroll paging and pull-to-refresh; no feed request is made
     * here, the first one comes later from onResume through checkLoginUser or
     * getLiveStreamingStatus.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // FromFlash and the live-stream flag are both set here; onResume does nothing while
        // FromFlash reads true, so its work waits until that flag is cleared. commit writes
        // synchronously, so the values are stored before the splash activity starts.
        sharedPref = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("FromFlash", true);
        editor.putBoolean(SHOW_LIVE_STREAMING_PREF_KEY, true);
        editor.commit();
        // Read back only for the log line below.
        boolean fromFlash = sharedPref.getBoolean("FromFlash", false);
        Log.e("FromFlash", String.valueOf(fromFlash));
        // Started on top of this activity, which stays underneath in the back stack.
        startActivity(new Intent(this, Splashactivity.class));

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Notifications that arrive while the app is in the foreground are shown as system
        // notifications; opening one goes to NotificationOpenHandler, and receiving one is only
        // logged.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new NotificationOpenHandler())
                .setNotificationReceivedHandler(new OneSignal.NotificationReceivedHandler() {
                    @Override
                    public void notificationReceived(OSNotification notification) {
                        Log.e("notification", String.valueOf(notification));
                    }
                })
                .init();

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                String deviceId = getTaskId() + "";
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        feed_list = new ArrayList<>();
        // A one-column grid; the scroll listener casts its manager to LinearLayoutManager, which
        // GridLayoutManager extends, so that cast holds.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(mLayoutManager);//recyclerView setting

        adapter = new FeedAdapter(this, feed_list);
        recyclerView.setAdapter(adapter);
        // Drives paging: it watches for the last row coming fully into view and schedules the next
        // page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Continues only when more pages remain and the last row, not just part of it, is
                // fully visible. Example: with 10 rows and isLoading true, the listener acts once
                // row 9 is completely on screen.
                if (!isLoading || layoutManager == null || layoutManager.findLastCompletelyVisibleItemPosition() != feed_list.size() - 1) {
                    return;
                }
                Log.d("onScrolled", "onScrolled");
                // Cleared at once so that further scroll events during the 3-second wait don't add
                // more placeholders or requests.
                isLoading = false;
                // A null row marks the pending page; callServer removes the last entry when a page
                // after the first arrives.
                feed_list.add(null);
                // The insert is announced from a posted runnable, since RecyclerView can reject
                // adapter notifications made while it is scrolling, which is when this callback
                // runs.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemInserted(feed_list.size() - 1);
                    }
                });

                // Posted on the shared handler so that a pull-to-refresh or checkLoginUser can
                // cancel it with removeCallbacksAndMessages before it runs. Example: after page 2
                // arrived, currentPage is 2 and this asks for page 3.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callServer(currentPage + 1);
                    }
                }, 3000);
            }
        });

        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // currentPage is reset so the page-1 response goes through the branch that clears
                // the old list. A next-page request still waiting would append to the new list.
                currentPage = 0;
                lastPage = 0;
                handler.removeCallbacksAndMessages(null);
                callServer(1);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);

        // The spinner stays on until a page-1 reply reaches callServer, which turns it off in both
        // of its page-1 branches.
        swipeContainer.setRefreshing(true);


        // Putting a null string under "class" in the "dash" file removes that key, since
        // SharedPreferences treats a null value as a remove.
        SharedPreferences preferences = getSharedPreferences("dash", MODE_PRIVATE);
        SharedPreferences.Editor editor3 = preferences.edit();
        editor3.putString("class", null);
        editor3.apply();
    }

    private YouTubePlayer YPlayer;
    /**
     * Gates the spinner listener in syncUserChurch: checkLoginUser sets it false before a sync,
     * and the listener sets it true on any selection it does not act on, so the automatic first
     * selection only arms it.
     */
    Boolean pinnerStatus = Boolean.valueOf(false);
    FrameLayout youtube_fragment;
    /**
     * Gallery text of the item being built, set alongside the other scratch fields in callServer
     * and onResume.
     */
    String strGallery = "";

    /**
     * Decides what to run from flags in sharedPref; each one-shot flag it handles is cleared with
     * commit before its work starts, so a later resume doesn't repeat that work.
     */
    public void onResume() {
        super.onResume();
        //Restore preferences

        boolean fromFlash = sharedPref.getBoolean("FromFlash", false);
        boolean showLiveStreaming = sharedPref.getBoolean(SHOW_LIVE_STREAMING_PREF_KEY, false);

        // Nothing runs while FromFlash is still true, which is the value onCreate writes.
        if (!fromFlash) {
            Log.e("fromFlash", String.valueOf(fromFlash));
            // The drawer header is refreshed on every such resume, so a changed name, email or
            // photo shows without recreating the activity.
            setNavigationViewCOntent();
            // Status defaults to "Logout" when the key is absent, which counts as logged out here
            // and in checkLoginUser.
            String status = sharedPref.getString("Status", "Logout");
            // The flag is cleared before the request, so later resumes skip the live check.
            // getLiveStreamingStatus calls checkLoginUser itself, unless it opens the live video.
            // A login that happened while the flag was still set registers the push id here.
            if (showLiveStreaming && !status.equals("Logout")) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(SHOW_LIVE_STREAMING_PREF_KEY, false);
                // FromLogin is read before the commit that clears it, so the check below still
                // sees the old value.
                boolean fromLogin = sharedPref.getBoolean("FromLogin", false);
                editor.putBoolean("FromLogin", false);
                editor.commit();
                if (fromLogin) {
                    registerforOneSignal();
                }
                getLiveStreamingStatus();
            } else {

            // Opens Login when logged out; otherwise reloads page 1 of the feed and the church
            // list.
            checkLoginUser();
            boolean fromLogin = sharedPref.getBoolean("FromLogin", false);

             // After a fresh login the push id is registered and checkLoginUser runs a second
             // time, which again cancels pending paging and requests page 1.
             if (fromLogin) {
                Log.e("status", String.valueOf(fromLogin));
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("FromLogin", false);
                editor.commit();
                registerforOneSignal();
                checkLoginUser();
            } else {
                // Set after joining a church, so the drawer's church list is fetched again.
                boolean fromJoinChurch = sharedPref.getBoolean("FromJoinChurch", false);

                if (fromJoinChurch) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("FromJoinChurch", false);
                    editor.commit();
                    syncUserChurch();
                }
                boolean ViewComment = sharedPref.getBoolean("ViewComment", false);
                boolean ViewCommentEdit = sharedPref.getBoolean("ViewCommentEdit", false);

                // Both flags mark that an item was changed on the comment screen; only that one
                // row is fetched and replaced at the stored position.
                if (ViewComment && ViewCommentEdit) {
                    // EditPosition is stored as text and must parse as an int; in the reply, an
                    // index outside feed_list makes set throw, which the catch below logs.
                    int editptn = Integer.parseInt(sharedPref.getString("EditPosition", "0"));
                    final String feedId = sharedPref.getString("FeedID", "0");
                    final String feedType = sharedPref.getString("FeedType", "0");
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("ViewComment", false);
                    editor.putBoolean("ViewCommentEdit", false);
                    editor.commit();
                    String token = sharedPref.getString("token", "0");
                    // The path names one feed entry and its type, and the reply is one object with
                    // the same fields as an entry of a feed page, so it is mapped the same way as
                    // in callServer.
                    Utils.callServerMethodGETObject(this, "/newsFeed/" + feedId + "?feed_type=" + feedType, token, new Utils.ServerCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jobj = new JSONObject(response);
                                String date = jobj.getString("created_at");
                                String timespent = TimeDifferentitaion(date);
                                if (jobj.getString("feed_type").equals("music_album")) {
                                    feedLDis = jobj.getString("name");
                                    feedSDis = jobj.getString("path_url");
                                    churchid = jobj.getString("church_id");
                                } else {
                                    feedLDis = jobj.getString("long_description");
                                    feedSDis = jobj.getString("short_description");
                                    churchid = "0";
                                }
                                if (jobj.getString("feed_type").equals("news_event")) {
                                    if (jobj.getString("image_type").equals("YOUTUBE")) {
                                        videoURLpost = jobj.getString("image");
                                        Log.e("video", videoURLpost);
                                    } else {
                                        videoURLpost = "null";
                                    }
                                } else {
                                    videoURLpost = "null";
                                }
                                if (jobj.has("news_event_status")) {
                                    imgURLPost = jobj.getString("image");
                                    if (jobj.getString("news_event_status").equals("COMPLETED")) {
                                        event_status = "completed event";
                                    } else
                                        event_status = "upcoming event";
                                } else {
                                    imgURLPost = "No Image";
                                    event_status = "no event";
                                }
                                if (jobj.has("image_count")) {
                                    imgCount = jobj.getString("image_count");
                                    vidCount = jobj.getString("video_count");
                                    strGallery = jobj.getString("gallery");
                                } else {
                                    imgCount = "0";
                                    vidCount = "0";
                                    strGallery = "No gallery";
                                }
                                if (Integer.parseInt(jobj.getString("comments_count")) > 0) {
                                    JSONObject lastCmnt = jobj.getJSONObject("comments");
                                    strCmt = lastCmnt.getString("comment");
                                    strCmtrimgURL = lastCmnt.getString("user_image_url");
                                    strCmtrName = lastCmnt.getString("user_name");
                                } else {
                                    strCmt = "0";
                                    strCmtrimgURL = "0";
                                    strCmtrName = "0";
                                }
                                DataModelFeed item1 = new DataModelFeed(jobj.getInt("id"), jobj.getString("church_name"), jobj.getString("church_location"), jobj.getString("feed_type"), timespent, feedLDis, feedSDis, imgURLPost, jobj.getString("likes"), jobj.getString("comments_count"), imgCount, vidCount, strCmt, strCmtrimgURL, strCmtrName, jobj.getString("like_status"), strGallery, jobj.getString("church_image"), event_status, churchid, videoURLpost);
                                // Only this row is replaced and announced; the rest of the list
                                // stays as it is.
                                feed_list.set(editptn, item1);
                                adapter.notifyItemChanged(editptn);
                            } catch (Throwable t) {
                                Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                            }
                        }
                    });
                }
            }
        }}
    }

    /**
     * Back first closes an open drawer; otherwise the default back handling runs and the activity
     * is finished.
     */
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Fills the drawer header from the profile stored in sharedPref and wires the live-stream
     * button and the open-on-launch check box; it runs on each handled resume and after each login
     * check, replacing the header's listeners each time.
     */
    void setNavigationViewCOntent() {
        View hdview = navigationView.getHeaderView(0);
        ImageView imgV = hdview.findViewById(R.id.imageView);
        TextView meName = hdview.findViewById(R.id.name);
        TextView meEmialID = hdview.findViewById(R.id.emailid);
        String myName = sharedPref.getString("name", "");
        String myEmail = sharedPref.getString("email", "");
        String myimgURL = sharedPref.getString("ProfileURL", "");
        meName.setText(myName);
        // The literal text "null" is treated as no email and hides the line; an absent key gives
        // an empty string, which is still shown.
        if (!myEmail.equals("null")) {
            meEmialID.setText(myEmail);
            meEmialID.setVisibility(View.VISIBLE);
        } else {
            meEmialID.setVisibility(View.GONE);
        }

        Log.d("Robin", "profile img : " + myimgURL);

        Picasso.with(this)
                .load("http://" + myimgURL)
                .into(imgV);

        hdview.findViewById(R.id.nav_head_live_streaming_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LiveVideoUrl is written by getLiveStreamingStatus; when its reply had no
                // video_url the value saved is null, the key is removed, and this read returns ""
                // and shows the toast.
                String url = sharedPref.getString("LiveVideoUrl", "");
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(MainActivity.this, FragmentVideo.class);
                    intent.putExtra("url", url);
                    intent.putExtra("Is_LiveVideo", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, "Live Streaming not found.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        CheckBox liveStreamingCheckBox = hdview.findViewById(R.id.nav_head_live_streaming_check_box);

        // The open-on-launch choice defaults to true when never set, the same default
        // getLiveStreamingStatus uses.
        boolean openDefault = sharedPref.getBoolean("OpenLiveWhenLauch_App", true);
        liveStreamingCheckBox.setChecked(openDefault);
        // The check box carries the caption view as its tag, so the listener can show or hide it
        // without another lookup.
        liveStreamingCheckBox.setTag(hdview.findViewById(R.id.nav_head_open_default_live_txt));
        liveStreamingCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                // Opens the same "MyPrefsFile" as the field, so the write lands where
                // getLiveStreamingStatus reads OpenLiveWhenLauch_App.
                SharedPreferences sharedPref = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("OpenLiveWhenLauch_App", checked);
                editor.apply();

                View liveTxt = (View) checkBox.getTag();
                if (liveTxt != null) {
                    if (checked) {
                        liveTxt.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the caption's space in the header
                        // layout.
                        liveTxt.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_write).setVisible(false);
        menu.findItem(R.id.action_add).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Handled here only for action_add; other ids go to the default handling.
        if (id == R.id.action_add) {
            startActivity(new Intent(this, com.torvatec.timetochurch.JoinChurch.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each drawer entry opens its own activity; ids not listed only close the drawer.
        // Returning true marks the tapped item as selected.
        int id = item.getItemId();
        if (id == R.id.nav_e_gallery) {
            startActivity(new Intent(this, EventGallery.class));
        } else if (id == R.id.nav_b_verse) {
            startActivity(new Intent(this, bibleVerse.class));
        } else if (id == R.id.nav_donation) {
            startActivity(new Intent(this, Donation.class));
        } else if (id == R.id.nav_album) {
            startActivity(new Intent(this, Album.class));
        } else if (id == R.id.nav_p_reguest) {
            startActivity(new Intent(this, PrayerRequest.class));
        } else if (id == R.id.nav_schedular) {
            startActivity(new Intent(this, Shedular.class));
        } else if (id == R.id.nav_condolences) {
            startActivity(new Intent(this, Condolence.class));
        } else if (id == R.id.nav_testimonial) {
            startActivity(new Intent(this, Testimonial.class));
        } else if (id == R.id.nav_n_board) {
            startActivity(new Intent(this, NoticeBoard.class));
        } else if (id == R.id.nav_message) {
            startActivity(new Intent(this, Message.class));
        } else if (id == R.id.nav_about) {
            startActivity(new Intent(this, About.class));
        } else if (id == R.id.nav_more) {
            startActivity(new Intent(this, SettingActivity.class));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * When logged out, opens Login; when logged in, cancels any waiting next-page request, asks
     * for page 1, refreshes the header and resyncs the church list.
     */
    void checkLoginUser() {
        String status = sharedPref.getString("Status", "Logout");
        if (status.equals("Logout")) {
            startActivity(new Intent(this, com.torvatec.timetochurch.Login.class));
        } else {
            // Cancelling first keeps a scroll-triggered request for the next page from running
            // after the page-1 reload has cleared the list.
            handler.removeCallbacksAndMessages(null);
            callServer(1);
            setNavigationViewCOntent();
            // Re-arms the spinner gate so the automatic selection made by the coming sync doesn't
            // switch churches.
            pinnerStatus = false;
            syncUserChurch();
            Log.e("sratus", status);
        }
    }

    /**
     * Asks the server whether the church is broadcasting, stores the stream url and the server's
     * open-by-default choice, and either opens the live video or goes on to checkLoginUser. A
     * reply that doesn't open the video, a parse error and a network error all end in
     * checkLoginUser.
     */
    private void getLiveStreamingStatus() {
        try {
            Log.d("LiveStreaming", "get Live straming url");
            String token = sharedPref.getString("token", "0");
            Utils.callServerMethodGETObject(this, "/liveStreaming", token, new Utils.ServerCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String url = null;
                        boolean openDefaultApi = false;
                        if (object.has("video_url")) {
                            url = object.getString("video_url");
                        }

                        // open_default must be present; without it getString throws, the stored
                        // url and flag are not updated, and the catch below logs before
                        // checkLoginUser runs.
                        String option = object.getString("open_default");
                        if (option!= null && option.equals("1")) {
                            openDefaultApi = true;
                        }

                        // The video opens only when the server's open_default is "1" and the
                        // user's check box setting is on. Example: open_default "1" with the box
                        // unticked stores the url but goes on to checkLoginUser.
                        boolean openDefaultApp = sharedPref.getBoolean("OpenLiveWhenLauch_App", true);

                        SharedPreferences.Editor editor = sharedPref.edit();
                        // A null url removes the LiveVideoUrl key, which the header button then
                        // reads as empty.
                        editor.putString("LiveVideoUrl", url);// Storing string
                        editor.putBoolean("openDefault", openDefaultApi);
                        editor.commit(); // commit changes

                        Log.d("LiveStreaming", "openDefaultFromApi : " + openDefaultApi + " openDefaultFromApp : " + openDefaultApp);
                        Log.d("LiveStreaming", "response : " + result);

                        if (openDefaultApi && openDefaultApp) {
                            Intent intent = new Intent(MainActivity.this, FragmentVideo.class);
                            intent.putExtra("url", url);
                            intent.putExtra("Is_LiveVideo", true);
                            startActivity(intent);
                            Toast.makeText(MainActivity.this, "Your church is broadcasting live now. You are being directed to the live video screen.", Toast.LENGTH_LONG).show();
                            // Returning here skips checkLoginUser, so no feed request is made from
                            // this reply.
                            return;
                        }

                    } catch (Exception e) {
                        Log.e("LiveStreaming", "onSuccess  Exception ", e);
                    }
                    checkLoginUser();
                }
            }, new Utils.ServerErrorCallback() {
                @Override
                public void onError(VolleyError error) {
                    Log.d("LiveStreaming", "onError : ", error);
                    checkLoginUser();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Waits for OneSignal's ids and, once a user id exists, saves it as "sender" and posts the
     * device details to /registerNotification; a null id sends nothing.
     */
    void registerforOneSignal() {
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.d("debug", "User:" + userId);
                if (userId != null) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("sender", userId);
                    editor.commit();
                    Log.d("debug", "userId:" + userId);
                    String deviceMaker = Build.MANUFACTURER;
                    String deviceVersion = Build.VERSION.RELEASE;
                    try {
                        // player_id and device_name are quoted; the maker's name may hold spaces or
                        // quotes. The other values are written as bare literals and rely on org.json
                        // reading them leniently. If the text fails to parse, the exception is
                        // caught and no registration request is sent.
                        JSONObject jobj = new JSONObject("{\"player_id\":\"" + userId + "\",\"device_type\":Android,\"device_name\":" + JSONObject.quote(deviceMaker) + ",\"device_version\":" + deviceVersion + ",\"app_version\":1.1}");
                        Utils.baseServerCallWithToken(MainActivity.this, "/registerNotification", jobj.toString(), new Utils.ServerCallback() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    // The reply is only checked to be JSON; nothing from it is
                                    // stored.
                                    new JSONObject(response);
                                } catch (Throwable t) {
                                    // prg_dialog may be null if no spinner was shown yet in this
                                    // activity.
                                    if (prg_dialog != null) {
                                        prg_dialog.dismiss();
                                    }
                                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                }
                            }
                        });

                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Fetches the user's churches, puts the last active one in the toolbar title, and rebuilds the
     * header's church display: a note when there are none, the name when there is one, a spinner
     * when there are several.
     */
    void syncUserChurch() {
        try {
            String token = sharedPref.getString("token", "0");
            Utils.callServerMethodGETArray(MainActivity.this, "/userChurchList", token, new Utils.ServerCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONArray jArry = new JSONArray(response);
                        // chName, spinnerID and activeChID are appended in step, so one index
                        // names the same church in all three.
                        ArrayList<String> chName = new ArrayList<>();
                        spinnerID = new ArrayList<>();
                        activeChID = new ArrayList<>();
                        JSONObject churchObj = null;
                        for (int i = 0; i < jArry.length(); i++) {

                            churchObj = new JSONObject(jArry.getString(i));
                            chName.add(churchObj.getString("church_name"));
                            spinnerID.add(churchObj.getString("id"));
                            activeChID.add(churchObj.getString("status"));
                            // After the loop this holds the name of the last church in the reply,
                            // which the one-church case below shows.
                            aChurchOnly = churchObj.getString("church_name");
                            // The last church whose status is "active" wins, and the toolbar shows it.
                            // If none is active, activeChurchIndex keeps its earlier value, which
                            // starts at 0, and the title is left as it was.
                            if (activeChID.get(i).equals("active")) {
                                activeChurchIndex = i;
                                toolbar.setTitle(aChurchOnly);
                            }
                        }

                        View hdview = navigationView.getHeaderView(0);
                        spinner = hdview.findViewById(R.id.spnr_church);

                        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/montserrat_regular.ttf");
                        // The donation entry is hidden on each successful sync, whatever the reply
                        // holds.
                        navigationView.getMenu().findItem(R.id.nav_donation).setVisible(false);

                        TextView navheadText = hdview.findViewById(R.id.tv_nolink_ch);
                        // Example: a reply with two churches shows the spinner with both names and
                        // selects activeChurchIndex; with one, the name is shown as text and the
                        // spinner is hidden.
                        if (chName.size() == 0) {
                            spinner.setVisibility(View.GONE);
                            navheadText.setVisibility(View.VISIBLE);
                            navheadText.setText("No church linked");
                            navheadText.setVisibility(View.VISIBLE);
                        } else if (chName.size() == 1) {
                            spinner.setVisibility(View.GONE);
                            navheadText.setVisibility(View.VISIBLE);
                            navheadText.setText(aChurchOnly);
                            navheadText.setVisibility(View.VISIBLE);
                        } else {
                            spinner.setVisibility(View.VISIBLE);
                            navheadText.setVisibility(View.GONE);
                            final ArrayAdapter<String> churchAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_dropdown_item, chName);
                            spinner.setAdapter(churchAdapter);
                            spinner.setSelection(activeChurchIndex);
                        }

                        // The listener is attached in all three cases, even when the spinner is
                        // hidden.
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View selectedView, final int position, long rowId) {
                                // the first selection after a sync is ignored; only later user picks switch church
                                if (activeChID.get(position).equals("inactive") && pinnerStatus) {
                                    // Only selecting an inactive church, after the gate is armed,
                                    // calls /switchChurch with that row's id.
                                    prg_dialog = ProgressDialog.show(MainActivity.this, "", "Please wait...", true);
                                    try {
                                        String token = sharedPref.getString("token", "0");
                                        Utils.callServerMethodGETObject(MainActivity.this, "/switchChurch/" + spinnerID.get(position), token, new Utils.ServerCallback() {
                                            @Override
                                            public void onSuccess(String response) {
                                                try {
                                                    prg_dialog.dismiss();
                                                    JSONObject responseObj = new JSONObject(response);
                                                    // The reply's token replaces the stored one, so
                                                    // later requests send the new token; the list is
                                                    // then synced again so the toolbar and spinner show
                                                    // the new active church.
                                                    if (responseObj.has("token")) {
                                                        SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                                                        SharedPreferences.Editor editor = settings.edit();
                                                        editor.putString("token", responseObj.getString("token"));
                                                        editor.commit();

                                                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                                                        alertDialog.setTitle("Change Church");
                                                        alertDialog.setMessage("Church changed successfully...");
                                                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                        alertDialog.show();
                                                        syncUserChurch();
                                                    }
                                                } catch (Throwable t) {
                                                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                                }
                                            }
                                        });
                                    } catch (Exception e) {

                                    }
                                } else {
                                    // Choosing an active church, or the automatic first selection,
                                    // only arms the gate.
                                    pinnerStatus = true;
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    } catch (Throwable t) {
                        Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Requests one feed page and merges it: page 1 replaces the list, later pages replace the
     * trailing placeholder and append. A "Token expire" reply logs the user out and sends them to
     * Login through checkLoginUser.
     */
    void callServer(final int cPage) {
        String token = sharedPref.getString("token", "0");
        Utils.callServerMethodGETObject(this, "/newsFeed?page=" + String.valueOf(cPage), token, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.e("res", response);
                    // This exact plain-text reply marks an expired token; Status is set to
                    // "Logout" first so checkLoginUser opens Login instead of reloading.
                    if (response.equals("Token expire")) {
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("Status", "Logout");
                        editor.commit();
                        checkLoginUser();
                    } else {
                        JSONObject jsonObj = new JSONObject(response);
                        Log.d("Feed_data", "" + jsonObj);
                        // Paging state comes from the server reply, not from cPage; the scroll
                        // listener asks for currentPage + 1 next.
                        currentPage = jsonObj.getInt("current_page");
                        lastPage = jsonObj.getInt("last_page");
                        // Example: a reply with current_page 3 removes the last row, which the
                        // scroll listener made null; a page-1 reply clears old rows and stops the
                        // refresh spinner.
                        if (currentPage > 1) {
                            // drop the loading placeholder added on scroll
                            int index = feed_list.size() - 1;
                            feed_list.remove(index);
                        } else if (feed_list.size() > 0) {
                            feed_list.clear();
                            adapter.notifyDataSetChanged();
                            swipeContainer.setRefreshing(false);
                        } else {
                            swipeContainer.setRefreshing(false);
                        }
                        // data is read as a string and parsed again, so it must hold a JSON array.
                        JSONArray jsonObjArr = new JSONArray(jsonObj.getString("data"));
                        for (int i = 0; i < jsonObjArr.length(); i++) {
                            JSONObject jobj = jsonObjArr.getJSONObject(i);
                            String date = jobj.getString("created_at");
                            String timespent = TimeDifferentitaion(date);
                            // music_album entries put name and path_url into the two description
                            // slots and keep their church_id; other types use the long and short
                            // descriptions and church id "0".
                            if (jobj.getString("feed_type").equals("music_album")) {
                                feedLDis = jobj.getString("name");
                                feedSDis = jobj.getString("path_url");
                                churchid = jobj.getString("church_id");
                            } else {
                                feedLDis = jobj.getString("long_description");
                                feedSDis = jobj.getString("short_description");
                                churchid = "0";
                            }
                            // Only news_event entries whose image_type is YOUTUBE carry a video
                            // url, taken from the image field; the rest get the text "null".
                            if (jobj.getString("feed_type").equals("news_event")) {
                                if (jobj.getString("image_type").equals("YOUTUBE")) {
                                    videoURLpost = jobj.getString("image");
                                    Log.e("video", videoURLpost);
                                } else {
                                    videoURLpost = "null";
                                }
                            } else {
                                videoURLpost = "null";
                            }
                            // Entries with news_event_status keep their image and become
                            // "completed event" or "upcoming event"; others get "No Image" and "no
                            // event".
                            if (jobj.has("news_event_status")) {
                                imgURLPost = jobj.getString("image");
                                if (jobj.getString("news_event_status").equals("COMPLETED")) {
                                    event_status = "completed event";
                                } else
                                    event_status = "upcoming event";
                            } else {
                                imgURLPost = "No Image";
                                event_status = "no event";
                            }
                            // When image_count is present, video_count and gallery must be present
                            // too; without it, "0", "0" and "No gallery" are used.
                            if (jobj.has("image_count")) {
                                imgCount = jobj.getString("image_count");
                                vidCount = jobj.getString("video_count");
                                strGallery = jobj.getString("gallery");
                            } else {
                                imgCount = "0";
                                vidCount = "0";
                                strGallery = "No gallery";
                            }
                            // comments_count is a numeric string; above zero, the comments object
                            // holds the latest comment, otherwise the three comment fields are set
                            // to "0".
                            if (Integer.parseInt(jobj.getString("comments_count")) > 0) {
                                JSONObject lastCmnt = jobj.getJSONObject("comments");
                                strCmt = lastCmnt.getString("comment");
                                strCmtrimgURL = lastCmnt.getString("user_image_url");
                                strCmtrName = lastCmnt.getString("user_name");
                            } else {
                                strCmt = "0";
                                strCmtrimgURL = "0";
                                strCmtrName = "0";
                            }
                            DataModelFeed item1 = new DataModelFeed(jobj.getInt("id"), jobj.getString("church_name"), jobj.getString("church_location"), jobj.getString("feed_type"), timespent, feedLDis, feedSDis, imgURLPost, jobj.getString("likes"), jobj.getString("comments_count"), imgCount, vidCount, strCmt, strCmtrimgURL, strCmtrName, jobj.getString("like_status"), strGallery, jobj.getString("church_image"), event_status, churchid, videoURLpost);
                            feed_list.add(item1);
                        }
                        // Example: current_page 2 of last_page 5 sets isLoading, so reaching the
                        // bottom fetches page 3; on page 5 paging stops.
                        if (currentPage == lastPage) {
                            isLoading = false;
                        } else
                            isLoading = true;

                        // One full notify covers the removed placeholder and all appended rows.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Throwable t) {
                    // Any parse failure in the page ends here; the feed keeps whatever rows were
                    // added before it.
                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                }
            }
        });
    }


    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp, read in the device's default time zone, into a
     * label such as "3 days ago", using months of 30 days past 30 days, otherwise the largest of
     * days, hours and minutes that is at least 1, else seconds.
     */
    public String TimeDifferentitaion(String dateString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);

        // An unparsable string makes parse return null, and getTime then throws a
        // NullPointerException to the caller.
        long date1 = formatter.parse(dateString, pos).getTime();
        Date date2 = new Date();
        long diff = date2.getTime() - date1;

        // Each unit truncates, e.g. 5,400,000 ms gives 5400 s, 90 min, 1 hour and 0 days, so the
        // label is "1 hour ago".
        long diffSeconds = diff / 1000;
        long diffMin = diffSeconds / 60;
        long diffHours = diffMin / 60;
        long diffDays = diffHours / 24;
        long diffMonths = diffDays / 30;
        String msg;
        // diffDays ends up holding the count of the chosen unit, for the plural check
        if (diffDays > 30) {
            msg = diffMonths + " month";
            diffDays = diffMonths;
        } else if (diffDays > 0) {
            msg = diffDays + " day";
        } else if (diffHours > 0) {
            msg = diffHours + " hour";
            diffDays = diffHours;
        } else if (diffMin > 0) {
            msg = diffMin + " minute";
            diffDays = diffMin;
        } else {
            msg = diffSeconds + " second";
            diffDays = diffSeconds;
        }
        // Only counts above 1 take the plural, so 1 gives "1 day ago" and 0 gives "0 second ago".
        if (diffDays > 1) {
            msg = msg + "s";
        }
        msg = msg + " ago";
        return msg;
    }

    /**
     * Posts a like for one feed entry and, from the reply's likes total and like_status, swaps in
     * a copy of the row at position with everything else unchanged.
     */
    public void actionLike(final int position, final int id, final String ftype) {
        // The row is captured before the request, so the copy is built from it even if the list
        // changes meanwhile.
        final DataModelFeed item = feed_list.get(position);
        try {
            prg_dialog = ProgressDialog.show(MainActivity.this, "", "Authenticating. Please wait...", true);
            // ftype is placed inside quotes without escaping, so it must not contain a quote; id
            // is written as a bare number.
            JSONObject jobj = new JSONObject("{\"module_name\":\"" + ftype + "\",\"module_id\":" + id + "}");
            Utils.baseServerCallWithToken(this, "/postLike", jobj.toString(), new Utils.ServerCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        prg_dialog.dismiss();
                        JSONObject responseObj = new JSONObject(response);
                        JSONObject userLikes = new JSONObject(responseObj.getString("user_likes"));
                        DataModelFeed itemNew = new DataModelFeed(id, item.getcName(), item.getcLocation(), ftype, item.getDate(), item.getItemOne(), item.getItemTwo(), item.getItemThree(), responseObj.getString("likes"), item.getCmtCount(), item.getImgCount(), item.getVidCount(), item.getStrCmt(), item.getStrCmtrimgURL(), item.getStrCmtrName(), userLikes.getString("like_status"), item.getGallery(), item.getChurch_image(), item.getFeed_status(), item.getChurch_id(), item.getVideoURLPost());
                        feed_list.set(position, itemNew);
                        adapter.notifyItemChanged(position);
                    } catch (Throwable t) {
                        prg_dialog.dismiss();
                        Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Asks for a comment in a dialog, posts it, and on a reply with user_comments swaps in a copy
     * of the row with the new count and latest comment.
     */
    public void actionPostComment(final View v, final int position, final int id, final String ftype) {
        final EditText commentEditText = new EditText(this);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Comment")
                .setMessage("Add your comment here...")
                .setView(commentEditText)
                .setPositiveButton("Post comment", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Hiding the keyboard is wrapped in try because getCurrentFocus can
                            // return null, and a failure there must not stop the post.
                            InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(), 0);
                        } catch (Exception e) {
                        }
                        String comment = String.valueOf(commentEditText.getText());
                        // escapeJava backslash-escapes quotes, backslashes, control characters and
                        // non-ASCII characters, so the text can sit inside the JSON string built
                        // below and parses back to what was typed.
                        comment = StringEscapeUtils.escapeJava(comment);
                        // Only an empty field counts as empty; whitespace alone is posted.
                        if (comment.isEmpty()) {
                            Snackbar.make(v, "Please enter your comment and try again...", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        } else {
                            try {
                                prg_dialog = ProgressDialog.show(MainActivity.this, "", "Authenticating. Please wait...", true);
                                JSONObject jobj = new JSONObject("{\"module_name\":\"" + ftype + "\",\"module_id\":" + id + ",\"comment\":\"" + comment + "\"}");
                                Utils.baseServerCallWithToken(MainActivity.this, "/postComment", jobj.toString(), new Utils.ServerCallback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        try {
                                            prg_dialog.dismiss();
                                            JSONObject responseObj = new JSONObject(response);
                                            // Without user_comments the raw reply text is shown in
                                            // a Snackbar and the row stays as it is.
                                            if (responseObj.has("user_comments")) {
                                                DataModelFeed itemOld = feed_list.get(position);
                                                JSONObject responseCopy = new JSONObject(response);
                                                JSONObject lastCmnt = new JSONObject(responseCopy.getString("user_comments"));
                                                DataModelFeed itemNew = new DataModelFeed(id, itemOld.getcName(), itemOld.getcLocation(), ftype, itemOld.getDate(), itemOld.getItemOne(), itemOld.getItemTwo(), itemOld.getItemThree(), itemOld.getLikeCount(), responseCopy.getString("comments_count"), itemOld.getImgCount(), itemOld.getVidCount(), lastCmnt.getString("comment"), lastCmnt.getString("user_image_url"), lastCmnt.getString("user_name"), itemOld.getLikeStatus(), itemOld.getGallery(), itemOld.getChurch_image(), itemOld.getFeed_status(), itemOld.getChurch_id(), itemOld.getVideoURLPost());
                                                feed_list.set(position, itemNew);
                                                adapter.notifyItemChanged(position);
                                            } else {
                                                Snackbar.make(v, "" + response, Snackbar.LENGTH_LONG)
                                                        .setAction("Action", null).show();
                                            }
                                        } catch (Throwable t) {
                                            // On a parse failure only the spinner is closed; no
                                            // message is shown.
                                            prg_dialog.dismiss();
                                        }
                                    }
                                });
                            } catch (Exception e) {

                            }

                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        // Re-sets the input with 50 px of spacing on the left and right so it doesn't touch the
        // dialog edges.
        dialog.setView(commentEditText, 50, 0, 50, 0);

        dialog.show();
    }

    /**
     * Opening a notification brings this activity forward; REORDER_TO_FRONT moves an existing
     * instance in the task to the front rather than stacking a new one.
     */
    public class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }
}
