package com.torvatec.timetochurch;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvatec.timetochurch.Adapter.ManagementAdapter;
import com.torvatec.timetochurch.DataModel.DataModelMngMnt;
import com.torvatec.timetochurch.GlobalClass.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists management entries from "/managementInformation" in a one-column grid.
 */
public class MgmtDetails extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ManagementAdapter adapter;
    private List<DataModelMngMnt> dm_list;
    ProgressBar progressBar;
    TextView tv_norecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mgmt_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        tv_norecord = findViewById(R.id.txtv_no_recd);
        tv_norecord.setVisibility(View.GONE);

        //Get application progress bar
        progressBar = findViewById(R.id.pBar);
        progressBar.setVisibility(View.VISIBLE);

        //Asign the variables to ID's
        recyclerView = findViewById(R.id.recyclerView);

        //Define list which holds the data to be displayed
        dm_list = new ArrayList<>();

        //Load layout
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds this same list instance, so rows appear only after they are added to
        // dm_list and the adapter is notified.
        adapter = new ManagementAdapter(this, dm_list);
        recyclerView.setAdapter(adapter);
        //=========================================End Loading the Reciview=================================================================

        //Get shared preferences
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String U_token = prefs.getString("token", "0");

        Utils.callServerMethodGETArray(MgmtDetails.this, "/managementInformation", U_token, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    //Disable progress bar
                    progressBar.setVisibility(View.GONE);
                    JSONArray array = new JSONArray(result);
                    // An empty array shows the no-record text instead of the list.
                    if (array.length() > 0) {
                        tv_norecord.setVisibility(View.GONE);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            // Each entry must have all three keys. A missing key throws, and the
                            // remaining entries are not read; the rows read so far are shown.
                            DataModelMngMnt dm_obj = new DataModelMngMnt(obj.getString("long_description"), obj.getString("short_description"), obj.getString("image"));

                            //Add the object to the list which holds list images
                            dm_list.add(dm_obj);
                        }
                        //Do update
                        adapter.notifyDataSetChanged();
                    } else tv_norecord.setVisibility(View.VISIBLE);
                } catch (Throwable e) {
                    // Failures are logged, and the adapter is told of any rows already added.
                    Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                    adapter.notifyDataSetChanged();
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
        // The Up arrow behaves exactly like Back.
        onBackPressed();
        return true;
    }
}
