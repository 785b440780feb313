/*
 * Asks the YouTube Android Player API whether its service on this device can be used, and reduces
 * the answer to a boolean where only SUCCESS counts as available.
 */
package com.torvatec.timetochurch.GlobalClass;

import android.content.Context;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;

/**
 * Tells YouTubePlayerView whether the native player can be used.
 */
public class ServiceUtil {

    public static boolean isYouTubeServiceAvailable(Context context) {
        return YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context) == YouTubeInitializationResult.SUCCESS;
    }
}
