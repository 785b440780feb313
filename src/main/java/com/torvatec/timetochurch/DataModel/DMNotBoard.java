/*
 * Holds a notice's title, description, image URL and date as strings.
 */
package com.torvatec.timetochurch.DataModel;

public class DMNotBoard {
    private String title, disc,date;
    private String imageurl;


    /**
     * The argument order is title, disc, imageurl, date, which differs from the field order, so
     * check positions when calling.
     */
    public DMNotBoard(String title, String disc, String imageurl,String date) {
        this.title = title;
        this.imageurl = imageurl;
        this.disc = disc;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getDisc() {
        return disc;
    }

    public String getDate(){return  date;}
}
