/*
 * Pairs a media URL with a type string, both fixed at construction.
 */
package com.torvatec.timetochurch.DataModel;

public class DMGlryImg {
    private String mURl,type;

    public DMGlryImg(String mURl,String type) {
        this.mURl = mURl;
        this.type = type;
    }

    public String getURL() {
        return mURl;
    }

    public String getType() {
        return type;
    }
}
