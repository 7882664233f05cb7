/*
 * Holds a localized title: per-language overrides read from a JSON entry, plus a string resource
 * as the fallback. processApiResponse fills the full-title and short-title maps. get returns the
 * override for a language or else the resource. getShortTitle prefers the short override and
 * otherwise defers to get.
 */
package com.dranomex.leader.nadc.menu;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class InterfaceString {
    public static final String SHORT_TITLE_PREFIX = "SHORT_TITLE_";

    private int mStringResourceId = -1;
    private HashMap<InterfaceLanguage, String> mValues = new HashMap<>();
    private HashMap<InterfaceLanguage, String> mShortValues = new HashMap<>();

    public InterfaceString(int stringResourceId) {
        mStringResourceId = stringResourceId;
    }

    /**
     * For each of the four languages, reads keys such as EN and SHORT_TITLE_EN; an absent or null
     * key leaves that language unset. Only the full-title map is cleared first.
     */
    public void processApiResponse(JSONObject item) {
        mValues.clear();
        try {
            for (InterfaceLanguage lang : new InterfaceLanguage[]{InterfaceLanguage.RU, InterfaceLanguage.EN, InterfaceLanguage.DE, InterfaceLanguage.FR}) {
                if (item.has(lang.name()) && !item.isNull(lang.name())) {
                    mValues.put(lang, item.getString(lang.name()));
                }
                if (item.has(SHORT_TITLE_PREFIX + lang.name()) && !item.isNull(SHORT_TITLE_PREFIX + lang.name())) {
                    mShortValues.put(lang, item.getString(SHORT_TITLE_PREFIX + lang.name()));
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public String get(InterfaceLanguage lang, Context ctx) {
        // An empty override counts as absent. The resource fallback is the same for every
        // language, and it yields null if the lookup throws.
        if (mValues.containsKey(lang) && !TextUtils.isEmpty(mValues.get(lang))) {
            return mValues.get(lang);
        }
        try {
            return ctx.getResources().getString(mStringResourceId);
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    public String getShortTitle(InterfaceLanguage lang, Context ctx) {
        if (mShortValues.containsKey(lang) && !TextUtils.isEmpty(mShortValues.get(lang))) {
            return mShortValues.get(lang);
        }
        return get(lang, ctx);
    }
}
