/*
 * Holds one survey: default and English titles and closing messages, publication and trash flags,
 * quiz and visitor flags, dates, exposition and company ids, and the language used to localize
 * text. The localized getters pass the default text, the English text and mLang to
 * DranomexHelper.getLocalizedString. activate fills an empty English title from the default title
 * through SystemUtils.rusToTranslit. It therefore has to run after the title is set for the
 * English title to be filled.
 */
package com.dranomex.leader.nadc.providers;

import com.dranomex.leader.nadc.system.SystemUtils;
import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.util.Date;

public class Survey {

    private String mTitle;
    private String mTitleEn;
    private Long mExpositionId;
    private Date mDateStart;
    private Date mDateEnd;
    private Long mCompanyId;
    private String mLastMsg;
    private String mLastMsgEn;
    private String mLang;

    private int mSurveyId;
    private boolean mTrash;
    private boolean mVisitorSurvey;
    private boolean mPublished;
    private boolean mIsQuiz = false;
    private boolean mPassed;

    /**
     * Clear runs before mLang is set; Clear leaves mLang, mVisitorSurvey and mIsQuiz untouched.
     */
    public Survey(String lang) {
        Clear();
        mLang = lang;
    }

    /**
     * Skips Clear, so apart from the id and language, the String, Long and Date fields stay null
     * and the booleans stay false until set.
     */
    public Survey(String lang, int id) {
        mSurveyId = id;
        mLang = lang;
    }

    public boolean isQuiz() {
        return mIsQuiz;
    }

    public void setIsQuiz(boolean isQuiz) {
        mIsQuiz = isQuiz;
    }

    public boolean isVisitorMode() {
        return mVisitorSurvey;
    }

    public void setVisitorSurvey(boolean visitorSurvey) {
        mVisitorSurvey = visitorSurvey;
    }

    /**
     * Uses -1 for unset ids, empty strings for text, null dates and false for the published, trash
     * and passed flags.
     */
    public void Clear() {
        mSurveyId = -1;
        mTitle = "";
        mTitleEn = "";
        mExpositionId = (long) -1;
        mDateStart = null;
        mDateEnd = null;
        mPublished = false;
        mTrash = false;
        mCompanyId = (long) -1;
        mLastMsg = "";
        mLastMsgEn = "";
        mPassed = false;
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

    public String getLocalizedLastMsg() {
        return DranomexHelper.getLocalizedString(mLastMsg, mLastMsgEn, mLang);
    }

    /**
     * Replaces only a null or empty English title; an English title that is already set is kept.
     */
    public void activate() {
        if (mTitleEn == null || mTitleEn.isEmpty()) {
            mTitleEn = SystemUtils.rusToTranslit(mTitle);
        }
    }

    public int getSurveyId() {
        return mSurveyId;
    }

    public void setSurveyId(int id) {
        this.mSurveyId = id;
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

    public Long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(Long expositionId) {
        this.mExpositionId = expositionId;
    }

    public Date getDateStart() {
        return mDateStart;
    }

    public void setDateStart(Date dateStart) {
        this.mDateStart = dateStart;
    }

    public Date getDateEnd() {
        return mDateEnd;
    }

    public void setDateEnd(Date dateEnd) {
        this.mDateEnd = dateEnd;
    }

    public boolean isPublished() {
        return mPublished;
    }

    public void setPublished(boolean published) {
        this.mPublished = published;
    }

    public boolean isTrash() {
        return mTrash;
    }

    public void setTrash(boolean trash) {
        this.mTrash = trash;
    }

    public Long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(Long companyId) {
        this.mCompanyId = companyId;
    }

    public String getLastMsg() {
        return mLastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.mLastMsg = lastMsg;
    }

    public String getLastMsgEn() {
        return mLastMsgEn;
    }

    public void setLastMsgEn(String lastMsgEn) {
        this.mLastMsgEn = lastMsgEn;
    }

    public boolean isPassed() {
        return mPassed;
    }

    public void setPassed(boolean passed) {
        this.mPassed = passed;
    }
}
