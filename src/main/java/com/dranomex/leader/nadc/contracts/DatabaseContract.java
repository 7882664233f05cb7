/*
 * Holds the table and column names of a set of database tables as string constants, with one
 * abstract nested class per table, so callers can refer to every table and column through a
 * constant instead of a repeated literal. Each nested class has a TABLE_NAME constant followed by
 * its column names. Several of these classes implement BaseColumns, which adds the inherited
 * constants _ID ("_id") and _COUNT ("_count"), and MeetCards extends ManagerMeets to reuse its
 * names. The strings are the names themselves, so changing one literal changes what every caller
 * that reads the constant asks the database for. The same spelling of a concept often differs
 * between tables, so a query that spans two tables must take each name from its own class.
 */
package com.dranomex.leader.nadc.contracts;

import android.provider.BaseColumns;

/**
 * Being final, and having only the private constructor below, the class works as a namespace: no
 * instance or subclass of it can exist.
 */
public final class DatabaseContract {

    /**
     * Private so that nothing outside the class can call it, which leaves the static constants as
     * the only way to use the class.
     */
    private DatabaseContract() {
    }

    /**
     * Nested table classes are static, so they need no outer instance, and abstract, so they
     * cannot be created directly. Unlike the outer class, they can still be extended, which
     * MeetCards does.
     */
    public abstract static class Exhibitors {

        public static final String TABLE_NAME = "Exhibitors";
        /**
         * This literal equals BaseColumns._ID, but this class does not implement that interface,
         * so callers reach the key column only through ID.
         */
        public static final String ID = "_id";

        /**
         * Spelled exposition_id here, while FavCompanies, Items, CodeUserProfiles and ExpoGallery
         * use expo_id and AddVisits and ChatMsg use expoId. A join on the exposition must use each
         * table's own constant.
         */
        public static final String EXPOSITION_ID = "exposition_id";
        public static final String COMPANY_ID = "company_id";
        public static final String SCHEME_POS = "scheme_pos";
        public static final String SPACE_NUMBER = "space_number";
        public static final String ORDER_LEVEL = "order_level";

    }

    /**
     * The paired TITLE and TITLE_EN columns follow the same base-plus-_en pattern used by many
     * tables below. DIRECTORY_ID has the same literal as Rubricators.DIRECTORY_ID_COLUMN.
     */
    public abstract static class Ankets {

        public static final String TABLE_NAME = "Ankets";
        public static final String ID = "_id";

        public static final String TITLE = "title";
        public static final String TITLE_EN = "title_en";
        public static final String NAME = "name";
        public static final String TYPE = "type";
        public static final String DIRECTORY_ID = "directory_id";
        public static final String EXPOSITION_ID = "exposition_id";

    }

    /**
     * This table has the longest column list apart from Expositions, and it mixes naming styles,
     * so its literals cannot be guessed from the constant names.
     */
    public abstract static class ExpoProgramItems {

        public static final String TABLE_NAME = "ExpoProgramItems";
        public static final String ID = "_id";

        public static final String EXPOSITION_ID = "exposition_id";
        public static final String COMPANY_ID = "company_id";
        /**
         * The literal is camelCase (speakersList), while QUESTIONS_LIST just below is snake_case
         * (questions_list). Raw SQL must match each string exactly, so take the name from the
         * constant.
         */
        public static final String SPEAKERS_LIST = "speakersList";
        public static final String QUESTIONS_LIST = "questions_list";
        public static final String PUBLISHED = "published";
        public static final String DATE_START = "date_start";
        public static final String DATE_END = "date_end";
        /**
         * Also camelCase (className), unlike the snake_case columns around it.
         */
        public static final String CLASS_NAME = "className";
        public static final String TYPE_ID = "type_id";
        /**
         * The constant name and the literal differ (cal_event_id), so searching the schema for
         * calendar_event_id finds nothing.
         */
        public static final String CALENDAR_EVENT_ID = "cal_event_id";
        public static final String CHAT_ALIAS = "chat_alias";
        public static final String LINK = "link";
        public static final String NAME = "name";
        public static final String NAME_EN = "name_en";
        public static final String PRENAME = "prename";
        public static final String PRENAME_EN = "prename_en";
        public static final String DESCRIPTION = "description";
        public static final String DESCRIPTION_EN = "description_en";
        public static final String HALL_NAME = "hall_name";
        public static final String HALL_EN_NAME = "hall_en_name";
        public static final String LABELS = "labels";
        public static final String IMAGE = "image";
        /**
         * This is the same literal as Companies.IS_FAVORITE, so a query that joins both tables
         * must qualify the column with its table name to avoid ambiguity.
         */
        public static final String IS_FAVORITE = "is_favorite";

    }

    public abstract static class Companies {

        public static final String TABLE_NAME = "Companies";
        public static final String ID = "_id";

        public static final String NAME = "name";
        public static final String NAME_EN = "name_en";
        public static final String SHORT_DESC = "short_desc";
        public static final String SHORT_DESC_EN = "short_desc_en";
        public static final String WEBSITE = "website";
        /**
         * Among the Companies columns, this is the only literal that ends in _json.
         */
        public static final String PERSONS_JSON = "persons_json";
        public static final String LINK_PRES = "link_pres";
        public static final String LINK_VIDEO = "link_video";
        public static final String DESCRIPTION = "description";
        public static final String DESCRIPTION_EN = "description_en";

        /**
         * The blank line above splits the Companies columns into two groups; the split has no
         * effect on the constants' values.
         */
        public static final String LOGO = "logo";
        public static final String CONTACTS = "contacts";
        public static final String CONTACTS_EN = "contacts_en";
        public static final String IS_FAVORITE = "is_favorite";
        public static final String EMAIL = "email";
        public static final String IMAGE = "image";
        public static final String SHORT_NAME = "short_name";
        public static final String SHORT_NAME_EN = "short_name_en";

    }

    /**
     * Unlike most tables here, the identifier column is id and not _id, and the class defines no
     * "_id" constant. SurveyQuestions and SurveyAnswers name their survey reference survey_id
     * instead.
     */
    public abstract static class Surveys {

        public static final String TABLE_NAME = "Surveys";
        public static final String SURVEY_ID = "id";

        public static final String TITLE = "title";
        public static final String TITLE_EN = "title_en";
        public static final String COMPANY_ID = "company_id";
        public static final String EXPOSITION_ID = "exposition_id";
        public static final String PASSED = "passed";
        public static final String DT_START = "dt_start";
        public static final String DT_END = "dt_end";
        public static final String PUBLISHED = "published";
        public static final String TRASH = "trash";
        public static final String IS_VISITOR_MODE = "is_visitor_mode";
        public static final String LAST_MSG = "last_msg";
        /**
         * LAST_MSG and LAST_MSG_EN form another base-plus-_en pair.
         */
        public static final String LAST_MSG_EN = "last_msg_en";

    }

    /**
     * Declares two separate identifier columns: INTERNAL_ID ("_id") and API_ID ("id"). Code must
     * choose deliberately between them, since they are different columns.
     */
    public abstract static class FavCompanies {

        public static final String TABLE_NAME = "FavCompanies";
        public static final String INTERNAL_ID = "_id";

        public static final String API_ID = "id";
        public static final String COMPANY_ID_COLUMN = "company_id";
        /**
         * The constant ends in _COLUMN and its literal is expo_id, unlike the exposition_id used
         * by Exhibitors, Ankets and ExpoProgramItems.
         */
        public static final String EXPOSITION_ID_COLUMN = "expo_id";
        public static final String TRASH_COLUMN = "trash";

    }

    /**
     * Laid out like FavCompanies, with _id and id as distinct columns and a trash column, but it
     * references an expo program instead of a company.
     */
    public abstract static class FavPrograms {

        public static final String TABLE_NAME = "FavPrograms";
        public static final String INTERNAL_ID = "_id";

        public static final String API_ID = "id";
        public static final String EXPOSITION_ID_COLUMN = "expo_id";
        public static final String EXPO_PROGRAM_ID_COLUMN = "expo_program_id";
        public static final String TRASH_COLUMN = "trash";

    }

    /**
     * The widest table in the contract; nearly every text column has an _en twin, and the
     * declaration order of the constants does not matter to the compiler.
     */
    public abstract static class Expositions {

        public static final String TABLE_NAME = "Expositions";
        public static final String ID = "_id";

        public static final String NAME = "name";
        public static final String NAME_EN = "name_en";
        public static final String SHORT_NAME = "short_name";
        public static final String SHORT_NAME_EN = "short_name_en";
        /**
         * The literal is desc_ru and not desc_html_ru, even though the constant is named
         * DESC_HTML_RU.
         */
        public static final String DESC_HTML_RU = "desc_ru";
        /**
         * The constant ends in _EN, but the literal is desc_html with no _en suffix, so this pair
         * does not follow the base-plus-_en pattern.
         */
        public static final String DESC_HTML_EN = "desc_html";
        public static final String MENU_PARAMS = "menu_params";
        /**
         * The Expositions table holds both COMPANY_ID and MANAGER_COMP_ID; they are separate
         * columns.
         */
        public static final String COMPANY_ID = "company_id";
        public static final String MANAGER_COMP_ID = "manager_comp_id";
        public static final String DATE_START = "date_start";
        public static final String DATE_FINISH = "date_finish";
        public static final String CHAT_EXHIBITOR = "chat_exhibitor";
        public static final String CHAT_VISITOR = "chat_visitor";
        public static final String APP_LIFE_STATUS = "app_life_status";
        public static final String LAYOUT_REGIONS = "layout_regions";
        public static final String LAYOUT_EXPO = "layout_expo";
        public static final String RUBRICATORS = "rubricators";
        public static final String WEBSITE = "website";
        public static final String ADDITIONAL_INFO = "additional_info";
        public static final String ADDITIONAL_INFO_EN = "additional_info_en";
        public static final String ADDITIONAL_INFO_2 = "additional_info_2";
        public static final String ADDITIONAL_INFO_2_EN = "additional_info_2_en";
        public static final String ADDITIONAL_INFO_3 = "additional_info_3";
        public static final String ADDITIONAL_INFO_3_EN = "additional_info_3_en";
        public static final String ADDITIONAL_INFO_4 = "additional_info_4";
        public static final String ADDITIONAL_INFO_4_EN = "additional_info_4_en";
        public static final String DRIVING_DIRECTIONS = "driving_directions";
        public static final String ADDRESS = "address";
        public static final String DESCRIPTION = "description";
        public static final String DESCRIPTION_EN = "description_en";
        public static final String CONTACTS = "contacts";
        public static final String CONTACTS_EN = "contacts_en";
        public static final String CONTACT_INFO = "contact_info";
        public static final String CONTACT_INFO_EN = "contact_info_en";
        public static final String CITY = "city";
        public static final String VISITOR_CODE = "visitor_code";
        /**
         * ADDITIONAL_INFO_5 and ADDITIONAL_INFO_6 are declared after CITY and VISITOR_CODE rather
         * than next to ADDITIONAL_INFO_4. Their position changes nothing about their values.
         */
        public static final String ADDITIONAL_INFO_5 = "additional_info_5";
        public static final String ADDITIONAL_INFO_5_EN = "additional_info_5_en";
        public static final String ADDITIONAL_INFO_6 = "additional_info_6";
        public static final String ADDITIONAL_INFO_6_EN = "additional_info_6_en";
        public static final String DOP_LINK = "dop_link";
        public static final String IMAGE_URL = "image_url";
        public static final String IMAGE_EN_URL = "image_en_url";
        public static final String LOGO_URL = "logo_url";
        public static final String LANGUAGE_PARAMS = "language_params";
        /**
         * The literal in_update also appears in ManagerMeets and Directories.
         */
        public static final String IN_UPDATE = "in_update";
        public static final String IS_VISITOR = "is_visitor";
        public static final String IS_NEXT = "is_next";

    }

    /**
     * SetMeetStatuses does not store ManagerMeets' key under that table's own literal: here
     * INTERNAL_MEET_ID is the column internal_meet_id, while ManagerMeets.INTERNAL_MEET_ID is
     * "_id".
     */
    public abstract static class SetMeetStatuses {

        public static final String TABLE_NAME = "SetMeetStatuses";
        public static final String ID = "_id";

        public static final String INTERNAL_MEET_ID = "internal_meet_id";
        public static final String STATUS_ID = "status_id";
        public static final String MESSAGE = "message";
        /**
         * Spelled datecheck, as in Items and in the AddVisits and Profiles constants, whereas
         * ManagerMeetsExt uses date_check.
         */
        public static final String DATE_CHECK = "datecheck";

    }

    public abstract static class ManagerMeets {

        public static final String TABLE_NAME = "ManagerMeets";

        /**
         * In this table the constant INTERNAL_MEET_ID names the primary column "_id", while the
         * constant with the same name in SetMeetStatuses and ManagerMeetsExt names
         * "internal_meet_id". Which one a caller gets depends on the class it qualifies the
         * constant with.
         */
        public static final String INTERNAL_MEET_ID = "_id";
        /**
         * API_MEET_ID is a separate column (meet_id) from the local key "_id" above.
         */
        public static final String API_MEET_ID = "meet_id";
        public static final String EXPOSITION_ID = "exposition_id";
        public static final String OTHER_MANAGER = "other_manager";
        public static final String STATUS = "status";
        public static final String IS_ARCHIVED = "is_archived";
        public static final String COMPANY_ID = "company_id";
        public static final String DATE = "date";
        public static final String TRASH = "trash";
        public static final String IN_UPDATE = "in_update";
        public static final String MEET_NUM = "meet_num";
        public static final String CREATED_LOCAL = "created_local";
        /**
         * The constant is CARD_GUID, but the stored column name is cart_guid. Only the literal
         * matters to the database.
         */
        public static final String CARD_GUID = "cart_guid";

        /**
         * SEARCH_TEXT and ORDER_BY_TITLE are also declared, with the same literals, in
         * ManagerMeetsExt.
         */
        public static final String SEARCH_TEXT = "search_text";
        public static final String ORDER_BY_TITLE = "order_by_title";
    }

    /**
     * Uses INTERNAL_MEET_EXT_ID ("_id") as its own key, and INTERNAL_MEET_ID ("internal_meet_id")
     * as a separate column.
     */
    public abstract static class ManagerMeetsExt {

        public static final String TABLE_NAME = "ManagerMeetsExt";

        public static final String INTERNAL_MEET_EXT_ID = "_id";
        public static final String API_MEET_EXT_ID = "api_meet_ext_id";
        public static final String AUTHOR_ID = "author_id";
        public static final String FILEPATH = "filepath";
        public static final String MSG = "msg";
        /**
         * The constant TYPE_ID resolves to the bare literal type, not type_id as the same-named
         * constant does in ExpoProgramItems and Speakers.
         */
        public static final String TYPE_ID = "type";
        public static final String TRASH = "trash";
        public static final String INTERNAL_MEET_ID = "internal_meet_id";

        public static final String DATE_CREATED = "date_created";
        public static final String DATE_CHECK = "date_check";

        public static final String SEARCH_TEXT = "search_text";
        public static final String ORDER_BY_TITLE = "order_by_title";

    }

    /**
     * TABLE_NAME is not redeclared here, so MeetCards.TABLE_NAME is "ManagerMeets", and every
     * ManagerMeets column is reachable through it. For example, MeetCards.CARD_GUID is
     * "cart_guid".
     */
    public abstract static class MeetCards extends ManagerMeets {

        /**
         * Redeclaring EXPOSITION_ID hides the inherited field, but both hold exposition_id, so
         * MeetCards.EXPOSITION_ID and ManagerMeets.EXPOSITION_ID give the same string.
         */
        public static final String EXPOSITION_ID = "exposition_id";
        /**
         * EXPOSITION_NAME and EXPOSITION_NAME_EN exist only on MeetCards; ManagerMeets does not
         * list these names.
         */
        public static final String EXPOSITION_NAME = "exposition_name";
        public static final String EXPOSITION_NAME_EN = "exposition_name_en";

    }

    /**
     * Besides _id, the table has only NAME and VALUE columns, so each row pairs a name with a
     * value.
     */
    public abstract static class Params {

        public static final String TABLE_NAME = "Params";

        public static final String ID = "_id";
        public static final String NAME = "name";
        public static final String VALUE = "value";

    }

    public abstract static class CodeUserProfiles {

        public static final String TABLE_NAME = "CodeUserProfiles";

        public static final String ID = "_id";
        public static final String CODE = "code";
        public static final String EXPO_ID = "expo_id";
        public static final String FULL_NAME = "full_name";
        public static final String COMPANY = "company";
        public static final String POST = "post";
        /**
         * The literal visitor_status_id is the same as Visitors.VISITOR_STATUS_ID.
         */
        public static final String VISITOR_STATUS_ID = "visitor_status_id";
        public static final String MESSAGE = "message";
        public static final String SEARCH_TEXT = "search_text";


    }

    public abstract static class Items {

        public static final String TABLE_NAME = "Items";

        public static final String ID = "_id";
        public static final String EXPO_ID = "expo_id";
        public static final String COMPANY_ID = "company_id";
        public static final String TITLE = "title";
        public static final String TITLE_EN = "title_en";
        public static final String DATE_CHECK = "datecheck";
        public static final String TRASH = "trash";

        public static final String IMAGE = "image";
        /**
         * The literal fulltext, without an underscore, is shared with News.FULLTEXT; the paired
         * column here is fulltext_en.
         */
        public static final String FULL_TEXT = "fulltext";
        public static final String FULL_TEXT_EN = "fulltext_en";
        public static final String ARCHIVE = "archive";
        public static final String RATING = "rating";
        /**
         * The literal is search_string, while ManagerMeets, ManagerMeetsExt, CodeUserProfiles,
         * Speakers and Visitors use search_text.
         */
        public static final String SEARCH_STRING = "search_string";

    }

    public abstract static class Attaches {

        public static final String TABLE_NAME = "Attaches";

        public static final String ID = "_id";
        /**
         * The literal is item_id; Items itself declares its key only as "_id".
         */
        public static final String ITEM_ID = "item_id";


        public static final String FILENAME = "filename";
        public static final String SIZE_KB = "size_kb";
        public static final String TITLE = "title";
        public static final String TITLE_EN = "title_en";
        public static final String LINK = "link";
        public static final String HITS = "hits";

    }


    /**
     * Constants here end in _KEY and most literals are camelCase (compId, standId, expoId).
     * DATECHECK_KEY (datecheck) and ITEMS_KEY (items) are the exceptions among the lowercase
     * literals.
     */
    public abstract static class AddVisits {
        public static final String TABLE_NAME = "AddVisits";
        public static final String ID = "_id";
        public static final String COMPANY_ID_KEY = "compId";
        public static final String STAND_ID_KEY = "standId";
        public static final String DATECHECK_KEY = "datecheck";
        public static final String ITEMS_KEY = "items";
        public static final String EXPOSITION_ID_KEY = "expoId";

        /**
         * The literal cardkey has no underscore, unlike card_key in Profiles and SurveyAnswers.
         */
        public static final String CARDKEY_KEY = "cardkey";


    }

    /**
     * Every column constant here ends in _COLUMN except ID.
     */
    public abstract static class Profiles {
        public static final String TABLE_NAME = "Profiles";
        public static final String ID = "_id";
        public static final String EXPOSITION_ID_COLUMN = "exposition_id";
        public static final String FIRSTNAME_COLUMN = "firstname";
        public static final String LASTNAME_COLUMN = "lastname";
        public static final String SECONDNAME_COLUMN = "secondname";
        public static final String COMPANY_COLUMN = "company";
        public static final String POST_COLUMN = "post";
        public static final String PHONE_COLUMN = "phone";
        /**
         * The literal mobile_phone has an underscore; Visitors.MOBILE_PHONE_COLUMN is mobilephone.
         */
        public static final String MOBILE_PHONE_COLUMN = "mobile_phone";
        public static final String WEBSITE_COLUMN = "website";
        public static final String EMAIL_COLUMN = "email";
        public static final String EMAIL_BIZ_COLUMN = "email_biz";
        public static final String DATECHECK_COLUMN = "datecheck";
        public static final String CARD_KEY_COLUMN = "card_key";
        public static final String LANGUAGE_COLUMN = "language";
        public static final String CITY_COLUMN = "city";

    }
    /**
     * ProgramQuestions carries both INTERNAL_ID ("_id") and PROGRAM_QUESTION_ID as separate
     * columns.
     */
    public abstract static class ProgramQuestions {
        public static final String TABLE_NAME = "ProgramQuestions";
        public static final String INTERNAL_ID = "_id";

        public static final String PROGRAM_QUESTION_ID = "program_question_id";
        public static final String PROGRAM_ID_KEY = "program_id";
        /**
         * The literal is camelCase (questionText), among snake_case siblings.
         */
        public static final String QUESTION_TEXT_KEY = "questionText";
        public static final String CREATED_KEY = "created";
        public static final String AUTHOR_NAME = "author_name";
        public static final String PID_QUESTION_KEY = "pid_question";
        public static final String USER_ID_KEY = "user_id";
        public static final String SPEAKER_ID_KEY = "speaker_id";
        public static final String STATUS_KEY = "status";

    }

    /**
     * Implementing BaseColumns adds _ID ("_id") and _COUNT, so this class exposes both _ID and
     * ID_COLUMN ("id"), which are two different names. Callers must pick the one that matches the
     * column they mean.
     */
    public abstract static class Speakers implements BaseColumns{
        public static final String TABLE_NAME = "Speakers";
        public static final String ID_COLUMN = "id";

        public static final String USER_ID_COLUMN = "user_id";
        public static final String ORDER_ID_COLUMN = "order_id";
        public static final String CATEGORY_ID = "category_id";
        public static final String EXPOSITION_ID_COLUMN = "exposition_id";
        public static final String NAME_COLUMN = "name";
        public static final String NAME_EN_COLUMN = "name_en";
        public static final String DESCRIPTION_COLUMN = "description";
        public static final String DESCRIPTION_EN_COLUMN = "description_en";
        public static final String IMAGE_COLUMN = "image";
        public static final String PUBLISHED_COLUMN = "published";
        public static final String SEARCH_TEXT_COLUMN = "search_text";

        public static final String TYPE_ID = "type_id";


    }

    /**
     * News does not use paired _en columns; it has a single TITLE and FULLTEXT plus a LANG column.
     */
    public abstract static class News {

        public static final String TABLE_NAME = "News";

        public static final String ID = "_id";
        public static final String TITLE = "title";
        public static final String FULLTEXT = "fulltext";
        public static final String EXPOSITION_ID = "exposition_id";
        public static final String IMAGE = "image";
        public static final String PUBLISH_UP = "publish_up";
        /**
         * The literal is isorgnews, with no separators.
         */
        public static final String IS_ORG_NEWS = "isorgnews";
        public static final String LANG = "lang";

    }

    /**
     * The company reference is spelled comp_id here, not company_id as in the other tables with a
     * company column.
     */
    public abstract static class CompGallery {

        public static final String TABLE_NAME = "CompGallery";

        public static final String ID = "_id";
        public static final String COMPANY_ID_COLUMN = "comp_id";
        public static final String TITLE_COLUMN = "title";
        public static final String TITLE_EN_COLUMN = "title_en";
        public static final String URL_COLUMN = "url";
        public static final String STATUS_COLUMN = "status";
        public static final String MODIFIED_COLUMN = "modified";

    }

    /**
     * Same column set as CompGallery, except that the owner column is expo_id and it adds
     * GROUP_NAME_COLUMN.
     */
    public abstract static class ExpoGallery {

        public static final String TABLE_NAME = "ExpoGallery";

        public static final String ID = "_id";
        public static final String EXPOSITION_ID_COLUMN = "expo_id";
        public static final String GROUP_NAME_COLUMN = "group_name";
        public static final String TITLE_COLUMN = "title";
        public static final String TITLE_EN_COLUMN = "title_en";
        public static final String URL_COLUMN = "url";
        public static final String STATUS_COLUMN = "status";
        public static final String MODIFIED_COLUMN = "modified";

    }

    public abstract static class ChatMsg {

        public static final String TABLE_NAME = "ChatMsg";
        public static final String ID = "_id";

        /**
         * TO_USER, FROM_USER and EXPO_ID use camelCase literals, while the name columns below are
         * lowercase.
         */
        public static final String TO_USER = "toUser";
        public static final String FROM_USER = "fromUser";
        public static final String SENT = "sent";
        public static final String MESSAGE = "message";
        public static final String READ = "read";
        public static final String EXPO_ID = "expoId";
        /**
         * The literal is avagar, not avatar; Visitors.AVATAR_COLUMN uses avatar. Queries must use
         * this constant for this table.
         */
        public static final String AVATAR = "avagar";
        public static final String POST = "post";
        public static final String COMPANY = "company";
        public static final String FIRSTNAME = "firstname";
        public static final String SECONDNAME = "secondname";
        public static final String LASTNAME = "lastname";


    }

    public abstract static class Rubricators {

        public static final String TABLE_NAME = "Rubricators";

        public static final String ID = "_id";
        public static final String EXPOSITION_ID_COLUMN = "exposition_id";
        public static final String COMPANY_ID_COLUMN = "company_id";
        public static final String DIRECTORY_ID_COLUMN = "directory_id";
        /**
         * DIRECTORY_PID is a separate column from DIRECTORY_ID, with the literal directory_pid.
         */
        public static final String DIRECTORY_PID_COLUMN = "directory_pid";
        public static final String VALUE_COLUMN = "value";
        public static final String VALUE_EN_COLUMN = "value_en";

    }

    public abstract static class MobAppImages {

        public static final String TABLE_NAME = "MobAppImages";

        public static final String ID = "_id";
        public static final String EXPOSITION_ID_COLUMN = "exposition_id";
        public static final String ORDER_ID_COLUMN = "order_id";
        public static final String TITLE_COLUMN = "title";
        public static final String TITLE_EN_COLUMN = "title_en";
        public static final String IMAGE_COLUMN = "image";
        public static final String IMAGE_EN_COLUMN = "image_en";
        /**
         * The literal is type_id, the same as Speakers.TYPE_ID and ExpoProgramItems.TYPE_ID.
         */
        public static final String TYPE_ID_COLUMN = "type_id";

    }

    public abstract static class Broadcasts {

        public static final String TABLE_NAME = "Broadcasts";

        public static final String ID = "_id";
        public static final String EXPOSITION_ID_COLUMN = "exposition_id";
        public static final String DT_START_COLUMN = "dt_start";
        public static final String DT_END_COLUMN = "dt_end";
        /**
         * The literal is ordering rather than order. ORDER is a reserved word in SQL, so a column
         * with that name would need quoting; Faq uses ordering too.
         */
        public static final String ORDER_COLUMN = "ordering";
        public static final String NAME_COLUMN = "name";
        public static final String NAME_EN_COLUMN = "name_en";
        public static final String LINK_COLUMN = "link";
        public static final String LINK_EN_COLUMN = "link_en";
        public static final String PAGE_LINK_COLUMN = "page_link";

    }

    /**
     * ID_COLUMN equals the inherited BaseColumns._ID ("_id"), so both constants name the same
     * column.
     */
    public abstract static class VisitorAvals implements BaseColumns {

        public static final String TABLE_NAME = "VisitorAvals";
        public static final String ID_COLUMN = "_id";

        /**
         * The literal is cart_id, not card_id.
         */
        public static final String CART_ID_COLUMN = "cart_id";
        public static final String ANKET_ID_COLUMN = "anket_id";
        public static final String VALUE_COLUMN = "value";
        public static final String VALUE_OTHER_COLUMN = "value_other";

    }

    public abstract static class Visitors implements BaseColumns {

        public static final String TABLE_NAME = "Visitors";
        /**
         * ID_COLUMN is "id" while the inherited _ID is "_id", so this class has two distinct
         * identifier names, as in Speakers, Faq and SupportRequests.
         */
        public static final String ID_COLUMN = "id";

        public static final String TRASH_COLUMN = "trash";
        public static final String EXPOSITION_ID_COLUMN = "exposition_id";
        public static final String USER_ID_COLUMN = "user_id";
        public static final String ORDER_ID_COLUMN = "order_id";

        public static final String FIRSTNAME_COLUMN = "firstname";
        public static final String LASTNAME_COLUMN = "lastname";
        public static final String SECONDNAME_COLUMN = "secondname";
        public static final String FIRSTNAME_EN_COLUMN = "firstname_en";
        public static final String LASTNAME_EN_COLUMN = "lastname_en";
        public static final String SECONDNAME_EN_COLUMN = "secondname_en";
        public static final String COMPANY_COLUMN = "company";
        public static final String COMPANY_EN_COLUMN = "company_en";
        public static final String POST_COLUMN = "post";
        public static final String POST_EN_COLUMN = "post_en";
        public static final String CITY_COLUMN = "city";
        public static final String COUNTRY_COLUMN = "country";
        public static final String PHONE_COLUMN = "phone";
        public static final String MOBILE_PHONE_COLUMN = "mobilephone";
        public static final String WHATSAPP_COLUMN = "whatsapp";
        public static final String EMAIL_COLUMN = "email";
        public static final String TELEGRAM_COLUMN = "telegram";
        /**
         * VIEW_CONTACTS_COLUMN sits among the contact columns but is stored under its own literal,
         * view_contacts.
         */
        public static final String VIEW_CONTACTS_COLUMN = "view_contacts";
        public static final String AVATAR_COLUMN = "avatar";
        public static final String SEARCH_TEXT_COLUMN = "search_text";
        public static final String VISITOR_STATUS_ID = "visitor_status_id";

    }

    public abstract static class Appointments implements BaseColumns {

        /**
         * The table name is all lowercase, unlike the capitalized names of most tables above;
         * support_request and survey_answers follow the same style.
         */
        public static final String TABLE_NAME = "appointments";
        /**
         * This is the same literal as the inherited _ID, so both constants name one column.
         */
        public static final String ID_COLUMN = "_id";

        public static final String EXPO_ID = "expo_id";
        public static final String SERVICE_ID = "service_id";

        public static final String USER_ID = "user_id";
        public static final String TARGET_ID = "target_id";
        public static final String STAFF_ID = "staff_id";

        public static final String STARTING_TIME = "starting_time";
        public static final String ENDING_TIME = "ending_time";

        /**
         * E_TIME and S_TIME (further down) are separate columns from STARTING_TIME and
         * ENDING_TIME, with their own literals.
         */
        public static final String E_TIME = "e_time";

        public static final String ADDRESS = "address";
        public static final String NAME = "name";
        public static final String COMMENTS = "comments";

        /**
         * The literal date_start is shared with ExpoProgramItems.DATE_START and
         * Expositions.DATE_START.
         */
        public static final String APPOINTMENT_DATE_START = "date_start";

        /**
         * There are three separate status columns, so a status read must say which of them it
         * uses.
         */
        public static final String STATUS_USER = "status_user";
        public static final String STATUS_STAFF = "status_staff";
        public static final String STATUS_LOCAL = "status_local";

        public static final String SYSMSG = "sysmsg";
        public static final String SYSMSG_EN = "sysmsg_en";
        public static final String CREATED_LOCAL = "created_local";
        public static final String S_TIME = "s_time";

        public static final String IS_CHECKOUT = "is_checkout";
        public static final String IS_PUBLISHED = "is_published";

        public static final String KEYRING = "keyring";


    }

    public abstract static class Directories {

        public static final String TABLE_NAME = "Directories";
        public static final String ID = "_id";

        public static final String TITLE = "title";
        public static final String TITLE_EN = "title_en";
        /**
         * The literal is parent_id, while Rubricators uses directory_pid for its parent directory
         * column.
         */
        public static final String PARENT_ID = "parent_id";
        public static final String ALIAS = "alias";
        public static final String IN_UPDATE = "in_update";
    }

    public abstract static class Faq implements BaseColumns {

        public static final String TABLE_NAME = "Faq";

        /**
         * As in Visitors, ID_COLUMN ("id") and the inherited _ID ("_id") are different columns.
         */
        public static final String ID_COLUMN = "id";
        public static final String ORDERING_COLUMN = "ordering";
        public static final String TITLE_COLUMN = "title";
        public static final String TITLE_EN_COLUMN = "title_en";
        public static final String FAQ_COLUMN = "faq";
        public static final String TYPE_ID_COLUMN = "type_id";
        public static final String APP_COLUMN = "app";
        /**
         * FAQ_EN_COLUMN is declared apart from FAQ_COLUMN, after APP_COLUMN, but the two still
         * form a base-plus-_en pair.
         */
        public static final String FAQ_EN_COLUMN = "faq_en";

    }

    public abstract static class SurveyQuestions implements BaseColumns {

        /**
         * Only the first letter of this table name is uppercase: Survey_questions.
         */
        public static final String TABLE_NAME = "Survey_questions";

        public static final String TYPE_COLUMN = "type";
        public static final String REQUIRED_COLUMN = "required";
        public static final String AUTO_NEXT = "auto_next";
        public static final String TITLE_COLUMN = "title";
        public static final String TITLE_EN_COLUMN = "title_en";
        /**
         * The literal is question_values, while SurveyAnswers.VALUES_COLUMN is answer_values. The
         * constants have the same name but point to different columns.
         */
        public static final String VALUES_COLUMN = "question_values";
        public static final String VALUES_EN_COLUMN = "question_values_en";
        public static final String ORDERING_COLUMN = "ordering";
        public static final String QUESTION_ID_COLUMN = "question_id";
        public static final String ANSWER_OTHER_COLUMN = "answer_other";
        public static final String MAPPING_RULES_COLUMN = "mapping_rules";
        public static final String IS_PASSED_COLUMN = "is_passed";
        public static final String SR_FORM_ID_COLUMN = "sr_formid";
        /**
         * The literal survey_id differs from the identifier column of Surveys itself, which is id.
         */
        public static final String SURVEY_ID_COLUMN = "survey_id";

    }

    public abstract static class SupportRequests implements BaseColumns {

        public static final String TABLE_NAME = "support_request";

        /**
         * Declared alongside the inherited _ID ("_id"), so this class has both id and _id names.
         */
        public static final String ID_COLUMN = "id";
        public static final String MESSAGE_COLUMN = "message";

    }

    /**
     * The only table class here with no identifier constant: it does not implement BaseColumns and
     * declares no ID or _ID column.
     */
    public abstract static class SurveyAnswers {

        public static final String TABLE_NAME = "survey_answers";
        public static final String AGREEMENT_COLUMN = "agreement";
        public static final String CARD_KEY_COLUMN = "card_key";
        public static final String COMPANY_ID_COLUMN = "company_id";
        public static final String SURVEY_ID_COLUMN = "survey_id";
        public static final String MANAGER_ID_COLUMN = "manager_id";
        public static final String EXPOSITION_ID_COLUMN = "expo_id";
        public static final String QUESTION_ID_COLUMN = "question_id";
        public static final String VALUES_COLUMN = "answer_values";
        public static final String VALUE_OTHER_COLUMN = "answer_value_other";
        public static final String LANG_COLUMN = "lang";
        public static final String TRANSFERRED_COLUMN = "transferred";
        /**
         * The literal meet_num is the same as ManagerMeets.MEET_NUM.
         */
        public static final String MEET_NUM_COLUMN = "meet_num";
        public static final String TIMESTAMP_COLUMN = "timestamp";
        public static final String SYSTEM_VALUE_COLUMN = "system_value";

    }
}
