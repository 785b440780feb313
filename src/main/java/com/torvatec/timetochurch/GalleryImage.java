/*
 * Shows a two-column grid of gallery items built from a JSON array string passed in the
 * "GlryImages" extra, one item per array entry. Entries whose path_source is "YOUTUBE" keep their
 * "name", and the others keep their "image_url", each paired with its source. A tap parses the
 * same extra again and opens SlidingImage at the tapped position.
 */
package com.torvatec.timetochurch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torvatec.timetochurch.Adapter.GlryImgAdapter;
import com.torvatec.timetochurch.DataModel.DMGlryImg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryImage extends AppCompatActivity {

    private GlryImgAdapter adapter;
    private List<DMGlryImg> item_List;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_image);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView = findViewById(R.id.recyclerView);
        item_List = new ArrayList<>();
        // A span count of 2 gives two columns.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);
        adapter = new GlryImgAdapter(this, item_List);
        recyclerView.setAdapter(adapter);

        try {
            // The extra must hold a JSON array string. A JSONException is only printed, and the
            // grid keeps the items read before the error.
            JSONArray jArray = new JSONArray(getIntent().getStringExtra("GlryImages"));
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject oneObject = jArray.getJSONObject(i);
                // The comparison is exact and case-sensitive. Every entry must have path_source,
                // or the loop stops at that entry.
                if(oneObject.getString("path_source").equals("YOUTUBE")){
                    DMGlryImg dms = new DMGlryImg(oneObject.getString("name"),oneObject.getString("path_source") );

                    item_List.add(dms);
                }else {
                    DMGlryImg dms = new DMGlryImg(oneObject.getString("image_url"), oneObject.getString("path_source"));

                    item_List.add(dms);
                }
            }
            adapter.notifyDataSetChanged();
        }
        catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Every array entry becomes one grid item, so the tapped position indexes the same array. It
     * is passed as a string in "CurrentPage" together with the whole array.
     */
    public void imgeClick(int position){
        try {
            // The array is parsed before it is passed on, so a malformed extra throws here and
            // SlidingImage is opened only with a valid array string.
            JSONArray jArray = new JSONArray(getIntent().getStringExtra("GlryImages"));
            Intent intent = new Intent(this, SlidingImage.class);
            intent.putExtra("GlryImages", jArray.toString());
            intent.putExtra("CurrentPage", ""+position);
            startActivity(intent);
        }
        catch (JSONException e) {
            e.printStackTrace();

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is handled as Back, and returning true reports it as handled.
        onBackPressed();
        return true;
    }
}
