/*
 * Holds a gallery card as eight strings: title, description, date, image and video counts, cover
 * image URL, image type, and gallery. The counts are kept as text, so numeric use needs parsing,
 * and a non-numeric value would fail there. The constructor takes the values in the field order
 * listed above. Because every argument is a String, misplacing one compiles silently.
 */
package com.torvatec.timetochurch.DataModel;

public class DataModelEGallery {
    private String title,disc,date,imgCount,vidCount,imgURL,imageType,gallery;

    public DataModelEGallery(String title, String disc, String date, String imgCount, String vidCount, String imgURL,String imageType,String gallery) {
        this.title = title;
        this.disc = disc;
        this.date = date;
        this.imgCount = imgCount;
        this.vidCount = vidCount;
        this.imgURL = imgURL;
        this.imageType = imageType;
        this.gallery = gallery;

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

    public String getImgCount() {
        return imgCount;
    }

    public String getVidCount() {
        return vidCount;
    }

    public String getImgURL() {
        return imgURL;
    }

    public String getGallery() {
        return gallery;
    }

    public String getImageType() {
        return imageType;

    }
}
