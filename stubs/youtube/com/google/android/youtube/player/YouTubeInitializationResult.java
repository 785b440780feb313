// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: whether the YouTube
// service could be used.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
