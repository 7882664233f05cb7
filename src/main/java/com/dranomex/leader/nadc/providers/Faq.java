/*
 * Plain data holder for one FAQ entry, moved to and from SQLite by FaqProvider. It holds an id
 * fixed at construction, the Russian and English title and text, an app value, a type_id and an
 * optional order.
 */
package com.dranomex.leader.nadc.providers;

/**
 * One help entry (question title and answer text, Russian and English); type_id tells which
 * audience it is for and mOrder its place in the list.
 */
public class Faq {

    private int mId;
    private String mTitle;
    private String mTitleEn;
    private String mFaq;
    private String mFaqEn;
    private String mApp;
    private int mTypeId;
    /**
     * Integer rather than int, so null can mean the entry has no order.
     */
    private Integer mOrder;

    public Faq(int id) {
        // The id has no setter, so it stays what the constructor was given.
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public void setTitleEn(String titleEn) {
        mTitleEn = titleEn;
    }

    public String getFaq() {
        return mFaq;
    }

    public void setFaq(String faq) {
        mFaq = faq;
    }

    public String getFaqEn() {
        return mFaqEn;
    }

    public void setFaqEn(String faqEn) {
        mFaqEn = faqEn;
    }

    public String getApp() {
        return mApp;
    }

    public void setApp(String app) {
        mApp = app;
    }

    public int getTypeId() {
        return mTypeId;
    }

    public void setTypeId(int typeId) {
        mTypeId = typeId;
    }

    public Integer getOrder() {
        return mOrder;
    }

    public void setOrder(Integer order) {
        mOrder = order;
    }
}
