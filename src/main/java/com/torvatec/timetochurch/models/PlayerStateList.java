/*
 * Holds string constants naming video player states, together with a StringDef annotation that
 * lets lint check annotated Strings against these eight values.
 */
package com.torvatec.timetochurch.models;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PlayerStateList
{

    public static final String NONE = "NONE";
    public static final String NOT_STARTED = "NOT_STARTED";
    public static final String PLAYING = "PLAYING";
    public static final String PAUSED = "PAUSED";
    public static final String STOPPED = "STOPPED";
    public static final String BUFFERING = "BUFFERING";
    public static final String ENDED = "ENDED";
    public static final String CUED = "CUED";


    /**
     * With SOURCE retention the annotation is dropped at compile time and only feeds static
     * checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({NOT_STARTED, PLAYING, PAUSED, STOPPED, BUFFERING, ENDED, CUED, NONE})
    public @interface PlayerState {}
}
