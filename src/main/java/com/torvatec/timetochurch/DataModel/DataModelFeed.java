/*
 * Carries one feed post as an int id plus twenty strings. These cover the church name, location
 * and image; the feed type and date; three item slots (itemOne to itemThree); like, comment, image
 * and video counts; a preview comment with its commenter's name and image URL; the like status;
 * the gallery; the feed status; the church id; and a video URL. Every value is set once in the
 * single constructor and read through a getter, with no setters. Counts and statuses stay as text,
 * so callers parse or compare strings to use them.
 */
package com.torvatec.timetochurch.DataModel;

public class DataModelFeed {
    private String cName,cLocation,feedType,date,itemOne,itemTwo,itemThree,LikeCount,cmtCount,imgCount,vidCount,strCmt,strCmtrimgURL,strCmtrName,LikeStatus,Gallery,church_image,feed_status;
    private String church_id,videoURLPost;
    private int id;

    /**
     * The id comes first and the twenty Strings follow in a fixed order. Because they share a
     * type, swapping any two compiles without error and shows the wrong value in the wrong place.
     */
    public DataModelFeed(int id, String cName, String cLocation, String feedType,String date,String itemOne,String itemTwo,String itemThree,
                         String likeCount,String cmtCount,String imgCount,String vidCount,String strCmt,String strCmtrimgURL
                         ,String strCmtrName,String likeStatus,String gallery,String church_image,String feed_status,String church_id,String videoURLPost) {
        this.id = id;
        this.cName = cName;
        this.cLocation = cLocation;
        this.feedType = feedType;
        this.date=date;
        this.itemOne=itemOne;
        this.itemTwo=itemTwo;
        this.itemThree=itemThree;
        // The field LikeCount is capitalized while the parameter is lowercase, so no "this." is
        // needed. The same holds for LikeStatus and Gallery below.
        LikeCount=likeCount;
        this.cmtCount=cmtCount;
        this.imgCount=imgCount;
        this.vidCount=vidCount;
        this.strCmt=strCmt;
        this.strCmtrimgURL=strCmtrimgURL;
        this.strCmtrName=strCmtrName;
        LikeStatus=likeStatus;
        Gallery=gallery;
        this.church_image=church_image;
        this.feed_status=feed_status;
        this.church_id=church_id;
        this.videoURLPost=videoURLPost;
    }

    public int getId() {
        return id;
    }

    public String getcName() {
        return cName;
    }

    public String getcLocation() {
        return cLocation;
    }

    public String getFeedType() {
        return feedType;
    }

    public String getDate() {
        return date;
    }

    public String getItemOne() {
        return itemOne;
    }

    public String getItemTwo() {
        return itemTwo;
    }

    public String getItemThree() {
        return itemThree;
    }

    public String getLikeCount() {
        return LikeCount;
    }

    public String getCmtCount() {
        return cmtCount;
    }

    public String getImgCount() {
        return imgCount;
    }

    public String getVidCount() {
        return vidCount;
    }

    public String getStrCmt() {
        return strCmt;
    }

    public String getStrCmtrimgURL() {
        return strCmtrimgURL;
    }

    public String getStrCmtrName() {
        return strCmtrName;
    }

    public String getLikeStatus() {
        return LikeStatus;
    }

    public String getGallery() {
        return Gallery;
    }

    public String getChurch_image() {
        return church_image;
    }

    public String getFeed_status() {
        return feed_status;
    }

    public String getChurch_id() {
        return church_id;
    }

    public String getVideoURLPost() {
        return videoURLPost;
    }
}
