/*
 * Opens a YouTube player for the video id passed in the url extra. onCreate resolves the id,
 * extracting it from a link for live streams, and closes with a toast when no id is left. On first
 * creation it adds VideoFragment with the id in its arguments. VideoFragment hands the player view
 * the API key, the web player URL, the AUTO player type, the host activity as event listener,
 * itself and a Picasso image loader. Player events come back to the activity, which keeps the
 * screen on while playing and logs or toasts the rest.
 */
package com.torvatec.timetochurch.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.torvatec.timetochurch.R;
import com.torvatec.timetochurch.YouTubeEventListener;
import com.torvatec.timetochurch.YouTubePlayerView;
import com.torvatec.timetochurch.models.ImageLoader;
import com.torvatec.timetochurch.models.YouTubePlayerType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the YouTube video of the "url" extra. For the live stream ("Is_LiveVideo") the extra is the
 * server's video_url, which may be a full YouTube link. The player view sits in a fragment, whose
 * child fragments are the players.
 */
public class FragmentVideo extends AppCompatActivity implements YouTubeEventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_video);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Defaults to false, so the title and link parsing apply only when the flag is passed.
        boolean isLive = getIntent().getBooleanExtra("Is_LiveVideo", false);
        String videoId = getIntent().getStringExtra("url");
        if (isLive) {
            getSupportActionBar().setTitle("Live Streaming");
            // If the text is not a recognised link, the raw extra is kept as the id.
            String liveId = videoId == null ? null : getVideoIdFromYoutubeUrl(videoId);
            if (liveId != null) {
                videoId = liveId;
            }
        }
        // A missing, empty or literal "null" id ends the screen; return stops the fragment from
        // being added after finish.
        if (TextUtils.isEmpty(videoId) || videoId.equals("null")) {
            Toast.makeText(this, "Video not found.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // On recreation the fragment manager restores the existing fragment, so adding another
        // would stack a second player.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("videoId", videoId);
            Fragment fragment = new VideoFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.video_frame, fragment).commit();
        }
    }

    /**
     * Returns null when no pattern match is found.
     */
    public String getVideoIdFromYoutubeUrl(String url) {
        String videoId = null;
        String regex = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|live\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            videoId = matcher.group(1);
        }
        return videoId;
    }

    /**
     * Holds the YouTubePlayerView: the player is attached when its thumbnail or play button is
     * tapped, the native one when the YouTube app is installed, else the web player.
     */
    public static class VideoFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_video, container, false);
            YouTubePlayerView playerView = rootView.findViewById(R.id.player_view);
            // The host must implement YouTubeEventListener for this cast; FragmentVideo does.
            playerView.initPlayer(getString(R.string.youtube_api_key),
                    getArguments().getString("videoId"),
                    getString(R.string.youtube_web_player_url),
                    YouTubePlayerType.AUTO,
                    (YouTubeEventListener) getActivity(),
                    this,
                    imageLoader);
            return rootView;
        }

        /**
         * Picasso's resize takes width first, so the parameters are swapped here.
         */
        private ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String imageUrl, int height, int width) {
                // centerCrop fills the requested box and trims what overflows.
                Picasso.with(imageView.getContext()).load(imageUrl)
                        .resize(width, height)
                        .centerCrop()
                        .into(imageView);
            }
        };
    }

    @Override
    public void onReady() {
        Log.d("FragmentVideo", "ready");
    }

    @Override
    public void onCued() {
        Log.d("FragmentVideo", "cued");
    }

    // The screen stays on while the video plays.
    @Override
    public void onPlay(int currentTimeMillis) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause(int currentTimeMillis) {
        // Cleared on pause and on stop so the screen can sleep again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop(int durationMillis, int currentTimeMillis) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBuffering(int currentTimeMillis, boolean isBufferring) {
        Log.d("FragmentVideo", "buffering " + isBufferring);
    }

    @Override
    public void onSeekTo(int startTimeMillis, int endTimeMillis) {
        Log.d("FragmentVideo", "seek to " + endTimeMillis);
    }

    @Override
    public void onNativeNotSupported() {
        Log.d("FragmentVideo", "native player not supported");
    }

    @Override
    public void onInitializationFailure(String error) {
        // The error text is shown but the screen stays open.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up arrow acts as back.
        onBackPressed();
        return true;
    }
}
