package com.torvatec.timetochurch.models;

/**
 * videoId is the YouTube video id used for thumbnails. videoUrl is the path given to VideoView.
 */
public class Model {
    public String videoId;
    public String videoUrl;

    public Model(String videoId, String videoUri) {
        this.videoId = videoId;
        this.videoUrl = videoUri;
    }
}
