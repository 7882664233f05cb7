/*
 * Extends Item with a company logo and Russian and English company names for card display; both
 * constructors defer to Item, so inherited fields are reset by Clear while the three company
 * fields start as null.
 */
package com.dranomex.leader.nadc.providers;

public class ItemCard extends Item {

    private String mCompanyLogo;
    private String mCompanyName;
    private String mCompanyNameEn;

    public ItemCard(String lang) {
        super(lang);
    }

    public ItemCard(String lang, long id) {
        super(lang, id);
    }

    public String getCompanyLogo() {
        return mCompanyLogo;
    }

    public void setCompanyLogo(String mCompanyLogo) {
        this.mCompanyLogo = mCompanyLogo;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String mCompanyName) {
        this.mCompanyName = mCompanyName;
    }

    public String getCompanyNameEn() {
        return mCompanyNameEn;
    }

    public void setCompanyNameEn(String mCompanyNameEn) {
        this.mCompanyNameEn = mCompanyNameEn;
    }
}
