// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment. Its player plays
// nothing: it keeps the video id and the play time, reports loading, playing and pausing to its
// listeners, and the fragment draws a black view in place of the video. A tap on that view plays
// or pauses, as the player's own controls would.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerSupportFragment extends Fragment {
    private PlaceholderPlayer player;

    // Call once the fragment is attached: the service check asks the activity's package manager.
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity());
        if (result == YouTubeInitializationResult.SUCCESS) {
            player = new PlaceholderPlayer();
            listener.onInitializationSuccess(player);
        } else {
            listener.onInitializationFailure(result);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(Color.BLACK);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    if (player.playingSince < 0) {
                        player.play();
                    } else {
                        player.pause();
                    }
                }
            }
        });
        return view;
    }

    private class PlaceholderPlayer implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private long playedMillis;
        private long playingSince = -1;

        @Override
        public void loadVideo(String videoId) {
            playedMillis = 0;
            playingSince = -1;
            if (stateListener != null) {
                stateListener.onLoaded(videoId);
            }
            play();
        }

        @Override
        public void play() {
            if (playingSince < 0) {
                playingSince = SystemClock.elapsedRealtime();
                if (playbackListener != null) {
                    playbackListener.onPlaying();
                }
            }
        }

        @Override
        public void pause() {
            if (playingSince >= 0) {
                playedMillis = getCurrentTimeMillis();
                playingSince = -1;
                if (playbackListener != null) {
                    playbackListener.onPaused();
                }
            }
        }

        @Override
        public void release() {
            stateListener = null;
            playbackListener = null;
            player = null;
        }

        @Override
        public int getCurrentTimeMillis() {
            return (int) (playedMillis + (playingSince < 0 ? 0 : SystemClock.elapsedRealtime() - playingSince));
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }
    }
}
