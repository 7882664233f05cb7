/*
 * Holds one stored answer: the anket id, the owning cart id, and two text values, read and written
 * by VisitorAvalProvider field by field.
 */
package com.dranomex.leader.nadc.providers;

/**
 * A visitor's answer to one anket question; mCartId is the id of the Visitors row it belongs to.
 */
public class VisitorAval {

    private int mAnketId;
    private int mCartId;
    private String mValue;
    private String mValueOther;

    public void activate() {
    }

    public int getAnketId() {
        return mAnketId;
    }

    public void setAnketId(int anketId) {
        mAnketId = anketId;
    }

    public int getCartId() {
        return mCartId;
    }

    public void setCartId(int cartId) {
        mCartId = cartId;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public String getValueOther() {
        return mValueOther;
    }

    public void setValueOther(String valueOther) {
        mValueOther = valueOther;
    }
}
