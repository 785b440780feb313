/*
 * Lists video cards read from a raw JSON resource and plays the tapped one in a draggable overlay
 * holding a VideoView. onCreateView inflates the layout, loads the list, builds the adapter with
 * this fragment as its click listener, and hides the overlay. onItemClick then shows the overlay
 * and starts playback of the item's path. The close button and the activity's back handler both
 * hide the overlay and pause the video. onTouch drags the overlay by rewriting its RelativeLayout
 * margins, using an offset captured on touch down.
 */
package com.torvatec.timetochurch.Youtubenative;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.torvatec.timetochurch.ExpandableHeightGridView;
import com.torvatec.timetochurch.R;
import com.torvatec.timetochurch.models.Model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouTubeNativeFragmentDemo extends Fragment implements
        YouTubePlayerAdapter.ItemListener,View.OnTouchListener
{
    View rootView;
    Bundle savedInstanceState;
    /**
     * populateArrayList appends to this list, and the adapter is given this same list object.
     */
    private ArrayList<Model> videoList = new ArrayList<>();
    /**
     * Static so the activity's back handling can reach them. Each onCreateView overwrites them
     * with the newest views, and onDestroyView clears them.
     */
    public static VideoView videoView;
    public static RelativeLayout videoview_layout;
    MediaController mediacontroller;
    ExpandableHeightGridView gridView;
    ImageView close;
    ImageView drag;
    /**
     * The offset between the finger's raw screen position and the overlay's margins is captured on
     * ACTION_DOWN and subtracted on each ACTION_MOVE, so the point first touched stays under the
     * finger.
     */
    private int _xDelta;
    private int _yDelta;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.youtube_native_fragment, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);


        videoview_layout = rootView.findViewById(R.id.videoview_layout);
        gridView = rootView.findViewById(R.id.gridView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The hosting activity must supply arguments with this key, because getArguments() returns
        // null when none were set.
        int playerType = getArguments().getInt("playerType");

        // The cards are loaded before the adapter is created, so the first layout pass already
        // sees every item.
        populateArrayList();
        recyclerView.setAdapter(new YouTubePlayerAdapter(videoList, this, playerType, this));

        videoView = rootView.findViewById(R.id.videoview);
        // The overlay starts hidden, and onItemClick is what makes it visible.
        videoview_layout.setVisibility(View.GONE);

        close=rootView.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                videoview_layout.setVisibility(View.GONE);
                videoView.pause();
                // This also hides the VideoView itself, which onItemClick makes visible again
                // before playing.
                videoView.setVisibility(View.GONE);
            }
        });

        // Touches on the overlay go to onTouch, which moves it around the screen.
        videoview_layout.setOnTouchListener(this);

        mediacontroller = new MediaController(getActivity());
        mediacontroller.setAnchorView(videoView);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            // Called when the media file is ready for playback.
            public void onPrepared(MediaPlayer mp) {

                mp.setOnVideoSizeChangedListener(new
                         MediaPlayer.OnVideoSizeChangedListener()

                {

                    public void onVideoSizeChanged(MediaPlayer mps, int width, int height)
                    {
                        // This runs whenever the player reports a new video size, attaching the
                        // controller and anchoring it to the VideoView again.
                        videoView.setMediaController(mediacontroller);
                        mediacontroller.setAnchorView(videoView);

                    }
                });
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the static references to the destroyed views so the fields hold no views from a
        // layout that is gone.
        videoView = null;
        videoview_layout = null;
    }


    /**
     * Each card of res/raw/videos.json gives the YouTube id of its thumbnail and the path the
     * overlay plays.
     */
    private void populateArrayList() {
        try {
            InputStream in = getResources().openRawResource(R.raw.videos);
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // resource as one string.
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            JSONArray jArray = new JSONArray(json);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject oneObject = jArray.getJSONObject(i);
                videoList.add(new Model(oneObject.getString("video_id"), oneObject.getString("video_path")));
            }
        } catch (Exception e) {
            // A read or parse failure is only logged; entries added before it stay in the list, so
            // a bad file gives a partial or empty list.
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(Model item)
    {
        videoview_layout.setVisibility(View.VISIBLE);
        // Raises the close button above its siblings in the overlay so the VideoView does not
        // cover it.
        close.bringToFront();
        videoView.setVisibility(View.VISIBLE);
        videoView.setMediaController(mediacontroller);
        // Plays item.videoUrl, the path from the JSON, not the YouTube id that the adapter uses
        // for the thumbnail.
        videoView.setVideoPath(item.videoUrl);
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw coordinates are relative to the screen, so they are not affected by the overlay
        // moving under the finger during the drag.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        // Masking strips the pointer index bits, so secondary-pointer actions match their cases
        // here and do nothing.
        switch (event.getAction()& MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // For example, with a down event at raw X 300 and a leftMargin of 100, _xDelta
                // becomes 200; a later move to X 350 sets leftMargin to 150.
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                _xDelta = X - lParams.leftMargin;
                _yDelta = Y - lParams.topMargin;
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = X - _xDelta;
                layoutParams.topMargin = Y - _yDelta;
                view.setLayoutParams(layoutParams);
                break;
        }
        videoview_layout.invalidate();
        // Returning true consumes the gesture, so the overlay keeps receiving the MOVE events that
        // follow the DOWN.
        return true;
    }

}
