package com.dranomex.leader.nadc.helpers;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Holds the support text and phone number in Russian and English.
 */
public class SupportPhone{
    private String mTextRu;
    private String mTextEn;
    private String mPhoneRu;
    private String mPhoneEn;

    /**
     * An object counts as empty only when all four fields are null or "", which is the state
     * newInstance leaves when all keys are missing.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(mTextRu) &&
                TextUtils.isEmpty(mTextEn) &&
                TextUtils.isEmpty(mPhoneRu) &&
                TextUtils.isEmpty(mPhoneEn);
    }

    /**
     * desiredLanguage must not be null, or equalsIgnoreCase throws. Any language other than "ru"
     * gets English text.
     */
    public String getTextLocalized(String desiredLanguage) {
        // Если передан язык "ru" или нет англоязычного текста, то будет возвращен русскоязычный текст
        if (desiredLanguage.equalsIgnoreCase("ru") || TextUtils.isEmpty(mTextEn))
            return mTextRu;
        return mTextEn;
    }

    public String getPhoneLocalized(String desiredLanguage) {
        // Если передан язык "ru", то будет возвращен русскоязычный номер
        if (desiredLanguage.equalsIgnoreCase("ru"))
            return mPhoneRu;
        // Unlike the text, the phone has no Russian fallback. An empty English number is returned
        // as is.
        return mPhoneEn;
    }


    public String getTextRu() {
        return mTextRu;
    }

    public void setTextRu(String mTextRu) {
        this.mTextRu = mTextRu;
    }

    public String getTextEn() {
        return mTextEn;
    }

    public void setTextEn(String mTextEn) {
        this.mTextEn = mTextEn;
    }

    public String getPhoneRu() {
        return mPhoneRu;
    }

    public void setPhoneRu(String mPhoneRu) {
        this.mPhoneRu = mPhoneRu;
    }

    public String getPhoneEn() {
        return mPhoneEn;
    }

    public void setPhoneEn(String mPhoneEn) {
        this.mPhoneEn = mPhoneEn;
    }

    /**
     * A missing key leaves only its own field null; the other keys are still read. A partly filled
     * object is still returned, never null.
     */
    public static SupportPhone newInstance(JSONObject jsonObject) {
        SupportPhone item = new SupportPhone();
        try {
            item.setTextRu(jsonObject.optString("TEXT_RU", null));
            item.setTextEn(jsonObject.optString("TEXT_EN", null));
            item.setPhoneRu(jsonObject.optString("PHONE_RU", null));
            item.setPhoneEn(jsonObject.optString("PHONE_EN", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }
}
