/*
 * Holds a survey's id, its default and English titles and the language used by getLocalizedTitle,
 * which passes both titles and mLang to DranomexHelper.getLocalizedString. activate fills an empty
 * English title from the default one through SystemUtils.rusToTranslit.
 */
package com.dranomex.leader.nadc.providers;

import com.dranomex.leader.nadc.system.SystemUtils;
import com.dranomex.leader.nadc.utils.DranomexHelper;

public class SurveyOld {
    private int mId;
    private String mTitle;
    private String mTitleEn;
    private String mLang;

    public SurveyOld(String lang) {
        Clear();
        mLang = lang;
    }

    /**
     * Skips Clear, so both titles stay null until set.
     */
    public SurveyOld(String lang, int id) {
        mId = id;
        mLang = lang;
    }

    public void Clear() {
        mId = -1;
        mTitle = "";
        mTitleEn = "";
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        this.mLang = lang;
    }

    public String getLocalizedTitle() {
        return DranomexHelper.getLocalizedString(mTitle, mTitleEn, mLang);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public void setTitleEn(String titleEn) {
        this.mTitleEn = titleEn;
    }

    /**
     * Leaves an English title that is already non-empty unchanged.
     */
    public void activate() {
        if(mTitleEn == null || mTitleEn.isEmpty())
            mTitleEn = SystemUtils.rusToTranslit(mTitle);

    }
}
