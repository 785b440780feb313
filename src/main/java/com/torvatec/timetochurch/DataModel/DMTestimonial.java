/*
 * Holds one testimonial as seven strings. The church name and location, the user name, the profile
 * image URL, the comment and the date are shown by TestimonialAdapter. strID is handed to the
 * delete and edit actions. uProfileURL may be null, empty or the text "null", and the adapter
 * checks for all three before loading an image. All values are fixed at construction.
 */
package com.torvatec.timetochurch.DataModel;

public class DMTestimonial {
    private String cName,cLocation,uName,uProfileURL,comment,date,strID;


    public DMTestimonial(String cName, String cLocation, String uName, String uProfileURL,String comment,String date,String strID) {
        this.cName = cName;
        this.cLocation = cLocation;
        this.uName = uName;
        this.uProfileURL = uProfileURL;
        this.comment = comment;
        this.date =date;
        this.strID=  strID;
    }

    public String getcName() {
        return cName;
    }

    public String getcLocation() {
        return cLocation;
    }

    public String getuName() {
        return uName;
    }

    public String getComment() {
        return comment;
    }

    public String getuProfileURL() {
        return uProfileURL;
    }

    public String getDate() {
        return date;
    }

    public String getStrID() {
        return strID;
    }
}
