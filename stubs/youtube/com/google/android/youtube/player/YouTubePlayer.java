// Stand-in for the YouTube Android Player API's YouTubePlayer: the calls and listeners the app's
// YouTubeFragment uses.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    interface OnInitializedListener {
        void onInitializationSuccess(YouTubePlayer player);

        void onInitializationFailure(YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoaded(String videoId);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();
    }

    // Cues the video and starts playing it.
    void loadVideo(String videoId);

    void play();

    void pause();

    void release();

    int getCurrentTimeMillis();

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);
}
