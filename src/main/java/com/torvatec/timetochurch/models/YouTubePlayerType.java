/*
 * Defines integer codes for player kinds as an IntDef annotation; the activity passes
 * STRICT_NATIVE (2) to the fragment through its arguments.
 */
package com.torvatec.timetochurch.models;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({YouTubePlayerType.INVALID_VIEW, YouTubePlayerType.AUTO, YouTubePlayerType.STRICT_NATIVE, YouTubePlayerType.WEB_VIEW})
@Retention(RetentionPolicy.SOURCE)
public @interface YouTubePlayerType {
    int INVALID_VIEW = 0;
    int AUTO = 1;
    int STRICT_NATIVE = 2;
    int WEB_VIEW = 3;
}
