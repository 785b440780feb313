/*
 * Holds a schedule entry's title, description, date and month strings, plus an int id.
 * ShedularAdapter displays the four strings, and the id becomes the "ID" extra as text.
 */
package com.torvatec.timetochurch.DataModel;

public class DMShedular {
    private String title,disc,date,month;
    private int id;
    



    /**
     * The id is the last argument. The other four are Strings, so their order is not checked by
     * the compiler.
     */
    public DMShedular(String title,String disc,String date, String month, int id) {
        this.title = title;
        this.disc = disc;
        this.date = date;
        this.month = month;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDisc() {
        return disc;
    }

    public String getDate() {
        return date;
    }

    public String getMonth() {
        return month;
    }
}
