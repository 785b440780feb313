/*
 * Shows a fragment set up for strict native playback, adding it only on first creation. Back
 * presses first close that fragment's video overlay and then leave. The activity reaches the
 * overlay through the fragment's static view fields.
 */
package com.torvatec.timetochurch.Youtubenative;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.torvatec.timetochurch.R;
import com.torvatec.timetochurch.models.YouTubePlayerType;

public class YouTubeNativeActivityDemo extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_native_demo);
        // This will not be null when a new fragment instance is created during a configuration change, i.e,
        // rotation.
        if(savedInstanceState == null)
        {
            Bundle bundle = new Bundle();
            // The fragment reads this key back in onCreateView and passes the value on to its
            // adapter.
            bundle.putInt("playerType", YouTubePlayerType.STRICT_NATIVE);
            Fragment fragment = new YouTubeNativeFragmentDemo();
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container_news, fragment);
            transaction.commit();
        }
    }
    @Override
    public void onBackPressed() {
        // A back press while the overlay is showing only hides it and pauses the video; the next
        // press, with the overlay gone, finishes the activity.
        if(YouTubeNativeFragmentDemo.videoview_layout.isShown()){
            YouTubeNativeFragmentDemo.videoview_layout.setVisibility(View.GONE);
            YouTubeNativeFragmentDemo.videoView.pause();
        }else {
            finish();
        }
    }
}
