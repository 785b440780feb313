/*
 * Shows the user's donation dashboard: a progress bar until the /donationDashboard response
 * arrives, then either a no-records message or the content. The content is the total amount, one
 * year's amount and a list of the latest donations. The request is made once from onCreate and
 * fills dHis_list, which the adapter renders. Tapping the history row opens DonationHistory.
 */
package com.torvatec.timetochurch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvatec.timetochurch.Adapter.RelDonateAdapter;
import com.torvatec.timetochurch.DataModel.DataModelDonHis;
import com.torvatec.timetochurch.GlobalClass.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Donation extends AppCompatActivity {
    /**
     * Backing list shared with the adapter. Rows are added once the response arrives, and the
     * adapter is notified once after all of them.
     */
    private List<DataModelDonHis> dHis_list;
    private RelDonateAdapter adapter;
    private RecyclerView recyclerView;
    TextView tv_tAmount, tv_ywAmount, tv_dYTitle, tv_norecord;
    ProgressBar progressBar;

    LinearLayout llMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tv_norecord = findViewById(R.id.txtv_no_recd);
        // The empty message and the content both start hidden; the response decides which one
        // appears.
        tv_norecord.setVisibility(View.GONE);

        llMain=findViewById(R.id.ll_cont);
        llMain.setVisibility(View.GONE);

        progressBar = findViewById(R.id.pBar);
        progressBar.setVisibility(View.VISIBLE);
        tv_tAmount = findViewById(R.id.t_amount);
        tv_ywAmount = findViewById(R.id.yw_amount);
        tv_dYTitle = findViewById(R.id.tYear);

        recyclerView = findViewById(R.id.recyclerView);
        dHis_list = new ArrayList<>();
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RelDonateAdapter(this, dHis_list);
        recyclerView.setAdapter(adapter);

        LinearLayout dHistory=findViewById(R.id.dHistory);
        dHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Donation.this, DonationHistory.class));
            }
        });

        callServer();
    }

    /**
     * Reads the stored token, or "0" if none is saved, and issues the dashboard GET.
     */
    void callServer(){
        final SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        final String token = prefs.getString("token", "0");
        Utils.callServerMethodGETObject(this,"/donationDashboard",token, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Hidden before parsing, so the progress bar disappears even when the response
                    // can't be parsed.
                    progressBar.setVisibility(View.GONE);
                    final JSONObject jsonroot = new JSONObject(result);
                    JSONArray jarr = new JSONArray(jsonroot.getString("latest_donations"));
                    // The empty state needs both a total that is exactly the text "0" and an empty
                    // latest_donations array; anything else shows the content.
                    if(jsonroot.getString("total_amount").equals("0") && jarr.length()==0){
                        tv_norecord.setVisibility(View.VISIBLE);
                        llMain.setVisibility(View.GONE);
                    }else {
                        llMain.setVisibility(View.VISIBLE);
                        tv_norecord.setVisibility(View.GONE);
                        tv_tAmount.setText("Rs. " + jsonroot.getString("total_amount"));
                        JSONObject yearWiseAmount = new JSONObject(jsonroot.getString("year_wise_amount"));
                        // Only the first key that the year_wise_amount iterator yields is shown:
                        // it becomes the title's year and is used to look up the amount. An empty
                        // object makes next() throw, which the catch logs after the content has
                        // already become visible.
                        tv_dYTitle.setText("your donation in " + yearWiseAmount.keys().next());
                        tv_ywAmount.setText("Rs. " + yearWiseAmount.getString(yearWiseAmount.keys().next()));
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject json = jarr.getJSONObject(i);
                            // Each amount gets the "Rs. " prefix, matching the total.
                            DataModelDonHis item = new DataModelDonHis(json.getString("created_at"), json.getString("user_name"), "Rs. " + json.getString("amount"));
                            dHis_list.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }catch (Throwable tx) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The toolbar up arrow performs a back press, closing this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
