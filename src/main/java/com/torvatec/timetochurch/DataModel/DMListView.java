/*
 * Holds a list row's id, title and subtitle, plus joined and isPublic.
 */
package com.torvatec.timetochurch.DataModel;

public class DMListView {
    /**
     * joined and isPublic are kept as strings rather than booleans, so callers must compare their
     * text to read a flag.
     */
    private String id,title,subtitle,joined,isPublic;

    public DMListView(String id, String title, String subtitle, String joined,String isPublic) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.joined = joined;
        this.isPublic=isPublic;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getJoined() {
        return joined;

    }
    public String getIsPublic() {
        return isPublic;
    }
}
