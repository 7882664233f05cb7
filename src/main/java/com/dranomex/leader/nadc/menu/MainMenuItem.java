/*
 * Describes one menu entry: its type, localized title, visibility for Russian and for other
 * languages, an optional icon name and a badge count. Resolving the icon and choosing the
 * visibility both depend on the context and language code the caller passes in.
 */
package com.dranomex.leader.nadc.menu;

import android.content.Context;
import android.text.TextUtils;

public class MainMenuItem {
    private MainMenuItemType mMainMenuItemType;
    private InterfaceString mTitle;
    private MainMenuItemVisibility mMainMenuItemVisibility;
    private MainMenuItemVisibility mMainMenuItemVisibilityEn;
    private String mIconAlias;
    private int mBadgeNumber = 0;

    public MainMenuItem(MainMenuItemType mainMenuItemType, InterfaceString title, MainMenuItemVisibility itemVisibility, MainMenuItemVisibility itemVisibilityEn, String iconAlias) {
        mMainMenuItemType = mainMenuItemType;
        mTitle = title;
        mMainMenuItemVisibility = itemVisibility;
        mMainMenuItemVisibilityEn = itemVisibilityEn;
        mIconAlias = iconAlias;
    }

    /**
     * A non-empty alias is looked up as a drawable in the app's package. An alias that starts with
     * a digit gets an underscore, so "3d" becomes "_3d", and the field keeps that change, so later
     * calls add no second underscore. getIdentifier returns 0 when no drawable matches. Without an
     * alias, the type's default drawable is used.
     */
    public Integer getDrawableId(Context ctx){
        if(!TextUtils.isEmpty(mIconAlias)){
            if(Character.isDigit(mIconAlias.charAt(0))){
                mIconAlias = "_" + mIconAlias;
            }
            return ctx.getResources().getIdentifier(mIconAlias , "drawable", ctx.getPackageName());
        } else {
            return mMainMenuItemType.getDrawableId();
        }
    }

    public MainMenuItemType getMainMenuItemType() {
        return mMainMenuItemType;
    }

    public void setMainMenuItemType(MainMenuItemType mainMenuItemType) {
        mMainMenuItemType = mainMenuItemType;
    }

    public int getBadgeNumber() {
        return mBadgeNumber;
    }

    public void setBadgeNumber(int badgeNumber) {
        mBadgeNumber = badgeNumber;
    }

    public MainMenuItemVisibility getMainMenuItemVisibility(String selectedLanguage) {
        // Only "RU", in any letter case, selects the main visibility. Every other code, null
        // included, uses the English visibility when it is set and otherwise falls back to the
        // main one.
        if(selectedLanguage != null && selectedLanguage.equalsIgnoreCase("RU")){
            return mMainMenuItemVisibility;
        }
        return mMainMenuItemVisibilityEn != null?mMainMenuItemVisibilityEn:mMainMenuItemVisibility;
    }

    public InterfaceString getTitle() {
        return mTitle;
    }

    public void setTitle(InterfaceString title) {
        mTitle = title;
    }
}
