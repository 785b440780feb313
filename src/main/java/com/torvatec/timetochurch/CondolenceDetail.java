/*
 * Shows one condolence entry with its paginated comment thread, and lets the user post, edit and
 * delete comments. onCreate reads the "conID" extra. getConDetails then fills the header views,
 * and getConComment(con_id, 1) fills item_list, which the adapter renders. Scrolling to the bottom
 * while more pages remain appends a null placeholder and, after a delay, requests the next page;
 * that response strips the placeholder. Posting, editing and deleting each call the server under
 * the shared progress dialog, and the success dialog's OK reloads the thread from page 1.
 */
package com.torvatec.timetochurch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvatec.timetochurch.Adapter.ConCommentAdapter;
import com.torvatec.timetochurch.DataModel.DMConComments;
import com.torvatec.timetochurch.GlobalClass.Utils;
import com.squareup.picasso.Picasso;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CondolenceDetail extends AppCompatActivity {

    /**
     * Shared by post, edit and delete: each assigns a new dialog here, and its server callback
     * dismisses whichever dialog the field holds at that moment.
     */
    ProgressDialog prg_dialog;
    /**
     * Condolence id from the "conID" extra. It is used in every request URL and as the JSON
     * module_id, where it is inserted unquoted, so it is read as a JSON number.
     */
    String con_id;

    TextView tv_Name, tv_BDate, tv_DDate, tv_description, tv_age;
    ImageView profilePhoto;

    private RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter. Besides comment models it holds one trailing null
     * while a next page is being fetched.
     */
    private List<DMConComments> item_list;
    private ConCommentAdapter adapter;

    //loadmore
    int currentPage;
    /**
     * Despite the name, true means more pages remain and reaching the bottom may trigger a fetch.
     * getConComment sets it from current_page versus last_page, and onScrolled clears it once a
     * fetch is scheduled, so one bottom reach schedules at most one request.
     */
    boolean isLoading = false;
    /**
     * Last page number reported by the server; it is compared with currentPage after each
     * response.
     */
    int lastPage = 0;
    /**
     * Runs the delayed next-page fetch; reloading page 1 after a post, edit or delete removes a
     * pending one.
     */
    Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condolence_detail);

        // The up arrow is routed to onBackPressed by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // If the extra is missing this is null, and string concatenation then puts the text "null"
        // into request URLs.
        con_id = getIntent().getStringExtra("conID");
        //write comment
        FloatingActionButton fab_cmt = findViewById(R.id.wri_cmt);
        fab_cmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A new EditText is created on each click, so each comment dialog starts empty.
                final EditText commentEditText = new EditText(CondolenceDetail.this);
                final AlertDialog dialog = new AlertDialog.Builder(CondolenceDetail.this)
                        .setTitle("Comment")
                        .setMessage("Add your comment here...")
                        .setView(commentEditText)
                        .setPositiveButton("Post comment", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Hides the keyboard. getCurrentFocus may return null, and any
                                    // exception here is ignored so that posting continues.
                                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.hideSoftInputFromWindow(CondolenceDetail.this.getCurrentFocus().getWindowToken(), 0);
                                } catch (Exception e) {
                                }
                                // escapeJava turns quotes, backslashes, newlines and non-ASCII
                                // characters into backslash escapes. That lets the text sit inside
                                // the hand-built JSON string literal below, and JSONObject decodes
                                // it back. Empty input stays empty, but whitespace-only input is
                                // not rejected.
                                final String comment = StringEscapeUtils.escapeJava(String.valueOf(commentEditText.getText()));
                                if (comment.isEmpty()) {
                                    Snackbar.make(view, "Please enter your comment and try again...", Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                } else {
                                    try {
                                        // Shown before the request and dismissed as the first step
                                        // of onSuccess.
                                        prg_dialog = ProgressDialog.show(CondolenceDetail.this, "", "Authenticating. Please wait...", true);
                                        // Example: con_id 12 and the text hi give
                                        // {"module_name":"condolence","module_id":12,"comment":"hi"}.
                                        String json = "{\"module_name\":\"condolence\",\"module_id\":" + con_id + ",\"comment\":\"" + comment + "\"}";
                                        JSONObject object = new JSONObject(json);
                                        // The object is serialized again and sent to /condolence;
                                        // onSuccess receives the raw response text.
                                        Utils.baseServerCallWithToken(CondolenceDetail.this, "/condolence", object.toString(), new Utils.ServerCallback() {
                                            @Override
                                            public void onSuccess(String result) {
                                                try {
                                                    prg_dialog.dismiss();
                                                    JSONObject resultData = new JSONObject(result);
                                                    // A module_name key in the response counts as
                                                    // success; any other JSON body is shown verbatim in
                                                    // a Snackbar.
                                                    if ((resultData.has("module_name"))) {
                                                        AlertDialog alertDialog = new AlertDialog.Builder(CondolenceDetail.this).create();
                                                        alertDialog.setTitle("Comment");
                                                        alertDialog.setMessage("Comment has been posted successfully...");
                                                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                handler.removeCallbacksAndMessages(null);
                                                                // A page-1 reload clears item_list before adding
                                                                // rows, so the new comment appears without
                                                                // duplicating existing ones.
                                                                getConComment(con_id, 1);
                                                            }
                                                        });
                                                        alertDialog.show();
                                                    }
                                                    else {
                                                        Snackbar.make(view, "" + result, Snackbar.LENGTH_LONG)
                                                                .setAction("Action", null).show();
                                                    }
                                                } catch (Throwable tx) {
                                                    // A response that is not JSON only closes the
                                                    // progress dialog.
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
                // Sets the same EditText again, with 50 pixels of left and right spacing inside
                // the dialog.
                dialog.setView(commentEditText, 50, 0, 50, 0);
                dialog.show();
            }
        });


        recyclerView = findViewById(R.id.recyclerView);
        item_list = new ArrayList<>();
        // A one-column grid. GridLayoutManager extends LinearLayoutManager, which is why the
        // scroll listener's cast succeeds.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ConCommentAdapter(this, item_list);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Acts only while more pages remain.
                if (isLoading) {
                    // Fires when the last list entry is fully visible. With an empty list, size()
                    // - 1 is -1, which also matches the NO_POSITION result.
                    if (lm != null && lm.findLastCompletelyVisibleItemPosition() == item_list.size() - 1) {
                        // Cleared before scheduling, so further scroll events don't queue more
                        // fetches.
                        isLoading = false;
                        // The null entry is the loading placeholder; the next page's response
                        // removes the last item when current_page is above 1.
                        item_list.add(null);
                        // The insert notification is posted rather than issued inside onScrolled,
                        // because RecyclerView rejects adapter change notifications during a
                        // scroll callback.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemInserted(item_list.size() - 1);
                            }
                        });
                        // The 3000 ms delay keeps the placeholder on screen before the request.
                        // currentPage is read when the runnable runs, not when it is scheduled.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getConComment(con_id, currentPage + 1);
                            }
                        }, 3000);
                    }
                }
            }
        });


        tv_Name = findViewById(R.id.name);
        tv_BDate = findViewById(R.id.bdate);
        tv_DDate = findViewById(R.id.ddate);
        tv_description = findViewById(R.id.description);
        profilePhoto = findViewById(R.id.pimgv);
        tv_age = findViewById(R.id.age);
        // The header and the first comment page are requested independently, so their responses
        // may arrive in either order.
        getConDetails(con_id);
        getConComment(con_id, 1);
    }


    /**
     * Fetches the condolence record with the stored token, sending "0" when none is saved, and
     * fills the header views.
     */
    private void getConDetails(final String con_id) {
        final SharedPreferences pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        final String token = pref.getString("token", "0");
        Utils.callServerMethodGETObject(CondolenceDetail.this, "/condolenceView/" + con_id, token, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Expects a "condolence" object. A missing key or an unparseable date throws
                    // into the catch, which only logs; the dates are parsed before any view is
                    // set.
                    final JSONObject jsonroot = new JSONObject(result);
                    JSONObject json = jsonroot.getJSONObject("condolence");
                    String b_date = json.getString("birth_date");
                    // Dates arrive as year-month-day and are shown as two-digit day, abbreviated
                    // month name and year; the month name follows the device's default locale.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date parsed = format.parse(b_date);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                    String b_date_n = sdf.format(parsed);

                    String d_date = json.getString("death_date");
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                    Date parsed1 = format1.parse(d_date);
                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy");
                    String d_date_n = sdf1.format(parsed1);

                    tv_Name.setText(json.getString("name"));
                    tv_BDate.setText("Born : " + b_date_n);
                    tv_DDate.setText("Death : " + d_date_n);
                    tv_age.setText("Age : " + json.getString("age"));
                    tv_description.setText(json.getString("short_description"));

                    // A JSON null comes back from getString as the text "null". That string and an
                    // empty value both leave the image view as it is.
                    if (json.getString("image_url")==null || json.getString("image_url").isEmpty() || json.getString("image_url").equals("null")){
                    }else {
                        Picasso.with(CondolenceDetail.this).load("http://"+json.getString("image_url")).into(profilePhoto);
                    }
                } catch (Throwable tx) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                }
            }
        });
    }

    /**
     * Loads one page of comments. Page 1 replaces the list; a later page replaces the trailing
     * placeholder and appends. It also updates currentPage, lastPage and isLoading, which drive
     * the scroll listener.
     */
    public void getConComment(final String conid, final int cpage) {
        final SharedPreferences pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        final String token = pref.getString("token", "0");
        Utils.callServerMethodGETObject(CondolenceDetail.this, "/condolenceComments/" + conid + "?page=" + cpage, token, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // This exact body marks the session as logged out in preferences, opens
                    // Login and closes this screen. commit() writes synchronously.
                    if (result.equals("Token expire")) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("Status", "Logout");
                        editor.commit();
                        startActivity(new Intent(CondolenceDetail.this, Login.class));
                        finish();
                    } else {
                        final JSONObject jsonroot = new JSONObject(result);
                        // Both page numbers come from the response, not from cpage.
                        currentPage = jsonroot.getInt("current_page");
                        lastPage = jsonroot.getInt("last_page");
                        // A later page was requested by the scroll listener, which added a null at
                        // the end, so that entry is dropped here. Page 1 instead clears any
                        // earlier rows, which covers reloads after a post, edit or delete.
                        if (currentPage > 1) {
                            item_list.remove(item_list.size() - 1);
                        } else if (item_list.size() > 0) {
                            item_list.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // data is read as text and reparsed as a JSON array.
                        JSONArray json = new JSONArray(jsonroot.getString("data"));
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jo = json.getJSONObject(i);
                            // created_at becomes a relative label such as "3 hours ago".
                            String ctime = TimeDifferentitaion(jo.getString("created_at"));
                            DMConComments item = null;
                            // A missing or null image is stored as the literal "No URL".
                            if (jo.getString("user_image_url")==null || jo.getString("user_image_url").isEmpty() || jo.getString("user_image_url").equals("null")){
                                item = new DMConComments(jo.getInt("id"), jo.getString("user_name"), jo.getString("comment"), "No URL", ctime, jo.getString("edit_delete"));
                            }else {
                                item = new DMConComments(jo.getInt("id"), jo.getString("user_name"), jo.getString("comment"), jo.getString("user_image_url"), ctime, jo.getString("edit_delete"));
                            }
                            item_list.add(item);
                        }
                        // Example: current_page 2 of last_page 3 leaves isLoading true, so
                        // reaching the bottom requests page 3. On page 3 it becomes false, and
                        // scrolling starts no more fetches.
                        if (currentPage == lastPage) {
                            isLoading = false;
                        } else {
                            isLoading = true;
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Throwable tx) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                }
            }
        });
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp, read in the device's default time zone, into time
     * elapsed until now, expressed in the largest whole unit. Months count as 30 days.
     */
    public String TimeDifferentitaion(String dTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // With a ParsePosition, parse returns null on unreadable input instead of throwing. The
        // exception from getTime then propagates to the caller's catch.
        long dTimes = sdf.parse(dTime, new ParsePosition(0)).getTime();
        long dNow = new Date().getTime();
        // Integer division truncates each unit: 7199 seconds is 119 minutes and 1 hour.
        long dSecondDifference = (dNow - dTimes) / 1000;
        long dMinuteDifference = dSecondDifference / 60;
        long dHourDifference = dMinuteDifference / 60;
        long dDayDifference = dHourDifference / 24;
        long month = dDayDifference / 30;
        String timePassed = "";
        // The month unit applies only above 30 days, so exactly 30 days shows "30 days ago" and 31
        // to 59 days show "1 month ago".
        if (dDayDifference > 30) {
            timePassed = month + " month";
            // dHourDifference is reused to hold the count of the chosen unit, and that count
            // decides the plural below.
            dHourDifference = month;
        } else if (dDayDifference > 0) {
            timePassed = dDayDifference + " day";
            dHourDifference = dDayDifference;
        } else if (dHourDifference > 0) {
            // In the hour branch, dHourDifference already holds the count.
            timePassed = dHourDifference + " hour";
        } else if (dMinuteDifference > 0) {
            timePassed = dMinuteDifference + " minute";
            dHourDifference = dMinuteDifference;
        } else {
            timePassed = dSecondDifference + " second";
            dHourDifference = dSecondDifference;
        }
        // A count above 1 adds "s": 1 minute gives "1 minute ago" and 2 give "2 minutes ago".
        if (dHourDifference > 1) {
            timePassed = timePassed + "s ago";
        } else {
            timePassed = timePassed + " ago";
        }

        return timePassed;
    }


    /**
     * Asks for confirmation, then requests deletion of comment cmt_id. On a success_msg response
     * it shows a notice whose OK reloads page 1.
     */
    public void deleteAction(final int cmt_id) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(CondolenceDetail.this);
        builder.setTitle("TimeToChurch");
        builder.setMessage("Are you sure you want to delete the comment ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        prg_dialog = ProgressDialog.show(CondolenceDetail.this, "", "Authenticating. Please wait...", true);
                        final SharedPreferences pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                        final String token = pref.getString("token", "0");

                        // Deletion is a GET on /condolenceDelete/ followed by the id, sent with
                        // the stored token.
                        Utils.callServerMethodGETObject(CondolenceDetail.this, "/condolenceDelete/" + cmt_id, token, new Utils.ServerCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try{
                                    prg_dialog.dismiss();
                                    JSONObject resultData = new JSONObject(result);
                                    if ((resultData.has("success_msg"))) {
                                        final AlertDialog alertDialog = new AlertDialog.Builder(CondolenceDetail.this).create();
                                        alertDialog.setTitle("Delete Comment");
                                        alertDialog.setMessage("Comment deleted successfully...");
                                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                handler.removeCallbacksAndMessages(null);
                                                getConComment(con_id, 1);
                                            }
                                        });
                                        alertDialog.show();
                                    } else {
                                        // Any other JSON body only closes the progress dialog and
                                        // shows no message.
                                        prg_dialog.dismiss();
                                    }
                                } catch (Throwable tx) {
                                    prg_dialog.dismiss();
                                    Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                                }
                            }
                        });
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens a dialog prefilled with cmts and sends changed text for comment id_cmt to
     * /condolenceUpdate; view anchors the Snackbars.
     */
    public void editAction(final String cmts, final int id_cmt, final View view) {
        final EditText commentEditText = new EditText(CondolenceDetail.this);
        commentEditText.setText("" + cmts);
        final AlertDialog dialog = new AlertDialog.Builder(CondolenceDetail.this)
                .setTitle("Comment Update")
                .setMessage("Update your Comment ...")
                .setView(commentEditText)
                .setPositiveButton("Update Comment", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(CondolenceDetail.this.getCurrentFocus().getWindowToken(), 0);
                        } catch (Exception e) {
                        }
                        // Uses the same escaping and empty check as posting.
                        final String ncmts = StringEscapeUtils.escapeJava(String.valueOf(commentEditText.getText()));
                        if (ncmts.isEmpty()) {
                            Snackbar.make(view, "Please enter your comment and try again...", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        } else {
                            // The escaped new text is compared with cmts as passed in. For text
                            // without characters that escapeJava alters, an unchanged comment only
                            // logs and sends nothing.
                            if (ncmts.equals(cmts)) {
                                Log.d("OK", "comment not update");
                            } else {
                                try {
                                    prg_dialog = ProgressDialog.show(CondolenceDetail.this, "", "Authenticating. Please wait...", true);
                                    // Example: id 7 and the text ok give {"id":7,"comment":"ok"}.
                                    String json = "{\"id\":" + id_cmt + ",\"comment\":\"" + ncmts + "\"}";
                                    JSONObject object = new JSONObject(json);
                                    Utils.baseServerCallWithToken(CondolenceDetail.this, "/condolenceUpdate", object.toString(), new Utils.ServerCallback() {
                                        @Override
                                        public void onSuccess(String result) {
                                            try {
                                                prg_dialog.dismiss();
                                                JSONObject resultData = new JSONObject(result);
                                                // Success is again recognised by a module_name key
                                                // in the response.
                                                if ((resultData.has("module_name"))) {
                                                    AlertDialog alertDialog = new AlertDialog.Builder(CondolenceDetail.this).create();
                                                    alertDialog.setTitle("Comment");
                                                    alertDialog.setMessage("Comment updated successfully...");
                                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            handler.removeCallbacksAndMessages(null);
                                                            getConComment(con_id, 1);
                                                        }
                                                    });
                                                    alertDialog.show();
                                                }
                                                else {
                                                    Snackbar.make(view, "" + result, Snackbar.LENGTH_LONG)
                                                            .setAction("Action", null).show();
                                                }
                                            } catch (Throwable tx) {
                                                prg_dialog.dismiss();
                                            }
                                        }
                                    });
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        dialog.setView(commentEditText, 50, 0, 50, 0);
        dialog.show();

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes the toolbar up arrow to the back action, which closes this screen; returning true
     * marks the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
