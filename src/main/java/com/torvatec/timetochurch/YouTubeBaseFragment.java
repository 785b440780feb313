package com.torvatec.timetochurch;

/**
 * A base interface required for YouTubeFragment and YouTubeWebviewFragment
 */
public interface YouTubeBaseFragment {

    /**
     * The listener may be null when the view was given none.
     */
    void setYouTubeEventListener(YouTubeEventListener listener);

    /**
     * Releases the associated resources
     */
    void release();
}
