/*
 * Builds and opens one local SQLite database through Android's SQLiteOpenHelper. The file is named
 * from the given name plus ".sqlite", and the schema is at version 104. The outer class forwards
 * getWritableDatabase, getReadableDatabase and close to a private nested helper. On first open,
 * that helper creates every table in onCreate; when the stored version differs, it migrates in
 * onUpgrade. Moving from 102 or 103 to 104 alters tables in place. Any other version pair, or any
 * SQLException during those steps, drops every table and builds it again, so all stored rows are
 * lost. The nested FavPrograms and FavCompanies classes hold table and column names that their
 * CREATE statements are built from.
 */
package com.dranomex.leader.nadc.helpers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DranomexDatabaseOpenHelper {
    /**
     * Version handed to SQLiteOpenHelper. Raising it makes the framework call onUpgrade with the
     * stored version as oldVersion on the next open. onUpgrade migrates in place only from 102 or
     * 103 to this value, so any other change here ends in recreate and wipes the data.
     */
    private static final int DATABASE_VERSION = 104;
    private final DatabaseHelper mDatabaseHelper;

    /**
     * The SQLiteOpenHelper constructor does not touch the file; creating or opening it happens on
     * the first getWritableDatabase or getReadableDatabase call. For example, databaseName "expo"
     * gives the file "expo.sqlite" in the app's database directory.
     */
    public DranomexDatabaseOpenHelper(Context context, String databaseName) {

        String mapsDatabaseFileName = databaseName + ".sqlite";
        mDatabaseHelper = new DatabaseHelper(context, mapsDatabaseFileName, null, DATABASE_VERSION);
    }

    /**
     * The first call on a fresh install or after a version change runs onCreate or onUpgrade on
     * the calling thread. It can therefore take as long as building the whole schema. Later calls
     * return the connection that is already open.
     */
    public SQLiteDatabase getWritableDatabase(){
        return mDatabaseHelper.getWritableDatabase();
    }

    /**
     * Per SQLiteOpenHelper, this normally returns the same writable connection. It falls back to a
     * read-only one only when the file cannot be opened for writing.
     */
    public SQLiteDatabase getReadableDatabase(){
        return mDatabaseHelper.getReadableDatabase();
    }

    /**
     * Closes whatever connection the nested helper holds. A later get call opens it again and
     * repeats the version check.
     */
    public synchronized void close(){
        mDatabaseHelper.close();
    }

    /**
     * Holds the schema itself. onCreate issues one CREATE statement per table, recreate drops them
     * all and calls onCreate again, and onUpgrade picks between in-place changes and recreate.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context, String expoName, SQLiteDatabase.CursorFactory factory, int version){
            super(context, expoName, factory, version);
        }

        /**
         * SQLiteOpenHelper runs this inside a transaction when the file has no stored version, so
         * if any statement throws, the whole schema is rolled back and the open fails. None of the
         * tables declares a REFERENCES clause, so creation order has no effect on constraints.
         * Every table created here has a matching DROP in recreate, and recreate relies on that.
         * Without the DROP, a plain CREATE TABLE would fail on the existing table during recreate.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createChatMsgTable(db);
            createDirectoriesTable(db);
            createExpositionsTable(db);
            createParamsTable(db);
            createManagerMeetTable(db);
            createManagerMeetsExtTable(db);
            createSetMeetStatusesTable(db);
            createSurveyQuestionsTable(db);
            createSurveysTable(db);
            createCodeUserProfiles(db);
            createSurveyAnswersTable(db);
            createProfilesTable(db);
            createFaqTable(db); // таблица Faq
            createAddMessageTable(db); // обратная связь
            createExpoProgramItemsTable(db);
            createCompaniesTable(db);
            createExhibitorsTable(db);
            createItemsTable(db);
            createAttachesTable(db);
            createBroadcastsTable(db);
            createRubricatorsTable(db);
            createFavProgramsTable(db);
            createFavCompaniesTable(db);
            createNewsTable(db);
            createMobAppImagesTable(db);
            createSpeakersTable(db);
            createExpoGalleryTable(db);
            createCompGalleryTable(db);
            createVisitorsTable(db);
            createVisitorAvalsTable(db); // ответы посетителей на вопросы анкеты
            createAddVisitsTable(db);
            createAnketsTable(db);
            createAppointmentsTable(db);
            createProgramQuestions(db);

        }

        /**
         * AUTOINCREMENT makes SQLite hand out ever-increasing _id values, so ids of deleted rows
         * are never reused. The items column is plain TEXT, so any structure inside it is up to
         * the code that writes it.
         */
        private void createAddVisitsTable(SQLiteDatabase db){
            //таблица добавленных + визитов к компаниям
            db.execSQL("CREATE TABLE AddVisits (_id INTEGER PRIMARY KEY autoincrement, " +
                    "cardkey TEXT, " +
                    "datecheck TEXT, " +
                    "expoId INTEGER, " +
                    "compId INTEGER, " +
                    "standId INTEGER, " +
                    "items TEXT)");
        }

        /**
         * _id INTEGER PRIMARY KEY without AUTOINCREMENT is an alias of the rowid. Callers can
         * insert their own ids, and inserting an id that already exists fails the constraint
         * unless the insert uses a replacing conflict strategy. comp_id falls back to 0 when an
         * insert omits it.
         */
        private void createCompGalleryTable(SQLiteDatabase db){
            //таблица фотографий компаний
            db.execSQL("CREATE TABLE CompGallery (_id INTEGER PRIMARY KEY, " +
                    "comp_id INTEGER DEFAULT 0, " +
                    "url text, " +
                    "status text, " +
                    "title text, " +
                    "title_en text, " +
                    "modified text)");
        }

        /**
         * Same layout as CompGallery, keyed by expo_id instead of comp_id, plus a group_name
         * column.
         */
        private void createExpoGalleryTable(SQLiteDatabase db){
            //таблица фотографий Экспо
            db.execSQL("CREATE TABLE ExpoGallery (_id INTEGER PRIMARY KEY, " +
                    "expo_id INTEGER DEFAULT 0, " +
                    "url text, " +
                    "status text, " +
                    "title text, " +
                    "title_en text, " +
                    "group_name text, " +
                    "modified text)");
        }

        /**
         * The key column is named id, not _id. Android cursor adapters need an _id column, so
         * queries feeding them must alias it. category_id and type_id are the two columns
         * onUpgrade adds when moving from version 102, and they carry the same default of 0 here.
         */
        private void createSpeakersTable(SQLiteDatabase db){
            db.execSQL("CREATE TABLE Speakers (id INTEGER PRIMARY KEY, " +
                    "exposition_id INTEGER DEFAULT 0, " +
                    "name text, " +
                    "name_en text, " +
                    "description text, " +
                    "description_en text, " +
                    "image text, " +
                    "search_text TEXT, " +
                    "user_id integer default 0," +
                    "published integer default 0," +
                    "type_id INTEGER DEFAULT 0, " +
                    "category_id INTEGER DEFAULT 0, " +
                    "order_id integer default 0)");
        }

        private void createVisitorsTable(SQLiteDatabase db){
            // Keyed by id rather than _id, so the id values come from whoever inserts the row.
            // trash and order_id have no default and are NULL when omitted.
            db.execSQL("CREATE TABLE Visitors (id INTEGER PRIMARY KEY, " +
                    "user_id INTEGER, " +
                    "exposition_id INTEGER, " +
                    "visitor_status_id INTEGER, " +
                    "lastname TEXT, " +
                    "firstname TEXT, " +
                    "secondname TEXT, " +
                    "company TEXT, " +
                    "post TEXT, " +
                    "lastname_en TEXT, " +
                    "firstname_en TEXT, " +
                    "secondname_en TEXT, " +
                    "company_en TEXT, " +
                    "post_en TEXT, " +
                    "email TEXT, " +
                    "mobilephone TEXT, " +
                    "country TEXT, " +
                    "city TEXT, " +
                    "avatar TEXT, " +
                    "whatsapp TEXT, " +
                    "phone TEXT, " +
                    "telegram TEXT, " +
                    "view_contacts TEXT, " +
                    "search_text TEXT, trash INTEGER," +
                    "order_id INTEGER)");
        }

        private void createFavProgramsTable(SQLiteDatabase db) {
            // Table and column names come from the FavPrograms constants, while the extra nullable
            // id and trash columns are literal. The UNIQUE pair means a second insert of the same
            // expo_id and expo_program_id fails unless a conflict strategy is given. SQLite treats
            // NULLs as distinct in UNIQUE, so two rows with a null expo_id and the same program id
            // do not clash.
            db.execSQL("create table " + FavPrograms.TABLE_NAME + " (" +
                    FavPrograms.ID + " integer primary key autoincrement, " +
                    "id integer default null, " +
                    FavPrograms.EXPOSITION_ID_COLUMN + " integer default null, " +
                    FavPrograms.EXPO_PROGRAM_ID_COLUMN + " text not null," +
                    "trash INTEGER, " +
                    "CONSTRAINT expo_id_to_expo_program_id UNIQUE (" + FavPrograms.EXPOSITION_ID_COLUMN + "," + FavPrograms.EXPO_PROGRAM_ID_COLUMN+ "))");
        }

        private void createFavCompaniesTable(SQLiteDatabase db) {
            // Mirrors FavPrograms with company_id as the text key. The same rules apply: the
            // UNIQUE pair rejects a duplicate expo_id and company_id, and rows whose expo_id is
            // NULL never collide.
            db.execSQL("create table " + FavCompanies.TABLE_NAME + " (" +
                    FavCompanies.ID + " integer primary key autoincrement, " +
                    "id integer default null, " +
                    FavCompanies.EXPOSITION_ID_COLUMN + " integer default null, " +
                    FavCompanies.COMPANY_ID_COLUMN + " text not null," +
                    "trash INTEGER, " +
                    "CONSTRAINT expo_id_to_company_id UNIQUE (" + FavCompanies.EXPOSITION_ID_COLUMN + "," + FavCompanies.COMPANY_ID_COLUMN+ "))");
        }

        private void createSurveyAnswersTable(SQLiteDatabase db) {
            // answer_values, answer_value_other and lang are NOT NULL with no default, so every
            // insert must supply them, at least as an empty string, or it fails. survey_id is also
            // NOT NULL but falls back to 0. transferred starts at 0 when omitted.
            db.execSQL("create table survey_answers (_id integer primary key autoincrement, " +
                    "expo_id integer default null, " +
                    "company_id integer default 0, " +
                    "survey_id integer not null default 0, " +
                    "card_key text, " +
                    "question_id integer default null, " +
                    "answer_values text not null, " +
                    "answer_value_other text not null, " +
                    "timestamp integer default 0, " +
                    "agreement text default null, " +
                    "manager_id integer default 0, " +
                    "meet_num text, " +
                    "system_value text default null, " +
                    "lang text not null, " +
                    "transferred integer default 0);");
        }

        private void createCodeUserProfiles(SQLiteDatabase db) {
            // The UNIQUE pair (expo_id, code) allows a code to appear once per exposition. The
            // same code under a different expo_id is accepted.
            db.execSQL("CREATE TABLE CodeUserProfiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, expo_id INTEGER, code TEXT, message TEXT, full_name TEXT, post TEXT, company TEXT, search_text TEXT, visitor_status_id INTEGER, CONSTRAINT expo_code UNIQUE (expo_id,code))");
        }

        private void createManagerMeetTable(SQLiteDatabase db) {
            // meet_id falls back to -1, not NULL, when an insert omits it, so queries must test
            // for -1 to find such rows. All other columns have no default.
            db.execSQL("CREATE TABLE ManagerMeets (_id INTEGER PRIMARY KEY AUTOINCREMENT, meet_id INTEGER DEFAULT -1, in_update INTEGER, exposition_id INTEGER, date INTEGER, status TEXT, cart_guid TEXT, company_id INTEGER, meet_num TEXT, other_manager INTEGER, search_text TEXT, order_by_title TEXT, is_archived INTEGER, created_local INTEGER, trash INTEGER)");
        }

        private void createManagerMeetsExtTable(SQLiteDatabase db) {
            // api_meet_ext_id likewise falls back to -1 when omitted. internal_meet_id holds a
            // plain integer with no enforced link to another table.
            db.execSQL("CREATE TABLE ManagerMeetsExt (_id INTEGER PRIMARY KEY AUTOINCREMENT, api_meet_ext_id INTEGER DEFAULT -1, internal_meet_id INTEGER, type INTEGER, date_created INTEGER, date_check INTEGER, msg TEXT, filepath TEXT, trash INTEGER, author_id INTEGER, search_text TEXT, order_by_title TEXT)");
        }

        private void createSetMeetStatusesTable(SQLiteDatabase db) {
            // Every column except the autoincrement key is nullable and has no default.
            db.execSQL("CREATE TABLE SetMeetStatuses (_id INTEGER PRIMARY KEY AUTOINCREMENT, internal_meet_id INTEGER, status_id INTEGER, message TEXT, datecheck INTEGER)");
        }

        private void createAddMessageTable(SQLiteDatabase db) {
            // The table is named support_request, and the key column is id rather than _id.
            db.execSQL("CREATE TABLE support_request (id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT)");
        }

        private void createChatMsgTable(SQLiteDatabase db) {
            // The avatar column is spelled avagar, and queries must use that exact name. _id is a
            // plain rowid alias, so message ids come from the inserting code.
            db.execSQL("CREATE TABLE ChatMsg (_id INTEGER PRIMARY KEY," +
                            " expoId INTEGER," +
                            " fromUser INTEGER," +
                            " toUser INTEGER," +
                            " message TEXT," +
                            " sent INTEGER," +
                            " read INTEGER," +
                            " lastname TEXT, " +
                            "firstname TEXT, " +
                            "secondname TEXT, " +
                            "company TEXT, " +
                            "post TEXT," +
                            " avagar TEXT)"
                            );
        }

        private void createDirectoriesTable(SQLiteDatabase db) {
            // parent_id is an ordinary integer column. Any tree built from it is up to the reading
            // code, since no constraint ties it to _id.
            db.execSQL("CREATE TABLE Directories (_id INTEGER PRIMARY KEY, parent_id INTEGER, in_update INTEGER, alias TEXT, title TEXT, title_en TEXT)");
        }

        private void createRubricatorsTable(SQLiteDatabase db) {
            // directory_id and directory_pid are plain integers with no enforced link to
            // Directories.
            db.execSQL("CREATE TABLE Rubricators (_id INTEGER PRIMARY KEY, exposition_id INTEGER, company_id INTEGER, directory_id INTEGER, value TEXT, value_en TEXT, directory_pid INTEGER)");
        }

        private void createNewsTable(SQLiteDatabase db) {
            // publish_up is INTEGER while lang is TEXT. Filtering by language and date is left to
            // the queries.
            db.execSQL("CREATE TABLE News (_id INTEGER PRIMARY KEY, exposition_id INTEGER, publish_up INTEGER, title TEXT, fulltext TEXT, image TEXT, isorgnews INTEGER, lang TEXT)");
        }

        private void createMobAppImagesTable(SQLiteDatabase db) {
            // image_en is declared without a type, so SQLite gives it no affinity and stores each
            // value in the storage class it was inserted with.
            db.execSQL("CREATE TABLE MobAppImages (_id INTEGER PRIMARY KEY, exposition_id INTEGER, type_id INTEGER, order_id INTEGER, title TEXT, title_en TEXT, image TEXT, image_en)");
        }

        private void createBroadcastsTable(SQLiteDatabase db) {
            // dt_start and dt_end are INTEGER columns. Any time unit they use is set by the
            // writer.
            db.execSQL("CREATE TABLE Broadcasts (_id INTEGER PRIMARY KEY, exposition_id INTEGER, name TEXT, name_en TEXT, link TEXT, link_en TEXT, dt_start INTEGER, dt_end INTEGER, ordering INTEGER, page_link TEXT)");
        }

        private void createExpositionsTable(SQLiteDatabase db) {
            // Only is_next carries a default (0). Every other column is NULL when an insert omits
            // it.
            db.execSQL("CREATE TABLE Expositions (_id INTEGER PRIMARY KEY," +
                    " in_update INTEGER," +
                    " name TEXT," +
                    " name_en TEXT," +
                    " short_name TEXT," +
                    " short_name_en TEXT," +
                    " description TEXT," +
                    " description_en TEXT," +
                    " image_url TEXT," +
                    " image_en_url TEXT," +
                    " logo_url TEXT," +
                    " date_start INTEGER," +
                    " date_finish INTEGER," +
                    " manager_comp_id INTEGER," +
                    " city TEXT," +
                    " address TEXT," +
                    " contacts TEXT," +
                    " contacts_en TEXT," +
                    " dop_link TEXT," +
                    " website TEXT," +
                    " company_id INTEGER," +
                    " is_visitor INTEGER," +
                    " layout_expo TEXT," +
                    " visitor_code TEXT," +
                    " driving_directions TEXT," +
                    " rubricators TEXT," +
                    " layout_regions TEXT," +
                    " desc_ru TEXT," +
                    " desc_html TEXT," +
                    " chat_visitor TEXT," +
                    " chat_exhibitor TEXT," +
                    " contact_info TEXT," +
                    " contact_info_en TEXT," +
                    " language_params TEXT," +
                    " app_life_status INTEGER," +
                    " menu_params TEXT," +
                    " additional_info TEXT," +
                    " additional_info_en TEXT," +
                    " additional_info_2 TEXT," +
                    " additional_info_2_en TEXT," +
                    " additional_info_3 TEXT," +
                    " additional_info_3_en TEXT," +
                    " additional_info_4 TEXT," +
                    " additional_info_4_en TEXT," +
                    " additional_info_5 TEXT," +
                    " additional_info_5_en TEXT," +
                    " additional_info_6 TEXT," +
                    " additional_info_6_en TEXT," +
                    " is_next INTEGER DEFAULT 0)"
            );
        }

        private void createCompaniesTable(SQLiteDatabase db) {
            // is_favorite defaults to 0 when omitted. The table has no exposition column, so one
            // Companies row can be shared across expositions through the Exhibitors table.
            db.execSQL("CREATE TABLE Companies (_id INTEGER PRIMARY KEY," +
                    " name TEXT," +
                    " name_en TEXT," +
                    " short_name TEXT," +
                    " short_name_en TEXT," +
                    " description TEXT," +
                    " description_en TEXT," +
                    " short_desc TEXT," +
                    " short_desc_en TEXT," +
                    " image TEXT," +
                    " logo TEXT," +
                    " website TEXT," +
                    " email TEXT," +
                    " contacts TEXT," +
                    " contacts_en TEXT," +
                    " link_pres TEXT," +
                    " link_video TEXT," +
                    " persons_json TEXT," +
                    " is_favorite INTEGER DEFAULT 0" +
                    ")");
        }

        private void createExpoProgramItemsTable(SQLiteDatabase db) {
            // is_favorite, published and type_id fall back to 0 when omitted. The last four text
            // columns are declared on one line but behave like the others.
            db.execSQL(
                    "CREATE TABLE ExpoProgramItems (_id INTEGER PRIMARY KEY," +
                            " exposition_id INTEGER," +
                            " date_start INTEGER," +
                            " date_end INTEGER," +
                            " prename TEXT," +
                            " prename_en TEXT," +
                            " name TEXT," +
                            " name_en TEXT," +
                            " labels TEXT," +
                            " company_id INTEGER," +
                            " description TEXT," +
                            " description_en TEXT," +
                            " hall_name TEXT," +
                            " hall_en_name TEXT," +
                            " chat_alias TEXT," +
                            " cal_event_id INTEGER," +
                            " is_favorite INTEGER DEFAULT 0," +
                            " published INTEGER DEFAULT 0," +
                            " type_id INTEGER DEFAULT 0," +
                            " image TEXT, className TEXT, speakersList TEXT, questions_list TEXT, link TEXT" +
                            ")"
            );
        }

        private void createSurveyQuestionsTable(SQLiteDatabase db) {
            // survey_id points at Surveys.id only by convention, because no REFERENCES clause is
            // declared. title, question_values and type are NOT NULL without a default, so inserts
            // must set them. The integer flags fall back to 0.
            db.execSQL("CREATE TABLE Survey_questions (question_id integer PRIMARY KEY, " + // id вопроса
                    "survey_id integer not null default 0, "+ // внешний ключ на id Surveys.id
                    "title text not null, "+ // surveyQuestions -> title
                    "title_en text, "+ // surveyQuestions -> title_en
                            "question_values text not null, "+ // surveyQuestions -> question_values
                            "question_values_en TEXT, "+ // surveyQuestions -> question_values_en
                    "answer_other integer not null default 0, "+ // surveyQuestions -> answer_other
                    "ordering integer not null default 0, "+ // surveyQuestions -> ordering
                    "required integer not null default 0, "+ // surveyQuestions -> required
                    "mapping_rules text, "+ // surveyQuestions -> mapping_rules
                    "type text not null, "+ // surveyQuestions -> type
                            "auto_next integer not null default 0, "+ // surveyQuestions -> auto_next
                            "is_passed integer default 0, "+
                            "sr_formid integer not null default 0)");
        }

        private void createSurveysTable(SQLiteDatabase db) {
            // The key column is named id. published, trash and passed are NOT NULL but default to
            // 0, so inserts may omit them.
            db.execSQL("CREATE TABLE Surveys (id INTEGER PRIMARY KEY, " + // id в БД
                    "title text, " + // name
                    "title_en text, " + // name_en
                    "exposition_id INTEGER, " + // exposition_id
                    "dt_start TEXT, " +
                    "dt_end TEXT, " +
                    "published INTEGER not null default 0, " +
                    "trash INTEGER not null default 0, " +
                    "company_id INTEGER, " +
                    "last_msg TEXT, " + // Сообщение после окончания опроса
                    "last_msg_en TEXT, " +
                    "passed INTEGER not null default 0, " +
                    "is_visitor_mode INTEGER default 0)");
        }

        private void createFaqTable(SQLiteDatabase db) {
            // ordering is declared TEXT, so sorting on it compares values as strings: "10" sorts
            // before "9".
            db.execSQL("CREATE TABLE Faq (id INTEGER PRIMARY KEY, " +
                    "title text, " + // name
                    "title_en text, " + // name_en
                    "faq text, " + // text
                    "faq_en text, " + // text_en
                    "type_id INTEGER DEFAULT 0, " +
                    "app text, " + // app
                    "ordering text)"); // ordering
        }

        private void createProfilesTable(SQLiteDatabase db){
            // Every column except _id and exposition_id is NOT NULL with no default. An insert
            // that leaves out any of them fails, so callers must pass at least empty strings.
            db.execSQL("create table Profiles (_id integer primary key autoincrement, " +
                    "card_key text not null, " +
                    "datecheck text not null, " +
                    "firstname text not null, " +
                    "secondname text not null, " +
                    "lastname text not null, " +
                    "email text not null, " +
                    "exposition_id integer default 0, " +
                    "mobile_phone text not null, " +
                    "city text not null, " +
                    "company text not null, " +
                    "phone text not null, " +
                    "post text not null, " +
                    "email_biz text not null, " +
                    "website text not null, " +
                    "language text not null);");
        }

        private void createParamsTable(SQLiteDatabase db) {
            // Stores loose name/value pairs. name has no UNIQUE constraint, so the same name can
            // be inserted twice.
            db.execSQL("CREATE TABLE Params (_id INTEGER PRIMARY KEY, name TEXT, value TEXT)");
        }

        private void createItemsTable(SQLiteDatabase db){
            // expo_id and company_id are NOT NULL without a default, so every insert must set
            // both. trash and archive start at 0.
            db.execSQL("CREATE TABLE Items (_id INTEGER PRIMARY KEY," +
                    " expo_id INTEGER NOT NULL," +
                    " company_id INTEGER NOT NULL," +
                    " title TEXT," +
                    " title_en TEXT," +
                    " fulltext TEXT," +
                    " fulltext_en TEXT," +
                    " image TEXT," +
                    " datecheck TEXT, trash INTEGER DEFAULT 0, archive INTEGER DEFAULT 0," +
                    " rating TEXT," +
                    " search_string TEXT)"
            );
        }

        private void createAnketsTable(SQLiteDatabase db){
            // type and directory_id fall back to 0 when omitted.
            db.execSQL("CREATE TABLE Ankets (_id INTEGER PRIMARY KEY," +
                    " exposition_id INTEGER DEFAULT 0," +
                    " name TEXT," +
                    " title TEXT," +
                    " title_en TEXT," +
                    " type INTEGER DEFAULT 0," +
                    " directory_id INTEGER DEFAULT 0)");
        }

        private void createVisitorAvalsTable(SQLiteDatabase db){
            // The UNIQUE pair (cart_id, anket_id) allows one stored answer per cart and question.
            // A second insert for the same pair fails unless it uses a replacing conflict
            // strategy.
            db.execSQL("create table VisitorAvals (_id integer primary key autoincrement, " +
                    "cart_id integer not null, " +
                    "anket_id integer not null, " +
                    "value text, " +
                    "value_other text, " +
                    "CONSTRAINT cart_anket UNIQUE (cart_id,anket_id)" +
                    ")");
        }

        private void createExhibitorsTable(SQLiteDatabase db){
            // The UNIQUE pair allows one row per company and exposition. The constraint name
            // expo_code also appears in CodeUserProfiles, but the two constraints are separate
            // because each belongs to its own table.
            db.execSQL("create table Exhibitors (_id integer primary key autoincrement, " +
                    "company_id integer not null, " +
                    "exposition_id integer not null, " +
                    "space_number text, " +
                    "scheme_pos text, " +
                    "order_level integer DEFAULT 0, " +
                    "CONSTRAINT expo_code UNIQUE (company_id,exposition_id)" +
                    ")");
        }

        private void createAttachesTable(SQLiteDatabase db) {
            // item_id is NOT NULL and must be supplied on every insert. hits and size_kb start at
            // 0.
            db.execSQL("CREATE TABLE Attaches (_id INTEGER PRIMARY KEY," +
                    " item_id INTEGER NOT NULL," +
                    " filename TEXT," +
                    " link TEXT," +
                    " title TEXT," +
                    " title_en TEXT," +
                    " hits INTEGER DEFAULT 0," +
                    " size_kb INTEGER DEFAULT 0)");
        }

        private void createProgramQuestions(SQLiteDatabase db) {
            // This is the only CREATE with IF NOT EXISTS. That is why onUpgrade can call it after
            // altering ProgramQuestions without an error when the table is already there, while in
            // onCreate it simply creates the table.
            db.execSQL("CREATE TABLE IF NOT EXISTS ProgramQuestions (_id integer primary key autoincrement, " +
                    "program_question_id integer not null, " +
                    "program_id integer not null, " +
                    "speaker_id integer not null, " +
                    "user_id integer, " +
                    "created integer, " +
                    "status integer, " +
                    "pid_question integer, " +
                    "questionText text, " +
                    "author_name text)");
        }

        private void createAppointmentsTable(SQLiteDatabase db){
            // user_id and staff_id are NOT NULL without a default. Times are stored twice, as
            // integers (starting_time, ending_time) and as text (s_time, e_time).
            db.execSQL("CREATE TABLE appointments (_id integer PRIMARY KEY," +
                    " user_id integer not null," +
                    " staff_id integer not null," +
                    " date_start text," +
                    " starting_time integer," +
                    " ending_time integer," +
                    " s_time text," +
                    " e_time text," +
                    " name text," +
                    " keyring text," +
                    " is_published integer," +
                    " is_checkout integer," +
                    " status_staff integer," +
                    " status_user integer," +
                    " expo_id integer," +
                    " target_id integer," +
                    " service_id integer," +
                    " sysmsg text," +
                    " sysmsg_en text," +
                    " comments text," +
                    " address text," +
                    " created_local integer," +
                    " status_local integer)");
        }


        /**
         * Drops each of the tables built in onCreate, then builds them again, so every stored row
         * is lost. IF EXISTS keeps a DROP from failing when a table is already absent. onUpgrade
         * calls this for any version pair it does not handle and after any SQLException.
         */
        private void recreate(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS Broadcasts");
            db.execSQL("DROP TABLE IF EXISTS Rubricators");
            db.execSQL("DROP TABLE IF EXISTS Directories");
            db.execSQL("DROP TABLE IF EXISTS Expositions");
            db.execSQL("DROP TABLE IF EXISTS Params");
            db.execSQL("DROP TABLE IF EXISTS ManagerMeets");
            db.execSQL("DROP TABLE IF EXISTS ManagerMeetsExt");
            db.execSQL("DROP TABLE IF EXISTS SetMeetStatuses");
            db.execSQL("DROP TABLE IF EXISTS Survey_questions");
            db.execSQL("DROP TABLE IF EXISTS Surveys");
            db.execSQL("DROP TABLE IF EXISTS CodeUserProfiles");
            db.execSQL("DROP TABLE IF EXISTS survey_answers");
            db.execSQL("DROP TABLE IF EXISTS Profiles");
            db.execSQL("DROP TABLE IF EXISTS Faq");
            db.execSQL("DROP TABLE IF EXISTS support_request");
            db.execSQL("DROP TABLE IF EXISTS ExpoProgramItems");
            db.execSQL("DROP TABLE IF EXISTS Companies");
            db.execSQL("DROP TABLE IF EXISTS Exhibitors");
            db.execSQL("DROP TABLE IF EXISTS Items");
            db.execSQL("DROP TABLE IF EXISTS Attaches");
            db.execSQL("DROP TABLE IF EXISTS ChatMsg");
            db.execSQL("DROP TABLE IF EXISTS FavPrograms");
            db.execSQL("DROP TABLE IF EXISTS FavCompanies");
            db.execSQL("DROP TABLE IF EXISTS News");
            db.execSQL("DROP TABLE IF EXISTS MobAppImages");
            db.execSQL("DROP TABLE IF EXISTS Speakers");
            db.execSQL("DROP TABLE IF EXISTS ExpoGallery");
            db.execSQL("DROP TABLE IF EXISTS CompGallery");
            db.execSQL("DROP TABLE IF EXISTS Visitors");
            db.execSQL("DROP TABLE IF EXISTS AddVisits");
            db.execSQL("DROP TABLE IF EXISTS VisitorAvals");
            db.execSQL("DROP TABLE IF EXISTS Ankets");
            db.execSQL("DROP TABLE IF EXISTS appointments");
            db.execSQL("DROP TABLE IF EXISTS ProgramQuestions");
            onCreate(db);
        }

        /**
         * Called by SQLiteOpenHelper inside its upgrade transaction when the stored version is
         * lower than DATABASE_VERSION.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {

                // The in-place path for 102 to 104. ALTER TABLE ADD needs ProgramQuestions to
                // exist and the new columns to be absent. If either is not true, the statement
                // throws SQLException and the catch falls back to recreate.
                if (oldVersion == 102 && newVersion == 104) {
                    db.execSQL("ALTER TABLE ProgramQuestions ADD pid_question integer default 0");
                    db.execSQL("ALTER TABLE ProgramQuestions ADD author_name text");

                    // Brings Speakers up to the onCreate layout by adding the two columns with
                    // their default of 0. Existing rows read back 0 for both.
                    db.execSQL("ALTER TABLE Speakers ADD category_id integer default 0");
                    db.execSQL("ALTER TABLE Speakers ADD type_id integer default 0");

                    // By this point ProgramQuestions already exists, so the IF NOT EXISTS create
                    // does nothing.
                    createProgramQuestions(db);
                }else if (oldVersion == 103 && newVersion == 104){

                    // The 103 to 104 path adds only the two ProgramQuestions columns. Speakers is
                    // left as it is.
                    db.execSQL("ALTER TABLE ProgramQuestions ADD pid_question integer default 0");
                    db.execSQL("ALTER TABLE ProgramQuestions ADD author_name text");

                    createProgramQuestions(db);
                }
                else {
                    // Reached for every other pair. For example, 101 to 104 or 102 to 103 rebuilds
                    // all tables and loses their rows.
                    recreate(db);
                }

            } catch (SQLException e) {
                // A failed ALTER may leave earlier ALTERs already applied. recreate drops every
                // table anyway, so the schema ends up matching onCreate.
                e.printStackTrace();
                recreate(db);
            }
        }

        /**
         * Names used to build the FavPrograms CREATE statement. Code that reads or writes the
         * table can use the same constants so the names stay in step.
         */
        public static abstract class FavPrograms {
            public final static String TABLE_NAME = "FavPrograms";
            public final static String ID = "_id";
            public final static String EXPOSITION_ID_COLUMN = "expo_id";
            public final static String EXPO_PROGRAM_ID_COLUMN = "expo_program_id";
        }

        /**
         * Names used to build the FavCompanies CREATE statement, in the same way as FavPrograms.
         */
        public static abstract class FavCompanies {
            public final static String TABLE_NAME = "FavCompanies";
            public final static String ID = "_id";
            public final static String EXPOSITION_ID_COLUMN = "expo_id";
            public final static String COMPANY_ID_COLUMN = "company_id";
        }
    }

}
