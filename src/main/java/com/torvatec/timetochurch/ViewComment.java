/*
 * Shows one feed entry with its comments and lets the user like it, add a comment, or edit or
 * delete a comment. onCreate binds the views and hands item_list to the adapter, then callServer
 * reads the entry id, feed type and list position from the intent and starts two GET requests:
 * getComment refills the comment list, and the entry request fills the header views. Liking,
 * posting, editing and deleting each send a request with the token stored in "MyPrefsFile". On
 * success they reload through callServer or getComment and record the changed entry in the same
 * preferences file. strID, strFtype and position are set by callServer and read by every action,
 * so callServer must run before any of them.
 */
package com.torvatec.timetochurch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvatec.timetochurch.Adapter.FeedCmtAdapter;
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

public class ViewComment extends AppCompatActivity {

    /**
     * One progress dialog shared by all requests; each action replaces it before sending and its
     * callback dismisses it.
     */
    ProgressDialog prg_dialog;
    TextView tv_cName,tv_cLocation,tv_date;
    TextView disOne,disTwo;
    ImageView img_profile,post_image;
    LinearLayout llMsgVid,llComment,llLike;
    TextView tv_lineB,tv_line;
    TextView tv_likeCount,tv_cmtCount,tv_view_cmts,tv_likeThum,tv_likeTxt,tv_cmtBline;
    LinearLayout llcmt_item;
    TextView tv_imgCount,tv_vidCount;
    /**
     * Filled from the entry response. Marker strings "No Image", "No gallery" and "0" stand in
     * when the response lacks the matching keys, and the display code checks for "No Image".
     */
    String  feedLDis,feedSDis,imgURLPost,strCmt,strCmtrimgURL,strCmtrName,
            imgCount,vidCount,strFtype,strID,strGallery,position;
    int currentPage;
    boolean isLoading = false;
    int lastPage =  0;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place and
     * then the adapter is notified; assigning a new list would leave the adapter showing the old
     * one.
     */
    private List<DMConComments> item_list;
    private FeedCmtAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Set by the entry response to "completed event", "upcoming event" or "no event", depending on
     * news_event_status.
     */
    String event_status = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_comment);

        // strGallery stays an empty string until a response sets it, and position holds a value
        // even before callServer reads the intent extra.
        strGallery = position=  "";

        // Shows the up arrow in the action bar; taps on it reach onSupportNavigateUp below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tv_cName = findViewById(R.id.c_name);
        tv_cLocation = findViewById(R.id.c_location);
        tv_date = findViewById(R.id.date);
        img_profile = findViewById(R.id.profile_image);
        post_image = findViewById(R.id.post_image);
        disOne = findViewById(R.id.des1);
        disTwo = findViewById(R.id.des2);
        tv_line = findViewById(R.id.line);
        tv_lineB = findViewById(R.id.tv_line);
        tv_likeCount = findViewById(R.id.like_count);
        tv_cmtCount = findViewById(R.id.cmt_count);
        llMsgVid = findViewById(R.id.ll_img_vid);
        llComment = findViewById(R.id.ll_comment);
        // The comment row opens the post-comment dialog and passes the tapped view along as the
        // anchor for its Snackbars.
        llComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionPostComment(v);
            }
        });
        llLike = findViewById(R.id.ll_like);
        llLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionLike();
            }
        });
        llcmt_item = findViewById(R.id.ll_cmt);
        tv_imgCount = findViewById(R.id.img_count);
        tv_vidCount = findViewById(R.id.vid_count);
        tv_likeThum = findViewById(R.id.like_thum);
        tv_likeTxt = findViewById(R.id.like_txt);
        tv_cmtBline = findViewById(R.id.cmt_line);
        tv_view_cmts = findViewById(R.id.view_cmts);

        // A one-column grid lays the comments out as a plain vertical list.
        recyclerView = findViewById(R.id.recyclerView);
        item_list = new ArrayList<>();
        final GridLayoutManager manager = new GridLayoutManager(ViewComment.this, 1);
        recyclerView.setLayoutManager(manager);
        adapter = new FeedCmtAdapter(ViewComment.this, item_list);
        recyclerView.setAdapter(adapter);

        // Initial load of both the entry header and its comments.
        callServer();

    }

    /**
     * Reads the entry id, feed type and list position from the intent, then loads the entry and
     * its comments. It is called again after a like, a new comment or a deletion to refresh
     * everything.
     */
    void callServer(){
        // The extras are read again on every call, and the intent does not change, so each refresh
        // reloads the same entry.
        strID = getIntent().getStringExtra("ID");
        strFtype = getIntent().getStringExtra("FeedType");
        position = getIntent().getStringExtra("Position");

        // The comment list is requested first and filled by its own callback, separately from the
        // header request below.
        getComment(strID,strFtype);

        SharedPreferences prefs =
                getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // When no token is stored, the string "0" is sent in its place.
        String token = prefs.getString("token", "0");

        // Fetches the entry for /newsFeed/{id} with its feed type; the callback fills the header
        // views from the returned JSON object.
        Utils.callServerMethodGETObject(ViewComment.this, "/newsFeed/" + strID + "?feed_type=" + strFtype, token, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    String strTime = jObj.getString("created_at");
                    String strResult = TimeDifferentitaion(strTime);
                    // Music albums keep their name and path_url in the long and short description
                    // fields, so the display code below can treat them like other types.
                    if(jObj.getString("feed_type").equals("music_album")){
                        feedLDis = jObj.getString("name");
                        feedSDis = jObj.getString("path_url");
                    }else{
                        feedLDis = jObj.getString("long_description");
                        feedSDis = jObj.getString("short_description");
                    }
                    // Only entries carrying news_event_status have an image to read; the rest get
                    // the "No Image" marker, which selects the text-only or music-icon branch
                    // further down.
                    if(jObj.has("news_event_status")){
                        imgURLPost = jObj.getString("image");
                        if(jObj.getString("news_event_status").equals("COMPLETED")){
                            event_status = "completed event";
                        }else{
                            event_status = "upcoming event";
                        }
                    }else {
                        imgURLPost = "No Image";
                        event_status = "no event";
                    }

                    // All three gallery values are read together, so a response with image_count
                    // but no video_count or gallery throws, and the catch leaves the remaining
                    // header views unchanged.
                    if(jObj.has("image_count")){
                        imgCount = jObj.getString("image_count");
                        vidCount = jObj.getString("video_count");
                        strGallery = jObj.getString("gallery");
                    }else {
                        imgCount = "0";
                        vidCount = "0";
                        strGallery = "No gallery";
                    }
                    // With a count above zero, a single "comments" object supplies one comment's
                    // text, image and author. With zero, all three fields are set to "0".
                    if(Integer.parseInt(jObj.getString("comments_count")) > 0) {
                        JSONObject cmts = jObj.getJSONObject("comments");
                        strCmt = cmts.getString("comment");
                        strCmtrimgURL = cmts.getString("user_image_url");
                        strCmtrName = cmts.getString("user_name");
                    }else {
                        strCmt = strCmtrimgURL = strCmtrName = "0";
                    }
                    tv_cName.setText(jObj.getString("church_name"));
                    tv_cLocation.setText(jObj.getString("church_location"));
                    tv_date.setText(strResult);
                    tv_likeCount.setText(jObj.getString("likes"));
                    tv_cmtCount.setText(jObj.getString("comments_count"));
                    tv_imgCount.setText(imgCount);
                    tv_vidCount.setText(vidCount);
                    Picasso.with(ViewComment.this).load("http://"+ jObj.getString("church_image")).into(img_profile);

                    // A like_status of "yes" shows the filled thumb with blue text; any other
                    // value shows the outline icon with green text.
                    if(jObj.getString("like_status").equals("yes")){
                        tv_likeThum.setBackgroundResource(R.drawable.ic_thumb_visible);
                        tv_likeTxt.setTextColor(Color.parseColor("#3028FF"));
                    }else {
                        tv_likeThum.setBackgroundResource(R.drawable.ic_like);
                        tv_likeTxt.setTextColor(Color.parseColor("#8ad726"));
                    }

                    // Image and video counters are shown only for news_event entries.
                    if(jObj.getString("feed_type").equals("news_event")){
                        llMsgVid.setVisibility(View.VISIBLE);
                    }else {
                        llMsgVid.setVisibility(View.GONE);
                    }
                    // Bible verses show both texts with a separator line and no image. Other types
                    // show one text, and the image depends on imgURLPost. For example, a
                    // music_album without news_event_status has imgURLPost "No Image", so it shows
                    // its name with the bundled music icon.
                    if(jObj.getString("feed_type").equals("bible_verse")){
                        disTwo.setVisibility(View.VISIBLE);
                        tv_line.setVisibility(View.VISIBLE);
                        disOne.setText(feedLDis);
                        disTwo.setText(feedSDis);
                        post_image.setVisibility(View.GONE);
                        tv_lineB.setVisibility(View.GONE);
                    }else {
                        disTwo.setVisibility(View.GONE);
                        tv_line.setVisibility(View.GONE);
                        tv_lineB.setVisibility(View.VISIBLE);
                        if(imgURLPost.equals("No Image")){
                            if(jObj.getString("feed_type").equals("music_album")){
                                disOne.setText(feedLDis);
                                post_image.setVisibility(View.VISIBLE);
                                Picasso.with(ViewComment.this).load(R.drawable.music_icon_one).into(post_image);
                            }else {
                                disOne.setText(feedSDis);
                                post_image.setVisibility(View.GONE);
                            }
                        }else {
                            disOne.setText(feedSDis);
                            post_image.setVisibility(View.VISIBLE);
                            // The image key was present but empty or "null", so the image view is
                            // hidden; the placeholder loaded into it stays invisible.
                            if (imgURLPost == null || imgURLPost.isEmpty() || imgURLPost.equals("null")) {
                                post_image.setVisibility(View.GONE);
                                Picasso.with(ViewComment.this).load(R.drawable.ic_profile).into(post_image);
                            } else {
                                post_image.setVisibility(View.VISIBLE);
                                Picasso.with(ViewComment.this).load("http://" + imgURLPost).into(post_image);
                            }
                        }
                    }
                } catch (Throwable t) {
                    // Any missing key or parse failure ends here with only a log of the raw
                    // response; views already set before the failure keep their new values.
                    Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                }
            }
        });
    }

    /**
     * Requests /viewComments for the given module type and id, then rebuilds item_list from the
     * returned array, one element per comment.
     */
    public void getComment(String feedID,String ftype){
        try {
            SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            String token = prefs.getString("token", "0");
            Utils.callServerMethodGETArray(ViewComment.this, "/viewComments?module_name=" + ftype + "&module_id=" + feedID, token, new Utils.ServerCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONArray jArry = new JSONArray(result);
                        // Clearing first makes each reload replace the list rather than append to
                        // it.
                        if ((item_list.size()) > 0) {
                            item_list.clear();
                        }
                        DMConComments item;
                        for (int i = 0; i < jArry.length(); i++) {
                            JSONObject jObj = jArry.getJSONObject(i);
                            String strTime = jObj.getString("created_at");
                            // Each comment's created_at is turned into relative text such as "2
                            // hours ago" by TimeDifferentitaion.
                            String strResult = TimeDifferentitaion(strTime);
                            // A missing, empty or "null" image URL is replaced by the marker "No
                            // URL". For example, {"user_image_url":"null"} produces an item whose
                            // URL is "No URL".
                            if (jObj.getString("user_image_url") == null || jObj.getString("user_image_url").isEmpty() || jObj.getString("user_image_url").equals("null")) {
                                // Arguments in order: id, user name, comment text, image URL,
                                // relative time and the edit_delete value from the response.
                                item = new DMConComments(jObj.getInt("id"),jObj.getString("user_name"),jObj.getString("comment"), "No URL", strResult,jObj.getString("edit_delete"));
                            } else {
                                item = new DMConComments(jObj.getInt("id"),jObj.getString("user_name"),jObj.getString("comment"), jObj.getString("user_image_url"), strResult,jObj.getString("edit_delete"));
                            }
                            item_list.add(item);
                        }
                        // A single notify after the loop redraws the whole list once.
                        adapter.notifyDataSetChanged();
                    } catch (Throwable t) {
                        // On a parse failure the list keeps the items added so far, and the
                        // adapter is not notified about them.
                        Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                    }
                }
            });
        }catch (Exception e){

        }
    }

    // Formats the time elapsed since the given timestamp, e.g. "3 days ago".
    public String TimeDifferentitaion(String input_date){
        // Timestamps must match "yyyy-MM-dd HH:mm:ss" and are read in the device's default time
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt1 = format.parse(input_date, new ParsePosition(0));
        Date dt2 = new Date();

        String strResult ="";

        // Each unit is derived by integer division, so every step truncates. For example,
        // 90,000,000 ms gives 90,000 s, 1,500 min, 25 h and 1 day, which yields "1 day ago".
        long diff = dt2.getTime() - dt1.getTime();
        long diffSec = diff / 1000;
        long diffMin = diffSec / 60;
        long diffHrs = diffMin / 60;
        long diffDays = diffHrs / 24;
        long diffMonth = diffDays / 30;
        // Months are counted as 30 days and used only above 30 days. For example, 45 days gives
        // diffMonth 1, so "1 month", while exactly 30 days still reads "30 days".
        if (diffDays > 30) {
            strResult = diffMonth + " month";
            // diff is reused to hold the count of the chosen unit, so the plural check below tests
            // that count rather than milliseconds.
            diff = diffMonth;
        } else if (diffDays > 0) {
            strResult = diffDays + " day";
            diff = diffDays;
        } else if (diffHrs > 0) {
            strResult = diffHrs + " hour";
            diff = diffHrs;
        } else if (diffMin > 0) {
            strResult = diffMin + " minute";
            diff = diffMin;
        } else {
            strResult = diffSec + " second";
            diff = diffSec;
        }

        // Only counts above one get an "s": 2 hours becomes "2 hours ago", while 1 stays "1 hour
        // ago".
        strResult = diff > 1 ? strResult + "s" : strResult;
        strResult += " ago";

        return strResult;
    }

    /**
     * Asks for confirmation, then deletes the comment on the server and reloads the entry, with its
     * comment count, and the list.
     */
    public void deleteAction(final int cmt_id){
        // Cancelable is off, so the dialog closes only through Yes or No.
        AlertDialog.Builder builder = new AlertDialog.Builder(ViewComment.this);
        builder.setTitle("TimeToChurch");
        builder.setMessage("Are you sure you want to delete the comment ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        prg_dialog = ProgressDialog.show(ViewComment.this, "", "Authenticating. Please wait...", true);
                        SharedPreferences prefs =
                                getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                        String token = prefs.getString("token", "0");
                        // Deletion is a GET on /deleteComment/{id}, sent with the stored token.
                        Utils.callServerMethodGETObject(ViewComment.this, "/deleteComment/" + cmt_id, token, new Utils.ServerCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    prg_dialog.dismiss();
                                    JSONObject jObj = new JSONObject(result);
                                    // Success is judged only by the presence of success_msg; any
                                    // other reply just closes the progress dialog with no message.
                                    if (jObj.has("success_msg")) {
                                        AlertDialog alertDialog = new AlertDialog.Builder(ViewComment.this).create();
                                        alertDialog.setTitle("Delete Comment");
                                        alertDialog.setMessage("Comment deleted successfully...");
                                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                callServer();
                                                // Records the entry's list position, id and type in
                                                // "MyPrefsFile" with both ViewComment flags set to
                                                // true; commit writes synchronously before
                                                // returning. The same record is written after every
                                                // successful like, post, edit or delete.
                                                SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.putString("EditPosition", "" + position);
                                                editor.putString("FeedID", "" + strID);
                                                editor.putString("FeedType", "" + strFtype);
                                                editor.putBoolean("ViewComment", true);
                                                editor.putBoolean("ViewCommentEdit", true);
                                                editor.commit();
                                            }
                                        });
                                        alertDialog.show();
                                    } else {
                                        prg_dialog.dismiss();
                                    }
                                } catch (Throwable t) {
                                    prg_dialog.dismiss();
                                    Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                                }
                            }
                        });
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // No leaves the comment untouched and only closes the dialog.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens an editor pre-filled with the comment's current text. id_cmt identifies the comment on
     * the server, and view anchors the Snackbar messages.
     */
    public void editAction(final String cmts, final int id_cmt,final View view){
        EditText commentEditText = new EditText(this);
        commentEditText.setText(""+cmts);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Comment Update")
                .setMessage("Update your Comment ...")
                .setView(commentEditText)
                .setPositiveButton("Update Comment", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the keyboard; any failure here, such as having no focused
                            // view, is ignored so the update still proceeds.
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        } catch (Exception e) {
                        }
                        String edtTxt = String.valueOf(commentEditText.getText());
                        // Escaping turns quotes, backslashes and line breaks into escape sequences
                        // so the text can sit inside the JSON string literal built below. For
                        // example, say "hi" becomes say \"hi\", which the JSON parser reads back
                        // as the original text.
                        edtTxt = StringEscapeUtils.escapeJava(edtTxt);
                        // Escaping leaves an empty string empty, so this catches only truly empty
                        // input; whitespace alone still passes.
                        if (edtTxt.isEmpty()) {
                            Snackbar.make(view, "Please enter your comment and try again...", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }else if(edtTxt.equals(StringEscapeUtils.escapeJava(cmts))){
                            Log.d("OK","comment not update");
                        } else {
                            try {
                                prg_dialog = ProgressDialog.show(ViewComment.this, "", "Authenticating. Please wait...", true);
                                // The body is built as text and then parsed into a JSONObject, so
                                // escaped input that still breaks the JSON syntax throws and lands
                                // in the empty catch below.
                                JSONObject jCmt = new JSONObject("{\"id\":" + id_cmt + ",\"comment\":\"" + edtTxt + "\"}");
                                Utils.baseServerCallWithToken(ViewComment.this, "/editComment", jCmt.toString(), new Utils.ServerCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            prg_dialog.dismiss();
                                            JSONObject jObj = new JSONObject(result);
                                            // A reply containing module_name counts as success;
                                            // any other reply is shown raw in a Snackbar.
                                            if (jObj.has("module_name")) {
                                                AlertDialog alertDialog = new AlertDialog.Builder(ViewComment.this).create();
                                                alertDialog.setTitle("Comment");
                                                alertDialog.setMessage("Comment updated successfully...");
                                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // Only the comment list is reloaded here; the header
                                                        // is not requested again.
                                                        getComment(strID,strFtype);
                                                        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                                                        SharedPreferences.Editor editor = prefs.edit();
                                                        editor.putString("EditPosition", "" + position);
                                                        editor.putString("FeedID", "" + strID);
                                                        editor.putString("FeedType", "" + strFtype);
                                                        editor.putBoolean("ViewComment", true);
                                                        editor.putBoolean("ViewCommentEdit", true);
                                                        editor.commit();
                                                    }
                                                });
                                                alertDialog.show();
                                            } else {
                                                Snackbar.make(view, "" + result, Snackbar.LENGTH_LONG)
                                                        .setAction("Action", null).show();
                                            }
                                        } catch (Throwable t) {
                                            // On a parse failure the progress dialog is closed and
                                            // nothing else is shown.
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

        // Sets the editor again with 50-pixel side spacing, so the text field is inset from the
        // dialog edges.
        dialog.setView(commentEditText, 50, 0, 50, 0);
        dialog.show();
    }

    /**
     * Sends the entry's type and id to /postLike. A reply containing user_likes reloads the
     * header, which shows the new count and thumb state, and records the change in preferences.
     */
    public void actionLike(){
        try {
            prg_dialog = ProgressDialog.show(ViewComment.this, "", "Authenticating. Please wait...", true);
            // strID is inserted without quotes, so the payload parses only when the id is numeric.
            JSONObject jObj = new JSONObject("{\"module_name\":\""+strFtype+"\",\"module_id\":"+strID+"}");
            Utils.baseServerCallWithToken(ViewComment.this, "/postLike", jObj.toString(), new Utils.ServerCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        prg_dialog.dismiss();
                        JSONObject jObj = new JSONObject(result);
                        // A reply without user_likes closes the progress dialog and shows nothing
                        // further.
                        if (jObj.has("user_likes")) {
                            callServer();
                            SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("EditPosition", "" + position);
                            editor.putString("FeedID", "" + strID);
                            editor.putString("FeedType", "" + strFtype);
                            editor.putBoolean("ViewComment", true);
                            editor.putBoolean("ViewCommentEdit", true);
                            editor.commit();
                        }
                    } catch (Throwable t) {
                        prg_dialog.dismiss();
                        Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                    }
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Same flow as editAction, but starts from an empty field and has no unchanged-text check.
     */
    public void actionPostComment(final View v){
        EditText commentEditText = new EditText(this);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Comment")
                .setMessage("Add your comment here...")
                .setView(commentEditText)
                .setPositiveButton("Post comment", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        } catch (Exception e) {
                        }
                        String edtTxt = String.valueOf(commentEditText.getText());
                        edtTxt = StringEscapeUtils.escapeJava(edtTxt);
                        if (edtTxt.isEmpty()) {
                            Snackbar.make(v, "Please enter your comment and try again...", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        } else {
                            try{
                                prg_dialog = ProgressDialog.show(ViewComment.this, "", "Authenticating. Please wait...", true);
                                // The type is quoted, the id is unquoted and the escaped comment
                                // is quoted, mirroring the like and edit payloads.
                                JSONObject jCmt = new JSONObject("{\"module_name\":\"" + strFtype + "\",\"module_id\":" + strID + ",\"comment\":\"" + edtTxt + "\"}");
                                Utils.baseServerCallWithToken(ViewComment.this, "/postComment", jCmt.toString(), new Utils.ServerCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            prg_dialog.dismiss();
                                            JSONObject jObj = new JSONObject(result);
                                            // A user_comments key marks success; callServer then
                                            // reloads the header, so the comment count updates, as
                                            // well as the list.
                                            if (jObj.has("user_comments")) {
                                                callServer();
                                                SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.putString("EditPosition", "" + position);
                                                editor.putString("FeedID", "" + strID);
                                                editor.putString("FeedType", "" + strFtype);
                                                editor.putBoolean("ViewComment", true);
                                                editor.putBoolean("ViewCommentEdit", true);
                                                editor.commit();
                                            } else {
                                                // Any other reply is shown raw in a Snackbar
                                                // anchored to the comment row.
                                                Snackbar.make(v, "" + result, Snackbar.LENGTH_LONG)
                                                        .setAction("Action", null).show();
                                            }
                                        } catch (Throwable t) {
                                            prg_dialog.dismiss();
                                        }
                                    }
                                });
                            }catch (Exception e){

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

    @Override
    public boolean onSupportNavigateUp() {
        // The action-bar up arrow behaves exactly like the back button, and returning true marks
        // the navigation as handled.
        onBackPressed();

        return true;
    }
}
