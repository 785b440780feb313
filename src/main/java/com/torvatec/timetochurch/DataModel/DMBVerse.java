package com.torvatec.timetochurch.DataModel;

/**
 * An immutable Bible verse date entry. The status is "0" for the selected date and "1" otherwise.
 */
public class DMBVerse {
    private String date,status,id;

    public DMBVerse(String date, String status, String id) {
        this.date = date;
        this.status = status;
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }
}
