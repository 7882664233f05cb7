/*
 * Holds one company's Russian and English texts, links and contacts, and returns the variant that
 * matches mLang; any value other than "RU" (ignoring case) selects English. activate fills empty
 * English fields by transliterating the Russian ones and then rebuilds the lowercase search
 * string, so it needs to run after the texts are set. Persons are kept as a JSON string and parsed
 * into CompanyPerson objects when first requested. A set of exposition ids records the expositions
 * in which the company is a favorite.
 */
package com.dranomex.leader.nadc.providers;

import android.text.TextUtils;

import com.dranomex.leader.nadc.system.SystemUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class Company {
    private long mId;
    private String mNameRu;
    private String mNameEn;

    private String mShortNameRu;
    private String mShortNameEn;
    private String mDescriptionRu;
    private String mDescriptionEn;
    private String mShortDescRu;
    private String mShortDescEn;

    private String mImage;
    private String mLogo;
    private String mWebsite;
    private String mEmail;
    private String mContactsRu;
    private String mContactsEn;
    private String mLinkPres;
    private String mLinkVideo;
    private String mLang;
    private String mSearchString;
    private String mPersonsJSON;
    /**
     * Cache filled lazily by getCompanyPersons from mPersonsJSON. setPersonsJSON does not clear
     * it, so a new JSON string has no effect while the cache holds entries.
     */
    private ArrayList<CompanyPerson> mCompanyPersons = new ArrayList<>();

    /**
     * isFavorite reports membership in this set, and Clear does not touch it.
     */
    private HashSet<Long> mFavoriteExpoIds = new HashSet<>();

    /**
     * Clear sets the language to "RU", and the constructor then overwrites it with the given
     * value.
     */
    public Company(String _lang) {
        Clear();
        mLang = _lang;
    }

    public Company(String lang, long id) {
        Clear();
        mId = id;
        mLang = lang;
    }

    /**
     * Returns the live set, so changes made by the caller affect isFavorite directly. The setter
     * likewise stores the caller's set itself.
     */
    public HashSet<Long> getFavoriteExpoIds() {
        return mFavoriteExpoIds;
    }

    public void setFavoriteExpoIds(HashSet<Long> mFavoriteExpoIds) {
        this.mFavoriteExpoIds = mFavoriteExpoIds;
    }

    public String getPersonsJSON() {
        return mPersonsJSON;
    }

    public void setPersonsJSON(String mPersonsJSON) {
        this.mPersonsJSON = mPersonsJSON;
    }

    /**
     * Parses only while the cache is empty and the JSON is non-null and not exactly "[]", adding
     * each person whose getTrash is false. If every person is trashed, the cache stays empty and
     * the JSON is parsed again on each call. On a parse error the trace is printed, and persons
     * added before the failing entry are kept.
     */
    public ArrayList<CompanyPerson> getCompanyPersons() {
        if (mCompanyPersons.size() == 0 && mPersonsJSON != null && !mPersonsJSON.equals("[]")) {
            try {
                JSONArray jsonData = new JSONArray(mPersonsJSON);
                for (int i = 0; i < jsonData.length(); i++) {
                    CompanyPerson companyPerson = new CompanyPerson(jsonData.getJSONObject(i));
                    if (!companyPerson.getTrash())
                        mCompanyPersons.add(companyPerson);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return mCompanyPersons;
    }

    /**
     * Resets every text field to an empty string, so a cleared company returns empty strings
     * rather than null. The persons JSON goes back to null and the cached persons are dropped.
     */
    public void Clear() {
        mId = -1;
        mNameRu = "";
        mNameEn = "";

        mShortNameRu = "";
        mShortNameEn = "";
        mDescriptionRu = "";
        mDescriptionEn = "";
        mShortDescRu = "";
        mShortDescEn = "";

        mImage = "";
        mLogo = "";
        mWebsite = "";
        mEmail = "";
        mContactsRu = "";
        mContactsEn = "";
        mLinkPres = "";
        mLinkVideo = "";
        mSearchString = "";
        mPersonsJSON = null;
        mCompanyPersons.clear();
        mLang = "RU";
    }


    public boolean isFavorite(Long expoId) {
        return mFavoriteExpoIds.contains(expoId);
    }

    /**
     * A missing id is added and a present one is removed, so two calls in a row leave the set as
     * it was.
     */
    public void toggleFavorite(Long expoId) {
        if (mFavoriteExpoIds.contains(expoId)) {
            mFavoriteExpoIds.remove(expoId);
        } else {
            mFavoriteExpoIds.add(expoId);
        }
    }

    public void setFavorite(Long expoId, Boolean favorite) {
        if (favorite) {
            mFavoriteExpoIds.add(expoId);
        } else {
            mFavoriteExpoIds.remove(expoId);
        }
    }


    /**
     * Each English field is filled from its Russian counterpart only when it is null or empty, so
     * English values set explicitly are kept.
     */
    public void activate() {
        if (TextUtils.isEmpty(mNameEn)) {
            mNameEn = SystemUtils.rusToTranslit(mNameRu);
        }
        if (TextUtils.isEmpty(mShortNameEn)) {
            mShortNameEn = SystemUtils.rusToTranslit(mShortNameRu);
        }
        if (TextUtils.isEmpty(mDescriptionEn)) {
            mDescriptionEn = SystemUtils.rusToTranslit(mDescriptionRu);
        }
        if (TextUtils.isEmpty(mShortDescEn)) {
            mShortDescEn = SystemUtils.rusToTranslit(mShortDescRu);
        }
        if (TextUtils.isEmpty(mContactsEn)) {
            mContactsEn = SystemUtils.rusToTranslit(mContactsRu);
        }

        // Joins the names, descriptions, website and email with no separator and lowercases the
        // result. Contacts, image, logo and links are left out. The string reflects only the
        // values present at the last activate call.
        mSearchString = (mNameRu + mNameEn
                + mShortNameRu + mShortNameEn
                + mDescriptionRu + mDescriptionEn
                + mShortDescRu + mShortDescEn
                + mWebsite + mEmail).toLowerCase();
    }


    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public String getNameRu() {
        return mNameRu;
    }

    public void setNameRu(String mNameRu) {
        this.mNameRu = mNameRu;
    }

    public String getNameLocalized() {
        // The localized getters return English for any language other than RU, even when the
        // English value is empty. Only getDescriptionForExhibitorCell falls back to Russian.
        return mLang.equalsIgnoreCase("RU") ? mNameRu : mNameEn;
    }

    public String getNameEn() {
        return mNameEn;
    }

    public void setNameEn(String mNameEn) {
        this.mNameEn = mNameEn;
    }

    public String getShortNameRu() {
        return mShortNameRu;
    }

    public void setShortNameRu(String mShortNameRu) {
        this.mShortNameRu = mShortNameRu;
    }

    public String getShortNameLocalized() {
        return mLang.equalsIgnoreCase("RU") ? mShortNameRu : mShortNameEn;
    }

    public String getShortNameEn() {
        return mShortNameEn;
    }

    public void setShortNameEn(String mShortNameEn) {
        this.mShortNameEn = mShortNameEn;
    }

    public String getDescriptionRu() {
        return mDescriptionRu;
    }

    public void setDescriptionRu(String mDescriptionRu) {
        this.mDescriptionRu = mDescriptionRu;
    }

    public String getDescriptionEn() {
        return mDescriptionEn;
    }

    public void setDescriptionEn(String mDescriptionEn) {
        this.mDescriptionEn = mDescriptionEn;
    }

    public String getDescriptionLocalized() {
        return mLang.equalsIgnoreCase("RU") ? mDescriptionRu : mDescriptionEn;
    }

    public String getShortDescRu() {
        return mShortDescRu;
    }

    public void setShortDescRu(String mShortDescRu) {
        this.mShortDescRu = mShortDescRu;
    }

    public String getShortDescEn() {
        return mShortDescEn;
    }

    public void setShortDescEn(String mShortDescEn) {
        this.mShortDescEn = mShortDescEn;
    }

    /**
     * Picks the short description, using Russian when the language is RU or the English one is
     * empty. When that result is empty or just "-" or "_", it falls back to the full description
     * by the same rule. For example, with language EN, short English "-" and full English "Oil
     * drilling", the short pick "-" is rejected and "Oil drilling" is returned.
     */
    public String getDescriptionForExhibitorCell() {
        String description = (mLang.equalsIgnoreCase("RU") || TextUtils.isEmpty(mShortDescEn)) ? mShortDescRu : mShortDescEn;
        if (TextUtils.isEmpty(description) || description.equalsIgnoreCase("-") || description.equalsIgnoreCase("_")) {
            description = (mLang.equalsIgnoreCase("RU") || TextUtils.isEmpty(mDescriptionEn)) ? mDescriptionRu : mDescriptionEn;
        }
        return description;
    }

    public String getShortDescLocalized() {
        return mLang.equalsIgnoreCase("RU") ? mShortDescRu : mShortDescEn;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String mImage) {
        this.mImage = mImage;
    }

    public String getLogo() {
        return mLogo;
    }

    public void setLogo(String mLogo) {
        this.mLogo = mLogo;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String mWebsite) {
        this.mWebsite = mWebsite;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getContactsRu() {
        return mContactsRu;
    }

    public void setContactsRu(String mContactsRu) {
        this.mContactsRu = mContactsRu;
    }

    public String getContactsEn() {
        return mContactsEn;
    }

    public void setContactsEn(String mContactsEn) {
        this.mContactsEn = mContactsEn;
    }

    public String getContactsLocalized() {
        return mLang.equalsIgnoreCase("RU") ? mContactsRu : mContactsEn;
    }

    public String getLinkPres() {
        return mLinkPres;
    }

    public void setLinkPres(String mLinkPres) {
        this.mLinkPres = mLinkPres;
    }

    public String getLinkVideo() {
        return mLinkVideo;
    }

    public void setLinkVideo(String mLinkVideo) {
        this.mLinkVideo = mLinkVideo;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String mLang) {
        this.mLang = mLang;
    }

    public String getSearchString() {
        return mSearchString;
    }

    public void setSearchString(String mSearchString) {
        this.mSearchString = mSearchString;
    }

}
