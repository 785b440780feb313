/*
 * Carries five strings (usrAction, chName, feedType, date, chURL) that are fixed in the
 * constructor and read through getters. There are no setters.
 */
package com.torvatec.timetochurch.DataModel;

public class DMActivitylog {

    private String usrAction,chName,feedType,date,chURL;



    /**
     * Every argument is a String, so passing two of them in swapped order compiles without error
     * and silently mislabels the entry.
     */
    public DMActivitylog(String usrAction, String chName, String feedType, String date,String chURL) {
        this.usrAction = usrAction;
        this.chName = chName;
        this.feedType = feedType;
        this.date = date;
        this.chURL=chURL;
    }

    public String getUsrAction() {
        return usrAction;
    }

    public String getChName() {
        return chName;
    }

    public String getFeedType() {
        return feedType;
    }

    public String getDate() {
        return date;
    }

    public String getChURL() {
        return chURL;
    }
}
