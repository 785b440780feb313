/*
 * Full-screen pager over the image entries of a gallery passed as JSON. Entries whose path_source
 * is YOUTUBE are skipped, and the starting page is found by counting the images before the tapped
 * entry.
 */
package com.torvatec.timetochurch;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.torvatec.timetochurch.Adapter.SlidingImageAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Pages through the images of the gallery passed in "GlryImages", opening at the image tapped.
 * "CurrentPage" counts every gallery entry, videos included, while only the images get a page.
 */
public class SlidingImage extends AppCompatActivity {

    private ViewPager mPager;
    private ArrayList<String> ImagesArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliding_image);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mPager = findViewById(R.id.pager);
        // CurrentPage must be a numeric string; a missing or non-numeric extra makes parseInt
        // throw before the pager is set up.
        int position = Integer.parseInt(getIntent().getStringExtra("CurrentPage"));
        int currentPage = 0;
        try {
            JSONArray jArray = new JSONArray(getIntent().getStringExtra("GlryImages"));
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject oneObject = jArray.getJSONObject(i);
                if (!oneObject.getString("path_source").equals("YOUTUBE")) {
                    // With entries image, video, image, image and position 3, the images at 0 and
                    // 2 come before it, so currentPage is 2: the third image page, which is entry
                    // 3.
                    if (i < position) {
                        currentPage++;
                    }
                    ImagesArray.add(oneObject.getString("image_url"));
                }
            }
        } catch (JSONException e) {
            // A malformed gallery leaves only the images read so far, possibly none, in the pager.
            e.printStackTrace();
        }
        mPager.setAdapter(new SlidingImageAdapter(this, ImagesArray));
        mPager.setCurrentItem(currentPage);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
