/*
 * Lists every church from the server so the user can join or leave one, with a search box that
 * filters the list as the user types. callServer fetches the list with the stored token, builds a
 * DMListView row from each JSON object and installs a fresh ListViewAdapter, then reapplies the
 * current search text. join_church takes a row's values and posts its church id to the join or
 * leave endpoint. On success it sets the FromJoinChurch flag and reloads the list.
 */
package com.torvatec.timetochurch;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.torvatec.timetochurch.Adapter.ListViewAdapter;
import com.torvatec.timetochurch.DataModel.DMListView;
import com.torvatec.timetochurch.GlobalClass.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinChurch extends AppCompatActivity {

    ListView listView;
    EditText editSearch;
    ProgressBar progressBar;
    ProgressDialog dialog;
    ListViewAdapter adapter;
    /**
     * Rows parsed from the last server reply; the list is replaced, not appended to, on each
     * reload.
     */
    List<DMListView> church_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_church);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = findViewById(R.id.listView);
        editSearch = findViewById(R.id.editSearch);
        progressBar = findViewById(R.id.pBar);

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text typed before the first reply has no adapter to filter yet; callServer
                // applies it once the list loads.
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
            }
        });

        callServer();
    }

    /**
     * Shows the spinner, then GETs /getAllChurchList. If parsing fails, the spinner is still
     * hidden and the previous adapter stays in place.
     */
    void callServer() {
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // A missing token falls back to "0", which is still sent as the bearer value.
        String token = prefs.getString("token", "0");

        Utils.callServerMethodGETArray(JoinChurch.this, "/getAllChurchList", token, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    progressBar.setVisibility(View.GONE);
                    JSONArray array = new JSONArray(result);
                    church_list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // Each field is read with getString, so a row missing any of the five keys
                        // throws, and the catch drops the whole new list.
                        church_list.add(new DMListView(obj.getString("id"), obj.getString("church_name"), obj.getString("location"), obj.getString("joined"), obj.getString("is_public")));
                    }
                    // The adapter keeps a copy of the list for filter, so it is built once the rows are in.
                    adapter = new ListViewAdapter(JoinChurch.this, church_list);
                    listView.setAdapter(adapter);
                    // Reapplies the current search text, so a reload after a join or leave keeps
                    // the user's filter.
                    adapter.filter(editSearch.getText().toString());
                } catch (Throwable e) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                }
            }
        });
    }

    public void join_church(String id, String title, String joined, String isPublic) {
        // joined is the row's current state: "1" means already a member, so the call leaves; any
        // other value joins.
        String shortURL = joined.equals("1") ? "/leaveChurch" : "/joinChurch";
        try {
            dialog = ProgressDialog.show(JoinChurch.this, "", "Please wait...", true);

            JSONObject postData = new JSONObject();
            postData.put("church_id", id);

            Utils.baseServerCallWithToken(JoinChurch.this, shortURL, postData.toString(), new Utils.ServerCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // Dismissed before parsing, so the dialog does not stay up when the reply
                        // is malformed.
                        dialog.dismiss();
                        JSONObject object = new JSONObject(result);
                        // A success_msg key marks success. Any other reply is read for an error
                        // key, and if that key is absent the lookup throws and only a log line
                        // remains.
                        if (object.has("success_msg")) {
                            SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // Written synchronously with commit before the reload; this screen
                            // never reads the flag.
                            editor.putBoolean("FromJoinChurch", true);
                            editor.commit();
                            Snackbar.make(listView, "" + object.getString("success_msg"), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                            // Reloads so the row shows its new joined state.
                            callServer();
                        } else {
                            Snackbar.make(listView, "" + object.getString("error"), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    } catch (Throwable tx) {
                        Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                    }
                }
            });
        } catch (Exception e) {
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves like back and closes this screen.
        onBackPressed();
        return true;
    }
}
