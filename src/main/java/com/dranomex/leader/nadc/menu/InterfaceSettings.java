/*
 * Holds the menu configuration: a JSON object of per-item parameters plus the language list, menu
 * sections, bottom menu items, options and string overrides. getMainMenuItem builds a MainMenuItem
 * on demand from the JSON entry named after the item type, and getBottomItemIndex finds where a
 * type sits in the bottom menu. Every collection is stored and returned by reference, so callers
 * share it with this object.
 */
package com.dranomex.leader.nadc.menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class InterfaceSettings {
    public static final String VISIBLE_JSON_KEY = "VISIBLE";
    public static final String ICON_JSON_KEY = "ICON";
    public static final String VISIBLE_EN_JSON_KEY = "VISIBLE_EN";

    /**
     * Keyed by MainMenuItemType constant names. Each value is an object that may hold VISIBLE,
     * VISIBLE_EN, ICON and per-language title keys.
     */
    private JSONObject mMenuParams;
    private ArrayList<InterfaceLanguage> mSupportedLanguages;
    private ArrayList<MainMenuSection> mMainMenuSections;
    private ArrayList<MainMenuItem> mBottomMenuItems;
    private ArrayList<InterfaceOption> mOptions;
    private HashMap<MainMenuItemType, InterfaceString> mInterfaceStrings;

    public JSONObject getMenuParams() {
        return mMenuParams;
    }

    public void setMenuParams(JSONObject menuParams) {
        mMenuParams = menuParams;
    }

    public InterfaceSettings(JSONObject menuParams, ArrayList<InterfaceLanguage> supportedLanguages, ArrayList<MainMenuSection> mainMenuSections, ArrayList<MainMenuItem> bottomMenuItems, ArrayList<InterfaceOption> options, HashMap<MainMenuItemType, InterfaceString> interfaceStrings) {
        mMenuParams = menuParams;
        mSupportedLanguages = supportedLanguages;
        mMainMenuSections = mainMenuSections;
        mBottomMenuItems = bottomMenuItems;
        mOptions = options;
        mInterfaceStrings = interfaceStrings;
    }

    /**
     * Starts from defaults: AUTO visibility, no English visibility, no icon, and a title from the
     * type's string resource. It overrides each default only when the entry has a non-null value
     * for it. A visibility string that names no constant makes valueOf throw, as does a null
     * mMenuParams, and the catch then returns null instead of an item. A type with no entry gets
     * an item with every default.
     */
    public MainMenuItem getMainMenuItem(MainMenuItemType mainMenuItemType) {
        try {
            InterfaceString interfaceString = new InterfaceString(mainMenuItemType.getStringResourceId());
            MainMenuItemVisibility visibility = MainMenuItemVisibility.AUTO;
            String iconAlias = null;
            MainMenuItemVisibility visibilityEn = null;

            if (mMenuParams.has(mainMenuItemType.name()) && !mMenuParams.isNull(mainMenuItemType.name())) {
                JSONObject item = mMenuParams.getJSONObject(mainMenuItemType.name());
                if (item.has(VISIBLE_JSON_KEY) && !item.isNull(VISIBLE_JSON_KEY)) {
                    visibility = MainMenuItemVisibility.valueOf(item.getString(VISIBLE_JSON_KEY));
                }
                if (item.has(VISIBLE_EN_JSON_KEY) && !item.isNull(VISIBLE_EN_JSON_KEY)) {
                    visibilityEn = MainMenuItemVisibility.valueOf(item.getString(VISIBLE_EN_JSON_KEY));
                }
                if (item.has(ICON_JSON_KEY) && !item.isNull(ICON_JSON_KEY)) {
                    iconAlias = item.getString(ICON_JSON_KEY);
                }
                // The same entry also supplies the per-language titles and their SHORT_TITLE_
                // variants.
                interfaceString.processApiResponse(item);
            }
            return new MainMenuItem(mainMenuItemType, interfaceString, visibility, visibilityEn, iconAlias);
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the zero-based position of the first bottom item with the given type. For example,
     * with bottom items [A, B], a lookup for B returns 1. It returns null when the list is null,
     * has no match, or the loop throws.
     */
    public Integer getBottomItemIndex(MainMenuItemType mainMenuItemType) {
        try {
            if (mBottomMenuItems != null) {
                int i = 0;
                for (MainMenuItem item : mBottomMenuItems) {
                    if (item.getMainMenuItemType().equals(mainMenuItemType))
                        return i;
                    i++;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return null;
    }

    public ArrayList<InterfaceLanguage> getSupportedLanguages() {
        return mSupportedLanguages;
    }

    public ArrayList<MainMenuSection> getMainMenuSections() {
        return mMainMenuSections;
    }

    public ArrayList<MainMenuItem> getBottomMenuItems() {
        return mBottomMenuItems;
    }

    public ArrayList<InterfaceOption> getOptions() {
        return mOptions;
    }

    public HashMap<MainMenuItemType, InterfaceString> getInterfaceStrings() {
        return mInterfaceStrings;
    }
}
