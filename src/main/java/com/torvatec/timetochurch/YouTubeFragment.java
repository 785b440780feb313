/*
 * Wraps the YouTube player support fragment. onCreate starts initialization with the API key
 * stored in the arguments. On success the fragment keeps the player, subscribes itself to the
 * player's state and playback events, tells the listener it is ready, and only then loads the
 * video id from the arguments. Player callbacks go on to the listener, with the current time read
 * from the kept player, and each is dropped while no listener is set. release frees the player and
 * clears the field, so a second call does nothing.
 */
package com.torvatec.timetochurch;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

/**
 * The native player that YouTubePlayerView attaches when the YouTube service is there. It loads
 * the video as soon as the player is ready and hands the player's events to the listener.
 */
public class YouTubeFragment extends YouTubePlayerSupportFragment implements YouTubeBaseFragment,
        YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener,
        YouTubePlayer.PlaybackEventListener {

    /**
     * Null until initialization succeeds and again after release. onPlaying and onPaused read it
     * without a check; they are callbacks registered only once this field has been set.
     */
    private YouTubePlayer player;
    /**
     * May be set at any time, but events that arrive before it is set are dropped, not queued.
     */
    private YouTubeEventListener listener;

    /**
     * The keys "apiKey" and "videoId" must match the ones read in onCreate and
     * onInitializationSuccess. Storing them as arguments lets a re-created fragment find them
     * again.
     */
    public static YouTubeFragment newInstance(String apiKey, String videoId) {
        YouTubeFragment fragment = new YouTubeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("apiKey", apiKey);
        bundle.putString("videoId", videoId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this fragment as the OnInitializedListener routes the result to
        // onInitializationSuccess or onInitializationFailure.
        initialize(getArguments().getString("apiKey"), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer player) {
        this.player = player;
        // Both listeners are registered before loadVideo so that events for this video, such as
        // onLoaded, are not missed.
        player.setPlayerStateChangeListener(this);
        player.setPlaybackEventListener(this);
        if (listener != null) {
            listener.onReady();
        }
        // loadVideo both loads and starts playback, so playing begins without a separate play
        // call.
        player.loadVideo(getArguments().getString("videoId"));
    }

    @Override
    public void onInitializationFailure(YouTubeInitializationResult result) {
        if (listener != null) {
            // The result enum is passed on as its constant name.
            listener.onInitializationFailure(result.toString());
        }
    }

    @Override
    public void onLoaded(String videoId) {
        if (listener != null) {
            // A loaded video is reported to the listener as cued.
            listener.onCued();
        }
    }

    @Override
    public void onPlaying() {
        if (listener != null) {
            listener.onPlay(player.getCurrentTimeMillis());
        }
    }

    @Override
    public void onPaused() {
        if (listener != null) {
            listener.onPause(player.getCurrentTimeMillis());
        }
    }

    @Override
    public void setYouTubeEventListener(YouTubeEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        // Guards against release before initialization succeeds and against repeated calls.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
