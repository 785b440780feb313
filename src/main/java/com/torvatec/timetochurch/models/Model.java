package com.torvatec.timetochurch.models;

/**
 * name holds the YouTube video id used for thumbnails. videoUrl is the path given to VideoView.
 */
public class Model {
    public String name;
    public String videoUrl;

    public Model(String name, String videoUri) {
        this.name = name;
        this.videoUrl = videoUri;
    }
}
