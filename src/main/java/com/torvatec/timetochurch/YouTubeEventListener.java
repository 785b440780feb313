package com.torvatec.timetochurch;

/**
 * Receives events from the player that YouTubePlayerView attaches. onNativeNotSupported is raised
 * only in the native-only mode when the YouTube service is missing. In onBuffering,
 * currentTimeMillis comes before isBufferring.
 */
public interface YouTubeEventListener {
    /**
     * The {@link YouTubePlayerView} has been initialised and ready to perform operations on it
     */
    void onReady();

    /**
     * The {@link YouTubePlayerView} is ready to play the media
     */
    void onCued();

    /**
     * The {@link YouTubePlayerView} has started playing the media
     *
     * @param currentTimeMillis Current time in milliseconds (ms) at the time the event occurred
     */
    void onPlay(int currentTimeMillis);

    /**
     * The {@link YouTubePlayerView} has paused the media
     *
     * @param currentTimeMillis Current time in milliseconds (ms) at the time the event occurred
     */
    void onPause(int currentTimeMillis);

    /**
     * The {@link YouTubePlayerView} has stopped the media
     *
     * @param durationMillis    Current media length in milliseconds (ms) at the time the event
     *                          occurred
     * @param currentTimeMillis Current time in milliseconds (ms) at the time the event occurred
     */
    void onStop(int durationMillis, int currentTimeMillis);

    /**
     * There was a state change in the buffer for the current media playing on
     * {@link YouTubePlayerView}
     *
     * @param isBufferring      Boolean, whether the media in now buffering
     * @param currentTimeMillis Current time in milliseconds (ms) at the time the event occurred
     */
    void onBuffering(int currentTimeMillis, boolean isBufferring);

    /**
     * There was a seek for the current media playing on {@link YouTubePlayerView}
     *
     * @param startTimeMillis Duration in milliseconds (ms) prior to the jump
     * @param endTimeMillis   Duration in milliseconds (ms) post the jump
     */
    void onSeekTo(int startTimeMillis, int endTimeMillis);

    /**
     * Playing native YouTube videos is not supported on this device
     */
    void onNativeNotSupported();

    /**
     * There was an error in the initialisation of the {@link YouTubePlayerView}
     *
     * @param error Error message
     */
    void onInitializationFailure(String error);
}
