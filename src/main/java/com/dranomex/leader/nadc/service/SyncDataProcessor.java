/*
 * Runs the app's background data sync with the backend. processCommand reads the COMMAND_NAME
 * extra to choose one path: a full local wipe followed by a reload, an exposition-only refresh, an
 * upload-only pass, or a normal sync. The normal sync is skipped when the last one finished within
 * 15 minutes, nothing was uploaded and the command is not SYNC_DATA_NO_TIMEOUT. A normal sync
 * first pushes locally queued changes through uploadNewData and its send* helpers. It then fetches
 * the user's next expositions, merges them and their related tables into SQLite through
 * synchronizeExpositions, and finally pulls manager meetings with their extensions. The stored
 * params SERVER_DT and DATE_LAST_UPDATE, together with AuxManager's saved start dates, carry state
 * between runs and decide how much the server is asked to return.
 */
package com.dranomex.leader.nadc.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.StartActivity;
import com.dranomex.leader.nadc.communicator.BackendCommunicator;
import com.dranomex.leader.nadc.communicator.BackendCommunicatorApi;
import com.dranomex.leader.nadc.communicator.CommunicatorFactory;
import com.dranomex.leader.nadc.communicator.RawAddMeetExt;
import com.dranomex.leader.nadc.communicator.RawAddProgramQuestion;
import com.dranomex.leader.nadc.communicator.RawCompGallery;
import com.dranomex.leader.nadc.communicator.RawExpoGallery;
import com.dranomex.leader.nadc.communicator.RawGetAnket;
import com.dranomex.leader.nadc.communicator.RawGetAttaches;
import com.dranomex.leader.nadc.communicator.RawGetBroadcasts;
import com.dranomex.leader.nadc.communicator.RawGetChatMsg;
import com.dranomex.leader.nadc.communicator.RawGetCompanies;
import com.dranomex.leader.nadc.communicator.RawGetCompanyContacts;
import com.dranomex.leader.nadc.communicator.RawGetDirectory;
import com.dranomex.leader.nadc.communicator.RawGetExhibitors;
import com.dranomex.leader.nadc.communicator.RawGetExpoProgram;
import com.dranomex.leader.nadc.communicator.RawGetExpositionsData;
import com.dranomex.leader.nadc.communicator.RawGetFaq;
import com.dranomex.leader.nadc.communicator.RawGetFavComp;
import com.dranomex.leader.nadc.communicator.RawGetFavProgr;
import com.dranomex.leader.nadc.communicator.RawGetItems;
import com.dranomex.leader.nadc.communicator.RawGetManagerMeetExt;
import com.dranomex.leader.nadc.communicator.RawGetManagerMeets;
import com.dranomex.leader.nadc.communicator.RawGetNews;
import com.dranomex.leader.nadc.communicator.RawGetNextExpositions;
import com.dranomex.leader.nadc.communicator.RawGetProgramQuestions;
import com.dranomex.leader.nadc.communicator.RawGetRubricators;
import com.dranomex.leader.nadc.communicator.RawGetSpeakers;
import com.dranomex.leader.nadc.communicator.RawGetSurveyQuestions;
import com.dranomex.leader.nadc.communicator.RawGetSurveys;
import com.dranomex.leader.nadc.communicator.RawIndex2GetUserProfile;
import com.dranomex.leader.nadc.communicator.RawMobAppImages;
import com.dranomex.leader.nadc.communicator.RawVisitorAvals;
import com.dranomex.leader.nadc.communicator.RawVisitors;
import com.dranomex.leader.nadc.contracts.AppContract;
import com.dranomex.leader.nadc.providers.AddMessage;
import com.dranomex.leader.nadc.providers.AddMessageProvider;
import com.dranomex.leader.nadc.providers.AddVisit;
import com.dranomex.leader.nadc.providers.AddVisitProvider;
import com.dranomex.leader.nadc.providers.Anket;
import com.dranomex.leader.nadc.providers.AnketProvider;
import com.dranomex.leader.nadc.providers.AttachProvider;
import com.dranomex.leader.nadc.providers.BroadcastProvider;
import com.dranomex.leader.nadc.providers.ChatMsgProvider;
import com.dranomex.leader.nadc.providers.CodeUserProfile;
import com.dranomex.leader.nadc.providers.CodeUserProfileProvider;
import com.dranomex.leader.nadc.providers.CompGalleryProvider;
import com.dranomex.leader.nadc.providers.Company;
import com.dranomex.leader.nadc.providers.CompanyProvider;
import com.dranomex.leader.nadc.providers.Directory;
import com.dranomex.leader.nadc.providers.DirectoryProvider;
import com.dranomex.leader.nadc.providers.ExhibitorProvider;
import com.dranomex.leader.nadc.providers.ExpoGalleryProvider;
import com.dranomex.leader.nadc.providers.ExpoProgramItem;
import com.dranomex.leader.nadc.providers.ExpoProgramItemProvider;
import com.dranomex.leader.nadc.providers.DranomexParams;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.providers.FaqProvider;
import com.dranomex.leader.nadc.providers.FavComp;
import com.dranomex.leader.nadc.providers.FavCompProvider;
import com.dranomex.leader.nadc.providers.FavProgr;
import com.dranomex.leader.nadc.providers.FavProgramProvider;
import com.dranomex.leader.nadc.providers.ItemProvider;
import com.dranomex.leader.nadc.providers.LayoutRegion;
import com.dranomex.leader.nadc.providers.ManagerMeet;
import com.dranomex.leader.nadc.providers.ManagerMeetExt;
import com.dranomex.leader.nadc.providers.ManagerMeetExtProvider;
import com.dranomex.leader.nadc.providers.ManagerMeetProvider;
import com.dranomex.leader.nadc.providers.MobAppImage;
import com.dranomex.leader.nadc.providers.MobAppImageProvider;
import com.dranomex.leader.nadc.providers.NewsProvider;
import com.dranomex.leader.nadc.providers.Profile;
import com.dranomex.leader.nadc.providers.ProfileProvider;
import com.dranomex.leader.nadc.providers.ProgramQuestion;
import com.dranomex.leader.nadc.providers.ProgramQuestionsProvider;
import com.dranomex.leader.nadc.providers.RubricatorProvider;
import com.dranomex.leader.nadc.providers.SetMeetStatus;
import com.dranomex.leader.nadc.providers.SetMeetStatusProvider;
import com.dranomex.leader.nadc.providers.SpeakerProvider;
import com.dranomex.leader.nadc.providers.Survey;
import com.dranomex.leader.nadc.providers.SurveyProvider;
import com.dranomex.leader.nadc.providers.SurveyQuestion;
import com.dranomex.leader.nadc.providers.SurveyQuestionProvider;
import com.dranomex.leader.nadc.providers.VisitorAvalProvider;
import com.dranomex.leader.nadc.providers.VisitorProvider;
import com.dranomex.leader.nadc.system.SystemUtils;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.userProfile.UserProfileManager;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements CommandProcessor for the sync commands. The four instance fields are filled at the
 * start of each processCommand call and are read only by that call. Every other method is static
 * and receives its database, context and communicator as parameters.
 */
public class SyncDataProcessor implements CommandProcessor {
    private static final String LOG_TAG = SyncDataProcessor.class.getSimpleName();
    /**
     * Fixed id under which sendNotificationProgress posts the progress notification and
     * clearNotification cancels it. It also forms the channel id "notification_" +
     * NOTIFICATION_ID, so each post replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 48975435;
    /**
     * Database of the current user, looked up by the user's GUID in processCommand; every provider
     * created there shares its SQLiteDatabase.
     */
    private DatabaseManager mDatabaseManager;
    /**
     * Built by CommunicatorFactory and initialized with the context before any server call in
     * processCommand.
     */
    private BackendCommunicator mCommunicator;
    /**
     * Context of the current command, reused for notifications, AuxManager lookups and local file
     * paths.
     */
    private Context mContext;
    /**
     * Profile singleton, read in processCommand only for the GUID that selects the database.
     */
    private UserProfile mUserProfile;

    /**
     * Dispatches on the COMMAND_NAME extra. RELOAD_DATA wipes local data and then continues into a
     * full sync. REFRESH_NEXT_EXPOSITIONS_ONLY and GET_NEXT_EXPOSITIONS run only the exposition
     * sync, and UPLOAD_DATA only uploads. Any other command, or a null intent, uploads and then
     * syncs subject to the 15-minute gate, which SYNC_DATA_NO_TIMEOUT bypasses. A non-null intent
     * must carry COMMAND_NAME, because every check calls equals on the extra directly. Exceptions
     * from the sync steps propagate to the caller.
     */
    @Override
    public void processCommand(Context context, Intent intent) throws Exception {
        DranomexHelper.logVerbose(LOG_TAG, "Started" + intent);

        // 15 × 60 × 1000 = 900000. The gate below compares this with the absolute difference
        // between the current timestamp and the stored DATE_LAST_UPDATE.
        int DIFF_TIME_THRESHOLD_ms = 15 * 60 * 1000; //15 min

        mContext = context;
        // initialize loads the stored profile, which names the database below.
        mCommunicator = CommunicatorFactory.createBackendCommunicator();
        mCommunicator.initialize(mContext);
        mUserProfile = UserProfile.getInstance();
        mDatabaseManager = DatabaseManager.getInstance(context, mUserProfile.getUserGuid());
        // Key/value params kept in this user's database; SERVER_DT and DATE_LAST_UPDATE are read
        // and written through it, and saveParams persists what setParam changed.
        DranomexParams dranomexParams = new DranomexParams(mDatabaseManager.getDb());

        // Language chosen in the app settings, handed to every provider constructor below that
        // takes a language.
        String desiredLanguage = AuxManager.getInstance(mContext).getDesiredLanguage();
        // Created before the command is known: most of these providers are used by the RELOAD_DATA
        // wipe, and four of them are passed on to updateManagerMeets. All of them share the one
        // SQLiteDatabase.
        ExpositionProvider expositionsProvider = new ExpositionProvider(mDatabaseManager.getDb(), desiredLanguage);
        ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(mDatabaseManager.getDb(), desiredLanguage);
        ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(mDatabaseManager.getDb());
        SurveyProvider surveysProvider = new SurveyProvider(mDatabaseManager.getDb(), desiredLanguage);
        CodeUserProfileProvider codeUserProfileProvider = new CodeUserProfileProvider(mDatabaseManager.getDb(), desiredLanguage);
        FaqProvider faqProvider = new FaqProvider(mDatabaseManager.getDb(), desiredLanguage);
        ExhibitorProvider exhibitorProvider = new ExhibitorProvider(mDatabaseManager.getDb(), desiredLanguage);
        BroadcastProvider broadcastProvider = new BroadcastProvider(mDatabaseManager.getDb(), desiredLanguage);
        RubricatorProvider rubricatorProvider = new RubricatorProvider(mDatabaseManager.getDb(), desiredLanguage);
        MobAppImageProvider mobAppImageProvider = new MobAppImageProvider(mDatabaseManager.getDb(), desiredLanguage);

        //Обработка команды RELOAD_DATA
        if (intent != null && intent.getStringExtra("COMMAND_NAME").equals("RELOAD_DATA")) {
            //Сбрасываем токен, сохранённый на сервере
            AuxManager.getInstance(mContext).saveServerToken(null);

            //Отправим на сервер все данные которые не загружены
            uploadNewData(mDatabaseManager.getDb(), mContext, mCommunicator);

            // RELOAD_DATA first clears the saved server token, so the following uploadNewData
            // resends the push token. It then uploads pending local changes so they survive the
            // wipe, and removes the image cache, downloaded files and server-sourced rows. It
            // resets SERVER_DT and DATE_LAST_UPDATE to 0 and does not return. The normal path
            // below therefore sees a last-update time of 0, passes the 15-minute gate, and calls
            // the exposition sync with reload set to true.
            try {
                // Everything in this try is best effort: an exception ends the file cleanup, but
                // the database wipe after it still runs.
                Glide.get(context).clearDiskCache();

                //Удаляем локальные файлы выставок и изображений
                HashMap<Integer, Exposition> expositions = expositionsProvider.selectAllExpositionsHashMap();
                // Each exposition owns local copies of its driving-directions image, layout image,
                // ticket, and one file per layout-region link. They are deleted here, before
                // expositionsProvider.deleteAll below, because the paths are derived from the
                // exposition objects loaded from those rows.
                for (Exposition exposition : expositions.values()) {
                    exposition.deleteDrivingDirectionsImageLocalFile(mContext);
                    exposition.deleteLayoutImageLocalFile(mContext);
                    exposition.deleteTicketLocalFile(mContext);
                    for (LayoutRegion layoutRegion : exposition.getLayoutRegionsArrayList()) {
                        String url = layoutRegion.getLink();
                        // Regions without a link have no local file to remove.
                        if (url != null) {
                            File file = exposition.getLocalFile(mContext, url);
                            if (file.exists())
                                file.delete();
                        }
                    }
                }
                // Image rows are removed one by one right after their files, instead of in the
                // bulk deletes further down.
                ArrayList<MobAppImage> mobAppImages = mobAppImageProvider.selectAll();
                for (MobAppImage image : mobAppImages) {
                    image.deleteImageLocalFile(mContext);
                    mobAppImageProvider.deleteById(image.getId());
                }

                // Only extensions with a server id above 0 lose their file. Local-only extensions
                // keep theirs, since sendAddMeetExt reads that file path when uploading them. The
                // per-item try lets one failing deletion leave the others unaffected.
                ArrayList<ManagerMeetExt> managerMeetExts = managerMeetExtProvider.selectAll();
                for (ManagerMeetExt managerMeetExt : managerMeetExts) {
                    try {
                        if (managerMeetExt.getApiMeetExtId() > 0) {
                            managerMeetExt.deleteFile();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Program questions, meetings and meeting extensions are cleared with
            // deleteAllUploaded, while the other tables use deleteAll. For these three, each
            // provider's method decides which locally created rows survive the wipe.
            ProgramQuestionsProvider programQuestionsProvider = new ProgramQuestionsProvider(mDatabaseManager.getDb(), desiredLanguage);
            programQuestionsProvider.deleteAllUploaded();

            //Удаляем данные из БД
            managerMeetExtProvider.deleteAllUploaded();
            managerMeetProvider.deleteAllUploaded();
            codeUserProfileProvider.deleteAll();
            broadcastProvider.deleteAll();
            rubricatorProvider.deleteAll();
            exhibitorProvider.deleteAll();
            expositionsProvider.deleteAll();
            faqProvider.deleteAll();
            NewsProvider newsProvider = new NewsProvider(mDatabaseManager.getDb(), desiredLanguage);
            ExpoGalleryProvider expoGalleryProvider = new ExpoGalleryProvider(mDatabaseManager.getDb(), desiredLanguage);
            CompGalleryProvider compGalleryProvider = new CompGalleryProvider(mDatabaseManager.getDb(), desiredLanguage);
            newsProvider.deleteAll();
            expoGalleryProvider.deleteAll();
            compGalleryProvider.deleteAll();
            SpeakerProvider speakersProvider = new SpeakerProvider(mDatabaseManager.getDb(), desiredLanguage);
            VisitorProvider visitorProvider = new VisitorProvider(mDatabaseManager.getDb(), desiredLanguage);
            VisitorAvalProvider visitorAvalProvider = new VisitorAvalProvider(mDatabaseManager.getDb(), desiredLanguage);
            speakersProvider.deleteAll();
            visitorProvider.deleteAll();
            visitorAvalProvider.deleteAll();
            AnketProvider anketProvider = new AnketProvider(mDatabaseManager.getDb(), desiredLanguage);
            anketProvider.deleteAll();

            //Ставим время последнего обновления данных на ноль
            dranomexParams.setParam("SERVER_DT", "0");
            // With both values at 0, the reads of DATE_LAST_UPDATE and SERVER_DT further down in
            // this same call see zero. The gate therefore sees a very large difference, and
            // updateManagerMeets receives the formatted value of 0 as its start date.
            dranomexParams.setParam("DATE_LAST_UPDATE", "0");
            dranomexParams.saveParams();

            //Отправим бродкаст на перезагрузку данных в фрагментах
            ServiceDranomexApi.sendStartBroadcast(mContext, "", 400);
        }

        //Получаем новые выставки
        if (intent != null && intent.getStringExtra("COMMAND_NAME").equals("REFRESH_NEXT_EXPOSITIONS_ONLY")) {
            //Показываем прогресс в нотификации
            sendNotificationProgress(mContext, 100, 0, true);

            //Получаем ближайшие выставки
            getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(false, mContext, desiredLanguage, dranomexParams, mCommunicator, mDatabaseManager.getDb());

            //Убираем прогресс в нотификации
            clearNotification(mContext);
            // Returns before the timestamps are read and before uploadNewData runs, so this
            // command neither uploads nor updates DATE_LAST_UPDATE. The next normal sync is still
            // gated on the previous time.
            return;
        }

        //Синхронизируемся с сервером не чаще чем раз в 15 минут
        long lastTime = Long.parseLong(dranomexParams.getParam("DATE_LAST_UPDATE", "0"));
        long timestamp = SystemUtils.getDateTime();
        // SERVER_DT is stored as a number and formatted with the date_request_format resource into
        // the string that updateManagerMeets sends as its start date.
        String serverDt = SystemUtils.dateLongToString(Long.parseLong(dranomexParams.getParam("SERVER_DT", "0")), mContext.getString(R.string.date_request_format));

        // Does the same work as REFRESH_NEXT_EXPOSITIONS_ONLY but is checked after the timestamp
        // reads. Neither command uploads or touches the stored sync times.
        if (intent != null && intent.getStringExtra("COMMAND_NAME").equals("GET_NEXT_EXPOSITIONS")) {
            sendNotificationProgress(mContext, 100, 0, true);

            //Получаем ближайшие выставки
            getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(false, mContext, desiredLanguage, dranomexParams, mCommunicator, mDatabaseManager.getDb());

            clearNotification(mContext);
            return;
        }
        // Pushes queued local changes only and, like the exposition-only commands, leaves
        // DATE_LAST_UPDATE unchanged.
        if (intent != null && intent.getStringExtra("COMMAND_NAME").equals("UPLOAD_DATA")) {
            sendNotificationProgress(mContext, 100, 0, true);
            uploadNewData(mDatabaseManager.getDb(), mContext, mCommunicator);
            clearNotification(mContext);
            return;
        }
        //Отправляем несинхронизированные данные (время не проверяем)
        boolean isUploaded = uploadNewData(mDatabaseManager.getDb(), mContext, mCommunicator);
        // Diagnostic logging only, wrapped so that a failure here cannot stop the sync; the gate
        // below computes diffTime again itself.
        try {
            long diffTime = timestamp - lastTime;
            DranomexHelper.logVerbose(LOG_TAG, "DiffTime: " + Math.abs(diffTime) + ", threshold: " + DIFF_TIME_THRESHOLD_ms);
            DranomexHelper.logVerbose(LOG_TAG, "DiffTime check: " + (Math.abs(diffTime) > DIFF_TIME_THRESHOLD_ms));
            DranomexHelper.logVerbose(LOG_TAG, "isUploaded check: " + isUploaded);
            DranomexHelper.logVerbose(LOG_TAG, "command check: " + (intent != null && intent.getStringExtra("COMMAND_NAME").equals("SYNC_DATA_NO_TIMEOUT")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        long diffTime = timestamp - lastTime;
        // Skips the download when all three hold: the stored time is within 900000 of now in
        // either direction, nothing was uploaded, and the command is not SYNC_DATA_NO_TIMEOUT.
        // Example: a sync 600000 earlier with nothing uploaded returns here. The same case after
        // an upload, or a sync 1000000 earlier, continues. Math.abs makes a stored time in the
        // future count the same as one in the past.
        if (Math.abs(diffTime) <= DIFF_TIME_THRESHOLD_ms && !isUploaded && (intent == null || !intent.getStringExtra("COMMAND_NAME").equals("SYNC_DATA_NO_TIMEOUT"))) {
            DranomexHelper.logVerbose(LOG_TAG, String.format(Locale.US, "To early. Wait %d min more (threshold %d)", diffTime / 1000 / 60, DIFF_TIME_THRESHOLD_ms / 1000 / 60));
            return;
        }

        // Posted only after the gate has passed, so a skipped sync shows nothing; the same id is
        // cancelled at the end of this method.
        sendNotificationProgress(mContext, 100, 0, true);


        DranomexHelper.logVerbose(LOG_TAG, "Start");
        // если запустили RELOAD загрузка вообще всех данных
        if (intent != null && intent.getStringExtra("COMMAND_NAME").equals("RELOAD_DATA")) {
            // With reload set to true, the exposition sync clears the saved data and chat start
            // dates before fetching, matching the tables RELOAD_DATA has just emptied.
            getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(true, mContext, desiredLanguage, dranomexParams, mCommunicator, mDatabaseManager.getDb());
        } else {
            // Every other command that reaches this point syncs from the start dates saved by
            // earlier runs.
            getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(false, mContext, desiredLanguage, dranomexParams, mCommunicator, mDatabaseManager.getDb());
        }

        //Получаем встречи менеджера
        updateManagerMeets(mCommunicator, mDatabaseManager.getDb(), serverDt, managerMeetProvider, managerMeetExtProvider, codeUserProfileProvider, expositionsProvider);

        //Ставим время и дату последнего обновления
        dranomexParams.setParam("SERVER_DT", String.valueOf(timestamp));
        // Both values take the timestamp read before the uploads, not a value from the server
        // response. They are written only after the exposition and meeting syncs returned without
        // throwing. A failed run therefore keeps the old values, so the gate keeps measuring from
        // the last successful sync and the meeting fetch repeats from the same start.
        dranomexParams.setParam("DATE_LAST_UPDATE", String.valueOf(timestamp));
        dranomexParams.saveParams();
        DranomexHelper.logVerbose(LOG_TAG, "Stop. Server time:" + String.valueOf(timestamp));

        clearNotification(mContext);
    }

    /**
     * Refreshes surveys, their questions and ankets for the given expositions in four
     * transactions. The first handles the SURVEYS table from getExpositionsData, the second the
     * ankets of each exposition, and the third the manager-company surveys of each exposition. The
     * fourth purges every stored survey whose id none of the earlier steps collected. Passed flags
     * are read from the database before any write and copied onto the incoming rows, because
     * insertOrReplace would otherwise overwrite the local record of completion. An empty
     * collection returns at once without touching the database.
     */
    public static void synchronizeSurveys(String language, SQLiteDatabase db, BackendCommunicator communicator, Collection<Exposition> expositions) throws Exception {
        if (expositions.size() == 0)
            return;

        SurveyProvider surveysProvider = new SurveyProvider(db, language);
        SurveyQuestionProvider surveyQuestionProvider = new SurveyQuestionProvider(db, language);

        // Ids of every survey seen in this call, from both the SURVEYS table and the
        // manager-company requests; the final purge keeps only these.
        HashSet<Integer> surveyIds = new HashSet<>();

        HashSet<Integer> companies = new HashSet<>();
        HashSet<Long> expoIds = new HashSet<>();
        // Comma-separated exposition ids; expositions 12 and 15 give "12,15", in the iteration
        // order of the collection.
        StringBuilder expoIdString = new StringBuilder();
        for (Exposition exposition : expositions) {
            if (expoIdString.length() > 0) {
                expoIdString.append(",");
            }
            companies.add((int) exposition.getCompanyId());
            expoIdString.append(exposition.getId());
            expoIds.add(exposition.getId());
        }
        // The fixed start date "2010-01-01" asks for surveys over the whole history. A shorter,
        // incremental list would leave ids out of surveyIds, and the purge at the end would delete
        // those surveys.
        RawGetExpositionsData expositionsData = communicator.getExpositionsData(expoIdString.toString(),
                "SURVEYS",
                "2010-01-01");
        // Read before any insertOrReplace, so the passed state survives the rows being replaced
        // with server data.
        HashSet<Integer> completedSurveyQuestionIds = surveyQuestionProvider.selectCompletedSurveyQuestionIds();
        HashSet<Integer> completedSurveyIds = surveysProvider.selectCompletedSurveyIds();
        // yieldIfContendedSafely may end and restart this transaction while another thread waits,
        // committing the rows written so far. Each batch is therefore applied in pieces rather
        // than atomically.
        db.beginTransactionNonExclusive(); // set non exclusive
        try {
            try {
                // An exception from any record, including a null SURVEYS section, ends both loops;
                // the inner catch swallows it so execution reaches the commit below.
                for (RawGetSurveys.SurveyRecordItem surveyRecordItem : expositionsData.SURVEYS.RECORDITEMS) {
                    Survey survey = surveyRecordItem.toSurvey(true);
                    survey.setPassed(completedSurveyIds.contains(survey.getSurveyId()));
                    surveysProvider.insertOrReplace(survey);
                    surveyIds.add(survey.getSurveyId());
                    db.yieldIfContendedSafely(); // allow other thread to write to db
                }


                // The questions section is optional in the response; each question keeps the
                // survey id carried in its own record.
                if (expositionsData.SURVEY_QUESTIONS != null && expositionsData.SURVEY_QUESTIONS.RECORDITEMS != null) {
                    for (RawGetSurveyQuestions.SurveyQuestionRecordItem surveyRecordItem : expositionsData.SURVEY_QUESTIONS.RECORDITEMS) {
                        SurveyQuestion surveysQuestion = surveyRecordItem.toSurveyQuestion(surveyRecordItem.survey_id);
                        surveysQuestion.setIsPassed(completedSurveyQuestionIds.contains(surveysQuestion.getId()));
                        surveyQuestionProvider.insertOrReplace(surveysQuestion);
                        db.yieldIfContendedSafely(); // allow other thread to write to db
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.yieldIfContendedSafely(); // allow other thread to write to db
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // setTransactionSuccessful is in finally, so whatever rows were written before an
            // exception are committed rather than rolled back.
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        // Ankets get their own transaction: each exposition's rows are deleted and reloaded, so a
        // server list that shrank also shrinks locally.
        try {
            db.beginTransactionNonExclusive(); // set non exclusive
            AnketProvider anketProvider = new AnketProvider(db, language);
            for (Exposition exposition:expositions) {
                try {
                    // The per-exposition catch lets one failing request skip only that exposition.
                    // Its rows were already deleted, and that deletion is committed together with
                    // the rest.
                    anketProvider.deleteByExpoId(exposition.getId());
                    for (Anket anket:getAnket(communicator, Long.valueOf(exposition.getId()).intValue())) {
                        anketProvider.insertOrReplace(anket);
                        db.yieldIfContendedSafely(); // allow other thread to write to db
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // Manager-company surveys are requested one exposition at a time, and only where
        // getManagerCompId() is above 0. An exception here ends the loop for the remaining
        // expositions. Because setTransactionSuccessful is then skipped, the work written since
        // the last yield is rolled back.
        try {
            db.beginTransactionNonExclusive(); // set non exclusive

            for (Exposition exposition:expositions) {
                if (exposition.getManagerCompId()>0) {
                    for (Survey survey:getSurveys(communicator, Long.valueOf(exposition.getId()).intValue(), exposition.getManagerCompId())) {
                        survey.setPassed(completedSurveyIds.contains(survey.getSurveyId()));
                        surveysProvider.insertOrReplace(survey);
                        surveyIds.add(survey.getSurveyId());
                        db.yieldIfContendedSafely(); // allow other thread to write to db

                        ArrayList<SurveyQuestion> surveyQuestions = getSurveyQuestions(communicator, Long.valueOf(exposition.getId()).intValue(), exposition.getManagerCompId(), survey.getSurveyId());
                        // Question ids stored locally for this survey before the update. Each id
                        // the server returns is removed from the set, and the ids left over are
                        // deleted. Example: local {1, 2, 3} and server questions 2 and 4 give 4
                        // inserted, 2 replaced, and 1 and 3 deleted.
                        HashSet<Integer> questionIds = surveyQuestionProvider.getQuestionsIdsBySurveyId(survey.getSurveyId());

                        for (SurveyQuestion surveysQuestion : surveyQuestions) {
                            surveysQuestion.setIsPassed(completedSurveyQuestionIds.contains(surveysQuestion.getId()));
                            surveyQuestionProvider.insertOrReplace(surveysQuestion);
                            questionIds.remove(surveysQuestion.getId());
                            db.yieldIfContendedSafely(); // allow other thread to write to db
                        }
                        for (Integer questionId : questionIds) {
                            surveyQuestionProvider.deleteByQuestionId(survey.getSurveyId(), questionId);
                        }
                    }
                }
            }


            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // Purge step: any stored survey not collected into surveyIds during this call is deleted
        // together with its questions. This block has no catch, so an exception here propagates.
        db.beginTransactionNonExclusive(); // set non exclusive
        ArrayList<Integer> oldSurveyIds = surveysProvider.getSurveyIds();
        for (Integer id : oldSurveyIds) {
            if (!surveyIds.contains(id)){
                surveysProvider.delete(id);
                surveyQuestionProvider.deleteBySurveyId(id);
            }

            db.yieldIfContendedSafely(); // allow other thread to write to db
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Pulls everything attached to the given expositions and stores it. It first handles each
     * exposition's visitor profile, vCard and ticket files. It then makes one getExpositionsData
     * request for a table list shaped by the three flags and applies the response in a single
     * transaction. Separate transactions follow for visitors, visitor avals, an optional fixed
     * directory list, ankets, manager-company surveys and the survey purge. Data is requested from
     * AuxManager's saved start date, which the response's SERVER_DT replaces once the main batch
     * is applied.
     */
    public static void synchronizeExpositions(String language, SQLiteDatabase db, BackendCommunicator communicator, Collection<Exposition> expositions, boolean includeFAQ, boolean includeDirectory, boolean includeCompanyContacts) throws Exception {
        if (expositions.size() == 0)
            return;

        CodeUserProfileProvider codeUserProfileProvider = new CodeUserProfileProvider(db, language);
        RubricatorProvider rubricatorProvider = new RubricatorProvider(db, language);
        BroadcastProvider broadcastProvider = new BroadcastProvider(db, language);
        SurveyProvider surveysProvider = new SurveyProvider(db, language);
        SurveyQuestionProvider surveyQuestionProvider = new SurveyQuestionProvider(db, language);
        ExpoProgramItemProvider expoProgramItemProvider = new ExpoProgramItemProvider(db, language);
        ExhibitorProvider exhibitorProvider = new ExhibitorProvider(db, language);
        CompanyProvider companyProvider = new CompanyProvider(db, language);
        DirectoryProvider directoryProvider = new DirectoryProvider(db, language);
        FaqProvider faqProvider = new FaqProvider(db, language);
        ItemProvider itemProvider = new ItemProvider(db, language);
        AttachProvider attachProvider = new AttachProvider(db, language);

        // Survey ids seen in this call, from the main response and the manager-company requests;
        // the purge at the end deletes all other surveys.
        HashSet<Integer> surveyIds = new HashSet<>();

        HashSet<Integer> companies = new HashSet<>();
        HashSet<Long> expoIds = new HashSet<>();
        StringBuilder expoIdString = new StringBuilder();
        for (Exposition exposition : expositions) {
            if (expoIdString.length() > 0) {
                expoIdString.append(",");
            }
            // Company ids of the expositions themselves; any of these missing from the COMPANY
            // response are fetched one at a time after the main tables.
            companies.add((int) exposition.getCompanyId());
            expoIdString.append(exposition.getId());
            expoIds.add(exposition.getId());

            // Builds the full visitor code by appending a check digit computed over the first
            // twelve characters, then "-" and the exposition id, and fetches that code's user
            // profile. A code shorter than twelve characters makes charAt throw; the exception is
            // caught and the profile for that exposition is skipped.
            String barCode = exposition.getVisitorCode();
            if (!TextUtils.isEmpty(barCode)) {
                int sum = 0;
                /*
                 ● В контрольном уравнении запускаем цикл от 12 до 1. (с – счетчик цикла).
                 ● Проверяем остаток от деления счетчика на два. Если он равен 0, то "каждая вторая цифра в нечетных позициях умножаем на 3" (читая слева направо), иначе умножаем на 1.
                 ● при помощи метода Character.getNumericValue(), переводим переведем char в int.
                 */
                try {
                    // Walks positions 12 down to 1, weighting even positions by 3 and odd ones by
                    // 1. Example "123456789012": odd digits give 1+3+5+7+9+1 = 26, and even digits
                    // give (2+4+6+8+0+2) × 3 = 66, so the sum is 92.
                    for (int c = 12; c >= 1; c--) {
                        int ai = c % 2 == 0 ? Character.getNumericValue((barCode).charAt(c - 1)) * 3 : Character.getNumericValue((barCode).charAt(c - 1));
                        sum += ai;
                    }
                    // Модуль 10 = 10 - остаток проверочной суммы
                    int checkDigit = sum % 10 == 0 ? 0 : (10 - sum % 10);
                    // Continuing the example with exposition 55 gives "1234567890128-55", which is
                    // fetched as a visitor code, with isManager false.
                    barCode = (barCode) + checkDigit + "-" + exposition.getId();
                    getUserProfile(codeUserProfileProvider, communicator, barCode, exposition.getId(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // A non-empty visitor code means this exposition has a vCard and a ticket to store.
            // Each file is downloaded only when its local copy is missing, so existing files are
            // not refreshed by this method.
            if (!TextUtils.isEmpty(exposition.getVisitorCode())) {
                File file = exposition.getVcardLocalFile(communicator.getContext());
                if (!file.exists()) {
                    InputStream inputStream = null;
                    try {
                        inputStream = communicator.downloadFile(exposition.getVcardUrl()).byteStream();
                        // The file is looked up again through a cast to BackendCommunicatorApi. If
                        // communicator is another implementation, the ClassCastException is caught
                        // with the other errors and the file stays absent.
                        file = exposition.getVcardLocalFile(((BackendCommunicatorApi) communicator).getContext());
                        if (file != null) {
                            if (!file.exists()) {
                                file.getParentFile().mkdirs(); // Create the folder if it does not exist
                                file.createNewFile();
                                DranomexHelper.copyInputStreamToFile(inputStream, file);
                                inputStream.close();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                }
            }

            // Same download-if-missing steps as the vCard, applied to the ticket file that
            // RELOAD_DATA removes through deleteTicketLocalFile.
            if (!TextUtils.isEmpty(exposition.getVisitorCode())) {
                File file = exposition.getTicketLocalFile(communicator.getContext());
                if (!file.exists()) {
                    InputStream inputStream = null;
                    try {
                        inputStream = communicator.downloadFile(exposition.getTicketUrl()).byteStream();
                        file = exposition.getTicketLocalFile(((BackendCommunicatorApi) communicator).getContext());
                        if (file != null) {
                            if (!file.exists()) {
                                file.getParentFile().mkdirs(); // Create the folder if it does not exist
                                file.createNewFile();
                                DranomexHelper.copyInputStreamToFile(inputStream, file);
                                inputStream.close();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                }
            }
        }
        // Table list for the main request. With all three flags true, as
        // getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies passes them, the
        // list ends "...,SURVEYS,DIRECTORY,FAQ,COMP_CONTACTS,PROGRAM_QUESTIONS". PROGRAM_QUESTIONS
        // is always appended, while VISITORS and VISITOR_AVALS are fetched in their own requests
        // further down.
        String tables = "COMPANY,EXHIBITORS,PROGRAMS,ITEMS,ATTACHES,BROADCASTS,RUBRICATORS,CHATMSG,FAV_COMP,FAV_PROGR,MOBAPPIMAGES,NEWS,SPEAKERS,EXPO_GALLERY,COMP_GALLERY,APPOINTMENTS,SURVEYS,DIRECTORY";
        if (!includeDirectory) {
            tables = "COMPANY,EXHIBITORS,PROGRAMS,ITEMS,ATTACHES,BROADCASTS,RUBRICATORS,CHATMSG,FAV_COMP,FAV_PROGR,MOBAPPIMAGES,NEWS,SPEAKERS,EXPO_GALLERY,COMP_GALLERY,APPOINTMENTS,SURVEYS";
        }
        if (includeFAQ) {
            tables = tables + "," + "FAQ";
        }
        if (includeCompanyContacts) {
            tables = tables + "," + "COMP_CONTACTS";
        }

        tables = tables + "," + "PROGRAM_QUESTIONS";

        // Start date for the fetch, saved from SERVER_DT of the previous applied main batch. It is
        // captured once here and reused for the VISITORS and VISITOR_AVALS requests, even after
        // saveDateStart below replaces the stored value.
        String dateStart = AuxManager.getInstance(communicator.getContext()).getDateStart();
        RawGetExpositionsData expositionsData = communicator.getExpositionsData(expoIdString.toString(),
                tables,
                dateStart);
        // Completion flags read before the main batch, so replaced survey rows keep their passed
        // state.
        HashSet<Integer> completedSurveyQuestionIds = surveyQuestionProvider.selectCompletedSurveyQuestionIds();
        HashSet<Integer> completedSurveyIds = surveysProvider.selectCompletedSurveyIds();

        // One transaction covers all tables of the main response. An exception leaves the
        // remaining tables unapplied and skips saveDateStart, so the next call asks from the same
        // date again. Rows written before the exception are still committed by the finally.
        db.beginTransactionNonExclusive(); // set non exclusive
        try {
            // Directory records whose trash text equals "1" (case-insensitively) are skipped, not
            // deleted.
            if (includeDirectory) {
                for (RawGetDirectory.DirectoryItem directory : expositionsData.DIRECTORY.RECORDITEMS) {
                    if (!directory.trash.equalsIgnoreCase("1")) {
                        directoryProvider.insertOrReplace(directory.toDirectory());
                        db.yieldIfContendedSafely(); // allow other thread to write to db
                    }
                }
            }
            if (includeFAQ) {
                // FAQ uids are the records' positions in this response, 0, 1, 2 and so on,
                // restarting at 0 on every call.
                int uid = 0;
                for (RawGetFaq.FaqRecordItem faqItem : expositionsData.FAQ.RECORDITEMS) {
                    faqProvider.insertOrReplace(faqItem.toFaq(uid++));
                    db.yieldIfContendedSafely(); // allow other thread to write to db
                }
            }
            for (RawGetExhibitors.GetExhibitorsRecordItem exhibitorsItem : expositionsData.EXHIBITORS.RECORDITEMS) {
                exhibitorProvider.insertOrReplace(exhibitorsItem.toExhibitor());
                db.yieldIfContendedSafely(); // allow other thread to write to db
            }


            // Existing program items are loaded once and updated in place from the server record,
            // so fields that updateExpoProgramItem leaves alone keep their local values. Unknown
            // ids get a new item.
            HashMap<Long, ExpoProgramItem> existExpoProgramItems = expoProgramItemProvider.selectAll();
            HashSet<Long> visiblePrograms = new HashSet<>();

            for (RawGetExpoProgram.ExpoProgramItemRecordItem programItem : expositionsData.PROGRAMS.RECORDITEMS) {
                ExpoProgramItem expoProgramItem = existExpoProgramItems.get(programItem.id);
                if (expoProgramItem != null) {
                    programItem.updateExpoProgramItem(expoProgramItem);
                } else {
                    expoProgramItem = programItem.toExpoProgramItem();
                }
                visiblePrograms.add(expoProgramItem.getId());
                expoProgramItemProvider.insertOrReplace(expoProgramItem);
                db.yieldIfContendedSafely(); // allow other thread to write to db
            }

            // Companies are merged the same way: known ids are loaded with select and updated, and
            // new ones are converted and added to existCompanyIds so the contacts below can attach
            // to them. visibleCompanies records every company the response contained.
            HashSet<Integer> visibleCompanies = new HashSet<>();
            HashSet<Long> existCompanyIds = companyProvider.selectAllIds();
            for (RawGetCompanies.GetCompaniesRecordItem companiesItem : expositionsData.COMPANY.RECORDITEMS) {
                Company company;
                if (existCompanyIds.contains(companiesItem.id)) {
                    company = companyProvider.select(companiesItem.id);
                    companiesItem.updateCompany(company);
                } else {
                    company = companiesItem.toCompany();
                    existCompanyIds.add(company.getId());
                }
                companyProvider.insertOrReplace(company);
                visibleCompanies.add((int) company.getId());
                db.yieldIfContendedSafely(); // allow other thread to write to db
            }
            for (RawGetItems.ItemRecordItem itemRecordItem : expositionsData.ITEMS.RECORDITEMS) {
                itemProvider.insertOrReplace(itemRecordItem.toItem());
                db.yieldIfContendedSafely(); // allow other thread to write to db
            }
            for (RawGetAttaches.AttachRecordItem attachRecordItem : expositionsData.ATTACHES.RECORDITEMS) {
                attachProvider.insertOrReplace(attachRecordItem.toAttach());
                db.yieldIfContendedSafely(); // allow other thread to write to db
            }
            // Exposition-owner companies missing from this response are fetched individually.
            // Example: expositions owned by companies 3 and 8, with only 3 in COMPANY, lead to one
            // getCompany(8) call.
            companies.removeAll(visibleCompanies);
            for (Integer companiesItem : companies) {
                companyProvider.insertOrReplace(communicator.getCompany(companiesItem).toCompany());
            }


            if (includeCompanyContacts){
                HashMap<Long,JSONArray> map = new HashMap<>();
                // Contacts are grouped per company into one JSONArray and skipped when the company
                // is not in existCompanyIds. Example: contacts a and b for company 7 and c for
                // company 9 give {7: [a, b], 9: [c]}.
                for (RawGetCompanyContacts.CompanyPersonRecordItem companiesItem : expositionsData.COMP_CONTACTS.RECORDITEMS) {
                    if (!existCompanyIds.contains(companiesItem.company_id)) {
                        continue;
                    }
                    if (map.get(companiesItem.company_id) == null) {
                        map.put(companiesItem.company_id, new JSONArray());
                    }
                    map.get(companiesItem.company_id).put(companiesItem.toJSONObject());
                }
                for (Map.Entry<Long, JSONArray> companyJsonArrayEntry: map.entrySet()) {
                    Company company = companyProvider.select(companyJsonArrayEntry.getKey());
                    if (company == null){
                        continue;
                    }
                    // Replaces the company's whole persons JSON with the contacts from this
                    // response; earlier contacts absent from the response are not carried over.
                    company.setPersonsJSON(companyJsonArrayEntry.getValue().toString());
                    companyProvider.update(company);
                    db.yieldIfContendedSafely(); // allow other thread to write to db
                }
            }


            for (RawGetBroadcasts.BroadcastRecordItem adsRecordItem : expositionsData.BROADCASTS.RECORDITEMS) {
                broadcastProvider.insertOrReplace(adsRecordItem.toBroadcast());
                db.yieldIfContendedSafely(); // allow other thread to write to db
            }
            for (RawGetRubricators.RubricatorRecordItem rubricatorRecordItem : expositionsData.RUBRICATORS.RECORDITEMS) {
                rubricatorProvider.insertOrReplace(rubricatorRecordItem.toRubricator());
                db.yieldIfContendedSafely(); // allow other thread to write to db
            }

            // Favourites arrive as a change list: a record with trash 1 deletes the
            // exposition/company pair, and any other record stores it.
            FavCompProvider favCompProvider = new FavCompProvider(db, language);
            for (RawGetFavComp.FavCompRecordItem favCompRecordItem : expositionsData.FAV_COMP.RECORDITEMS) {
                // Every stored row reads as a favourite, so one trashed on the server is removed
                if (favCompRecordItem.trash == 1) {
                    favCompProvider.deleteByCompanyId(favCompRecordItem.exposition_id, favCompRecordItem.company_id);
                } else {
                    favCompProvider.insertOrReplace(favCompRecordItem.toFavComp());
                }
                db.yieldIfContendedSafely(); // allow other thread to write to db
            }

            // Maps program id to exposition id using the program items written above.
            // Favourite-program records carry only the program id, so their exposition comes from
            // this map, and an id missing from it yields null.
            HashMap<Long, Long> expoIdMap = expoProgramItemProvider.selectExpoIdMap();
            FavProgramProvider favProgramProvider = new FavProgramProvider(db, language);
            for (RawGetFavProgr.FavProgrRecordItem favProgrRecordItem : expositionsData.FAV_PROGR.RECORDITEMS) {
                try {
                    if (favProgrRecordItem.trash == 1) {
                        favProgramProvider.deleteByExpoProgramId(expoIdMap.get(favProgrRecordItem.program_id), favProgrRecordItem.program_id);
                    } else {
                        favProgramProvider.insertOrReplace(favProgrRecordItem.toFavProgr(expoIdMap.get(favProgrRecordItem.program_id)));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                db.yieldIfContendedSafely(); // allow other thread to write to db
            }
            // Chat messages use insert rather than insertOrReplace; getChatMsg applies the same
            // CHATMSG rows from its own chat start date.
            ChatMsgProvider chatMsgProvider = new ChatMsgProvider(db, language);
            for (RawGetChatMsg.ChatMsgRecordItem chatMsgRecordItem : expositionsData.CHATMSG.RECORDITEMS) {
                chatMsgProvider.insert(chatMsgRecordItem.toChatMsg());
                db.yieldIfContendedSafely(); // allow other thread to write to db
            }
            NewsProvider newsProvider = new NewsProvider(db, language);
            for (RawGetNews.NewsItem newsItem : expositionsData.NEWS.RECORDITEMS) {
                newsProvider.insertOrReplace(newsItem.toNews());
                db.yieldIfContendedSafely(); // allow other thread to write to db
            }
            ExpoGalleryProvider expoGalleryProvider = new ExpoGalleryProvider(db, language);
            for (RawExpoGallery.ExpoGalleryRecordItem expoGalleryRecordItem : expositionsData.EXPO_GALLERY.RECORDITEMS) {
                expoGalleryProvider.insertOrReplace(expoGalleryRecordItem.toExpoGallery());
                db.yieldIfContendedSafely(); // allow other thread to write to db
            }
            CompGalleryProvider compGalleryProvider = new CompGalleryProvider(db, language);
            for (RawCompGallery.CompGalleryRecordItem compGalleryRecordItem : expositionsData.COMP_GALLERY.RECORDITEMS) {
                compGalleryProvider.insertOrReplace(compGalleryRecordItem.toCompGallery());
                db.yieldIfContendedSafely(); // allow other thread to write to db
            }

            // Each image row is stored before its files are fetched. The Russian and English image
            // URLs go to separate language-tagged local files, each written only if missing. A
            // failing first download skips the English one for that image.
            MobAppImageProvider mobAppImageProvider = new MobAppImageProvider(db, language);
            for (RawMobAppImages.MobAppImagesItem mobAppImageRecordItem : expositionsData.MOBAPPIMAGES.RECORDITEMS) {
                MobAppImage mobAppImage = mobAppImageRecordItem.toMobAppImage(communicator.getContext());
                mobAppImageProvider.insertOrReplace(mobAppImage);

                // Image
                InputStream inputStream = null;
                try {
                    inputStream = communicator.downloadFile(mobAppImage.getImage()).byteStream();

                    File file = mobAppImage.getImageLocalFile(communicator.getContext(), "ru");
                    if (file != null) {
                        if (!file.exists()) {
                            file.getParentFile().mkdirs(); // Create the folder if it does not exist
                            file.createNewFile();
                            DranomexHelper.copyInputStreamToFile(inputStream, file);
                            inputStream.close();
                        }
                    }


                    inputStream = communicator.downloadFile(mobAppImage.getImageEn()).byteStream();

                    file = mobAppImage.getImageLocalFile(communicator.getContext(), "en");
                    if (file != null) {
                        if (!file.exists()) {
                            file.getParentFile().mkdirs(); // Create the folder if it does not exist
                            file.createNewFile();
                            DranomexHelper.copyInputStreamToFile(inputStream, file);
                            inputStream.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                db.yieldIfContendedSafely(); // allow other thread to write to db
            }
            SpeakerProvider speakerProvider = new SpeakerProvider(db, language);
            for (RawGetSpeakers.SpeakersRecordItem speakersRecordItem : expositionsData.SPEAKERS.RECORDITEMS) {
                speakerProvider.insertOrReplace(speakersRecordItem.toSpeaker());
                db.yieldIfContendedSafely(); // allow other thread to write to db
            }
            ProgramQuestionsProvider programQuestionsProvider = new ProgramQuestionsProvider(db, language);
            for (RawGetProgramQuestions.ProgramQuestionRecordItem programQuestionRecordItem : expositionsData.PROGRAM_QUESTIONS.RECORDITEMS) {
                programQuestionsProvider.insertOrReplace(programQuestionRecordItem.toProgramQuestion());
                db.yieldIfContendedSafely(); // allow other thread to write to db
            }

            // Same SURVEYS and SURVEY_QUESTIONS handling as in synchronizeSurveys; its own catch
            // keeps a survey failure from skipping saveDateStart below.
            try {
                for (RawGetSurveys.SurveyRecordItem surveyRecordItem : expositionsData.SURVEYS.RECORDITEMS) {
                    Survey survey = surveyRecordItem.toSurvey(true);
                    survey.setPassed(completedSurveyIds.contains(survey.getSurveyId()));
                    surveysProvider.insertOrReplace(survey);
                    surveyIds.add(survey.getSurveyId());
                    db.yieldIfContendedSafely(); // allow other thread to write to db
                }

                if (expositionsData.SURVEY_QUESTIONS != null && expositionsData.SURVEY_QUESTIONS.RECORDITEMS != null) {
                    for (RawGetSurveyQuestions.SurveyQuestionRecordItem surveyRecordItem : expositionsData.SURVEY_QUESTIONS.RECORDITEMS) {
                        SurveyQuestion surveysQuestion = surveyRecordItem.toSurveyQuestion(surveyRecordItem.survey_id);
                        surveysQuestion.setIsPassed(completedSurveyQuestionIds.contains(surveysQuestion.getId()));
                        surveyQuestionProvider.insertOrReplace(surveysQuestion);
                        db.yieldIfContendedSafely(); // allow other thread to write to db
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            db.yieldIfContendedSafely(); // allow other thread to write to db
            // SERVER_DT of this response becomes the next start date. It is saved inside the
            // transaction's try, so it is stored only when every table above was applied without
            // an exception escaping.
            String newDate = expositionsData.SERVER_DT;
            AuxManager.getInstance(communicator.getContext()).saveDateStart(newDate);
            // Tells listeners that chat data changed, since CHATMSG rows were just written.
            ServiceDranomexApi.sendStartBroadcast(communicator.getContext(), "UNREAD_MESSAGES_WAS_UPDATED", -1, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }


        // Visitors are fetched in a separate request. A null VISITORS section leaves the table
        // untouched, and uids restart at 0 on each call, as the FAQ uids do.
        try {
            db.beginTransactionNonExclusive(); // set non exclusive
            expositionsData = communicator.getExpositionsData(expoIdString.toString(),
                    "VISITORS",
                    dateStart);
            if (expositionsData.VISITORS != null) {
                VisitorProvider visitorProvider = new VisitorProvider(db, language);
                int uid = 0;
                for (RawVisitors.VisitorRecordItem visitorRecordItem : expositionsData.VISITORS.RECORDITEMS) {
                    visitorProvider.insertOrReplace(visitorRecordItem.toVisitor(uid++));
                    db.yieldIfContendedSafely(); // allow other thread to write to db
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // Visitor avals, also fetched with the start date captured before the main batch.
        try {
            db.beginTransactionNonExclusive(); // set non exclusive
            expositionsData = communicator.getExpositionsData(expoIdString.toString(),
                    "VISITOR_AVALS",
                    dateStart);
            VisitorAvalProvider visitorAvalProvider = new VisitorAvalProvider(db, language);
            for (RawVisitorAvals.VisitorAvalRecordItem visitorRecordItem : expositionsData.VISITOR_AVALS.RECORDITEMS) {
                visitorAvalProvider.insertOrReplace(visitorRecordItem.toVisitorAval());
                db.yieldIfContendedSafely(); // allow other thread to write to db
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // When AppContract.isInnopromMode() is true, a fixed two-language directory list is
        // written on every call with insertOrReplace. It is written after the server's DIRECTORY
        // rows, so these entries replace any server rows with the same ids.
        if (AppContract.isInnopromMode()) {
            try {
                db.beginTransactionNonExclusive(); // set non exclusive
                // Each object has id and pid as numeric strings, an alias that may be null, and
                // titles in Russian and English.
                String jsonString = "[{\"id\":\"58182\",\"pid\":\"0\",\"alias\":\"Position levels\",\"title_ru\":\"Уровни должностей\",\"title_en\":\"Position levels\",\"order\":\"0\"},{\"id\":\"58230\",\"pid\":\"0\",\"alias\":\"Goals\",\"title_ru\":\"Цели\",\"title_en\":\"Goals\",\"order\":\"0\"},{\"id\":\"58251\",\"pid\":\"0\",\"alias\":\"Kind of activity\",\"title_ru\":\"Вид деятельности\",\"title_en\":\"Kind of activity\",\"order\":\"0\"},{\"id\":\"58179\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Машиностроение\",\"title_en\":\"Mechanical engineering\",\"order\":\"1\"},{\"id\":\"58176\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Металлургия и производство материалов\",\"title_en\":\"Metallurgy and materials production\",\"order\":\"2\"},{\"id\":\"58173\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Химическая промышленность\",\"title_en\":\"Chemical industry\",\"order\":\"3\"},{\"id\":\"58170\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Промышленная автоматизация и IT\",\"title_en\":\"Industrial automation and IT\",\"order\":\"4\"},{\"id\":\"58167\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Фармацевтическая и медицинская промышленность\",\"title_en\":\"Pharmaceutical and medical industry\",\"order\":\"5\"},{\"id\":\"58164\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Энергетика\",\"title_en\":\"\u200b\u200bEnergy\",\"order\":\"6\"},{\"id\":\"58161\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Промышленная автоматизация и IT\",\"title_en\":\"Industrial automation and IT\",\"order\":\"7\"},{\"id\":\"58158\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Легкая промышленность\",\"title_en\":\"Light industry\",\"order\":\"8\"},{\"id\":\"58155\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Фармацевтическая и медицинская промышленность\",\"title_en\":\"Pharmaceutical and medical industry\",\"order\":\"9\"},{\"id\":\"58152\",\"pid\":\"58149\",\"alias\":null,\"title_ru\":\"Услуги для промышленности\",\"title_en\":\"Services for industry\",\"order\":\"10\"},{\"id\":\"58185\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Председатель правления \\/ председатель совета директоров \\/ президент \\/ собственник\",\"title_en\":\"Chairman of the Management Board \\/ Chairman of the Board of Directors \\/ President \\/ Owner\",\"order\":\"1\"},{\"id\":\"58188\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Генеральный \\/ исполнительный \\/ управляющий директор\",\"title_en\":\"General \\/ Executive \\/ Managing Director\",\"order\":\"2\"},{\"id\":\"58191\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Технический директор\",\"title_en\":\"Technical Director\",\"order\":\"3\"},{\"id\":\"58194\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Коммерческий директор\",\"title_en\":\"Commercial Director\",\"order\":\"4\"},{\"id\":\"58197\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Финансовый директор\",\"title_en\":\"Finance Director\",\"order\":\"5\"},{\"id\":\"58200\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Директор направления\",\"title_en\":\"Director of the direction\",\"order\":\"6\"},{\"id\":\"58203\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Руководитель департамента \\/ отдела\",\"title_en\":\"Head of Department \\/ Department\",\"order\":\"7\"},{\"id\":\"58206\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Менеджер \\/ специалист по продажам\",\"title_en\":\"Sales Manager \\/ Specialist\",\"order\":\"8\"},{\"id\":\"58209\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Инженер \\/ технический специалист\",\"title_en\":\"Engineer \\/ Technical Specialist\",\"order\":\"9\"},{\"id\":\"58212\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Министр \\/ заместитель министра федерального \\/ центрального ведомства\",\"title_en\":\"Minister \\/ Deputy Minister of the Federal \\/ Central Department\",\"order\":\"10\"},{\"id\":\"58215\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Министр \\/ директор департамента регионального ведомства\",\"title_en\":\"Minister \\/ Director of the Department of the Regional Department\",\"order\":\"11\"},{\"id\":\"58218\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Губернатор \\/ хоким \\/ заместитель главы субъекта \\/ региона\",\"title_en\":\"Governor \\/ Khokim \\/ Deputy head of the subject \\/ region\",\"order\":\"12\"},{\"id\":\"58221\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Директор департамента \\/ управления федерального \\/ центрального ведомства\",\"title_en\":\"Director of the Department \\/ Department of the Federal \\/ Central Department\",\"order\":\"13\"},{\"id\":\"58224\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Начальник отдела\",\"title_en\":\"Head of Department\",\"order\":\"14\"},{\"id\":\"58227\",\"pid\":\"58182\",\"alias\":null,\"title_ru\":\"Специалист\",\"title_en\":\"Specialist\",\"order\":\"15\"},{\"id\":\"58233\",\"pid\":\"58230\",\"alias\":null,\"title_ru\":\"Ознакомление с представленными продуктами и технологиями\",\"title_en\":\"Familiarization with the presented products and technologies\",\"order\":\"1\"},{\"id\":\"58236\",\"pid\":\"58230\",\"alias\":null,\"title_ru\":\"Решение задач по закупке оборудования и услуг\",\"title_en\":\"Solving tasks for the purchase of equipment and services\",\"order\":\"2\"},{\"id\":\"58239\",\"pid\":\"58230\",\"alias\":null,\"title_ru\":\"Установление новых деловых контактов и поддержание имеющихся\",\"title_en\":\"Establishing new business contacts and maintaining existing ones\",\"order\":\"3\"},{\"id\":\"58242\",\"pid\":\"58230\",\"alias\":null,\"title_ru\":\"Участие в мероприятиях деловой программы\",\"title_en\":\"Participation in business program events\",\"order\":\"4\"},{\"id\":\"58245\",\"pid\":\"58230\",\"alias\":null,\"title_ru\":\"Изучение выставки с целью будущего участия со стендом\",\"title_en\":\"Visiting the exhibition with a view to future participation with the stand\",\"order\":\"5\"},{\"id\":\"58248\",\"pid\":\"58230\",\"alias\":null,\"title_ru\":\"Личный интерес, не связанный с профессиональной деятельностью\",\"title_en\":\"Personal interest not related to a professional activity\",\"order\":\"6\"},{\"id\":\"58254\",\"pid\":\"58251\",\"alias\":null,\"title_ru\":\"Органы власти\",\"title_en\":\"Authorities\",\"order\":\"1\"},{\"id\":\"58257\",\"pid\":\"58251\",\"alias\":null,\"title_ru\":\"Бизнес\",\"title_en\":\"Business\",\"order\":\"2\"},{\"id\":\"58260\",\"pid\":\"58251\",\"alias\":null,\"title_ru\":\"Некоммерческая организация\",\"title_en\":\"Non-profit organization\",\"order\":\"3\"}]";
                JSONArray directorysArray = new JSONArray(jsonString);

                Long id;
                Long parant;
                String type;
                String title_ru;
                String title_en;
                for (int i = 0; i < directorysArray.length(); i++) {
                    JSONObject directorysJsonObject = directorysArray.getJSONObject(i);

                    id = Long.valueOf(directorysJsonObject.getString("id"));
                    parant = Long.valueOf(directorysJsonObject.getString("pid"));
                    type = directorysJsonObject.getString("alias");
                    title_ru = directorysJsonObject.getString("title_ru");
                    title_en = directorysJsonObject.getString("title_en");

                    //write in database
                    Directory directory = new Directory("RU", id, parant, type, title_ru);
                    // Created with the Russian title under "RU", then given the English title
                    // under "EN", before the single insertOrReplace.
                    directory.setTitle(title_en, "EN");
                    directoryProvider.insertOrReplace(directory);
                    db.yieldIfContendedSafely(); // allow other thread to write to db
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        // Same delete-then-reload of ankets per exposition as in synchronizeSurveys.
        try {
            db.beginTransactionNonExclusive(); // set non exclusive
            AnketProvider anketProvider = new AnketProvider(db, language);
            for (Exposition exposition:expositions) {
                try {
                    anketProvider.deleteByExpoId(exposition.getId());
                    for (Anket anket : getAnket(communicator, Long.valueOf(exposition.getId()).intValue())) {
                        anketProvider.insertOrReplace(anket);
                        db.yieldIfContendedSafely(); // allow other thread to write to db
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // Same manager-company survey pass as in synchronizeSurveys: each survey's questions are
        // replaced, and local question ids the server no longer returns are deleted.
        try {
            db.beginTransactionNonExclusive(); // set non exclusive

            for (Exposition exposition:expositions) {
                if (exposition.getManagerCompId()>0) {
                    for (Survey survey:getSurveys(communicator, Long.valueOf(exposition.getId()).intValue(), exposition.getManagerCompId())) {
                        survey.setPassed(completedSurveyIds.contains(survey.getSurveyId()));
                        surveysProvider.insertOrReplace(survey);
                        surveyIds.add(survey.getSurveyId());
                        db.yieldIfContendedSafely(); // allow other thread to write to db

                        ArrayList<SurveyQuestion> surveyQuestions = getSurveyQuestions(communicator, Long.valueOf(exposition.getId()).intValue(), exposition.getManagerCompId(), survey.getSurveyId());
                        HashSet<Integer> questionIds = surveyQuestionProvider.getQuestionsIdsBySurveyId(survey.getSurveyId());

                        for (SurveyQuestion surveysQuestion : surveyQuestions) {
                            surveysQuestion.setIsPassed(completedSurveyQuestionIds.contains(surveysQuestion.getId()));
                            surveyQuestionProvider.insertOrReplace(surveysQuestion);
                            questionIds.remove(surveysQuestion.getId());
                            db.yieldIfContendedSafely(); // allow other thread to write to db
                        }
                        for (Integer questionId : questionIds) {
                            surveyQuestionProvider.deleteByQuestionId(survey.getSurveyId(), questionId);
                        }
                    }
                }
            }


            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }


        // Purges surveys not seen in this call, together with their questions, exactly as the last
        // step of synchronizeSurveys does.
        db.beginTransactionNonExclusive(); // set non exclusive
        ArrayList<Integer> oldSurveyIds = surveysProvider.getSurveyIds();
        for (Integer id : oldSurveyIds) {
            if (!surveyIds.contains(id)){
                surveysProvider.delete(id);
                surveyQuestionProvider.deleteBySurveyId(id);
            }

            db.yieldIfContendedSafely(); // allow other thread to write to db
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Pushes every queue of local changes to the server and reports whether any counted sender
     * returned true. Each line puts the sender call before ||, so every sender runs even after an
     * earlier one returned true; with the operands swapped, short-circuiting would skip the rest.
     * Favourite uploads run but do not count toward the result, and the push token is handled
     * last.
     */
    public static boolean uploadNewData(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        DranomexHelper.logVerbose(LOG_TAG, "Called" + "uploadNewData()");
        boolean isUploadedAnyNew = false;
        isUploadedAnyNew = sendAddCart(db, context, communicator) || isUploadedAnyNew;
        isUploadedAnyNew = sendAddMeet(db, context, communicator) || isUploadedAnyNew;
        isUploadedAnyNew = sendAddSurveyAnswers(db, context, communicator) || isUploadedAnyNew;
        isUploadedAnyNew = sendSetMeetStatus(db, context, communicator) || isUploadedAnyNew;
        isUploadedAnyNew = sendAddMeetExt(db, context, communicator) || isUploadedAnyNew;
        isUploadedAnyNew = sendDelMeetExt(db, context, communicator) || isUploadedAnyNew;
        isUploadedAnyNew = sendAddMessage(db, context, communicator) || isUploadedAnyNew;
        isUploadedAnyNew = sendAddVisit(db, context, communicator) || isUploadedAnyNew;
        isUploadedAnyNew = sendAddProgramQuestion(db, context, communicator) || isUploadedAnyNew;
        isUploadedAnyNew = sendDeleteProgramQuestion(db, context, communicator) || isUploadedAnyNew;

        // Sent on every call, even when nothing changed; their results are ignored here.
        sendAddFavoriteCompanies(db, context, communicator);
        sendAddFavoritePrograms(db, context, communicator);

        AuxManager auxManager = AuxManager.getInstance(context);
        // The token is sent only when a local push token exists and differs, ignoring case, from
        // the last one the server accepted. It is saved only after sendSetDeviceToken succeeds, so
        // a failed send is retried on the next run. RELOAD_DATA clears the saved token, which
        // forces a resend.
        String currentToken = auxManager.getServerToken();
        String requestToken = auxManager.getLocalPushToken();
        if (requestToken != null &&
                !requestToken.equalsIgnoreCase(currentToken) &&
                sendSetDeviceToken(requestToken, communicator)) {
            auxManager.saveServerToken(requestToken);
        }

        return isUploadedAnyNew;
    }


    /**
     * Возвращает выставки, помеченные как ближайшие для данного пользователя системы
     *
     * @return выставки по идентификатору
     * @throws Exception если сервер вернул ошибку
     */
    public static HashMap<Integer, Exposition> getNextExpositionsForVisitorOnly(Context context, DranomexParams dranomexParams, BackendCommunicator backendCommunicator) throws Exception {

        // Throws on RES "ERROR" before recording anything. Otherwise it stores
        // GET_EXPOSITIONS_LAST_UPDATE, even when no expositions came back.
        RawGetNextExpositions getNextExpositions = backendCommunicator.getNextExpositions();
        HashMap<Integer, Exposition> expositions = new HashMap<>();

        //разбираем ответ по массиву выставок
        if (getNextExpositions.RES.equals("ERROR"))
            throw new Exception(getNextExpositions.MESSAGE);

        //запоминаем время успешной загрузки выставок
        dranomexParams.setParam("GET_EXPOSITIONS_LAST_UPDATE", String.valueOf(SystemUtils.getDateTime()));
        dranomexParams.saveParams();

        // A RECORDCOUNT below 1 returns the empty map without reading RECORDITEMS.
        if (getNextExpositions.RECORDCOUNT < 1)
            return expositions;

        for (int i = 0; i < getNextExpositions.RECORDITEMS.size(); i++) {

            //преобразуем в выставку
            Exposition tmExp = getNextExpositions.RECORDITEMS.get(i).toExposition(context);
            //помечаем что для этого профиля эта выставка точно ближайшая
            tmExp.setIsNext(1);
            // The long id is narrowed to int for the key; a later record with the same id replaces
            // the earlier exposition.
            expositions.put((int) tmExp.getId(), tmExp);
        }
        return expositions;
    }

    /**
     * Fetches only CHATMSG for the expositions that selectAvailableExpositionIds returns, starting
     * from AuxManager's chat start date, and inserts the messages in one transaction. It then
     * stores the response's SERVER_DT as the next chat start date. The new date is saved whether
     * or not an insert threw, because the catch swallows errors.
     */
    public static void getChatMsg(String language, BackendCommunicator communicator, SQLiteDatabase db) throws Exception {
        ChatMsgProvider chatMsgProvider = new ChatMsgProvider(db, language);
        ExpositionProvider expopositionProvider = new ExpositionProvider(db, language);
        HashSet<Integer> availableExpositionIds = expopositionProvider.selectAvailableExpositionIds();
        StringBuilder expoIdString = new StringBuilder();
        // Builds a comma-separated id list such as "4,9", in the HashSet's iteration order; with
        // no available expositions the list is empty.
        for (Integer expoId : availableExpositionIds) {
            if (expoIdString.length() > 0) {
                expoIdString.append(",");
            }
            expoIdString.append(expoId);
        }
        RawGetExpositionsData expositionsData = communicator.getExpositionsData(expoIdString.toString(), "CHATMSG", AuxManager.getInstance(communicator.getContext()).getChatDateStart());
        db.beginTransactionNonExclusive(); // set non exclusive
        try {
            for (RawGetChatMsg.ChatMsgRecordItem chatMsgRecordItem : expositionsData.CHATMSG.RECORDITEMS) {
                chatMsgProvider.insert(chatMsgRecordItem.toChatMsg());
                db.yieldIfContendedSafely(); // allow other thread to write to db
            }
            ServiceDranomexApi.sendStartBroadcast(communicator.getContext(), "UNREAD_MESSAGES_WAS_UPDATED", -1, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        AuxManager.getInstance(communicator.getContext()).saveChatDateStart(expositionsData.SERVER_DT);
    }

    /**
     * Получает ближайшие выставки пользователя, синхронизирует их данные
     * и удаляет из БД выставки, которых больше нет в списке
     *
     * @throws Exception если сервер вернул ошибку
     */
    public static void getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(Boolean reload, Context context, String language, DranomexParams dranomexParams, BackendCommunicator communicator, SQLiteDatabase db) throws Exception {
        // Example with stored expositions {1, 2, 3} and a server list {2, 3, 4}: 4 is inserted, 2
        // and 3 are updated, all three are synced, and 1 is removed together with its exhibitors
        // and program items. An empty server list syncs nothing and removes every stored
        // exposition.
        ExpositionProvider expositionProvider = new ExpositionProvider(db, language);
        ExhibitorProvider exhibitorProvider = new ExhibitorProvider(db, language);
        ExpoProgramItemProvider expoProgramItemProvider = new ExpoProgramItemProvider(db, language);
        // Throws when the server answers ERROR, before the database is changed.
        HashMap<Integer, Exposition> newExpositions = getNextExpositionsForVisitorOnly(context, dranomexParams, communicator);
        HashMap<Integer, Exposition> existExpositions = expositionProvider.selectAllExpositionsHashMap();

        HashSet<Exposition> syncExpositions = new HashSet<>();
        // A reload clears both saved start dates before any request, so synchronizeExpositions and
        // the next getChatMsg start without a saved date.
        if (reload) {
            AuxManager.getInstance(context).saveDateStart(null);
            AuxManager.getInstance(context).saveChatDateStart(null);
        }
        for (Map.Entry<Integer, Exposition> newExpositionEntry : newExpositions.entrySet()) {
            Exposition existExposition = existExpositions.get(newExpositionEntry.getKey());
            Exposition newExposition = newExpositionEntry.getValue();

            if (existExposition == null) {
                expositionProvider.insertOrReplace(newExposition);
            } else {
                expositionProvider.update(newExposition);
            }
            syncExpositions.add(newExposition);
        }

        // All three flags are true, so directory, FAQ and company contacts are requested every
        // time this runs.
        synchronizeExpositions(language, db, communicator, newExpositions.values(), true, true, true);

        // removeAll on the key-set view removes entries from existExpositions itself, leaving only
        // the ids the server no longer lists.
        existExpositions.keySet().removeAll(newExpositions.keySet());
        for (Integer expoId : existExpositions.keySet()) {
            expositionProvider.delete(expoId.intValue());
            exhibitorProvider.deleteByExpoId(expoId.intValue());
            expoProgramItemProvider.deleteByExpoId(expoId.intValue());
        }
    }

    /**
     * Загружает компанию с сервера и сохраняет её в БД
     *
     * @param companyId идентификатор компании
     */
    public static void getCompany(BackendCommunicator communicator, CompanyProvider companyProvider, long companyId) {
        companyProvider.insertOrReplace(communicator.getCompany(companyId).toCompany());
    }

    /**
     * Loads one exposition's exhibitors and stores each of them. An ERROR response throws. A
     * record that fails to convert or store is skipped, so the rest are still written. The raw
     * response is returned to the caller.
     */
    public static RawGetExhibitors getExhibitors(BackendCommunicator communicator, ExhibitorProvider exhibitorProvider, long expositionID) throws Exception {

        RawGetExhibitors getExhibitorRes = communicator.getExhibitors(expositionID);

        //проверяем ответ сервера
        if (getExhibitorRes.RES.equals("ERROR"))
            throw new Exception(getExhibitorRes.MESSAGE);

        for (int i = 0; i < getExhibitorRes.RECORDITEMS.size(); i++) {
            try {
                exhibitorProvider.insertOrReplace(getExhibitorRes.RECORDITEMS.get(i).toExhibitor());
            } catch (Exception e) {
                continue;
            }
        }
        return getExhibitorRes;
    }

    /**
     * Stores one exposition's program items with replace. ERROR throws, and a RECORDCOUNT below 1
     * stores nothing. A failing record, unlike in getExhibitors, ends the loop and propagates.
     */
    public static void getExpoProgramItems(BackendCommunicator communicator, ExpoProgramItemProvider expoProgramItemProvider, long expo_id) throws Exception {
        RawGetExpoProgram rawGetExpoProgram = communicator.getExpoProgram(expo_id);

        //проверяем ответ сервера
        if (rawGetExpoProgram.RES.equals("ERROR"))
            throw new Exception(rawGetExpoProgram.MESSAGE);

        if (rawGetExpoProgram.RECORDCOUNT < 1)
            return;

        for (int i = 0; i < rawGetExpoProgram.RECORDITEMS.size(); i++) {
            //сохраняем событие из деловой программы
            expoProgramItemProvider.replace(rawGetExpoProgram.RECORDITEMS.get(i).toExpoProgramItem());
        }
    }

    /**
     * Converts the exposition's anket records into a list without storing them; ERROR throws, and
     * a RECORDCOUNT below 1 gives an empty list.
     */
    public static ArrayList<Anket> getAnket(BackendCommunicator communicator, int expositionID) throws Exception {

        RawGetAnket rawGetAnket = communicator.getAnket(expositionID);
        ArrayList<Anket> anketArray = new ArrayList<>();

        //проверяем ответ сервера
        if (rawGetAnket.RES.equals("ERROR"))
            throw new Exception(rawGetAnket.MESSAGE);

        if (rawGetAnket.RECORDCOUNT < 1) {
            return anketArray;
        } else {
            for (int i = 0; i < rawGetAnket.RECORDITEMS.size(); i++) {
                anketArray.add(rawGetAnket.RECORDITEMS.get(i).toAnket());
            }
        }
        return anketArray;

    }

    /**
     * Returns the surveys of one manager company at an exposition, converted with toSurvey(false)
     * and each stamped with expositionID. Nothing is written here; ERROR throws, and a RECORDCOUNT
     * below 1 gives an empty list.
     */
    public static ArrayList<Survey> getSurveys(BackendCommunicator communicator, int expositionID, int managerCompID) throws Exception {

        RawGetSurveys rawGetSurveys = communicator.getSurveys(expositionID, managerCompID);
        ArrayList<Survey> surveyArray = new ArrayList<>();

        //проверяем ответ сервера
        if (rawGetSurveys.RES.equals("ERROR"))
            throw new Exception(rawGetSurveys.MESSAGE);

        if (rawGetSurveys.RECORDCOUNT < 1) {
            return surveyArray;
        } else {
            for (int i = 0; i < rawGetSurveys.RECORDITEMS.size(); i++) {
                Survey survey = rawGetSurveys.RECORDITEMS.get(i).toSurvey(false);
                survey.setExpositionId((long) expositionID);
                surveyArray.add(survey);
            }
        }
        return surveyArray;

    }

    /**
     * Fetches the profile behind a code for one exposition and stores it only when RES is "OK"; a
     * null or empty code, or any other response, leaves the table untouched. The JSON body is kept
     * and calcValues runs, except when isManager is true and the profile is not an exhibitor,
     * which stores a null message. Examples: isManager false keeps the message; isManager true
     * with exhibitor status keeps it; isManager true otherwise stores null.
     */
    public static void getUserProfile(CodeUserProfileProvider codeUserProfileProvider, BackendCommunicator communicator, String code, long expo_id, boolean isManager) throws Exception {
        if (code == null) return;
        if (code.length() == 0) return;
        RawIndex2GetUserProfile rawIndex2GetUserProfile = communicator.getCodeUserProfile(expo_id, code);

        //проверяем ответ сервера
        if (rawIndex2GetUserProfile.RES.equals("OK")) {

            CodeUserProfile codeUserProfile = new CodeUserProfile();
            // Set before the isExhibitor() check, which runs on this fresh object with only this
            // value assigned.
            codeUserProfile.setVisitorStatusId(rawIndex2GetUserProfile.getVisitorCardId());
            if (!isManager || codeUserProfile.isExhibitor()) {
                codeUserProfile.setMessage(rawIndex2GetUserProfile.getJSONString());
                codeUserProfile.calcValues();
            } else {
                codeUserProfile.setMessage(null);
            }
            codeUserProfile.setExpositionId((int) expo_id);
            codeUserProfile.setCode(code);

            codeUserProfileProvider.insertOrReplace(codeUserProfile);
        }
    }

    /**
     * Returns one survey's questions, each converted with the surveyID passed in; ERROR throws,
     * and a RECORDCOUNT below 1 gives an empty list.
     */
    public static ArrayList<SurveyQuestion> getSurveyQuestions(BackendCommunicator communicator, int expositionID, int managerCompID, int surveyID) throws Exception {

        RawGetSurveyQuestions rawGetSurveyQuestions = communicator.getSurveyQuestions(expositionID, managerCompID, surveyID);
        ArrayList<SurveyQuestion> questionArray = new ArrayList<>();

        //проверяем ответ сервера
        if (rawGetSurveyQuestions.RES.equals("ERROR"))
            throw new Exception(rawGetSurveyQuestions.MESSAGE);

        if (rawGetSurveyQuestions.RECORDCOUNT < 1) {
            return questionArray;
        } else {
            for (int i = 0; i < rawGetSurveyQuestions.RECORDITEMS.size(); i++) {
                questionArray.add(rawGetSurveyQuestions.RECORDITEMS.get(i).toSurveyQuestion(surveyID));
            }
        }
        return questionArray;

    }

    /**
     * Registers the push token, passing -1L as the first argument. Any exception counts as not
     * sent, so uploadNewData keeps the old saved token and tries again on the next run.
     */
    public static boolean sendSetDeviceToken(String token, BackendCommunicator communicator) {
        boolean isTokenSent;
        try {
            isTokenSent = communicator.setDeviceToken(-1L, token);
        } catch (Exception e) {
            e.printStackTrace();
            isTokenSent = false;
        }
        return isTokenSent;
    }

    /**
     * Uploads queued meeting status changes. Each queued row names its meeting by internal id,
     * while the server call needs the meeting's server id. Rows whose meeting is no longer stored
     * are therefore skipped and stay queued. A row is removed only after the server reports
     * success, and its check time is sent formatted as "yyyy-MM-dd HH:mm:ss".
     */
    public static boolean sendSetMeetStatus(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        SetMeetStatusProvider setMeetStatusProvider = new SetMeetStatusProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
        ArrayList<SetMeetStatus> setMeetStatuses = setMeetStatusProvider.selectAll();
        ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(db);
        boolean isUploadedAnyNew = false;
        for (SetMeetStatus setMeetStatus : setMeetStatuses) {
            try {
                ManagerMeet managerMeet = managerMeetProvider.selectByInternalId(setMeetStatus.getInternalMeetId());
                if (managerMeet == null){
                    continue;
                }
                boolean success = communicator.setMeetStatus(managerMeet.getId(), setMeetStatus.getStatus(), setMeetStatus.getMessage(), SystemUtils.dateLongToString(setMeetStatus.getDateCheck(), "yyyy-MM-dd HH:mm:ss"));
                if (success) {
                    isUploadedAnyNew = true;
                    setMeetStatusProvider.delete(setMeetStatus.getId());
                    DranomexHelper.logVerbose("LOG", "Удаляем sendSetMeetStatus " + setMeetStatus.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
                DranomexHelper.logError("UpdateDataProcessor", "", e);
            }
        }
        return isUploadedAnyNew;
    }

    /**
     * Reads survey_answers directly from the table and uploads each row, deleting it once
     * addSurveyAnswer returns true. An empty table returns false without any request. A failing
     * row is logged and kept for the next run.
     */
    public static boolean sendAddSurveyAnswers(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        boolean isUploadedAnyNew = false;
        Cursor cursor = db.query("survey_answers", null, null, null, null, null, null);

        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }

        // Создаем образец формата даты
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // One Date object is reused, and setTime moves it for each row.
        Date date = new Date();
        do {
            try {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                long compid = cursor.getLong(cursor.getColumnIndex("company_id"));
                long expoid = cursor.getLong(cursor.getColumnIndex("expo_id"));
                long surveyid = cursor.getLong(cursor.getColumnIndex("survey_id"));
                String cardKey = cursor.getString(cursor.getColumnIndex("card_key"));
                long quisiontid = cursor.getLong(cursor.getColumnIndex("question_id"));
                String answervalues = cursor.getString(cursor.getColumnIndex("answer_values"));
                String answervalotherue = cursor.getString(cursor.getColumnIndex("answer_value_other"));
                long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

                // The timestamp column holds seconds, multiplied here into the milliseconds Date
                // expects; a stored 90 becomes 90000.
                date.setTime(timestamp * 1000);
                boolean needDelete = communicator.addSurveyAnswer(compid, expoid, surveyid, cardKey, quisiontid, answervalues, answervalotherue, sdf.format(date), cursor.getString(cursor.getColumnIndex("lang")));
                if (needDelete) {
                    //если удачно загрузили, удаляем из локальной бд
                    db.delete("survey_answers", "_id" + " = ?", new String[]{String.valueOf(id)});
                }
                isUploadedAnyNew = needDelete || isUploadedAnyNew;
            } catch (Exception e) {
                e.printStackTrace();
                DranomexHelper.logError("UpdateDataProcessor", "", e);
            }
        } while (cursor.moveToNext());

        cursor.close();
        return isUploadedAnyNew;
    }

    /**
     * Sends deletions for program questions marked locally for deletion, and removes a local row
     * only when the server answers OK. The result becomes true after any call returns without
     * throwing, whatever its RES, so a rejected deletion still counts as uploaded.
     */
    public static boolean sendDeleteProgramQuestion(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        ProgramQuestionsProvider provider = new ProgramQuestionsProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
        boolean success = false;
        ArrayList<ProgramQuestion> questions = provider.selectMarkedToDelete();
        for (ProgramQuestion question : questions) {
            try {
                if (communicator.apiDelProgramQuestion(question.getProgramQuestionId()).RES.equalsIgnoreCase("OK")){
                    provider.deleteByInternalId(question.getInternalId());
                }
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                DranomexHelper.logError("UpdateDataProcessor", "", e);
            }
        }
        return success;
    }

    /**
     * Uploads questions not yet transferred, with their program, speaker and parent-question ids.
     * On OK, the server-assigned ID is stored through updateProgramQuestionId. As in
     * sendDeleteProgramQuestion, any call that does not throw sets the result to true.
     */
    public static boolean sendAddProgramQuestion(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        ProgramQuestionsProvider programQuestionsProvider = new ProgramQuestionsProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
        boolean success = false;
        ArrayList<ProgramQuestion> questions = programQuestionsProvider.selectAllNotTransferred();
        for (ProgramQuestion question : questions) {
            try {
                RawAddProgramQuestion newQuestion = communicator.apiAddProgramQuestion(question.getProgramId(), question.getSpeakerId(), question.getPidQuestion(), question.getQuestionText());
                if (newQuestion.RES.equalsIgnoreCase("OK")){
                    question.setProgramQuestionId(newQuestion.ID);
                    programQuestionsProvider.updateProgramQuestionId(question);
                }
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                DranomexHelper.logError("UpdateDataProcessor", "", e);
            }
        }
        return success;
    }

    /**
     * Uploads queued visits, deleting each once apiAddVizit returns true. Any call that returns
     * without throwing makes the result true, so a visit the server declined still counts while
     * staying queued.
     */
    public static boolean sendAddVisit(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        AddVisitProvider addVisitProvider = new AddVisitProvider(db);
        boolean isUploadedAnyNew = false;
        ArrayList<AddVisit> addVisits = addVisitProvider.selectAll();
        for (AddVisit addVisit : addVisits) {
            try {
                boolean needDelete = communicator.apiAddVizit(addVisit.getCardKey(), addVisit.getDateCheck(), addVisit.getCompId(), addVisit.getExpositionId(), addVisit.getItems());
                if (needDelete) {
                    addVisitProvider.deleteById(addVisit.getId());
                }
                isUploadedAnyNew = true;
            } catch (Exception e) {
                e.printStackTrace();
                DranomexHelper.logError("UpdateDataProcessor", "", e);
            }
        }
        return isUploadedAnyNew;
    }

    /**
     * Sends deletions of trashed meeting extensions. When the parent meeting is missing, or its
     * server id is 0 or less, there is no server meeting id to send, so the row is only removed
     * locally.
     */
    public static boolean sendDelMeetExt(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
        ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(db);
        boolean isUploadedAnyNew = false;
        ArrayList<ManagerMeetExt> trashedManagerMeetExt = managerMeetExtProvider.selectAllTrashed();
        for (ManagerMeetExt managerMeetExt : trashedManagerMeetExt) {
            try {
                ManagerMeet managerMeet = managerMeetProvider.selectByInternalId(managerMeetExt.getInternalMeetId());
                // если не можем найти место встречи, то скорее всего её удалили с сервера, просто удаляем локально
                if (managerMeet == null || managerMeet.getId()<=0){
                    managerMeetExtProvider.deleteByInternalMeetExtId(managerMeetExt.getInternalMeetExtId());
                    continue;
                }
                boolean needDelete = communicator.delMeetExt(managerMeetExt, managerMeet.getExpositionId(), managerMeet.getId());
                if (needDelete) {
                    managerMeetExtProvider.deleteByInternalMeetExtId(managerMeetExt.getInternalMeetExtId());
                }
                isUploadedAnyNew = true;
            } catch (Exception e) {
                e.printStackTrace();
                DranomexHelper.logError("UpdateDataProcessor", "", e);
            }
        }


        return isUploadedAnyNew;
    }

    /**
     * Sends the full favourite-company set of each exposition as a comma list. For example, rows
     * (5, 10), (5, 11) and (6, 12) give "10,11" for exposition 5 and "12" for exposition 6. With
     * no favourites at all, an empty list is sent for each activated exposition; when some exist,
     * expositions without any are not sent. One exception stops the remaining requests.
     */
    public static boolean sendAddFavoriteCompanies(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        FavCompProvider favCompProvider = new FavCompProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
        ArrayList<FavComp> listFavComp = favCompProvider.selectAll();
        HashMap<Long, StringBuilder> favoriteCompanies = new HashMap<>();
        for (FavComp favComp : listFavComp) {
            if (favoriteCompanies.get(favComp.getExpositionId()) == null) {
                favoriteCompanies.put(favComp.getExpositionId(), new StringBuilder());
            }
            StringBuilder stringBuilder = favoriteCompanies.get(favComp.getExpositionId());
            if (stringBuilder.length() > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(favComp.getCompanyId());
        }
        boolean isUploadedAnyNew = false;
        try {
            if (listFavComp.isEmpty()) {
                ExpositionProvider expositionProvider = new ExpositionProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
                for (Exposition exposition : expositionProvider.selectActivatedExpositionsAsManagerOrVisitor()) {
                    if (communicator.updFavCompany(exposition.getId(), "", 2).RES.equals("OK")) {
                        isUploadedAnyNew = true;
                    }
                }
            } else {
                for (Map.Entry<Long, StringBuilder> longStringBuilderEntry : favoriteCompanies.entrySet()) {
                    if (communicator.updFavCompany(longStringBuilderEntry.getKey(), longStringBuilderEntry.getValue().toString(), 2).RES.equals("OK")) {
                        isUploadedAnyNew = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DranomexHelper.logError("UpdateDataProcessor", "", e);

        }
        return isUploadedAnyNew;
    }

    /**
     * Same grouping and empty-list handling as sendAddFavoriteCompanies, using program ids per
     * exposition.
     */
    public static boolean sendAddFavoritePrograms(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        FavProgramProvider favProgramProvider = new FavProgramProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
        ArrayList<FavProgr> listFavProgr = favProgramProvider.selectAll();
        HashMap<Long, StringBuilder> favoritePrograms = new HashMap<>();
        for (FavProgr favProgr : listFavProgr) {
            if (favoritePrograms.get(favProgr.getExpositionId()) == null) {
                favoritePrograms.put(favProgr.getExpositionId(), new StringBuilder());
            }
            StringBuilder stringBuilder = favoritePrograms.get(favProgr.getExpositionId());
            if (stringBuilder.length() > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(favProgr.getProgramId());
        }
        boolean isUploadedAnyNew = false;
        try {
            if (listFavProgr.isEmpty()) {
                ExpositionProvider expositionProvider = new ExpositionProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
                for (Exposition exposition : expositionProvider.selectActivatedExpositionsAsManagerOrVisitor()) {
                    if (communicator.updFavProgram(exposition.getId(), "", 2).RES.equals("OK")) {
                        isUploadedAnyNew = true;
                    }
                }
            } else {
                for (Map.Entry<Long, StringBuilder> longStringBuilderEntry : favoritePrograms.entrySet()) {
                    if (communicator.updFavProgram(longStringBuilderEntry.getKey(), longStringBuilderEntry.getValue().toString(), 2).RES.equals("OK")) {
                        isUploadedAnyNew = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DranomexHelper.logError("UpdateDataProcessor", "", e);
        }
        return isUploadedAnyNew;
    }

    /**
     * Uploads queued messages, removing each on an OK response; as with visits, any call that
     * returns sets the result to true.
     */
    public static boolean sendAddMessage(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        AddMessageProvider addMessageProvider = new AddMessageProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
        boolean isUploadedAnyNew = false;
        ArrayList<AddMessage> parcels = addMessageProvider.selectAll();
        for (AddMessage parcel : parcels) {
            try {
                if (communicator.addMessage(parcel.getMessage()).RES.equals("OK")) {
                    addMessageProvider.deleteById(parcel.getId());
                }
                isUploadedAnyNew = true;
            } catch (Exception e) {
                e.printStackTrace();
                DranomexHelper.logError("UpdateDataProcessor", "", e);
            }
        }
        return isUploadedAnyNew;
    }

    /**
     * Uploads stored profiles with addCart and deletes each one the call confirms. It returns
     * false in every case, so these uploads never make uploadNewData report new data or open the
     * 15-minute gate.
     */
    public static boolean sendAddCart(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        ProfileProvider profileProvider = new ProfileProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
        ArrayList<Profile> profiles = profileProvider.selectAllProfiles();
        for (Profile profile : profiles) {
            try {
                boolean needDelete = communicator.addCart(profile);
                if (needDelete) {
                    profileProvider.delete(profile.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Uploads meetings created locally. A result of 0 or more is the server id: it is stored, the
     * meeting is marked as no longer local, and the row is replaced. sendAddMeetExt and
     * sendSetMeetStatus then read that id through getId(). A negative result leaves the meeting
     * unchanged.
     */
    public static boolean sendAddMeet(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(db);
        boolean isUploadedAnyNew = false;
        ArrayList<ManagerMeet> createdManagerMeets = managerMeetProvider.selectCreatedLocal();
        for (ManagerMeet createdManagerMeet : createdManagerMeets) {
            try {
                long addIndex2ApiMeetRes = communicator.addMeet(createdManagerMeet.getMeetNum(), createdManagerMeet.getCartGuid(), createdManagerMeet.getExpositionId(), createdManagerMeet.getCompanyId());
                if (addIndex2ApiMeetRes >= 0) {
                    isUploadedAnyNew = true;
                    createdManagerMeet.setId(addIndex2ApiMeetRes);
                    createdManagerMeet.setCreatedLocal(false);
                    managerMeetProvider.replace(createdManagerMeet);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isUploadedAnyNew;
    }

    /**
     * Uploads the avatar image at the profile's new-avatar path, deletes that file after an OK
     * response, and returns true only in that case. Before the path is read, the profile is
     * requested from the server by e-mail and reloaded through UserProfileManager. An empty path
     * returns false without uploading.
     */
    public static boolean sendUpdUserProfileAvatar(Context context, BackendCommunicator communicator) {
        UserProfile userProfile = UserProfile.getInstance();
        communicator.getUserProfile(userProfile.getEmail());
        new UserProfileManager(context).load();
        String pathAvatar = userProfile.getNewAvatarPath();
        if (TextUtils.isEmpty(pathAvatar)) return false;
        boolean needDelete = false;
        try {
            needDelete = communicator.updUserAvatar(pathAvatar, "").RES.equals("OK");

            //после успешной загрузки аватара, удаляем файл
            if (needDelete) {
                File file = new File(pathAvatar);
                if (file.exists()) {
                    boolean deleteFileRes = file.delete();
                    DranomexHelper.logVerbose("sendUpdUserProfileAvatar", "Удаляем файл: " + file.getAbsolutePath() + ", результат = " + deleteFileRes);
                }
            }
        } catch (Exception e) {
            DranomexHelper.logError("LOG_TAG", "Unable to sendUpdUserProfileAvatar", e);
        }
        return needDelete;
    }

    /**
     * Uploads meeting extensions that have not yet been transferred. The parent meeting must
     * already have a server id above 0; otherwise the extension waits for a later run. On success,
     * the server extension id is stored, a server file path, when returned, replaces the local
     * one, and the local upload file is deleted.
     */
    public static boolean sendAddMeetExt(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
        ArrayList<ManagerMeetExt> managerMeetExts = managerMeetExtProvider.selectAllNotTransferred();
        boolean isUploadedAnyNew = false;
        ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(db);
        for (ManagerMeetExt managerMeetExt : managerMeetExts) {
            try {
                ManagerMeet managerMeet = managerMeetProvider.selectByInternalId(managerMeetExt.getInternalMeetId());
                long apiMeetId = managerMeet.getId();
                if (apiMeetId > 0) {
                    RawAddMeetExt addMeetExt = communicator.addMeetExt(apiMeetId, managerMeetExt.getType(), managerMeetExt.getMsg(), managerMeetExt.getFilePath(), managerMeetExt.getDateCheck());
                    if (addMeetExt.meet_ext_id > 0) {
                        isUploadedAnyNew = true;
                        managerMeetExtProvider.updateApiMeetExtId(managerMeetExt.getInternalMeetExtId(), addMeetExt.meet_ext_id);
                        // Built before setFilePath below, so it still points at the local file
                        // that was uploaded, not at the server path.
                        File file = new File(managerMeetExt.getFilePath());
                        if (addMeetExt.file.length() > 0) {
                            managerMeetExt.setFilePath(addMeetExt.file);
                            managerMeetExt.setApiMeetExtId(addMeetExt.meet_ext_id);
                            managerMeetExtProvider.updateByApiMeetExtId(managerMeetExt);
                        }
                        //после успешной загрузки файла, удаляем файл
                        if (file.exists()) {
                            boolean deleteFileRes = file.delete();
                            DranomexHelper.logVerbose("sendAddMeetExt", "Удаляем файл: " + file.getAbsolutePath() + ", результат = " + deleteFileRes);
                        }
                    }
                } else {
                    DranomexHelper.logVerbose("sendAddMeetExt", "apiMeetId is null");
                }
            } catch (Exception e) {
                DranomexHelper.logError("LOG_TAG", "Unable to add_meet_ext", e);
            }
        }
        return isUploadedAnyNew;
    }

    /**
     * Applies the server's meeting changes since dateStart. A record with trash 1 removes a known
     * meeting together with its extensions. Any other record inserts or updates the meeting and
     * then refreshes its extensions and the profile of its cart GUID. ERROR throws before any
     * change, and an exception in one meeting's extension refresh stops the remaining meetings.
     */
    public static void updateManagerMeets(BackendCommunicator communicator, SQLiteDatabase db, String dateStart, ManagerMeetProvider managerMeetProvider, ManagerMeetExtProvider managerMeetExtProvider, CodeUserProfileProvider codeUserProfileProvider, ExpositionProvider expositionProvider) throws Exception {
        RawGetManagerMeets rawGetManagerMeets = communicator.getManagerMeets(dateStart);

        //разбираем ответ по массиву встреч
        if (rawGetManagerMeets.RES.equals("ERROR"))
            throw new Exception(rawGetManagerMeets.MESSAGE);

        // Per exposition, the visitor-status flag that is later passed as isManager to
        // getUserProfile; expositions missing from the map count as false.
        HashMap<Long,Boolean> expoIsVisitorMap = expositionProvider.selectAllExpositionsVisitorStatus();
        for (int i = 0; i < rawGetManagerMeets.RECORDITEMS.size(); i++) {
            long meet_id = rawGetManagerMeets.RECORDITEMS.get(i).id;
            long trash = rawGetManagerMeets.RECORDITEMS.get(i).trash;
            DranomexHelper.logVerbose(LOG_TAG, String.format(Locale.US, "%d updateManagerMeets %d", rawGetManagerMeets.RECORDITEMS.size()-i, meet_id));
            boolean isNew = false;
            ManagerMeet managerMeet = managerMeetProvider.selectByApiMeetId(meet_id);

            if (trash == 1) {
                //удалены на сервере
                if (managerMeet != null) {
                    // Extensions are removed first, by the meeting's internal id, before the
                    // meeting row itself is deleted.
                    managerMeetExtProvider.deleteByInternalMeetId(managerMeet.getInternalId());
                    managerMeetProvider.deleteByMeetId(meet_id);
                }
            } else {
                if (managerMeet == null) {
                    isNew = true;
                    managerMeet = new ManagerMeet(meet_id);
                }
                managerMeet.setCartGuid(rawGetManagerMeets.RECORDITEMS.get(i).cart_guid);
                managerMeet.setExpositionId(rawGetManagerMeets.RECORDITEMS.get(i).exposition_id);
                managerMeet.setDate(SystemUtils.StringToDateLong(rawGetManagerMeets.RECORDITEMS.get(i).date));
                managerMeet.setStatus(rawGetManagerMeets.RECORDITEMS.get(i).status);
                managerMeet.setOtherManager(rawGetManagerMeets.RECORDITEMS.get(i).other_manager);
                // Every meeting the server sends is marked as not archived.
                managerMeet.setIsArchived(false);
                managerMeet.setCompanyId(rawGetManagerMeets.RECORDITEMS.get(i).company_id);
                managerMeet.setMeetNum(rawGetManagerMeets.RECORDITEMS.get(i).meet_num);
                managerMeet.setOtherManager(rawGetManagerMeets.RECORDITEMS.get(i).other_manager);

                if (isNew) {
                    // insert returns the new internal id. It is stored on the object because
                    // updateManagerMeetExt links extensions through getInternalId().
                    managerMeet.setInternalId(managerMeetProvider.insert(managerMeet));
                } else {
                    managerMeetProvider.updateByInternalMeetId(managerMeet);
                }

                boolean isExposition = false;
                Long expositionId = managerMeet.getExpositionId();
                if (expoIsVisitorMap.containsKey(expositionId)){
                    isExposition = expoIsVisitorMap.get(expositionId);
                }

                updateManagerMeetExt(communicator, managerMeet, managerMeetExtProvider, codeUserProfileProvider, isExposition);
            }
        }
    }

    /**
     * Refreshes one meeting's extensions from the server. Before looking at them, it refreshes the
     * profile for the meeting's cart GUID, so the profile is updated even when the meeting has no
     * extensions. A record with trash 1 removes a known extension; other records are inserted or
     * updated by server id and linked to the meeting's internal id.
     */
    private static void updateManagerMeetExt(final BackendCommunicator communicator, final ManagerMeet managerMeet, final ManagerMeetExtProvider managerMeetExtProvider, final CodeUserProfileProvider codeUserProfileProvider, boolean isExposition) throws Exception {
        RawGetManagerMeetExt rawGetManagerMeetExt = communicator.getManagerMeetExt(managerMeet.getId());
        //разбираем ответ по массиву встреч
        if (rawGetManagerMeetExt.RES.equals("ERROR"))
            throw new Exception(rawGetManagerMeetExt.MESSAGE);

        getUserProfile(codeUserProfileProvider, communicator, managerMeet.getCartGuid(), managerMeet.getExpositionId(), isExposition);

        // A null list, or a count of 0 or less, means there is nothing to apply.
        if (rawGetManagerMeetExt.RECORDITEMS == null || rawGetManagerMeetExt.RECORDCOUNT <= 0) {
            return;
        }

        for (int i = 0; i < rawGetManagerMeetExt.RECORDITEMS.size(); i++) {
            long meet_ext_id = rawGetManagerMeetExt.RECORDITEMS.get(i).id;
            long trash = rawGetManagerMeetExt.RECORDITEMS.get(i).trash;
            ManagerMeetExt managerMeetExt = managerMeetExtProvider.selectByApiMeetExtId(meet_ext_id);

            if (trash == 1) {
                //удалены на сервере
                if (managerMeetExt != null) {
                    managerMeetExtProvider.deleteByInternalMeetExtId(managerMeetExt.getInternalMeetExtId());
                }
            } else {
                boolean isNew = false;
                if (managerMeetExt == null) {
                    isNew = true;
                    managerMeetExt = new ManagerMeetExt(meet_ext_id);
                }
                managerMeetExt.setInternalMeetId(managerMeet.getInternalId());
                managerMeetExt.setType(rawGetManagerMeetExt.RECORDITEMS.get(i).type);
                managerMeetExt.setDateCreated(SystemUtils.StringToDateLong(rawGetManagerMeetExt.RECORDITEMS.get(i).created));
                managerMeetExt.setDateCheck(SystemUtils.StringToDateLong(rawGetManagerMeetExt.RECORDITEMS.get(i).datecheck));
                managerMeetExt.setMsg(rawGetManagerMeetExt.RECORDITEMS.get(i).msg);
                managerMeetExt.setFilePath(rawGetManagerMeetExt.RECORDITEMS.get(i).filepath);
                managerMeetExt.setTrash(rawGetManagerMeetExt.RECORDITEMS.get(i).trash);
                managerMeetExt.setAuthorId(rawGetManagerMeetExt.RECORDITEMS.get(i).author_id);

                if (isNew) {
                    managerMeetExtProvider.insert(managerMeetExt);
                } else {
                    managerMeetExtProvider.updateByApiMeetExtId(managerMeetExt);
                }
            }
        }
    }

    /**
     * Posts, or replaces, the progress notification under NOTIFICATION_ID with an indeterminate
     * progress bar; tapping it opens StartActivity and dismisses it. On Android 8 and later, a
     * low-importance channel without lights or vibration is created first, as notifications there
     * require; creating an existing channel id again is allowed. Any exception is printed, so a
     * notification failure does not stop the sync.
     */
    public static void sendNotificationProgress(Context context, int max, int prog, boolean ind) {
        Log.d("LOG_TAG", max + " " + prog + " " + ind);
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String name = context.getResources().getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel channel = new NotificationChannel("notification_" + NOTIFICATION_ID, name, importance);
                channel.enableLights(false);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
                builder = new Notification.Builder(context, channel.getId());
            } else {
                builder = new Notification.Builder(context);
            }
            Intent intent = new Intent(context, StartActivity.class);
            PendingIntent pi = null;
            // FLAG_IMMUTABLE is added from Android 6 on, where the flag exists; Android 12 and
            // later reject PendingIntents that set neither mutability flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pi = PendingIntent.getActivity(context, 0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT |
                                PendingIntent.FLAG_IMMUTABLE
                );
            } else {
                pi = PendingIntent.getActivity(context, 0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.setAutoCancel(true);
            builder.setContentTitle(context.getString(R.string.notify_title));
            builder.setSmallIcon(R.drawable.ic_stat_logo_symbol);
            builder.setContentIntent(pi);
            String notify_action_load_in_progress = context.getString(R.string.notify_load_in_progress);
            builder.setProgress(max, max, true);

            notificationManager.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels whatever sendNotificationProgress last posted under NOTIFICATION_ID; cancelling when
     * nothing is shown has no effect.
     */
    public static void clearNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
