/*
 * Carries one comment: an int id, the author name, the comment text, an image URL, a date, and an
 * edit_status string. The values are set once in the constructor.
 */
package com.torvatec.timetochurch.DataModel;

public class DMConComments {
    private String name,comment,imgURL,date;
    private String edit_status;
    private int id;

    /**
     * The id comes first and edit_status last. All arguments except the id are Strings, so
     * misordering them compiles silently.
     */
    public DMConComments(int id,String name, String comment, String imgURL,String date, String edit_status) {
        this.id=id;
        this.name = name;
        this.comment = comment;
        this.imgURL = imgURL;
        this.date=date;
        this.edit_status = edit_status;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public String getImgURL() {
        return imgURL;
    }

    public String getDate() {
        return date;
    }

    public String getEdit_status() {
        return edit_status;
    }
}
