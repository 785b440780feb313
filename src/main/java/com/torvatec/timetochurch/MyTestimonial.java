/*
 * Shows the signed-in user's testimonials as a paged list and lets the user edit or delete each
 * one. callServer fetches one page with the saved token, turns the JSON reply into DMTestimonial
 * rows in item_list, and updates currentPage, lastPage and isLoading. The scroll listener reads
 * isLoading to add a null loading row and request the next page, and swipe-to-refresh resets
 * paging and reloads page 1. item_list is the same list object held by TestimonialAdapter, so each
 * change to it is followed by an adapter notify call. deleteAction and editAction confirm in a
 * dialog, call the server, and on success reload the list through callServer(0).
 */
package com.torvatec.timetochurch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torvatec.timetochurch.Adapter.TestimonialAdapter;
import com.torvatec.timetochurch.DataModel.DMTestimonial;
import com.torvatec.timetochurch.GlobalClass.Utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyTestimonial extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TestimonialAdapter adapter;
    /**
     * Backing list shared with the adapter. Besides DMTestimonial rows it may hold one trailing
     * null while a next page is loading, and callServer removes that null by position, as the last
     * element.
     */
    private List<DMTestimonial> item_list;
    private SwipeRefreshLayout swipeContainer;
    /**
     * True only after a reply whose current_page differs from last_page, meaning more pages remain
     * and no next-page request is queued yet.
     */
    boolean isLoading = false;
    /**
     * currentPage starts at 0 as a field default and lastPage is set to 0. Both then hold the
     * current_page and last_page of the latest good reply. For example, after page 2 of 5, the
     * next scroll fetch asks for page 3.
     */
    int currentPage, lastPage = 0;
    /**
     * Shared by delete and edit: reassigned for each request and dismissed in that request's reply
     * callback.
     */
    ProgressDialog prg_dialog;
    TextView tv_norecord;
    // Runs the delayed next-page call; a reload of the list removes it.
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_testimonial);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tv_norecord = findViewById(R.id.txtv_no_recd);
        tv_norecord.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        item_list = new ArrayList<>();

        // One column, so rows stack as in a vertical list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new TestimonialAdapter(this, item_list);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast holds because GridLayoutManager extends LinearLayoutManager.
                LinearLayoutManager lLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if(isLoading && lLayoutManager!=null){
                    // A fetch is queued only when the last row is fully on screen. With 10 rows,
                    // that means position 9.
                    if(lLayoutManager.findLastCompletelyVisibleItemPosition() == item_list.size()-1){
                        // Cleared before anything else, so later scroll events cannot queue a
                        // second fetch for the same page.
                        isLoading = false;
                        // The null placeholder marks the loading row at the end of the list.
                        item_list.add(null);
                        // The insert notice is posted instead of sent here, so the adapter learns
                        // of it after the current scroll callback has returned.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemInserted(item_list.size()-1);
                            }
                        });
                        // The next page is requested 3000 ms later, unless a reload removes it
                        // first; currentPage is read when the delay ends, not when it was scheduled.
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
                // Drops a next-page request still waiting, so it cannot run after paging has been
                // reset.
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
        // The spinner shows during the first load, and callServer's reply stops it.
        swipeContainer.setRefreshing(true);
        // currentPage is still 0 here, so this requests page 1.
        callServer(currentPage + 1);
    }

    /**
     * Requests one page of the user's testimonials and merges the reply into item_list in the
     * callback. On an error reply the requested next_page decides whether rows are kept. Otherwise
     * the reply's current_page decides whether rows are appended or replace the list.
     */
    void callServer(final int next_page){
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // The saved name, or empty if none is stored. It is passed as the same third argument for
        // every row built from this reply.
        final String userName = prefs.getString("name", "");
        // Falls back to "0" when no token is stored.
        final String token = prefs.getString("token", "0");
        String shortURL = "/myTestimonial?page=" + next_page;

        Utils.callServerMethodGETObject(MyTestimonial.this, shortURL, token, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject current_page_object = new JSONObject(result);
                    // An "error" key means there is nothing to show: a reload empties the list,
                    // a later page only drops its loading row. The paging fields and isLoading
                    // keep their earlier values.
                    if (current_page_object.has("error")) {
                        if (next_page > 1) {
                            item_list.remove(item_list.size()-1);
                        } else {
                            item_list.clear();
                            tv_norecord.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        swipeContainer.setRefreshing(false);
                    } else {
                        tv_norecord.setVisibility(View.GONE);
                        // getInt throws if either key is missing, which sends the reply to the
                        // catch below.
                        currentPage = current_page_object.getInt("current_page");
                        lastPage = current_page_object.getInt("last_page");
                        // Page 2 or later removes the trailing null loading row before appending.
                        // Page 1 replaces any rows already shown. Both page-1 branches stop the
                        // spinner.
                        if(currentPage>1){
                            item_list.remove(item_list.size()-1);
                        }else if(item_list.size()>0){
                            item_list.clear();
                            adapter.notifyDataSetChanged();
                            swipeContainer.setRefreshing(false);
                        }else {
                            swipeContainer.setRefreshing(false);
                        }
                        // The data value is read as text and parsed into an array. An empty array
                        // adds no rows.
                        JSONArray data = new JSONArray(current_page_object.getString("data"));

                        // One row per entry, in reply order. If an entry fails, the loop stops,
                        // and rows already added stay in item_list.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject current_list_obj = data.getJSONObject(i);
                            String created_time = current_list_obj.getString("created_at");
                            String ago_time = TimeDifferentitaion(created_time);
                            DMTestimonial item = new DMTestimonial(
                                    current_list_obj.getString("church_name"),
                                    current_list_obj.getString("church_city"),
                                    userName,
                                    current_list_obj.getString("church_image"),
                                    current_list_obj.getString("user_comment"),
                                    ago_time,
                                    current_list_obj.getString("id"));

                            item_list.add(item);
                        }
                        // For example, current 2 and last 5 sets isLoading, so the next scroll to
                        // the end asks for page 3. Current 5 and last 5 stops further fetches.
                        if(currentPage == lastPage){
                            isLoading = false;
                        }else {
                            isLoading = true;
                        }
                        // A full refresh covers both the removed loading row and the appended
                        // rows.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Throwable tx) {
                    // A missing key, bad JSON or an unparsable created_at ends here. The raw
                    // response is logged, the refresh spinner stops, and adapter is not notified
                    // of rows added so far.
                    Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                    swipeContainer.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" time into the largest whole unit elapsed since then. For
     * example, 90 minutes ago gives second 5400, minute 90, hour 1 and day 0, so the result is "1
     * hour ago".
     */
    public String TimeDifferentitaion(String created_time) {
        // Parsed in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // This parse returns null when the text does not match the pattern. getTime then throws a
        // NullPointerException, which callServer's catch handles.
        java.util.Date date = simpleDateFormat.parse(created_time, new ParsePosition(0));
        String timeAgo = "second";
        // rem_time first holds the creation time in milliseconds. It is reused below as the count
        // that decides the plural.
        long rem_time = date.getTime();
        Date nowDate = new Date();
        long dateDiff = nowDate.getTime() - rem_time;

        // Each conversion truncates toward zero, so 119 seconds gives minute 1.
        long second = TimeUnit.MILLISECONDS.toSeconds(dateDiff);
        long minute = TimeUnit.MILLISECONDS.toMinutes(dateDiff);
        long hour = TimeUnit.MILLISECONDS.toHours(dateDiff);
        long day = TimeUnit.MILLISECONDS.toDays(dateDiff);
        // Whole days divided by 30 and truncated, so anything from 31 to 59 days counts as 1
        // month.
        long month = TimeUnit.MILLISECONDS.toDays(dateDiff) / 30;

        // The test is strictly greater than 30, so 30 days shows "30 days ago" and 31 days shows
        // "1 month ago".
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
        // Only counts above 1 get an "s": 1 gives "1 day ago", and 0 gives "0 second ago". A
        // created_at later than the device clock gives a negative second count with no "s".
        if (rem_time > 1) {
            timeAgo = timeAgo + "s";
        }
        return timeAgo + " ago";
    }

    /**
     * Asks for confirmation, then requests deletion of the comment with id cmt_id using the saved
     * token. After the server confirms and the user taps OK, the list is reloaded.
     */
    public void deleteAction(final String cmt_id){
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("TimeToChurch");
        // setCancelable(false) means the dialog closes only through Yes or No, not with back or an
        // outside tap.
        alertDialogBuilder
                .setMessage("Are you sure you want to delete the comment ?")
                .setCancelable(false)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // The progress dialog stays until the reply arrives and is dismissed first
                        // thing in the callback.
                        prg_dialog = ProgressDialog.show(MyTestimonial.this, "", "Authenticating. Please wait...", true);
                        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                        final String token = prefs.getString("token", "0");
                        // The comment id goes into the path, and the request is a GET carrying the
                        // token.
                        String shortURL = "/deleteTestimonial/" + cmt_id;
                        Utils.callServerMethodGETObject(MyTestimonial.this, shortURL, token, new Utils.ServerCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    prg_dialog.dismiss();
                                    JSONObject resObj = new JSONObject(result);
                                    // Only a reply with a success_msg key counts as deleted.
                                    if(resObj.has("success_msg")) {
                                        AlertDialog alertDialog2 = new AlertDialog.Builder(MyTestimonial.this).create();
                                        alertDialog2.setTitle("Delete Comment");
                                        alertDialog2.setMessage("Comment deleted successfully...");
                                        alertDialog2.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // Reloads the list; a page-1 reply or an error
                                                        // reply clears item_list, so the deleted row
                                                        // does not linger.
                                                        handler.removeCallbacksAndMessages(null);
                                                        callServer(0);
                                                    }
                                                });

                                        alertDialog2.show();
                                    }else {
                                        // Any other reply just closes the progress dialog, and the
                                        // list stays as it was.
                                        prg_dialog.dismiss();
                                    }

                                } catch (Throwable tx) {
                                    prg_dialog.dismiss();
                                    Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                                }
                            }
                        });
                    }
                }).setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Opens an editor filled with the comment and posts changed text to /editTestimonial. Empty
     * input gets a Snackbar, and text equal to cmts sends nothing.
     */
    public void editAction(final String cmts, final String id_cmt, final View view, String church_name){
        // The editor is built here and reused as the dialog's view below. cmts + "" shows the text
        // "null" if cmts is null.
        final EditText commentEditText = new EditText(this);
        commentEditText.setText( cmts + "");
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Comment Update")
                .setMessage(""+church_name)
                .setView(commentEditText)
                .setPositiveButton("Update Comment", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // getCurrentFocus can be null when no view has focus. The resulting
                            // exception is swallowed, and the update goes on.
                            mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        } catch(Exception e) {}
                        // escapeJava turns quotes, backslashes, line breaks and non-ASCII
                        // characters into escape sequences so the text can sit inside the quoted
                        // JSON literal below. The unchanged check compares the raw text with the
                        // raw cmts.
                        String comment = StringEscapeUtils.escapeJava(String.valueOf(commentEditText.getText()));
                        // Escaping leaves empty text empty, so this is the same as checking the
                        // raw input.
                        if(comment.isEmpty()) {
                            Snackbar.make(view, String.valueOf("Please enter your comment and try again..."), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }else if(String.valueOf(commentEditText.getText()).equals(cmts)) {
                            Log.d("OK", "comment not update");
                        }else{
                            try{
                                // Shown before the request, then dismissed in the reply callback.
                                prg_dialog = ProgressDialog.show(MyTestimonial.this, "", "Authenticating. Please wait...", true);
                                // id_cmt is inserted without quotes, so the JSON parser reads it
                                // as a bare value. The escaped comment is inserted inside quotes.
                                JSONObject postData = new JSONObject("{\"id\":"+id_cmt+",\"user_comment\":\"" + comment + "\"}");
                                String shortURL = "/editTestimonial";
                                Utils.baseServerCallWithToken(MyTestimonial.this, shortURL, postData.toString(), new Utils.ServerCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            prg_dialog.dismiss();
                                            JSONObject resObj = new JSONObject(result);
                                            // A reply holding an id key counts as a successful
                                            // update.
                                            if(resObj.has("id")) {
                                                AlertDialog alertDialog2 = new AlertDialog.Builder(MyTestimonial.this).create();
                                                alertDialog2.setTitle("Comment");
                                                alertDialog2.setMessage("Comment updated successfully...");

                                                alertDialog2.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                // Drops any waiting next-page request before the
                                                                // reload, so it cannot append to the reloaded list.
                                                                handler.removeCallbacksAndMessages(null);
                                                                callServer(0);
                                                            }
                                                        });
                                                alertDialog2.show();
                                            }else{
                                                // Any other reply is shown raw in a Snackbar. The
                                                // progress dialog was already dismissed above.
                                                Snackbar.make(view, "" + result, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                            }
                                        } catch (Throwable tx) {
                                            prg_dialog.dismiss();
                                        }
                                    }
                                });

                            }catch (Exception e ) {}
                        }
                    }
                }).setNegativeButton("Cancel", null).create();

        // Re-sets the same editor with 50-pixel left and right spacing inside the dialog, before
        // it is shown.
        alertDialog.setView(commentEditText, 50, 0, 50, 0);
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Reuses the shared main menu but hides its add item on this screen.
        MenuItem addGroup = menu.findItem(R.id.action_add);
        addGroup.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The write item opens WriteTestimonial. All other items fall through to the default
        // handling.
        if (id == R.id.action_write) {
            startActivity(new Intent(this, WriteTestimonial.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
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
