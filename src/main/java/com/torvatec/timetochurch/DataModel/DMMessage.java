/*
 * Holds a message's text with its date, month and id, all as strings.
 */
package com.torvatec.timetochurch.DataModel;

public class DMMessage {

    private String id,date,month,message;


    /**
     * The id is the last argument even though it is the first field declared.
     */
    public DMMessage(String date, String month, String message,String id) {
        this.date = date;
        this.month = month;
        this.message = message;
        this.id=id;
    }

    public String getDate() {
        return date;
    }

    public String getMonth() {
        return month;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }
}
