/*
 * Represents one entry of an exposition's program, with Russian and En text, hall names, start and
 * end times, speakers, per-exposition favorite flags and styling picked from a class name. Callers
 * fill fields through setters, then call activate() to copy empty En fields from the Russian ones,
 * build the search string and compute stripped hall names. generateSpeakersArray turns the
 * comma-separated speaker ids into Speaker objects using a caller-supplied map. The localized
 * getters choose between the Russian and En fields by mLang. Times are stored as epoch
 * milliseconds, and java.sql.Date views of them are cached lazily and cleared by the date setters.
 */
package com.dranomex.leader.nadc.providers;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;

import com.dranomex.leader.nadc.R;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class ExpoProgramItem {
    private long mId;
    private long mExpositionId;
    private long mDateStart;
    private long mDateEnd;
    /**
     * Cache for getLocalDateStart, built from mDateStart on first use and reset to null by
     * setDateStart and Clear.
     */
    private java.sql.Date mLocalDateStart;
    private java.sql.Date   mLocalDateEnd;
    private String mName;
    private String mNameEn;
    private String mLabels;
    private long mCompanyId;
    private String mDescription;
    private String mDescriptionEn;
    private String mHallName;
    /**
     * Set only by activate(), so it stays null until then and also when the hall name is empty.
     */
    private String mHallNameStripped;
    private String mHallEnName;
    private String mHallNameEnStripped;
    /**
     * Built by activate() from the name, labels, description, hall and prename fields with HTML
     * markup removed.
     */
    private String mSearchString;
    private String mPrename;
    private String mPrenameEn;
    /**
     * Comma-separated integer speaker ids such as "3,7", resolved by generateSpeakersArray.
     */
    private String mSpeakersList;
    private String mLink;
    /**
     * Holds the ids of the expositions in which this item is marked as a favorite.
     */
    private HashSet<Long>   mFavoriteExpoIds = new HashSet<Long>();
    private String mClassName;
    private String mImage;
    private boolean mPublished;
    private String mQuestionsList;
    /**
     * The value -1 means no calendar event is linked.
     */
    private long mCalendarEventId = -1L;
    private String mChatAlias;
    /**
     * "RU" (any case) makes the localized getters return the Russian fields, and any other value
     * returns the En fields.
     */
    private String mLang;
    private int mTypeId;
    private ArrayList<Speaker> mSpeakers = new ArrayList<>();

    public String getHallNameStripped() {return mHallNameStripped;}
    public String getHallNameEnStripped() {return mHallNameEnStripped;}

    public String getClassName() { return mClassName; }
    public void setClassName(String className) { this.mClassName = className; }

    public String getImage() { return mImage; }
    public void setImage(String image) { this.mImage = image; }

    public boolean isPublished() { return mPublished; }

    public String getQuestionsList() { return mQuestionsList; }
    public void setQuestionsList(String qeustionsList) { this.mQuestionsList = qeustionsList; }

    /**
     * Rebuilds mSpeakers from scratch. Ids missing from the map are skipped. A non-numeric token,
     * including one with spaces, makes Integer.valueOf throw; the catch then stops the loop and
     * skips the sort. For example, "3,x,7" leaves only speaker 3 in the list.
     */
    public void generateSpeakersArray(HashMap<Integer,Speaker> allSpeakers){
        mSpeakers.clear();
        try {
            if (!TextUtils.isEmpty(mSpeakersList)){
                String[] results = mSpeakersList.split(",");
                Integer intKey;
                for (String key : results){
                    intKey = Integer.valueOf(key);
                    if (allSpeakers.containsKey(intKey))
                        mSpeakers.add(allSpeakers.get(intKey));
                }
            }
            // Sorts in descending order because rhs is compared to lhs, so order ids 1, 5, 3 end
            // up as 5, 3, 1.
            Collections.sort(mSpeakers, new Comparator<Speaker>() {
                @Override
                public int compare(Speaker lhs, Speaker rhs) {
                    return rhs.getOrderId().compareTo(lhs.getOrderId());
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ArrayList<Speaker> getSpeakers() { return mSpeakers; }
    /**
     * Replaces the list reference, so a later generateSpeakersArray clears and refills the list
     * that was passed in.
     */
    public void setSpeakers(ArrayList<Speaker> speakers) { this.mSpeakers = speakers; }

    public void setPublished(boolean published) { this.mPublished = published; }

    public HashSet<Long> getFavoriteExpoIds()
    {
        return mFavoriteExpoIds;
    }

    public String getLink(){
        return mLink;
    }

    public void setLink(String link){
        mLink = link;
    }

    public void setFavoriteExpoIds(HashSet<Long> favoriteExpidIds){mFavoriteExpoIds=favoriteExpidIds;}
    public String getSpeakersList(){return mSpeakersList;}
    public void setSpeakersList(String speakersList) {this.mSpeakersList = speakersList;}

    /**
     * Adding or removing is idempotent, so calling it twice with the same status has the same
     * effect as calling it once.
     */
    public void setFavorite(Long expoId, Boolean favoriteStatus){
      if (favoriteStatus)
      {
          mFavoriteExpoIds.add(expoId);
      }
      else
      {
          mFavoriteExpoIds.remove(expoId);
      }

    }
    public long getCalendarEventId(){return mCalendarEventId;}
    public void setCalendarEventId(long calendarEventId){mCalendarEventId = calendarEventId;}


    /**
     * Creates the Date only once and keeps returning that same cached instance until setDateStart
     * or Clear resets it.
     */
    public java.sql.Date getLocalDateStart() {
        if (mLocalDateStart == null)
        {
            mLocalDateStart =  new java.sql.Date(mDateStart);
        }
        return mLocalDateStart;
    }

    public java.sql.Date getLocalDateEnd() {
        if (mLocalDateEnd == null)
        {
            mLocalDateEnd =  new java.sql.Date(mDateEnd);
        }
        return mLocalDateEnd;
    }

    /**
     * Resets ids and times to -1, most strings to "", the type to -1 and the language to "RU". The
     * class name, chat alias, questions list, stripped hall names, speakers and favorites are left
     * as they are.
     */
    public void Clear(){
        mId = -1;
        mExpositionId = -1;
        mDateStart = -1;
        mDateEnd = -1;
        mLocalDateStart = null;
        mLocalDateEnd = null;
        mName = "";
        mNameEn = "";
        mLabels = "";
        mCompanyId = -1L;
        mDescription = "";
        mDescriptionEn = "";
        mHallName = "";
        mHallEnName = "";
        mSearchString = "";
        mLink = "";
        mSpeakersList = "";
        mPrename = "";
        mPrenameEn = "";
        mImage = "";
        mCalendarEventId = -1L;
        mTypeId = -1;
        mPublished = false;
        mLang = "RU";
    }
    /**
     * Clear() sets the "RU" default first, and the given language then replaces it.
     */
    public ExpoProgramItem(String lang) {
        Clear();
        mLang = lang;
    }

    /**
     * Does not call Clear(), so the strings stay null, the other ids stay 0 and mTypeId is 0. Only
     * mCalendarEventId starts at -1, from its field initializer.
     */
    public ExpoProgramItem(String lang, long programId) {
        mId = programId;
        mLang = lang;
    }

    public int getTypeId() {
        return mTypeId;
    }

    public void setTypeId(int typeId) {
        this.mTypeId = typeId;
    }
    public boolean  isFavorite(Long expoId)
    {
        return mFavoriteExpoIds.contains(expoId);
    }


    /**
     * Flips membership, so an exposition id that is absent gets added and one that is present gets
     * removed.
     */
    public void toggleFavorite(Long expoId)
    {
        if (mFavoriteExpoIds.contains(expoId))
        {
            mFavoriteExpoIds.remove(expoId);
        }
        else
        {
            mFavoriteExpoIds.add(expoId);
        }

    }

    /**
     * The fallback copies run first so that the search string and stripped names already include
     * them. Null fields are concatenated as the literal text "null".
     */
    public void activate()
    {
        if (TextUtils.isEmpty(mNameEn)){
            mNameEn = mName;
        }
        if (TextUtils.isEmpty(mDescriptionEn)){
            mDescriptionEn = mDescription;
        }
        if (TextUtils.isEmpty(mHallEnName)) {
            mHallEnName = mHallName;
        }
        // Html.fromHtml drops tags and decodes entities, so the markup is not searched.
        mSearchString = Html.fromHtml(mName + mNameEn + mLabels + mDescription + mDescriptionEn + mHallName + mHallEnName + mPrename + mPrenameEn).toString();

        if (!TextUtils.isEmpty(mHallName)) {
            // Case-insensitively removes <span> tags that contain only digits, so "Hall
            // A<span>12</span>" becomes "Hall A". An empty "<span></span>" is removed as well.
            mHallNameStripped =  mHallName.replaceAll("(?i)<span>(\\d*)</span>", "");
        }
        if (!TextUtils.isEmpty(mHallEnName)) {
            mHallNameEnStripped = mHallEnName.replaceAll("(?i)<span>(\\d*)</span>","");
        }

    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
        this.mExpositionId = expositionId;
    }

    public long getDateStart() {
        return mDateStart;
    }

    /**
     * Clears the cached Date so that the next getLocalDateStart builds it from the new value.
     */
    public void setDateStart(long dateStart) {
        this.mDateStart = dateStart;
        mLocalDateStart = null;
    }

    public long getDateEnd() {
        return mDateEnd;
    }

    public void setDateEnd(long dateEnd) {
        this.mDateEnd = dateEnd;
        mLocalDateEnd = null;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getNameEn() {
        return mNameEn;
    }

    public void setNameEn(String name) {
        this.mNameEn = name;
    }

    public String getLabels() {
        return mLabels;
    }

    public void setLabels(String labels) {
        this.mLabels = labels;
    }

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long companyId) {
        this.mCompanyId = companyId;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getDescriptionEn() {
        return mDescriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.mDescriptionEn = descriptionEn;
    }

    public String getHallName() {
        return mHallName;
    }

    public void setHallName(String hallName) {
        this.mHallName = hallName;
    }

    public String getHallEnName() {
        return mHallEnName;
    }

    public void setHallEnName(String hallEnName) {
        this.mHallEnName = hallEnName;
    }

    public String getChatAlias() {
        return mChatAlias;
    }

    public void setChatAlias(String chatAlias) {
        this.mChatAlias = chatAlias;
    }

    public String getLang(){return mLang;}
    public void setLang(String lang){
        mLang = lang;
    }

    public String getSearchString() {
        return mSearchString;
    }

    public void setSearchString(String searchString) {
        this.mSearchString = searchString;
    }

    public String getPrename() {
        return mPrename;
    }

    public void setPrename(String prename) {
        this.mPrename = prename;
    }

    public String getPrenameEn() {
        return mPrenameEn;
    }

    public void setPrenameEn(String prenameEn) {
        this.mPrenameEn = prenameEn;
    }

    /**
     * Unlike the other localized getters, this one falls back to mPrename for non-RU languages
     * when mPrenameEn is empty.
     */
    public String getPrenameLocalized(){
        if (mLang.equalsIgnoreCase("RU"))
            return mPrename;
        else
        if (TextUtils.isEmpty(mPrenameEn))
            return mPrename;
        else
            return mPrenameEn;
    }

    /**
     * There is no fallback here; it relies on activate() having copied mName into an empty
     * mNameEn. Before activate(), it can return null or "".
     */
    public String getNameLocalized(){
        if (mLang.equalsIgnoreCase("RU"))
            return mName;
        else
            return mNameEn;
    }

    public String getDescriptionLocalized(){
        if (mLang.equalsIgnoreCase("RU"))
            return mDescription;
        else
            return mDescriptionEn;
    }

    public String getHallNameLocalized(){
        if (mLang.equalsIgnoreCase("RU"))
            return mHallName;
        else
            return mHallEnName;
    }

    /**
     * Returns null until activate() has run.
     */
    public String getHallNameStrippedLocalized(){
        if (mLang.equalsIgnoreCase("RU"))
            return mHallNameStripped;
        else
            return mHallNameEnStripped;
    }

    /**
     * Maps the class name to a background color, with white for any unknown name. mClassName must
     * be non-null, because a switch on a null String throws NullPointerException.
     */
    public int getBackgroundColor()
    {
        switch(mClassName)
        {
            case "section-operation":
                return Color.parseColor("#232038");
            case "section-block":
                return Color.parseColor("#C24D43");
            case "section-lunch":
                return Color.parseColor("#f7f7f7");

            default:
                return Color.WHITE;
        }
    }
    /**
     * Returns a hex string that matches getTextColor: white for the two dark sections and black
     * for lunch and every other class.
     */
    public String getHexColor()
    {
        switch(mClassName)
        {
            case "section-operation":
            case "section-block":
                return "#FFFFFF";
            case "section-lunch":
            default:
                return "#000000";
        }
    }

    /**
     * Gives the same results as getHexColor, but as a packed color int.
     */
    public int getTextColor()
    {
        switch(mClassName)
        {
            case "section-operation":
                return Color.parseColor("#FFFFFF");
            case "section-block":
                return Color.parseColor("#FFFFFF");
            case "section-lunch":
                return Color.parseColor("#000000");
            default:
                return Color.BLACK;
        }
    }

    /**
     * Returns the white star checkbox for the dark section backgrounds and the regular one for all
     * other classes.
     */
    public int getCheckBoxDrawableId()
    {
        switch(mClassName)
        {
            case "section-operation":
            case "section-block":
                return R.drawable.checkbox_star_statefull_white;
            case "section-lunch":
            default:
                return R.drawable.checkbox_star_statefull;
        }
    }
}
