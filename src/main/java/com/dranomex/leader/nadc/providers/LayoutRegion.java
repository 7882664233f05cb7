/*
 * Mutable holder for a named region with a name in two languages, integer x, y, dx and dy values
 * and a link, filled through the full constructor or through the setters.
 */
package com.dranomex.leader.nadc.providers;

public class LayoutRegion {

    private String mName;
    private String mNameEn;
    private int mX;
    private int mY;
    private int mDx;
    private int mDy;
    private String mLink;

    /**
     * Leaves the strings null and the integers 0 until the setters are called.
     */
    public LayoutRegion() {
    }

    public LayoutRegion(String name, String nameEn, int x, int y, int dx, int dy, String link) {
        mName = name;
        mNameEn = nameEn;
        mX = x;
        mY = y;
        mDx = dx;
        mDy = dy;
        mLink = link;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getNameEn() {
        return mNameEn;
    }

    public void setNameEn(String nameEn) {
        mNameEn = nameEn;
    }

    public int getX() {
        return mX;
    }

    public void setX(int x) {
        mX = x;
    }

    public int getY() {
        return mY;
    }

    public void setY(int y) {
        mY = y;
    }

    public int getDx() {
        return mDx;
    }

    public void setDx(int dx) {
        mDx = dx;
    }

    public int getDy() {
        return mDy;
    }

    public void setDy(int dy) {
        mDy = dy;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }
}
