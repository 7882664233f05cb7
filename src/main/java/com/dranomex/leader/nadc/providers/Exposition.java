/*
 * Holds one event's data as flat fields, most with Russian and English variants, and picks texts
 * by a language code. It also turns the menu-params JSON text into an InterfaceSettings object on
 * demand. getInterfaceSettings builds that object once through generateInterfaceSettings, which
 * reads the user's demo mode, parses the JSON into bottom-bar items, menu sections and languages,
 * and falls back to built-in defaults when the text is empty or any parsing step throws;
 * setMenuParams drops the cached object so the next call rebuilds it. The hall-menu flag, map
 * coordinates, support phone and support chats are read from that cached JSON. activate fills
 * missing English fields from the Russian ones and builds a lower-case search string, while the
 * remaining helpers derive ticket and vCard links from the visitor code and map remote files to
 * paths under the app's external storage.
 */
package com.dranomex.leader.nadc.providers;

import android.content.Context;
import android.text.TextUtils;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.helpers.SupportChat;
import com.dranomex.leader.nadc.helpers.SupportPhone;
import com.dranomex.leader.nadc.menu.InterfaceLanguage;
import com.dranomex.leader.nadc.menu.InterfaceSettings;
import com.dranomex.leader.nadc.menu.InterfaceString;
import com.dranomex.leader.nadc.menu.MainMenuItem;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.menu.MainMenuItemVisibility;
import com.dranomex.leader.nadc.menu.MainMenuSection;
import com.dranomex.leader.nadc.system.SystemUtils;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.userProfile.UserProfileManager;
import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Мероприятие
public class Exposition {

    //Информация о приложении
    private int mAppLifeStatus;

    public int getAppLifeStatus() {
        return mAppLifeStatus;
    }

    public void setAppLifeStatus(int appLifeStatus) {
        mAppLifeStatus = appLifeStatus;
    }

    /**
     * True once the finish moment, built from mDateFinish as milliseconds since the epoch, lies
     * before the current time; a finish equal to now is not yet ended. With the finish of 0 set by
     * Clear the event always counts as ended.
     */
    public boolean isEnded() {
        return getFinishDate().before(new Date());
    }

    /**
     * Each hasAdditionalInfoN answers true when either the Russian or the English text of that
     * block is non-empty, so a block filled only in English still counts; TextUtils.isEmpty treats
     * null and empty strings alike.
     */
    public boolean hasAdditionalInfo() {
        return !TextUtils.isEmpty(mAdditionalInfo) ||
                !TextUtils.isEmpty(mAdditionalInfoEn);
    }

    public boolean hasAdditionalInfo2() {
        return !TextUtils.isEmpty(mAdditionalInfo2) ||
                !TextUtils.isEmpty(mAdditionalInfo2En);
    }

    public boolean hasAdditionalInfo3() {
        return !TextUtils.isEmpty(mAdditionalInfo3) ||
                !TextUtils.isEmpty(mAdditionalInfo3En);
    }

    public boolean hasAdditionalInfo4() {
        return !TextUtils.isEmpty(mAdditionalInfo4) ||
                !TextUtils.isEmpty(mAdditionalInfo4En);
    }

    public boolean hasAdditionalInfo5() {
        return !TextUtils.isEmpty(mAdditionalInfo5) ||
                !TextUtils.isEmpty(mAdditionalInfo5En);
    }

    public boolean hasAdditionalInfo6() {
        return !TextUtils.isEmpty(mAdditionalInfo6) ||
                !TextUtils.isEmpty(mAdditionalInfo6En);
    }

    /**
     * The localized getters for blocks 2 to 6 share one rule: the code RU, in any case, returns
     * the Russian text as is, even when empty; every other code returns the English text when it
     * is non-empty and otherwise the Russian one. Example: lang "de" with an empty English block 2
     * yields the Russian block 2. A null lang throws NullPointerException.
     */
    public String getAdditionalInfo2(String lang) {
        if (lang.equalsIgnoreCase("RU")) {
            return mAdditionalInfo2;
        } else {
            if (!TextUtils.isEmpty(mAdditionalInfo2En)) {
                return mAdditionalInfo2En;
            } else {
                return mAdditionalInfo2;
            }
        }
    }

    public String getAdditionalInfo3(String lang) {
        if (lang.equalsIgnoreCase("RU")) {
            return mAdditionalInfo3;
        } else {
            if (!TextUtils.isEmpty(mAdditionalInfo3En)) {
                return mAdditionalInfo3En;
            } else {
                return mAdditionalInfo3;
            }
        }
    }

    public String getAdditionalInfo4(String lang) {
        if (lang.equalsIgnoreCase("RU")) {
            return mAdditionalInfo4;
        } else {
            if (!TextUtils.isEmpty(mAdditionalInfo4En)) {
                return mAdditionalInfo4En;
            } else {
                return mAdditionalInfo4;
            }
        }
    }

    public String getAdditionalInfo5(String lang) {
        if (lang.equalsIgnoreCase("RU")) {
            return mAdditionalInfo5;
        } else {
            if (!TextUtils.isEmpty(mAdditionalInfo5En)) {
                return mAdditionalInfo5En;
            } else {
                return mAdditionalInfo5;
            }
        }
    }

    public String getAdditionalInfo6(String lang) {
        if (lang.equalsIgnoreCase("RU")) {
            return mAdditionalInfo6;
        } else {
            if (!TextUtils.isEmpty(mAdditionalInfo6En)) {
                return mAdditionalInfo6En;
            } else {
                return mAdditionalInfo6;
            }
        }
    }

    public String getAdditionalInfo2() {
        return mAdditionalInfo2;
    }

    public String getAdditionalInfo2En() {
        return mAdditionalInfo2En;
    }

    public String getAdditionalInfo3() {
        return mAdditionalInfo3;
    }

    public String getAdditionalInfo3En() {
        return mAdditionalInfo3En;
    }

    public String getAdditionalInfo4() {
        return mAdditionalInfo4;
    }

    public String getAdditionalInfo4En() {
        return mAdditionalInfo4En;
    }

    public String getAdditionalInfo5() {
        return mAdditionalInfo5;
    }

    public String getAdditionalInfo5En() {
        return mAdditionalInfo5En;
    }

    public String getAdditionalInfo6() {
        return mAdditionalInfo6;
    }

    public String getAdditionalInfo6En() {
        return mAdditionalInfo6En;
    }

    public void setAdditionalInfo2(String additionalInfo2) {
        mAdditionalInfo2 = additionalInfo2;
    }

    public void setAdditionalInfo2En(String additionalInfo2En) {
        mAdditionalInfo2En = additionalInfo2En;
    }

    public void setAdditionalInfo3(String additionalInfo3) {
        mAdditionalInfo3 = additionalInfo3;
    }

    public void setAdditionalInfo3En(String additionalInfo3En) {
        mAdditionalInfo3En = additionalInfo3En;
    }

    public void setAdditionalInfo4(String additionalInfo4) {
        mAdditionalInfo4 = additionalInfo4;
    }

    public void setAdditionalInfo4En(String additionalInfo4En) {
        mAdditionalInfo4En = additionalInfo4En;
    }

    public void setAdditionalInfo5(String additionalInfo5) {
        mAdditionalInfo5 = additionalInfo5;
    }

    public void setAdditionalInfo5En(String additionalInfo5En) {
        mAdditionalInfo5En = additionalInfo5En;
    }

    public void setAdditionalInfo6(String additionalInfo6) {
        mAdditionalInfo6 = additionalInfo6;
    }

    public void setAdditionalInfo6En(String additionalInfo6En) {
        mAdditionalInfo6En = additionalInfo6En;
    }

    /**
     * Reads PROGRAMS.VIEWHALLMENU from the cached menu JSON, building the settings first if
     * needed. The result stays true unless that value exists and is not the text true in any case:
     * "TRUE" keeps true, while "false" or "1" turn the hall menu off. A missing PROGRAMS or
     * VIEWHALLMENU key also keeps true.
     */
    public boolean isViewHallMenu(Context context) {
        InterfaceSettings interfaceSettings = getInterfaceSettings(context);
        boolean viewHallMenu = true;
        if (interfaceSettings != null) {
            // An InterfaceSettings built from empty params holds a null JSON object. The default
            // is kept in that case.
            JSONObject menuParams = interfaceSettings.getMenuParams();
            try {
                if (menuParams != null && menuParams.has("PROGRAMS")) {
                    // getJSONObject throws JSONException when PROGRAMS is present but holds no
                    // object; the catch then leaves the default true in place.
                    JSONObject programsParams = menuParams.getJSONObject("PROGRAMS");
                    if (programsParams.has("VIEWHALLMENU") && !programsParams.isNull("VIEWHALLMENU")) {
                        viewHallMenu = programsParams.getString("VIEWHALLMENU").equalsIgnoreCase("true");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return viewHallMenu;
    }

    public String getAdditionalInfo() {
        return mAdditionalInfo;
    }

    public String getAdditionalInfoEn() {
        return mAdditionalInfoEn;
    }

    /**
     * Same language rule as the numbered blocks: RU returns the Russian text, any other code
     * prefers a non-empty English text and falls back to the Russian one.
     */
    public String getAdditionalInfo(String lang) {
        if (lang.equalsIgnoreCase("RU")) {
            return mAdditionalInfo;
        } else {
            if (!TextUtils.isEmpty(mAdditionalInfoEn)) {
                return mAdditionalInfoEn;
            } else {
                return mAdditionalInfo;
            }
        }
    }

    public void setAdditionalInfo(String additionalInfo) {
        mAdditionalInfo = additionalInfo;
    }

    public void setAdditionalInfoEn(String additionalInfoEn) {
        mAdditionalInfoEn = additionalInfoEn;
    }

    public boolean hasContactInfo() {
        return !TextUtils.isEmpty(mContactInfo) ||
                !TextUtils.isEmpty(mContactInfoEn);
    }

    /**
     * Unlike the additional info getters there is no fallback here: any code other than RU returns
     * the English contact info even when it is null or empty.
     */
    public String getContactInfo(String lang) {
        if (lang.equalsIgnoreCase("RU")) {
            return mContactInfo;
        } else {
            return mContactInfoEn;
        }
    }

    public String getContactInfo() {
        return mContactInfo;
    }

    public void setContactInfo(String contactInfo) {
        mContactInfo = contactInfo;
    }

    public String getContactInfoEn() {
        return mContactInfoEn;
    }

    public void setContactInfoEn(String contactInfoEn) {
        mContactInfoEn = contactInfoEn;
    }

    public String getLanguageParams() {
        return mLanguageParams;
    }

    public void setLanguageParams(String languageParams) {
        mLanguageParams = languageParams;
    }

    public String getMenuParams() {
        return mMenuParams;
    }

    /**
     * Replacing the raw JSON text also drops the cached InterfaceSettings, so the next
     * getInterfaceSettings call parses the new text and reads the user's demo mode again, since
     * that flag is captured only while the settings are built.
     */
    public void setMenuParams(String menuParams) {
        mMenuParams = menuParams;
        mInterfaceSettings = null; //Сбрасываем настройки
    }

    //Получение настроек из menuParams
    private InterfaceSettings mInterfaceSettings = null;

    /**
     * Fills mInterfaceSettings from mMenuParams. Every MainMenuItemType first gets its label from
     * resources; if the JSON text is set, parsed label texts, languages, bottom-bar items and
     * sections are laid over that. Any exception inside the parsing empties the bottom items and
     * sections and sends the flow to the default branch further down, but label texts and
     * languages already read, and the parsed JSON object, are kept and passed on.
     */
    private void generateInterfaceSettings(Context context) {
        boolean error = false;

        ArrayList<MainMenuItem> additionalItems = new ArrayList<>();
        ArrayList<MainMenuSection> menuSections = new ArrayList<>();
        HashMap<MainMenuItemType, InterfaceString> interfaceStrings = new HashMap<>();

        // Every type gets an entry built from its resource id, so types that the JSON never
        // mentions still carry a default label.
        for (MainMenuItemType item : MainMenuItemType.values()) {
            interfaceStrings.put(item, new InterfaceString(item.getStringResourceId()));
        }

        JSONObject menuParamsJson = null;

        //Демо-режим пользователя
        new UserProfileManager(context).load();
        // UserProfileManager.load runs before the UserProfile singleton is read here. The demo
        // flag is captured once per build and decides which default items getMainMenuItems drops.
        boolean demoMode = UserProfile.getInstance().isDemoMode(this);

        ArrayList<InterfaceLanguage> languages = new ArrayList<>();

        //Если menuParams задан
        if (!TextUtils.isEmpty(mMenuParams)) {

            // new JSONObject throws on malformed text; the catch below then switches the whole
            // build to the default menu.
            try {
                //Раскодируем json
                menuParamsJson = new JSONObject(mMenuParams);

                //Пытаемся получить все строки таблетки
                Iterator<String> keys = menuParamsJson.keys();
                // Each top-level key whose value is an object and that MainMenuItemType.hasString
                // accepts has that object laid over the type's label texts. The key is used by
                // valueOf exactly as written, without upper-casing.
                while( keys.hasNext() ) {
                    String key = keys.next();

                    //Если ключ соответствует пункту меню, применяем его строки
                    if (menuParamsJson.get(key) instanceof JSONObject) {
                        if (MainMenuItemType.hasString(key)) {
                            InterfaceString interfaceStringItem = interfaceStrings.get(MainMenuItemType.valueOf(key));
                            if (interfaceStringItem != null) {
                                interfaceStringItem.processApiResponse(menuParamsJson.getJSONObject(key));
                            }
                        }
                    }
                }

                //Проверяем на наличие языковых настроек
                if (menuParamsJson.has("LANG") && !menuParamsJson.isNull("LANG")) {
                    // LANG is a comma-separated list of codes, upper-cased before lookup: "ru,en"
                    // gives RU then EN. An unknown code, or a space after a comma as in "ru, en",
                    // makes valueOf throw, which moves the build to the default menu.
                    String[] langFlags = menuParamsJson.getString("LANG").split(",");
                    for (String langFlag : langFlags) {
                        languages.add(InterfaceLanguage.valueOf(langFlag.toUpperCase()));
                    }
                }

                //Проверяем на наличие настроек нижнего меню
                if (menuParamsJson.has("BOTTOMMENU") &&
                        menuParamsJson.get("BOTTOMMENU") instanceof JSONObject) {
                    // BOTTOMMENU.ORDER lists bottom-bar item types in display order, for example
                    // "scan,menu"; names that hasString rejects are skipped. Each kept item starts
                    // with visibility AUTO, no English visibility and no icon, then takes VISIBLE,
                    // VISIBLE_EN, ICON and its label texts from the top-level object named after
                    // the type, if there is one.
                    JSONObject bottomMenuParams = menuParamsJson.getJSONObject("BOTTOMMENU");
                    if (bottomMenuParams.has("ORDER") && !bottomMenuParams.isNull("ORDER")) {
                        String[] menuItems = bottomMenuParams.getString("ORDER").split(",");
                        for (String menuItem : menuItems) {
                            if (MainMenuItemType.hasString(menuItem.toUpperCase())) {
                                MainMenuItemType menuItemType = MainMenuItemType.valueOf(menuItem.toUpperCase());

                                MainMenuItemVisibility menuItemVisibility = MainMenuItemVisibility.AUTO;
                                InterfaceString interfaceString = new InterfaceString(menuItemType.getStringResourceId());
                                MainMenuItemVisibility menuItemVisibilityEn = null;
                                String menuItemIcon = null;

                                // проверка на наличие настроек соответствуюшего пункту
                                if (menuParamsJson.has(menuItemType.name()) && !menuParamsJson.isNull(menuItemType.name())) {
                                    // getJSONObject throws when the key named after the type holds
                                    // something other than an object, which also ends in the
                                    // default branch.
                                    JSONObject menuItemParams = menuParamsJson.getJSONObject(menuItemType.name());
                                    //Проверяем наличие настройки видимости
                                    if (menuItemParams.has("VISIBLE") && !menuItemParams.isNull("VISIBLE")) {
                                        // VISIBLE goes to valueOf without upper-casing here, so it
                                        // must match the enum constant exactly; a lower-case value
                                        // throws and the whole build falls back to defaults.
                                        // getMainMenuItems upper-cases the same value first.
                                        menuItemVisibility = MainMenuItemVisibility.valueOf(menuItemParams.getString("VISIBLE"));
                                    }
                                    // англ. версия видимости пункта
                                    if (menuItemParams.has("VISIBLE_EN") && !menuItemParams.isNull("VISIBLE_EN")) {
                                        menuItemVisibilityEn = MainMenuItemVisibility.valueOf(menuItemParams.getString("VISIBLE_EN"));
                                    }
                                    // ссылка на иконку пункта
                                    if (menuItemParams.has("ICON") && !menuItemParams.isNull("ICON")) {
                                        menuItemIcon = menuItemParams.getString("ICON");
                                    }
                                    interfaceString.processApiResponse(menuItemParams);
                                }
                                additionalItems.add(new MainMenuItem(menuItemType, interfaceString, menuItemVisibility, menuItemVisibilityEn, menuItemIcon));
                            }
                        }
                    }
                }

                // 1ый раздел меню
                MainMenuSection resSection1 = processApiToSection(menuParamsJson, MainMenuSection.MainMenuSectionType.SECTION1);
                // The first section is always present. A parsed SECTION1 that shouldAddSection
                // accepts is used, and it gets the default event items when its ORDER produced
                // none; a missing, unparsable or rejected SECTION1 is replaced by the default
                // event section. Example: SECTION1 with label texts but no ORDER gets all sixteen
                // default items, or twelve in demo mode.
                if (resSection1 != null && resSection1.shouldAddSection()) {
                    if(resSection1.isEmpty()) {
                        resSection1.setSectionItems(getSection1DefaultItems(demoMode, menuParamsJson));
                    }
                    menuSections.add(resSection1);
                } else {
                    menuSections.add(new MainMenuSection(
                            new InterfaceString(R.string.main_menu_section_event),
                            MainMenuItemVisibility.AUTO,
                            getSection1DefaultItems(demoMode, menuParamsJson)
                    ));
                }
                // 2ой раздел меню
                MainMenuSection resSection2 = processApiToSection(menuParamsJson, MainMenuSection.MainMenuSectionType.SECTION2);
                // SECTION2 has no defaults: it appears only when the JSON defines it and
                // shouldAddSection agrees, and a definition without ORDER adds it with no items.
                if (resSection2 != null) {
                    if (resSection2.shouldAddSection()) {
                        menuSections.add(resSection2);
                    }
                }

                // Раздел настроек
                MainMenuSection resSectionSettings = processApiToSection(menuParamsJson, MainMenuSection.MainMenuSectionType.SECTION_SETTINGS);
                // When SECTION_SETTINGS is absent, or fails to parse, the default settings section
                // is shown. Once it is defined and parses, shouldAddSection alone decides whether
                // it appears, which is the only way to hide it; a defined section with no items
                // gets the default settings items.
                if (resSectionSettings != null) {
                    if (resSectionSettings.shouldAddSection()) {
                        if(resSectionSettings.isEmpty()) {
                            resSectionSettings.setSectionItems(getSectionSettingsDefaultItems(demoMode, menuParamsJson));
                        }
                        menuSections.add(resSectionSettings);
                    }
                } else {
                    menuSections.add(new MainMenuSection(
                            new InterfaceString(R.string.main_menu_section_settings),
                            MainMenuItemVisibility.AUTO,
                            getSectionSettingsDefaultItems(demoMode, menuParamsJson)
                    ));
                }
                // Раздел помощь (добавляется всегда)
                MainMenuSection resSectionOther = processApiToSection(menuParamsJson, MainMenuSection.MainMenuSectionType.SECTION_OTHER);
                // The help section is added whether or not shouldAddSection returns true, so the
                // JSON can relabel it or change its items but not remove it; with no ORDER it gets
                // FAQ, EDUCATION, SUPPORT and EXIT.
                if (resSectionOther != null) {
                    resSectionOther.shouldAddSection();
                    if(resSectionOther.isEmpty()) {
                        resSectionOther.setSectionItems(getSectionOtherDefaultItems(demoMode, menuParamsJson));
                    }
                    menuSections.add(resSectionOther);
                } else {
                    menuSections.add(new MainMenuSection(
                            new InterfaceString(R.string.main_menu_section_help),
                            MainMenuItemVisibility.AUTO,
                            getSectionOtherDefaultItems(demoMode, menuParamsJson)
                    ));
                }
            } catch (Exception e) {
                // Both lists are cleared so that the default branch below starts from empty lists
                // instead of adding to half-built ones.
                e.printStackTrace();
                error = true;
                additionalItems.clear();
                menuSections.clear();
            }
        }

        // если menuParams не задан или произошла ошибка обработки
        if (TextUtils.isEmpty(mMenuParams) || error) {
            // дефолтное нижнее меню
            additionalItems.add(new MainMenuItem(MainMenuItemType.CONTACTS, new InterfaceString(MainMenuItemType.CONTACTS.getStringResourceId()), MainMenuItemVisibility.TRUE, MainMenuItemVisibility.TRUE, null));
            // Default bottom bar in order: contacts, exhibitors, scan, favorites and the menu, all
            // visible in both languages. These items are built directly, not through
            // getMainMenuItems, so demo mode does not remove contacts or favorites from the bar.
            additionalItems.add(new MainMenuItem(MainMenuItemType.EXHIBITORS, new InterfaceString(MainMenuItemType.EXHIBITORS.getStringResourceId()), MainMenuItemVisibility.TRUE, MainMenuItemVisibility.TRUE, null));
            additionalItems.add(new MainMenuItem(MainMenuItemType.SCAN, new InterfaceString(MainMenuItemType.SCAN.getStringResourceId()), MainMenuItemVisibility.TRUE, MainMenuItemVisibility.TRUE, null));
            additionalItems.add(new MainMenuItem(MainMenuItemType.FAVORITES, new InterfaceString(MainMenuItemType.FAVORITES.getStringResourceId()), MainMenuItemVisibility.TRUE, MainMenuItemVisibility.TRUE, null));
            additionalItems.add(new MainMenuItem(MainMenuItemType.MENU, new InterfaceString(MainMenuItemType.MENU.getStringResourceId()), MainMenuItemVisibility.TRUE, MainMenuItemVisibility.TRUE, null));

            // дефолтные раздели и их содержимое (набор дефолтных пунктов меню)
            menuSections.add(new MainMenuSection(
                    new InterfaceString(R.string.main_menu_section_event),
                    MainMenuItemVisibility.AUTO,
                    getSection1DefaultItems(demoMode, null)
            ));
            // The default sections are built with a null JSON object, so each item keeps its
            // type's default visibility and resource label, while demo mode still filters their
            // items.
            menuSections.add(new MainMenuSection(
                    new InterfaceString(R.string.main_menu_section_settings),
                    MainMenuItemVisibility.AUTO,
                    getSectionSettingsDefaultItems(demoMode, null)
            ));
            menuSections.add(new MainMenuSection(
                    new InterfaceString(R.string.main_menu_section_help),
                    MainMenuItemVisibility.AUTO,
                    getSectionOtherDefaultItems(demoMode, null)
            ));
        }
        //Если нет языков, делаем стандартный
        if (languages.size() == 0) {
            // When no language was read, the four built-in languages are used in the order RU, EN,
            // DE, FR.
            languages.add(InterfaceLanguage.RU);
            languages.add(InterfaceLanguage.EN);
            languages.add(InterfaceLanguage.DE);
            languages.add(InterfaceLanguage.FR);
        }

        // The JSON object passed here is null when the text was empty or failed to parse; if a
        // later step failed, the parsed object is still passed even though the menu itself came
        // from defaults.
        mInterfaceSettings = new InterfaceSettings(menuParamsJson, languages, menuSections, additionalItems, new ArrayList<>(), interfaceStrings);
    }

    /**
     * Builds one section from the object stored under the section type's name, or returns null
     * when that key is missing or null or anything inside throws, such as an unknown VISIBLE
     * value. The section label starts from the type's resource string and takes the section
     * object's texts. Items come from the section's ORDER, but each item's settings are read from
     * the top-level object named after the item, not from inside the section, so one item object
     * serves every section and the bottom bar.
     */
    private MainMenuSection processApiToSection(JSONObject json, MainMenuSection.MainMenuSectionType sectionType) {
        try {
            if (json == null ||
                    !json.has(sectionType.name()) ||
                    json.isNull(sectionType.name())) {
                return null;
            }
            JSONObject sectionTypeJson = json.getJSONObject(sectionType.name());
            ArrayList<MainMenuItem> sectionItems = new ArrayList<>();
            InterfaceString interfaceString = new InterfaceString(sectionType.getStringResourceId());
            interfaceString.processApiResponse(sectionTypeJson);
            MainMenuItemVisibility visible = MainMenuItemVisibility.AUTO;
            // VISIBLE is matched to the enum constant exactly, without upper-casing; a mismatch
            // throws, and the caller then treats the section as absent.
            if (sectionTypeJson.has("VISIBLE") && !sectionTypeJson.isNull("VISIBLE")) {
                //Проверяем наличие настройки видимости
                visible = MainMenuItemVisibility.valueOf(sectionTypeJson.getString("VISIBLE"));
            }
            // проверка на наличие существуюших пунктов меню в разделе
            if (sectionTypeJson.has("ORDER") && !sectionTypeJson.isNull("ORDER")) {

                // Without ORDER the section returns with no items, which the callers for SECTION1,
                // settings and help replace with their defaults. Example: ORDER "news,faq" yields
                // NEWS then FAQ when hasString accepts both; an entry it rejects is skipped.
                String[] menuItems = sectionTypeJson.getString("ORDER").split(",");
                for (String menuItem : menuItems) {
                    if (MainMenuItemType.hasString(menuItem.toUpperCase())) {
                        MainMenuItemType menuItemType = MainMenuItemType.valueOf(menuItem.toUpperCase());
                        MainMenuItemVisibility menuItemVisibility = MainMenuItemVisibility.AUTO;
                        InterfaceString menuItemString = new InterfaceString(menuItemType.getStringResourceId());
                        MainMenuItemVisibility menuItemVisibilityEn = null;
                        String menuItemIcon = null;

                        // проверка на наличие настроек соответствуюшего пункту
                        if (json.has(menuItemType.name()) && !json.isNull(menuItemType.name())) {
                            JSONObject menuItemParams = json.getJSONObject(menuItemType.name());
                            //Проверяем наличие настройки видимости
                            if (menuItemParams.has("VISIBLE") && !menuItemParams.isNull("VISIBLE")) {
                                menuItemVisibility = MainMenuItemVisibility.valueOf(menuItemParams.getString("VISIBLE"));
                            }
                            // англ. версия видимости пункта
                            if (menuItemParams.has("VISIBLE_EN") && !menuItemParams.isNull("VISIBLE_EN")) {
                                menuItemVisibilityEn = MainMenuItemVisibility.valueOf(menuItemParams.getString("VISIBLE_EN"));
                            }
                            // ссылка на иконку пункта
                            if (menuItemParams.has("ICON") && !menuItemParams.isNull("ICON")) {
                                menuItemIcon = menuItemParams.getString("ICON");
                            }
                            menuItemString.processApiResponse(menuItemParams);
                        }
                        sectionItems.add(new MainMenuItem(menuItemType, menuItemString, menuItemVisibility, menuItemVisibilityEn, menuItemIcon));
                    }
                }
            }
            return new MainMenuSection(interfaceString, visible, sectionItems);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Default help items in display order; none of them is on the demo-mode skip list in
     * getMainMenuItems, so demo mode keeps all four.
     */
    public ArrayList<MainMenuItem> getSectionOtherDefaultItems(boolean demoMode, JSONObject menuParamsJson) {
        ArrayList<MainMenuItemType> menuItems = new ArrayList<>();
        menuItems.add(MainMenuItemType.FAQ);
        menuItems.add(MainMenuItemType.EDUCATION);
        menuItems.add(MainMenuItemType.SUPPORT);
        menuItems.add(MainMenuItemType.EXIT);
        return getMainMenuItems(demoMode, menuItems, menuParamsJson);
    }

    /**
     * Default settings items in display order; demo mode drops ACTIVATION and PROFILE, leaving
     * CHANGELANG and RELOAD.
     */
    public ArrayList<MainMenuItem> getSectionSettingsDefaultItems(boolean demoMode, JSONObject menuParamsJson) {
        ArrayList<MainMenuItemType> menuItems = new ArrayList<>();
        menuItems.add(MainMenuItemType.CHANGELANG);
        menuItems.add(MainMenuItemType.ACTIVATION);
        menuItems.add(MainMenuItemType.PROFILE);
        menuItems.add(MainMenuItemType.RELOAD);
        return getMainMenuItems(demoMode, menuItems, menuParamsJson);
    }

    /**
     * Sixteen default event items in display order; demo mode drops TICKET, VISITORS, CONTACTS and
     * FAVORITES, leaving twelve.
     */
    public ArrayList<MainMenuItem> getSection1DefaultItems(boolean demoMode, JSONObject menuParamsJson) {
        ArrayList<MainMenuItemType> menuItems = new ArrayList<>();
        menuItems.add(MainMenuItemType.PAGEEXPO);
        menuItems.add(MainMenuItemType.TICKET);
        menuItems.add(MainMenuItemType.SCHEME);
        menuItems.add(MainMenuItemType.DIRECTIONS);
        menuItems.add(MainMenuItemType.VISITORS);
        menuItems.add(MainMenuItemType.CONTACTS);
        menuItems.add(MainMenuItemType.EXHIBITORS);
        menuItems.add(MainMenuItemType.FAVORITES);
        menuItems.add(MainMenuItemType.PROGRAMS);
        menuItems.add(MainMenuItemType.BROADCASTS);
        menuItems.add(MainMenuItemType.CHATMSG);
        menuItems.add(MainMenuItemType.EVENTS);
        menuItems.add(MainMenuItemType.PAGECONTACTS);
        menuItems.add(MainMenuItemType.NEWS);
        menuItems.add(MainMenuItemType.EXPO_GALLERY);
        menuItems.add(MainMenuItemType.SURVEYS);
        return getMainMenuItems(demoMode, menuItems, menuParamsJson);
    }

    /**
     * Turns a list of types into menu items in the same order. Each item starts with its type's
     * default visibility for both languages and no icon; when the JSON has an object under the
     * type's name, its label texts, upper-cased VISIBLE and VISIBLE_EN values and ICON replace
     * those defaults. A null JSON object keeps pure defaults.
     */
    public ArrayList<MainMenuItem> getMainMenuItems(boolean demoMode, ArrayList<MainMenuItemType> menuItems, JSONObject menuParamsJson) {
        ArrayList<MainMenuItem> resItems = new ArrayList<>();
        for (MainMenuItemType item : menuItems) {
            InterfaceString interfaceString = new InterfaceString(item.getStringResourceId());
            MainMenuItemVisibility menuItemVisibility = item.getDefaultVisibility();
            MainMenuItemVisibility menuItemVisibilityEn = item.getDefaultVisibility();
            String menuItemIcon = null;
            try {
                if (menuParamsJson != null &&
                        menuParamsJson.has(item.name()) &&
                        !menuParamsJson.isNull(item.name())) {
                    JSONObject itemJson = menuParamsJson.getJSONObject(item.name());

                    interfaceString.processApiResponse(itemJson);

                    if (itemJson.has("VISIBLE") && !itemJson.isNull("VISIBLE")) {
                        // Upper-casing lets "true" or "auto" match the TRUE and AUTO constants; a
                        // value that still matches no constant throws, and the catch below drops
                        // only this item.
                        menuItemVisibility = MainMenuItemVisibility.valueOf(itemJson.getString("VISIBLE").toUpperCase());
                    }
                    if (itemJson.has("VISIBLE_EN") && !itemJson.isNull("VISIBLE_EN")) {
                        menuItemVisibilityEn = MainMenuItemVisibility.valueOf(itemJson.getString("VISIBLE_EN").toUpperCase());
                    }
                    if (itemJson.has("ICON") && !itemJson.isNull("ICON")) {
                        menuItemIcon = itemJson.getString("ICON");
                    }
                }
                // In demo mode these types are left out after their JSON was read; continue moves
                // to the next list entry, so the item is simply absent from the result. TICKETEXT
                // is in none of the default lists but is still removed if a caller passes it.
                if (demoMode) {
                    switch (item) {
                        case TICKET:
                        case TICKETEXT:
                        case VISITORS:
                        case FAVORITES:
                        case CONTACTS:
                        case ACTIVATION:
                        case PROFILE:
                            continue;
                    }
                }
                resItems.add(new MainMenuItem(item, interfaceString, menuItemVisibility, menuItemVisibilityEn, menuItemIcon));
            } catch (Exception e) {
                // A failure affects only the current item; the loop goes on with the rest of the
                // list.
                e.printStackTrace();
            }
        }
        return resItems;
    }

    /**
     * Lazy cache: the first call builds the settings and later calls return the same object until
     * setMenuParams clears it. generateInterfaceSettings assigns a new object at its end, so a
     * call that returns normally gives a non-null result.
     */
    public InterfaceSettings getInterfaceSettings(Context context) {
        if (mInterfaceSettings == null) {
            generateInterfaceSettings(context);
        }
        return mInterfaceSettings;
    }

    public String getChatVisitor() {
        return mChatVisitor;
    }

    public void setChatVisitor(String Visitor) {
        this.mChatVisitor = Visitor;
    }

    public String getChatExhibitor() {
        return mChatExhibitor;
    }

    public boolean hasSupportChats(Context context) {

        // True only when getSupportChats yields a non-null, non-empty list; any exception counts
        // as no chats.
        try {
            ArrayList<SupportChat> SUPPORT_CHATS = getSupportChats(context);
            if (SUPPORT_CHATS != null && SUPPORT_CHATS.size() > 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns a two-element array built from DIRECTIONS.COORDINATES[0] and [1], or null when it is
     * missing or malformed. For example, [37.61, 55.75] (longitude first) gives {37.61f, 55.75f}.
     */
    public Float[] getDirectionsCoordinates(Context context) {
        Float[] res = null;
        InterfaceSettings interfaceSettings = getInterfaceSettings(context);
        if (interfaceSettings != null) {
            JSONObject menuParams = interfaceSettings.getMenuParams();
            try {
                // A null menu JSON makes has throw NullPointerException, and a missing COORDINATES
                // array throws JSONException; both are caught and logged. Each double is narrowed
                // to float, which keeps about seven significant digits.
                if (menuParams.has("DIRECTIONS")) {
                    JSONArray coordinatesArray = menuParams.getJSONObject("DIRECTIONS").getJSONArray("COORDINATES");
                    res = new Float[2];
                    res[0] = Double.valueOf(coordinatesArray.getDouble(0)).floatValue();
                    res[1] = Double.valueOf(coordinatesArray.getDouble(1)).floatValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Returns SupportPhone.newInstance for the SUPPORT_PHONE object of the menu JSON, or null when
     * the key is absent, the JSON object is null or the value is not an object; failures are
     * logged, not thrown.
     */
    public SupportPhone getSupportPhone(Context context) {
        SupportPhone res = null;
        InterfaceSettings interfaceSettings = getInterfaceSettings(context);
        if (interfaceSettings != null) {
            JSONObject menuParams = interfaceSettings.getMenuParams();
            try {
                if (menuParams.has("SUPPORT_PHONE")) {
                    res = SupportPhone.newInstance(menuParams.getJSONObject("SUPPORT_PHONE"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * The chat list is read from the menu JSON under SUPPORT_EXHIBITORS when the event is open to
     * a manager, meaning a manager company id above 0, and under SUPPORT_USER otherwise. A missing
     * key leaves null, and so do a null JSON object or a value that is not an object, whose
     * exception is caught.
     */
    public ArrayList<SupportChat> getSupportChats(Context context) {
        ArrayList<SupportChat> res = null;

        String supportChatChannelCode;
        if (isAvailableAsForManager()) {
            supportChatChannelCode = getChatExhibitor();
            supportChatChannelCode = "SUPPORT_EXHIBITORS";
        } else {
            supportChatChannelCode = getChatVisitor();
            supportChatChannelCode = "SUPPORT_USER";
        }

        InterfaceSettings interfaceSettings = getInterfaceSettings(context);
        if (interfaceSettings != null) {
            JSONObject menuParams = interfaceSettings.getMenuParams();
            try {
                if (menuParams.has(supportChatChannelCode)) {
                    res = SupportChat.getSupportChats(menuParams.getJSONObject(supportChatChannelCode));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public void setChatExhibitor(String chatExhibitor) {
        this.mChatExhibitor = chatExhibitor;
    }

    /**
     * True when either HTML description holds text, so one filled language is enough to switch to
     * HTML display.
     */
    public boolean isHtmlMode() {
        return !TextUtils.isEmpty(mDescHtmlRu) ||
                !TextUtils.isEmpty(mDescHtmlEn);
    }

    public String getLayoutRegions() {
        return mLayoutRegions;
    }

    public void setLayoutRegions(String mLayoutRegions) {
        this.mLayoutRegions = mLayoutRegions;
    }

    public String getRubricators() {
        return mRubricators;
    }

    public void setRubricators(String rubricators) {
        mRubricators = rubricators;
    }

    public String getDrivingDirections() {
        return mDrivingDirections;
    }

    public void setDrivingDirections(String mDrivingDirections) {
        this.mDrivingDirections = mDrivingDirections;
    }

    /**
     * Splits mLayoutRegions on semicolons and builds LayoutRegion objects whose name and English
     * name are element 1 of splitting their pieces on ":" and whose link is element 1 of splitting
     * on "=". Any exception, such as a null string or a piece without the separator, stops parsing
     * and is logged; regions added before it are still returned, so the result is never null.
     */
    public ArrayList<LayoutRegion> getLayoutRegionsArrayList() {
        ArrayList<LayoutRegion> regions = new ArrayList<>();
        try {
            String[] parts = mLayoutRegions.split(";");
            ArrayList<String> pieces = new ArrayList<>(Arrays.asList(parts));
            for (int i = 0; i < pieces.size() / 3; i++) {
                LayoutRegion region = new LayoutRegion();
                String name = pieces.get(i * 7).split(":")[1];
                String nameEn = pieces.get(i * 7 + 1).split(":")[1];
                String link = pieces.get(i * 7 + 2).split("=")[1];
                region.setName(name);
                region.setNameEn(nameEn);
                region.setLink(link);
                regions.add(region);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return regions;
    }

    //Идентификатор мероприятия
    private long mId;

    //Код посетителя
    private String mVisitorCode;

    public String getVisitorCode() {
        return mVisitorCode;
    }

    /**
     * Null or empty input is ignored and the previous code kept. A comma-separated value keeps
     * only its first part: "A17,B22" stores "A17", while ",B22" stores an empty string, for which
     * getTicketUrl and getVcardUrl return null.
     */
    public void setVisitorCode(String visitorCode) {
        if (!TextUtils.isEmpty(visitorCode)) {
            if (visitorCode.contains(",")) {
                this.mVisitorCode = visitorCode.split(",")[0];
            } else {
                this.mVisitorCode = visitorCode;
            }
        }
    }

    // доплнительная ссылка
    private String mDopLink;
    public String getDopLink() {
        return mDopLink;
    }

    public void setDopLink(String dopLink) {
        mDopLink = dopLink;
    }

    //Массив дат мероприятия в виде объектов Date
    public ArrayList<Date> getDates() {
        // Collects one Date per calendar day from the start day up to the finish. Hour, minute and
        // second are zeroed in the default time zone, then days are added while that time is
        // before the finish: a start on day D at 14:00 and a finish on D+2 at 18:00 give D, D+1
        // and D+2; a finish exactly at midnight of D+2 leaves D+2 out. A finish before the start
        // day's midnight gives an empty list.
        ArrayList<Date> dates = new ArrayList<Date>();
        Calendar cal = Calendar.getInstance();
        //Даты устанавливаем в датах 0:00
        cal.setTime(getStartDate());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        while (cal.getTime().before(getFinishDate())) {
            dates.add(cal.getTime());

            cal.add(Calendar.DATE, 1);
        }

        return dates;
    }

    //Дата начала и конца мероприятия в виде объекта Date
    private Date mStartDate;
    private Date mFinishDate;

    /**
     * Built from mDateStart, in milliseconds since the epoch, on the first call and cached; a
     * later setDateStart leaves the cached Date unchanged. getDates reads the start through this
     * method.
     */
    public Date getStartDate() {
        if (mStartDate == null) {
            mStartDate = new Date(mDateStart);
        }
        return mStartDate;
    }

    /**
     * Only a manager company id of exactly 0 means visitor mode. Clear sets -1, so a cleared event
     * is neither in visitor mode nor available to a manager, while the constructor taking an id
     * leaves the field at 0.
     */
    public boolean isVisitorMode() {
        return mManagerCompId == 0;
    }

    /**
     * Cached like the start date: built from mDateFinish on the first call and kept, so a later
     * setDateFinish does not change it; isEnded and getDates read this cached value.
     */
    public Date getFinishDate() {
        if (mFinishDate == null) {
            mFinishDate = new Date(mDateFinish);
        }
        return mFinishDate;
    }

    //Текущий язык
    private String mLang;

    private String mLayoutRegions;

    //Рубрикаторы
    private String mRubricators;

    //Ссылка на картинку плана
    private String mLayoutExpo;

    private String mDrivingDirections;

    //Компания-владелец
    private long mCompanyId;

    public String getLayoutExpo() {
        return mLayoutExpo;
    }

    public void setLayoutExpo(String mLayoutExpo) {
        this.mLayoutExpo = mLayoutExpo;
    }

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long mCompany_id) {
        this.mCompanyId = mCompany_id;
    }

    //Ссылка на PDF файл билета
    public String getTicketUrl() {
        // Returns null without a visitor code. Otherwise the link ends in the visitor code, a
        // dash, the event id, a dash and a check made of characters 1 to 4 (substring 1 to 5) of
        // DranomexHelper.md5 of the code followed by "sync". Example: code A17 and id 42 give a
        // tail of A17-42- plus those four characters.
        String key;
        String ticketUrl = "";
        if (TextUtils.isEmpty(mVisitorCode)) {
            return null;
        }
        key = DranomexHelper.md5(mVisitorCode + "sync");
        ticketUrl = "https://tickets.example/ticket/" + mVisitorCode + "-" + mId + "-" + key.substring(1, 5);
        return ticketUrl;
    }

    //Ссылка на PDF визитки
    public String getVcardUrl() {
        // Uses the same code, id and check tail as getTicketUrl under another path, so both links
        // follow the same visitor code and event id, and both are null for an empty code.
        String vCardUrl = "";
        String key;

        if (TextUtils.isEmpty(mVisitorCode)) {
            return null;
        }

        key = DranomexHelper.md5(mVisitorCode + "sync");
        vCardUrl = "https://tickets.example/vcard/" + mVisitorCode + "-" + mId + "-" + key.substring(1, 5);
        return vCardUrl;
    }

    //Ссылка на картинку мероприятия
    private String mImageUrl;

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Chooses by the current mLang: RU gives the main image, any other language the English image
     * when non-empty, else the main one. A null mLang throws NullPointerException.
     */
    public String getImageUrlLocalized() {
        if (mLang.equalsIgnoreCase("RU")) {
            return mImageUrl;
        } else {
            if (!TextUtils.isEmpty(mImageEnUrl)) {
                return mImageEnUrl;
            } else {
                return mImageUrl;
            }
        }
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    //Ссылка на англоязычную картинку мероприятия
    private String mImageEnUrl;

    public String getImageEnUrl() {
        return mImageEnUrl;
    }

    public void setImageEnUrl(String imageEnUrl) {
        mImageEnUrl = imageEnUrl;
    }

    //Ссылка на картинку логотипа компании
    private String mLogoUrl;

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public void setLogoUrl(String mLogoUrl) {
        this.mLogoUrl = mLogoUrl;
    }

    //Дата начала
    private long mDateStart;

    public long getDateStart() {
        return mDateStart;
    }

    public void setDateStart(long mDate_start) {
        this.mDateStart = mDate_start;
    }

    //Дата конца
    private long mDateFinish;

    public long getDateFinish() {
        return mDateFinish;
    }

    public void setDateFinish(long mDate_finish) {
        this.mDateFinish = mDate_finish;
    }

    //Название мероприятия
    private String mName;
    private String mNameEn;


    /**
     * No fallback here: any language except RU returns the English name even when it is empty;
     * activate fills an empty English name by transliteration.
     */
    public String getName() {
        if (mLang.equalsIgnoreCase("RU")) {
            return mName;
        } else {
            return mNameEn;
        }
    }

    /**
     * Writes the Russian or the English field depending on the current mLang, so the same call
     * stores into a different field after setLang.
     */
    public void setName(String name) {
        if (mLang.equalsIgnoreCase("RU")) {
            this.mName = name;
        } else {
            mNameEn = name;
        }
    }

    public String getName(String lang) {
        if (lang.equalsIgnoreCase("RU")) {
            return mName;
        } else {
            return mNameEn;
        }
    }

    public void setName(String name, String lang) {
        if (lang.equalsIgnoreCase("RU")) {
            this.mName = name;
        } else {
            mNameEn = name;
        }
    }


    //Сокращенное наименование
    private String mShortName;
    private String mShortNameEn;

    /**
     * Delegates with the current mLang; getShortName with a language treats null as Russian and
     * returns the Russian short name when the English one is empty.
     */
    public String getShortName() {
        return getShortName(mLang);
    }

    public void setShortName(String shortName) {
        if (mLang.equalsIgnoreCase("RU")) {
            this.mShortName = shortName;
        } else {
            mShortNameEn = shortName;
        }
    }

    public String getShortName(String lang) {
        if (lang == null) {
            return mShortName;
        }
        if (lang.equalsIgnoreCase("RU")) {
            return mShortName;
        } else {
            if (!TextUtils.isEmpty(mShortNameEn)) {
                return mShortNameEn;
            } else {
                return mShortName;
            }
        }
    }

    public void setShortName(String shortName, String lang) {
        if (lang.equalsIgnoreCase("RU")) {
            this.mShortName = shortName;
        } else {
            mShortNameEn = shortName;
        }
    }

    //Описание мероприятия
    private String mDescription;
    private String mDescriptionEn;

    public boolean hasDescription() {
        return !TextUtils.isEmpty(mDescription) ||
                !TextUtils.isEmpty(mDescriptionEn);
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Chooses by mLang without fallback; an empty English description is returned as is unless
     * activate has copied the Russian text into it.
     */
    public String getLocalizedDescription() {
        return mLang.equalsIgnoreCase("RU") ? mDescription : mDescriptionEn;
    }

    public void setDescription(String description) {
        if (mLang.equalsIgnoreCase("RU")) {
            this.mDescription = description;
        } else {
            mDescriptionEn = description;
        }
    }

    public String getDescription(String lang) {
        if (lang.equalsIgnoreCase("RU")) {
            return mDescription;
        } else {
            return mDescriptionEn;
        }
    }

    public void setDescription(String description, String lang) {
        if (lang.equalsIgnoreCase("RU")) {
            this.mDescription = description;
        } else {
            mDescriptionEn = description;
        }
    }

    //Адрес мероприятия
    private String mCity;

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    private String mAddress;

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    //Контакты
    private String mContacts;
    private String mContactsEn;

    /**
     * Chooses by mLang without fallback, so a language other than RU can get null or empty
     * contacts unless activate has copied the Russian contacts over.
     */
    public String getContactsLocalized() {
        if (mLang.equalsIgnoreCase("RU")) {
            return mContacts;
        } else {
            return mContactsEn;
        }
    }

    public void setContacts(String contacts) {
        this.mContacts = contacts;
    }

    public String getContacts() {
        return mContacts;
    }

    public String getContactsEn() {
        return mContactsEn;
    }

    public void setContactsEn(String contactsEn) {
        this.mContactsEn = contactsEn;
    }

    //Сайт
    private String mWebsite;

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        this.mWebsite = website;
    }

    //Доступно ли мероприятие посетителю (1 — да)
    private int mIsVisitor;

    private int mIsNext;

    //Идентификатор компании менеджера (больше 0 — доступно менеджеру)
    private int mManagerCompId;

    //Описание в HTML-формате
    private String mDescHtmlRu;
    private String mDescHtmlEn;

    //Поисковая строка
    private String mSearchString;

    /**
     * No fallback between languages: isHtmlMode is true if either HTML text is set, so a caller
     * asking for the other language can get null or empty until activate copies the Russian HTML
     * into the English field.
     */
    public String getDescHtml(String lang) {
        if (lang.equalsIgnoreCase("RU")) {
            return mDescHtmlRu;
        } else {
            return mDescHtmlEn;
        }
    }

    public String getDescHtmlRu() {
        return mDescHtmlRu;
    }

    public void setDescHtmlRu(String descHtmlRu) {
        mDescHtmlRu = descHtmlRu;
    }

    public String getDescHtmlEn() {
        return mDescHtmlEn;
    }

    public void setDescHtmlEn(String descHtmlEn) {
        mDescHtmlEn = descHtmlEn;
    }

    //Находится ли в обновлении данных мероприятие
    private boolean mInUpdate;
    private String mAdditionalInfo;

    private String mAdditionalInfo2;
    private String mAdditionalInfo2En;
    private String mAdditionalInfo3;
    private String mAdditionalInfo3En;
    private String mAdditionalInfo4;
    private String mAdditionalInfo4En;
    private String mAdditionalInfo5;
    private String mAdditionalInfo5En;
    private String mAdditionalInfo6;
    private String mAdditionalInfo6En;

    private String mAdditionalInfoEn;
    private String mContactInfo;
    private String mContactInfoEn;
    private String mLanguageParams;
    private String mMenuParams;

    //Чаты посетителя и экспонента
    private String mChatVisitor;
    private String mChatExhibitor;

    //Конструктор
    public Exposition(String lang) {
        // Clear sets mLang to RU, and the assignment that follows replaces it with the argument,
        // so the argument always wins.
        Clear();
        mLang = lang;
    }

    public Exposition(String lang, long id) {
        // This constructor skips Clear, so string fields stay null and numeric fields 0; the
        // manager company id is therefore 0 and isVisitorMode returns true.
        mId = id;
        mLang = lang;
    }

    //Очистка мероприятия
    public void Clear() {
        // Ids and the manager company id become -1 and dates 0. Fields not listed here, among them
        // the visitor code, the additional info and contact info texts, the HTML descriptions, the
        // menu params, the cached InterfaceSettings and the cached start and finish Dates, keep
        // their values.
        mId = -1;
        mInUpdate = false;
        mName = "";
        mNameEn = "";
        mShortName = "";
        mShortNameEn = "";
        mDescription = "";
        mDescriptionEn = "";
        mCity = "";
        mAddress = "";
        mContacts = "";
        mContactsEn = "";
        mWebsite = "";
        mManagerCompId = -1;
        mCompanyId = -1;
        mImageUrl = "";
        mImageEnUrl = "";
        mLogoUrl = "";
        mDateStart = 0;
        mDateFinish = 0;
        mIsNext = 0;
        mIsVisitor = 0;
        mDopLink = "";
        mRubricators = "";
        mChatVisitor = null;
        mChatExhibitor = null;
        mLang = "RU";
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String mLang) {
        this.mLang = mLang;
    }

    public boolean getInUpdate() {
        return mInUpdate;
    }

    public void setInUpdate(boolean mIn_update) {
        this.mInUpdate = mIn_update;
    }

    /**
     * Fills gaps in the English data: empty English names and short names are produced by
     * SystemUtils.rusToTranslit from the Russian ones, and an empty English description, contacts
     * or HTML description copies the Russian text. The search string is built afterwards, so these
     * filled values are part of it.
     */
    public void activate() {
        if (TextUtils.isEmpty(mNameEn)) {
            mNameEn = SystemUtils.rusToTranslit(mName);
        }
        if (TextUtils.isEmpty(mShortNameEn)) {
            mShortNameEn = SystemUtils.rusToTranslit(mShortName);
        }
        if (TextUtils.isEmpty(mDescriptionEn)) {
            mDescriptionEn = mDescription;
        }
        if (TextUtils.isEmpty(mContactsEn)) {
            mContactsEn = mContacts;
        }
        if (TextUtils.isEmpty(mDescHtmlEn)) {
            mDescHtmlEn = mDescHtmlRu;
        }
        // The eleven fields are joined with no separator, so a query can match across the end of
        // one field and the start of the next. The whole string is lower-cased, so matching
        // against it needs a lower-cased query.
        StringBuilder searchStringBuilder = new StringBuilder();
        searchStringBuilder.append(mName);
        searchStringBuilder.append(mNameEn);
        searchStringBuilder.append(mShortName);
        searchStringBuilder.append(mShortNameEn);
        searchStringBuilder.append(mDescription);
        searchStringBuilder.append(mDescriptionEn);
        searchStringBuilder.append(mContacts);
        searchStringBuilder.append(mContactsEn);
        searchStringBuilder.append(mAddress);
        searchStringBuilder.append(mCity);
        searchStringBuilder.append(mWebsite);
        //в нижнем регистре
        mSearchString = searchStringBuilder.toString().toLowerCase();
    }

    public long getIsNext() {
        return mIsNext;
    }

    public void setIsNext(int is_next) {
        this.mIsNext = is_next;
    }

    public int getManagerCompId() {
        return mManagerCompId;
    }

    public void setManagerCompId(int manager_comp_id) {
        this.mManagerCompId = manager_comp_id;
    }

    public String getSearchString() {
        return mSearchString;
    }

    public void setSearchString(String mSearch_string) {
        this.mSearchString = mSearch_string;
    }

    public int getIsVisitor() {
        return mIsVisitor;
    }

    public void setIsVisitor(int is_visitor) {
        this.mIsVisitor = is_visitor;
    }

    /**
     * Only the value 1 counts; 0 and any other value, such as 2, mean the event is not available
     * to visitors.
     */
    public boolean isAvailableAsForUser() {
        return mIsVisitor == 1;
    }

    /**
     * Any positive manager company id; both the -1 set by Clear and 0 give false. getSupportChats
     * uses this to choose the chat channel.
     */
    public boolean isAvailableAsForManager() {
        return mManagerCompId > 0;
    }

    /**
     * URL.getFile returns the path plus any query, with its leading slash, for example
     * /files/route.png?v=2 for a link with that path and query; null or malformed text is logged
     * and yields null.
     */
    public String getFilenameFromDrivingDirection() {
        String filename = null;
        try {
            URL url = new URL(mDrivingDirections);
            filename = url.getFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filename;
    }

    public String getFilenameFromLayoutExpo() {
        String filename = null;
        try {
            URL url = new URL(mLayoutExpo);
            filename = url.getFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * The file name is the visitor code followed by _vcard.pdf, placed in the folder chosen the
     * same way as in getStorageDir; getTicketLocalFile uses the visitor code followed by .pdf.
     */
    public File getVcardLocalFile(Context context) {
        String vcardFile = mVisitorCode + "_vcard.pdf";
        if (TextUtils.isEmpty(vcardFile)) {
            return null;
        }
        //Проверяем, доступно ли внешнее хранилище
        File downloadsFolder = context.getExternalFilesDir(null);
        if (downloadsFolder == null ||
                !downloadsFolder.exists() ||
                !downloadsFolder.canWrite()) {
            downloadsFolder = context.getExternalCacheDir();
        }
        return new File(downloadsFolder, vcardFile);
    }

    public File getTicketLocalFile(Context context) {
        String ticketFile = mVisitorCode + ".pdf";
        if (TextUtils.isEmpty(ticketFile)) {
            return null;
        }
        //Проверяем, доступно ли внешнее хранилище
        File downloadsFolder = context.getExternalFilesDir(null);
        if (downloadsFolder == null ||
                !downloadsFolder.exists() ||
                !downloadsFolder.canWrite()) {
            downloadsFolder = context.getExternalCacheDir();
        }
        return new File(downloadsFolder, ticketFile);
    }

    public String getLocalFileFromLink(String link) {
        String filename = null;
        try {
            URL url = new URL(link);
            filename = url.getFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * The link's path and query become a relative path under the storage folder; new File with a
     * parent resolves a child that starts with a slash inside that parent, so /docs/a.pdf maps to
     * a docs/a.pdf file in the folder. Returns null when the link cannot be parsed.
     */
    public File getLocalFile(Context context, String link) {
        String addFile = getLocalFileFromLink(link);
        if (addFile == null) {
            return null;
        }
        //Проверяем, доступно ли внешнее хранилище
        File downloadsFolder = context.getExternalFilesDir(null);
        if (downloadsFolder == null ||
                !downloadsFolder.exists() ||
                !downloadsFolder.canWrite()) {
            downloadsFolder = context.getExternalCacheDir();
        }
        return new File(downloadsFolder, addFile);
    }

    public File getDrivingDirectionsLocalFile(Context context) {
        String matrixFile = getFilenameFromDrivingDirection();
        if (matrixFile == null) return null;

        File downloadsFolder = context.getExternalFilesDir(null);
        if (downloadsFolder == null ||
                !downloadsFolder.exists() ||
                !downloadsFolder.canWrite()) {
            downloadsFolder = context.getExternalCacheDir();
        }
        return new File(downloadsFolder, matrixFile);
    }

    /**
     * Prefers the app's external files folder and switches to the external cache folder when the
     * first is null, missing or not writable; the cache folder itself can be null, and it is
     * returned as is.
     */
    public File getStorageDir(Context context) {
        File downloadsFolder = context.getExternalFilesDir(null);
        //Проверяем, доступно ли внешнее хранилище
        if (downloadsFolder == null ||
                !downloadsFolder.exists() ||
                !downloadsFolder.canWrite()) {
            downloadsFolder = context.getExternalCacheDir();
        }
        return downloadsFolder;
    }

    /**
     * Maps the layout image URL to a path under getStorageDir; null when mLayoutExpo is not a
     * parsable URL.
     */
    public File getLayoutImageLocalFile(Context context) {
        File localFile = null;
        String mapFile = getFilenameFromLayoutExpo();
        if (mapFile == null) return null;
        File downloadsFolder = getStorageDir(context);
        localFile = new File(downloadsFolder, getFilenameFromLayoutExpo());
        return localFile;
    }

    /**
     * Deletes only when the path resolves and the file exists on disk, so an event without a
     * layout image is a no-op.
     */
    public void deleteLayoutImageLocalFile(Context context) {
        File localFile = getLayoutImageLocalFile(context);
        if (localFile != null && localFile.exists()) {
            localFile.delete();
        }
    }

    public void deleteDrivingDirectionsImageLocalFile(Context context) {
        File localFile = getDrivingDirectionsLocalFile(context);
        if (localFile != null && localFile.exists()) {
            localFile.delete();
        }
    }

    public void deleteTicketLocalFile(Context context) {
        File localFile = getTicketLocalFile(context);
        if (localFile != null && localFile.exists()) {
            localFile.delete();
        }
    }

    /**
     * Returns false for an event without a layout image link; otherwise the answer is whether the
     * mapped file exists on disk at the moment of the call.
     */
    public boolean isMapFileExists(Context context) {
        if (mLayoutExpo == null) {
            return false;
        }

        File localFile = getLayoutImageLocalFile(context);
        return localFile != null && localFile.exists();
    }
}
