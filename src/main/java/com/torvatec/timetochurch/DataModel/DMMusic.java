/*
 * Pairs a track name with its URL. Both are fixed at construction.
 */
package com.torvatec.timetochurch.DataModel;

public class DMMusic {
    private String name;
    private String mURl;


    public DMMusic(String name, String mURl) {
        this.name = name;
        this.mURl = mURl;
    }

    public String getName() {
        return name;
    }

    public String getURL() {
        return mURl;
    }
}
