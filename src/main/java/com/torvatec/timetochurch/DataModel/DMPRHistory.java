/*
 * Holds a history entry's date, name and audio URL.
 */
package com.torvatec.timetochurch.DataModel;

public class DMPRHistory {
    private String name;
    private String date;
    private String audioURL;



    /**
     * The date comes before the name here, unlike the field order, and both are Strings, so
     * swapping them compiles silently.
     */
    public DMPRHistory(String date,String name, String audioURL) {
        this.name = name;
        this.date = date;
        this.audioURL = audioURL;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getAudioURL() {
        return audioURL;
    }
}
