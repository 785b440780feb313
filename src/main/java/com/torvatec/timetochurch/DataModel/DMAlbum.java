/*
 * Pairs an album id and name with an int count. The values are fixed at construction.
 */
package com.torvatec.timetochurch.DataModel;

public class DMAlbum {
    private String name;
    private int id,mcount;

    /**
     * The count argument is stored in mcount and read back through getMcount().
     */
    public DMAlbum(int id,String name,int count) {
        this.id = id;
        this.name = name;
        this.mcount=count;
    }

    public String getName() {
        return name;
    }

    public int getID() {
        return id;
    }

    public int getMcount() {
        return mcount;
    }
}
