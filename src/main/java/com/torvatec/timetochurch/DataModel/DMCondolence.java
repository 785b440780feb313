/*
 * Holds a condolence record: an int id, a name, two date strings (bdate and ddate) and an image
 * URL.
 */
package com.torvatec.timetochurch.DataModel;

public class DMCondolence {
    private String name,bdate,ddate,imgURL;
    /**
     * cID is package-private rather than private, so code in this package can change it after
     * construction. getID() reads it.
     */
    int cID;

    public DMCondolence(int cID,String name, String bdate, String ddate, String imgURL) {
        this.cID = cID;
        this.name = name;
        this.bdate = bdate;
        this.ddate = ddate;
        this.imgURL = imgURL;
    }

    public int getID(){
        return cID;
    }

    public String getName() {
        return name;
    }

    public String getBdate() {
        return bdate;
    }

    public String getDdate() {
        return ddate;
    }

    public String getImgURL() {
        return imgURL;
    }
}
