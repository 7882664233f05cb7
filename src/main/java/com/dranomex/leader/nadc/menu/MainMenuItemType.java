/*
 * Maps each kind of main-menu entry to the fixed data the menu needs for it: a default visibility,
 * two alternative icon sets, a localized title and a raw string resource id. Each lookup is a
 * switch on this, and its default branch catches every constant that has no case, so a constant
 * without cases quietly gets AUTO, the arrow_decision icon, an empty title or -1. Some icons and
 * titles also depend on global flags that AppContract is asked for on every call, so one constant
 * can yield different results depending on those flags. A static name map is filled once when the
 * enum class initialises, and hasString uses it to check whether a string names a constant.
 */
package com.dranomex.leader.nadc.menu;

import android.content.Context;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.contracts.AppContract;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MainMenuItemType {

    VCARDEXT,

    TICKETEXT,

    VISITORS,

    MATCHMAKING,

    EXHIBITORS,

    PROGRAMS,

    /**
     * PROGRAMS_1 to PROGRAMS_5 share the business-program title and string id with PROGRAMS, and
     * the program icon in getDrawableIdRDS, but they have no case in getDrawableId or
     * getDefaultVisibility, so there they get the arrow_decision icon and AUTO.
     */
    PROGRAMS_1,

    PROGRAMS_2,

    PROGRAMS_3,

    PROGRAMS_4,

    PROGRAMS_5,

    /**
     * PROGRAMS_BADGE has no case in any lookup here, so it gets AUTO, the arrow_decision icon, an
     * empty title and a string id of -1.
     */
    PROGRAMS_BADGE,

    TICKET,

    SPEAKERS,

    EXPO_GALLERY,

    BROADCASTS,

    NEWS,

    CHATMSG,

    FAQ,

    FAVORITES,

    EVENTS,

    SCHEME,

    DIRECTIONS,

    SUPPORT,

    EDUCATION,

    EXIT,

    PAGEINFO,

    /**
     * PAGEINFO_2 to PAGEINFO_6 share the information icon and the string id with PAGEINFO; only
     * getTitle tells them apart, by appending their number to the shared title.
     */
    PAGEINFO_2,

    PAGEINFO_3,

    PAGEINFO_4,

    PAGEINFO_5,

    PAGEINFO_6,

    PAGECONTACTS,

    CONTACTS,

    PAGEEXPO,

    ACTIVATION,

    CHANGELANG,

    PROFILE,

    RELOAD,

    SURVEYS,

    SALESREPS,

    GUESTTOURS,

    VIDEO_GALLERY,

    SCAN,

    /**
     * NONE, like PROGRAMS_BADGE, has no case in any lookup and so gets every default branch.
     */
    NONE,

    /**
     * MENU is the only constant whose icon depends on the Innoprom mode flag; getTitle has no case
     * for it and returns an empty string, while getStringResourceId gives it main_menu_title.
     */
    MENU;

    /**
     * Keys are the exact constant names from name(), so lookups are case-sensitive: "NEWS" is
     * found, but "news" and "News" are not.
     */
    private static final Map<String, MainMenuItemType> nameToValueMap = new HashMap<>();

    static {
        // Runs once when the enum class initialises, and EnumSet.allOf visits the constants in
        // declaration order; constant names are unique, so each put adds a new key and the map
        // ends with one entry per constant.
        for (MainMenuItemType mainMenuItemType : EnumSet.allOf(MainMenuItemType.class)) {
            nameToValueMap.put(mainMenuItemType.name(), mainMenuItemType);
        }
    }

    // Checks whether the given name matches one of the enum constants
    public static boolean hasString(String mainMenuItemTypeName) {
        // Unlike valueOf, which throws for an unknown name, this returns false. A null name also
        // gives false, because no null key is ever stored in the HashMap.
        return nameToValueMap.containsKey(mainMenuItemTypeName);
    }

    /**
     * FALSE is returned only for VISITORS and VIDEO_GALLERY, and TRUE for a fixed set that
     * includes EXIT, PROFILE, SCAN and MENU. All other constants get AUTO, including those with no
     * case; how AUTO is resolved for an item is not decided in this method.
     */
    public MainMenuItemVisibility getDefaultVisibility() {
        switch (this) {
            case SALESREPS:
            case GUESTTOURS:
            case VCARDEXT:
                return MainMenuItemVisibility.AUTO;
            case MATCHMAKING:
                return MainMenuItemVisibility.TRUE;
            case TICKETEXT:
                return MainMenuItemVisibility.AUTO;
            case VISITORS:
                return MainMenuItemVisibility.FALSE;
            case EXHIBITORS:
                return MainMenuItemVisibility.TRUE;
            case PROGRAMS:
                return MainMenuItemVisibility.AUTO;
            case TICKET:
                return MainMenuItemVisibility.AUTO;
            case SPEAKERS:
                return MainMenuItemVisibility.AUTO;
            case EXPO_GALLERY:
                return MainMenuItemVisibility.AUTO;
            case BROADCASTS:
                return MainMenuItemVisibility.AUTO;
            case NEWS:
                return MainMenuItemVisibility.AUTO;
            case CHATMSG:
                return MainMenuItemVisibility.AUTO;
            case FAQ:
                return MainMenuItemVisibility.AUTO;
            case FAVORITES:
                return MainMenuItemVisibility.TRUE;
            case EVENTS:
                return MainMenuItemVisibility.AUTO;
            case SCHEME:
                return MainMenuItemVisibility.AUTO;
            case DIRECTIONS:
                return MainMenuItemVisibility.AUTO;
            case SUPPORT:
                return MainMenuItemVisibility.AUTO;
            case EDUCATION:
                return MainMenuItemVisibility.AUTO;
            case EXIT:
                return MainMenuItemVisibility.TRUE;
            case PAGEINFO:
            case PAGEINFO_2:
            case PAGEINFO_3:
            case PAGEINFO_4:
            case PAGEINFO_5:
            case PAGEINFO_6:
                return MainMenuItemVisibility.AUTO;
            case SURVEYS:
                return MainMenuItemVisibility.AUTO;
            case PAGECONTACTS:
                return MainMenuItemVisibility.AUTO;
            case CONTACTS:
                return MainMenuItemVisibility.TRUE;
            case PAGEEXPO:
                return MainMenuItemVisibility.TRUE;
            case ACTIVATION:
                return MainMenuItemVisibility.AUTO;
            case CHANGELANG:
                return MainMenuItemVisibility.TRUE;
            case PROFILE:
                return MainMenuItemVisibility.TRUE;
            case RELOAD:
                return MainMenuItemVisibility.TRUE;
            case SCAN:
                return MainMenuItemVisibility.TRUE;
            case MENU:
                return MainMenuItemVisibility.TRUE;
            case VIDEO_GALLERY:
                return MainMenuItemVisibility.FALSE;
            // Reached only by PROGRAMS_1 to PROGRAMS_5, PROGRAMS_BADGE and NONE, which have no
            // case above.
            default:
                return MainMenuItemVisibility.AUTO;
        }
    }

    /**
     * The standard icon set. getDrawableIdRDS has the same case layout but swaps in numbered icons
     * for several items, so an icon change made here does not carry over to the other set.
     */
    public int getDrawableId() {
        switch (this) {
            case GUESTTOURS:
                return R.drawable.bus_clock;
            case SALESREPS:
                return R.drawable.calendar_account_outline;
            case VCARDEXT:
                return R.drawable.qrcode;
            case MATCHMAKING:
                return R.drawable.ic_matchmaking;
            case TICKETEXT:
                return R.drawable.ticket_account;
            case VISITORS:
                return R.drawable.card_account_details_outline;
            case EXHIBITORS:
                return R.drawable.briefcase_variant;
            case PROGRAMS:
                return R.drawable.calendar_range;
            // TICKET and TICKETEXT share one ticket icon, both here and in getDrawableIdRDS.
            case TICKET:
                return R.drawable.ticket_account;
            case SPEAKERS:
                return R.drawable.account_voice;
            case EXPO_GALLERY:
                return R.drawable.image_multiple;
            case BROADCASTS:
                return R.drawable.cast_connected;
            case NEWS:
                return R.drawable.view_day;
            case CHATMSG:
                return R.drawable.bell;
            case FAQ:
                return R.drawable.help_circle;
            case FAVORITES:
                return R.drawable.heart_grey_menu;
            case EVENTS:
                return R.drawable.calendar_clock;
            case SCHEME:
                return R.drawable.map;
            case DIRECTIONS:
                return R.drawable.car;
            case SUPPORT:
                return R.drawable.ic_action_support_request_large;
            case EDUCATION:
                return R.drawable.school;
            case EXIT:
                return R.drawable.exit_to_app;
            case PAGEINFO:
            case PAGEINFO_2:
            case PAGEINFO_3:
            case PAGEINFO_4:
            case PAGEINFO_5:
            case PAGEINFO_6:
                return R.drawable.information_outline;
            case SURVEYS:
                return R.drawable.format_list_checks;
            case PAGECONTACTS:
                return R.drawable.card_account_mail;
            case CONTACTS:
                return R.drawable.account_multiple;
            case PAGEEXPO:
                return R.drawable.file_document;
            case ACTIVATION:
                return R.drawable.lock_open_outline;
            case CHANGELANG:
                return R.drawable.web;
            case PROFILE:
                return R.drawable.account_circle;
            case RELOAD:
                return R.drawable.autorenew;
            case SCAN:
                return R.drawable.qr_barcode_36dp_rscs;
            case MENU:
                // The Innoprom flag is read on every call rather than stored, so the MENU icon
                // follows whatever AppContract reports at that moment; both icon methods use this
                // same branch.
                if (AppContract.isInnopromMode())
                    return R.drawable.ic_innoprom_768;
                return R.drawable.dots_horizontal;
            case VIDEO_GALLERY:
                return R.drawable.play_box_multiple;
            // Reached by PROGRAMS_1 to PROGRAMS_5, PROGRAMS_BADGE and NONE; the RDS set gives the
            // first five the program icon instead.
            default:
                return R.drawable.arrow_decision;
        }
    }

    /**
     * The alternative icon set, covering the same constants as getDrawableId. It returns different
     * icons for items such as EXHIBITORS, PROGRAMS, NEWS, PROFILE and SCAN, and it also has a case
     * for PROGRAMS_1 to PROGRAMS_5.
     */
    public int getDrawableIdRDS() {
        switch (this) {
            case GUESTTOURS:
                return R.drawable.bus_clock;
            case SALESREPS:
                return R.drawable.calendar_account_outline;
            case VCARDEXT:
                return R.drawable.qrcode;
            case MATCHMAKING:
                return R.drawable.ic_matchmaking;
            case TICKETEXT:
                return R.drawable._2_ticket_32;
            case VISITORS:
                return R.drawable.card_account_details_outline;
            case EXHIBITORS:
                return R.drawable._8_participants_32;
            case PROGRAMS:
            case PROGRAMS_1:
            case PROGRAMS_2:
            case PROGRAMS_3:
            case PROGRAMS_4:
            case PROGRAMS_5:
                return R.drawable._5_program_32;
            case TICKET:
                return R.drawable._2_ticket_32;
            case SPEAKERS:
                return R.drawable._6_speakers_32;
            case EXPO_GALLERY:
                return R.drawable.image_multiple;
            case BROADCASTS:
                return R.drawable.cast_connected;
            case NEWS:
                return R.drawable._14_news_32;
            case CHATMSG:
                return R.drawable._3_notification_32;
            case FAQ:
                return R.drawable.help_circle;
            case FAVORITES:
                return R.drawable._7_heart_32;
            case EVENTS:
                return R.drawable.calendar_clock;
            case SCHEME:
                return R.drawable._13_layout_32;
            case DIRECTIONS:
                return R.drawable._15_driving_directions;
            case SUPPORT:
                return R.drawable.ic_action_support_request_large;
            case EDUCATION:
                return R.drawable._16_education_32;
            case EXIT:
                return R.drawable.exit_to_app;
            case PAGEINFO:
            case PAGEINFO_2:
            case PAGEINFO_3:
            case PAGEINFO_4:
            case PAGEINFO_5:
            case PAGEINFO_6:
                return R.drawable.information_outline;
            case SURVEYS:
                return R.drawable._9_survey_32;
            case PAGECONTACTS:
                return R.drawable.card_account_mail;
            case CONTACTS:
                return R.drawable.account_multiple;
            case PAGEEXPO:
                return R.drawable._4_about_32;
            case ACTIVATION:
                return R.drawable.lock_open_outline;
            case CHANGELANG:
                return R.drawable.web;
            case PROFILE:
                return R.drawable._1_profile_32;
            case RELOAD:
                return R.drawable.autorenew;
            case SCAN:
                // SCAN uses qr_barcode_36dp_rds here and qr_barcode_36dp_rscs in getDrawableId.
                return R.drawable.qr_barcode_36dp_rds;
            case MENU:
                if (AppContract.isInnopromMode())
                    return R.drawable.ic_innoprom_768;
                return R.drawable.dots_horizontal;
            case VIDEO_GALLERY:
                return R.drawable.play_box_multiple;
            default:
                // Reached only by PROGRAMS_BADGE and NONE.
                return R.drawable.arrow_decision;
        }
    }

    /**
     * Every case that has a branch dereferences context through getResources(), so context must be
     * non-null for those constants. SCAN, MENU, PROGRAMS_BADGE and NONE fall to the default and
     * get an empty string without touching context. The string is looked up again on each call, so
     * it follows the context's current locale resources.
     */
    public String getTitle(Context context) {
        switch (this) {
            case GUESTTOURS:
                return context.getResources().getString(R.string.main_menu_item_guest_tours);
            case SALESREPS:
                return context.getResources().getString(R.string.main_menu_item_sales_reps);
            case VCARDEXT:
                return context.getResources().getString(R.string.main_menu_item_vcardext);
            case MATCHMAKING:
                return context.getResources().getString(R.string.main_menu_item_matchmaking);
            case TICKETEXT:
                return context.getResources().getString(R.string.main_menu_item_ticket);
            case VISITORS:
                return context.getResources().getString(R.string.main_menu_item_visitors);
            case EXHIBITORS:
                // When the ExpoForum flag is set, EXHIBITORS, EVENTS, CONTACTS and PAGEEXPO switch
                // to alternative strings. getStringResourceId always returns the non-ExpoForum id
                // for these four, so the two methods can disagree.
                if (AppContract.isExpoForum())
                    return context.getResources().getString(R.string.eventforum_bottom_menu_participants);
                return context.getResources().getString(R.string.bottom_menu_participants);
            case PROGRAMS:
            case PROGRAMS_1:
            case PROGRAMS_2:
            case PROGRAMS_3:
            case PROGRAMS_4:
            case PROGRAMS_5:
                return context.getResources().getString(R.string.main_menu_item_business_program);
            case TICKET:
                return context.getResources().getString(R.string.main_menu_item_ticket);
            case SPEAKERS:
                return context.getResources().getString(R.string.speaker_button_title);
            case EXPO_GALLERY:
                return context.getResources().getString(R.string.main_menu_item_photo_gallery);
            case BROADCASTS:
                return context.getResources().getString(R.string.main_menu_item_broadcasts);
            case NEWS:
                return context.getResources().getString(R.string.main_menu_item_news);
            case CHATMSG:
                return context.getResources().getString(R.string.main_menu_item_notifications);
            case FAQ:
                return context.getResources().getString(R.string.main_menu_item_help);
            case FAVORITES:
                return context.getResources().getString(R.string.bottom_menu_favorites);
            case EVENTS:
                if (AppContract.isExpoForum())
                    return context.getResources().getString(R.string.famtrip_main_menu_item_expositions);
                return context.getResources().getString(R.string.main_menu_item_expositions);
            case SCHEME:
                return context.getResources().getString(R.string.main_menu_item_layout);
            case DIRECTIONS:
                return context.getResources().getString(R.string.main_menu_item_driving_directions);
            case SUPPORT:
                return context.getResources().getString(R.string.main_menu_item_support);
            case EDUCATION:
                return context.getResources().getString(R.string.main_menu_item_education);
            case EXIT:
                return context.getResources().getString(R.string.main_menu_item_exit);
            case PAGEINFO:
                return context.getResources().getString(R.string.main_menu_item_novelties);
            case PAGEINFO_2:
                // The number is appended to the shared title after a space, as a literal: if
                // main_menu_item_novelties resolves to "Info", PAGEINFO_2 gives "Info 2" and
                // PAGEINFO_6 gives "Info 6".
                return context.getResources().getString(R.string.main_menu_item_novelties) + " 2";
            case PAGEINFO_3:
                return context.getResources().getString(R.string.main_menu_item_novelties) + " 3";
            case PAGEINFO_4:
                return context.getResources().getString(R.string.main_menu_item_novelties) + " 4";
            case PAGEINFO_5:
                return context.getResources().getString(R.string.main_menu_item_novelties) + " 5";
            case PAGEINFO_6:
                return context.getResources().getString(R.string.main_menu_item_novelties) + " 6";
            case SURVEYS:
                return context.getResources().getString(R.string.main_menu_item_surveys);
            case PAGECONTACTS:
                return context.getResources().getString(R.string.main_menu_item_org_contacts);
            case CONTACTS:
                if (AppContract.isExpoForum())
                    return context.getResources().getString(R.string.famtrip_drawer_item_meets);
                return context.getResources().getString(R.string.drawer_item_meets);
            case PAGEEXPO:
                if (AppContract.isExpoForum())
                    return context.getResources().getString(R.string.famtrip_main_menu_item_description);
                return context.getResources().getString(R.string.main_menu_item_description);
            case ACTIVATION:
                return context.getResources().getString(R.string.main_menu_item_activation_code);
            case CHANGELANG:
                return context.getResources().getString(R.string.main_menu_item_language);
            case PROFILE:
                return context.getResources().getString(R.string.main_menu_item_account);
            case RELOAD:
                return context.getResources().getString(R.string.main_menu_item_reload_data);
            case VIDEO_GALLERY:
                return context.getResources().getString(R.string.main_menu_item_video_gallery);
            // Returns an empty string, never null. SCAN and MENU end up here even though
            // getStringResourceId gives them ids.
            default:
                return "";
        }
    }

    /**
     * Returns the raw string resource id without resolving it. Unlike getTitle, it ignores the
     * ExpoForum flag and the PAGEINFO numbering, and it does have cases for SCAN and MENU.
     */
    public int getStringResourceId() {
        switch (this) {
            case GUESTTOURS:
                return R.string.main_menu_item_guest_tours;
            case SALESREPS:
                return R.string.main_menu_item_sales_reps;
            case VCARDEXT:
                return R.string.main_menu_item_vcardext;
            case MATCHMAKING:
                return R.string.main_menu_item_matchmaking;
            case TICKETEXT:
                // TICKETEXT and TICKET map to the same id, so their titles are identical.
                return R.string.main_menu_item_ticket;
            case VISITORS:
                return R.string.main_menu_item_visitors;
            case EXHIBITORS:
                return R.string.bottom_menu_participants;
            case PROGRAMS:
            case PROGRAMS_1:
            case PROGRAMS_2:
            case PROGRAMS_3:
            case PROGRAMS_4:
            case PROGRAMS_5:
                return R.string.main_menu_item_business_program;
            case TICKET:
                return R.string.main_menu_item_ticket;
            case SPEAKERS:
                return R.string.speaker_button_title;
            case EXPO_GALLERY:
                return R.string.main_menu_item_photo_gallery;
            case BROADCASTS:
                return R.string.main_menu_item_broadcasts;
            case NEWS:
                return R.string.main_menu_item_news;
            case CHATMSG:
                return R.string.main_menu_item_notifications;
            case FAQ:
                return R.string.main_menu_item_help;
            case FAVORITES:
                return R.string.bottom_menu_favorites;
            case EVENTS:
                return R.string.main_menu_item_expositions;
            case SCHEME:
                return R.string.main_menu_item_layout;
            case DIRECTIONS:
                return R.string.main_menu_item_driving_directions;
            case SUPPORT:
                return R.string.main_menu_item_support;
            case EDUCATION:
                return R.string.main_menu_item_education;
            case EXIT:
                return R.string.main_menu_item_exit;
            case PAGEINFO:
            case PAGEINFO_2:
            case PAGEINFO_3:
            case PAGEINFO_4:
            case PAGEINFO_5:
            case PAGEINFO_6:
                return R.string.main_menu_item_novelties;
            case SURVEYS:
                return R.string.main_menu_item_surveys;
            case PAGECONTACTS:
                return R.string.main_menu_item_org_contacts;
            case CONTACTS:
                return R.string.drawer_item_meets;
            case PAGEEXPO:
                return R.string.main_menu_item_description;
            case ACTIVATION:
                return R.string.main_menu_item_activation_code;
            case CHANGELANG:
                return R.string.main_menu_item_language;
            case PROFILE:
                return R.string.main_menu_item_account;
            case RELOAD:
                return R.string.main_menu_item_reload_data;
            case SCAN:
                return R.string.drawer_item_read_qr;
            case MENU:
                return R.string.main_menu_title;
            case VIDEO_GALLERY:
                return R.string.main_menu_item_video_gallery;
            // -1 is returned only for PROGRAMS_BADGE and NONE. It is not a valid resource id, so
            // callers must check for it before passing the value to Resources.getString, which
            // throws Resources.NotFoundException for an unknown id.
            default:
                return -1;
        }
    }
}
