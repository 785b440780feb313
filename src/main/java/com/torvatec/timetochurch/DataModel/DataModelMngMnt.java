/*
 * Holds three strings (about text, name and image URL) fixed at construction.
 */
package com.torvatec.timetochurch.DataModel;

public class DataModelMngMnt {
    private String About,Name,ImgURL;

    /**
     * The fields are capitalized and the parameters are lowercase, so the assignments need no
     * "this." prefix.
     */
    public DataModelMngMnt(String about, String name, String imgURL) {
        About = about;
        Name = name;
        ImgURL = imgURL;
    }

    public String getAbout() {
        return About;
    }

    public String getName() {
        return Name;
    }

    public String getImgURL() {
        return ImgURL;
    }
}
