/*
 * Robolectric tests that start ServiceDranomexApi with one or more command intents and then check
 * two sides: the signed-in user's local SQLite tables, and the rows the in-process BackendServer
 * from AppHarness has stored. setUp must sign in and save the profile first, because db() opens
 * the database keyed by the user GUID held in UserProfile. run() sends each command through
 * startCommand and polls the app's broadcast intents until one finish report per command has
 * arrived. queue() and queueMeet() write pending rows straight into local tables, and serverRows()
 * counts the stored server rows that match a field value.
 */
package com.dranomex.leader.nadc.service;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.nadc.AppHarness;
import com.dranomex.leader.nadc.communicator.BackendCommunicator;
import com.dranomex.leader.nadc.communicator.CommunicatorFactory;
import com.dranomex.leader.nadc.providers.ExhibitorProvider;
import com.dranomex.leader.nadc.providers.FavComp;
import com.dranomex.leader.nadc.providers.FavCompProvider;
import com.dranomex.leader.nadc.providers.FavProgr;
import com.dranomex.leader.nadc.providers.FavProgramProvider;
import com.dranomex.leader.nadc.providers.ManagerMeet;
import com.dranomex.leader.nadc.providers.ManagerMeetExt;
import com.dranomex.leader.nadc.providers.ManagerMeetExtProvider;
import com.dranomex.leader.nadc.providers.ManagerMeetProvider;
import com.dranomex.leader.nadc.providers.ProgramQuestion;
import com.dranomex.leader.nadc.providers.ProgramQuestionsProvider;
import com.dranomex.leader.nadc.providers.SetMeetStatus;
import com.dranomex.leader.nadc.providers.SetMeetStatusProvider;
import com.dranomex.leader.nadc.providers.SurveyProvider;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.userProfile.UserProfileManager;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background sync: ServiceDranomexApi runs its callers' commands against the backend
 * stand-in, signed in as the manager of company 101.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceDranomexApiTest {
    /**
     * Badge GUID used as the cart key of every queued meet and visit; the upload test finds it
     * again in the server's MEETS.cart_guid and VIZITS.cartkey.
     */
    private static final String VISITOR_GUID = "c0a80001-0000-4000-8000-000000002001";
    /**
     * Server returned by AppHarness.start; serverRows reads its stored rows to see what an upload
     * delivered.
     */
    private BackendServer mServer;
    private Application mApp;

    /**
     * Signs in as LoginModel does and saves the profile, without LoginActivity's own first
     * download, which is left to the service (as LoginActivity does when that download fails).
     */
    @Before
    public void setUp() throws Exception {
        // Started again for every test and stopped in tearDown, so no server rows carry over
        // between tests.
        mServer = AppHarness.start();
        mApp = RuntimeEnvironment.getApplication();
        // Every provider in these tests is also opened with "ru", matching this saved language.
        AuxManager.getInstance(mApp).saveDesiredLanguage("ru");
        BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
        communicator.initialize(mApp);
        // If this sign-in fails, the whole test stops here and never reaches a command run without
        // a session.
        assertTrue(communicator.logIn("manager@company.example", "manager1"));
        new UserProfileManager(mApp).save();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void syncDataFillsTheTables() throws Exception {
        // run returns the command names from the finish reports, so this checks that exactly one
        // SYNC_DATA run finished; the table counts below depend on the server's seeded data.
        assertEquals(Arrays.asList("SYNC_DATA"), run(ServiceDranomexApi.SYNC_DATA));

        SQLiteDatabase db = db();
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "Exhibitors"));
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "ExpoProgramItems"));
        assertNotNull(new SurveyProvider(db, "ru").select(12));
        // The downloaded meet and its extra are linked by the local internal id, not by the server
        // ids 1701 and 1801.
        ManagerMeet meet = new ManagerMeetProvider(db).selectByApiMeetId(1701);
        assertEquals("1", meet.getMeetNum());
        assertEquals(meet.getInternalId(), new ManagerMeetExtProvider(db, "ru").selectByApiMeetExtId(1801).getInternalMeetId());
    }

    @Test
    public void uploadDataSendsTheQueuesAndClearsThem() throws Exception {
        SQLiteDatabase db = db();
        new FavCompProvider(db, "ru").insert(new FavComp(1, 103));
        ProgramQuestion question = new ProgramQuestion();
        question.setProgramId(301);
        question.setQuestionText("Когда начало?");
        new ProgramQuestionsProvider(db, "ru").insertOrReplace(question);
        // The local row id returned here becomes the internalMeetId of the extra and the status
        // below, so both are sent against this meet.
        long meetId = queueMeet(db, 101);
        ManagerMeetExt ext = new ManagerMeetExt();
        ext.setInternalMeetId(meetId);
        ext.setType(5);
        ext.setMsg("Итоги встречи");
        new ManagerMeetExtProvider(db, "ru").insert(ext);
        SetMeetStatus status = new SetMeetStatus();
        status.setInternalMeetId(meetId);
        status.setStatus(2);
        new SetMeetStatusProvider(db, "ru").insert(status);
        // queue stores every value as a string, so numbers such as 1700000000 go in as text.
        queue(db, "survey_answers", "expo_id", 1, "company_id", 0, "survey_id", 11, "card_key", "2-1", "question_id", 111,
                "answer_values", "Да", "answer_value_other", "", "timestamp", 1700000000, "lang", "ru");
        queue(db, "support_request", "message", "Помогите");
        queue(db, "AddVisits", "cardkey", VISITOR_GUID, "datecheck", "2024-01-01 10:00:00", "expoId", 1, "compId", 101,
                "standId", 0, "items", "");
        queue(db, "Profiles", "card_key", "NEW-1", "datecheck", "2024-01-01 10:00:00", "firstname", "Пётр", "secondname", "",
                "lastname", "Новиков", "email", "new@company.example", "exposition_id", 1, "mobile_phone", "", "city", "",
                "company", "", "phone", "", "post", "", "email_biz", "", "website", "", "language", "ru");
        // After the upload this token should appear on the server's account row and also be
        // returned as the server token.
        AuxManager.getInstance(mApp).saveLocalPushToken("token-1");

        assertEquals(Arrays.asList("UPLOAD_DATA"), run(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA));

        // Each check expects exactly one matching server row, so a queue item that was sent twice
        // would also fail.
        assertEquals(1, serverRows("FAV_COMP", "company_id", "103"));
        assertEquals(1, serverRows("PROGRAM_QUESTIONS", "questiontext", "Когда начало?"));
        assertEquals(1, serverRows("MEETS", "cart_guid", VISITOR_GUID));
        // The queued status 2 must reach the server's copy of the meet created from the queued
        // local meet.
        assertEquals(1, serverRows("MEETS", "status", "2"));
        assertEquals(1, serverRows("MEET_EXT", "msg", "Итоги встречи"));
        assertEquals(1, serverRows("SURVEY_ANSWERS", "question_id", "111"));
        assertEquals(1, serverRows("MESSAGES", "msg", "Помогите"));
        assertEquals(1, serverRows("VIZITS", "cartkey", VISITOR_GUID));
        assertEquals(1, serverRows("VISITORS", "_guid", "NEW-1"));
        assertEquals(1, serverRows("ACCOUNTS", "_token", "token-1"));
        // After sending, the upload leaves every plain queue table empty.
        for (String table : new String[]{"survey_answers", "support_request", "AddVisits", "Profiles", "SetMeetStatuses"}) {
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
        }
        // Rows that are kept locally, rather than deleted, must no longer be selected as pending.
        assertTrue(new ManagerMeetProvider(db).selectCreatedLocal().isEmpty());
        assertTrue(new ManagerMeetExtProvider(db, "ru").selectAllNotTransferred().isEmpty());
        assertTrue(new ProgramQuestionsProvider(db, "ru").selectAllNotTransferred().isEmpty());
        assertEquals("token-1", AuxManager.getInstance(mApp).getServerToken());
    }

    /** A reload with an upload queued behind it: each reports its own command when it finishes. */
    @Test
    public void reloadDataKeepsTheUnsentQueueAndRefills() throws Exception {
        run(ServiceDranomexApi.SYNC_DATA);
        SQLiteDatabase db = db();
        // This exhibitor exists only locally, so once the reload has run it must be gone.
        queue(db, "Exhibitors", "company_id", 103, "exposition_id", 1, "space_number", "Z9");
        // Company 103 is not this manager's, so add_meet refuses the meet and it stays queued
        queueMeet(db, 103);

        // Both commands are started back to back, and the list order shows that the reload
        // reported its finish before the upload.
        assertEquals(Arrays.asList("RELOAD_DATA", "UPLOAD_DATA"),
                run(ServiceDranomexApi.RELOAD_DATA, ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA));

        // The handle is fetched again after the reload instead of reusing the one taken before it.
        db = db();
        assertNull(new ExhibitorProvider(db, "ru").select(1, 103));
        assertEquals("A12", new ExhibitorProvider(db, "ru").select(1, 101).getSpaceNumber());
        assertNotNull(new ManagerMeetProvider(db).selectByApiMeetId(1701));
        // The refused meet is still pending, while the downloaded meet 1701 has been restored by
        // the reload.
        assertEquals(103, new ManagerMeetProvider(db).selectCreatedLocal().get(0).getCompanyId());
    }

    /** A favourite removed on the device stays removed through the sync that follows. */
    @Test
    public void syncDropsFavouritesTheServerTrashed() throws Exception {
        run(ServiceDranomexApi.SYNC_DATA);
        // The favourites are first sent by the upload, then deleted on the device only, so the
        // next sync must not bring them back.
        new FavCompProvider(db(), "ru").replace(new FavComp(1, 101));
        FavProgr program = new FavProgr();
        program.setExpositionId(1);
        program.setProgramId(302);
        new FavProgramProvider(db(), "ru").replace(program);
        run(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA);
        new FavCompProvider(db(), "ru").deleteByCompanyId(1, 101);
        new FavProgramProvider(db(), "ru").deleteByExpoProgramId(1, 302);

        run(ServiceDranomexApi.SYNC_DATA_NO_TIMEOUT);

        assertTrue(new FavCompProvider(db(), "ru").selectAll().isEmpty());
        assertTrue(new FavProgramProvider(db(), "ru").selectAll().isEmpty());
    }

    /** As after a restart: the profile is stored but not yet loaded when the service starts. */
    @Test
    public void serviceStartedAloneUsesTheStoredUsersDatabase() throws Exception {
        // The row is queued while the profile is still complete, because db() reads the user GUID
        // from UserProfile.
        queue(db(), "support_request", "message", "Помогите");
        UserProfile.getInstance().setCartGuid(null);
        UserProfile.getInstance().setUserId(0);

        // The upload must still reach the server after the cart GUID and user id were cleared.
        run(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA);

        assertEquals(1, serverRows("MESSAGES", "msg", "Помогите"));
    }

    @Test
    public void deletedExtraOfAMeetNotOnTheServerIsOnlyDroppedLocally() {
        SQLiteDatabase db = db();
        ManagerMeetExt ext = new ManagerMeetExt();
        // The meet is created locally only and has no server id, so the trashed extra has nothing
        // to delete on the server.
        ext.setInternalMeetId(queueMeet(db, 101));
        ext.setTrash(1);
        ManagerMeetExtProvider provider = new ManagerMeetExtProvider(db, "ru");
        provider.insert(ext);

        BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
        communicator.initialize(mApp);
        // Called directly rather than through the service; false is expected, and the trashed
        // extra must still be removed from the local table.
        assertFalse(SyncDataProcessor.sendDelMeetExt(db, mApp, communicator));
        assertTrue(provider.selectAll().isEmpty());
    }

    private SQLiteDatabase db() {
        // Opens the database of whichever user GUID UserProfile holds at the moment of the call.
        return DatabaseManager.getInstance(mApp, UserProfile.getInstance().getUserGuid()).getDb();
    }

    /**
     * Builds a meet flagged createdLocal in exposition 1 for the given company, with meet number
     * "7", and returns the local row id from insert.
     */
    private long queueMeet(SQLiteDatabase db, long companyId) {
        ManagerMeet meet = new ManagerMeet();
        meet.setExpositionId(1);
        meet.setCompanyId(companyId);
        meet.setCartGuid(VISITOR_GUID);
        meet.setMeetNum("7");
        meet.setCreatedLocal(true);
        return new ManagerMeetProvider(db).insert(meet);
    }

    /**
     * The pairs alternate column name and value, as in ("message", "Помогите"); an odd count
     * throws at pairs[i + 1]. SQLiteDatabase.insert returns -1 on failure, so the assertion
     * catches a constraint or column error.
     */
    private static void queue(SQLiteDatabase db, String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        assertTrue(db.insert(table, null, values) > 0);
    }

    /**
     * Compares string forms, so a numeric server value 103 matches "103"; rows without the field
     * are skipped.
     */
    private int serverRows(String table, String field, String value) {
        int count = 0;
        for (JsonObject row : mServer.rows(table)) {
            count += row.has(field) && row.get(field).getAsString().equals(value) ? 1 : 0;
        }
        return count;
    }

    /**
     * Starts the commands one after another, as callers do, and waits until the service has
     * reported all of them finished; returns the commands named in those reports.
     */
    private List<String> run(String... commands) throws InterruptedException {
        // Broadcasts from earlier run calls in the same test stay recorded, so only the reports
        // that come after this count are returned.
        int before = finished().size();
        // One controller receives all the commands, each with its own start id (1, 2, ...), like
        // repeated startService calls.
        ServiceController<ServiceDranomexApi> controller = Robolectric.buildService(ServiceDranomexApi.class).create();
        for (int i = 0; i < commands.length; i++) {
            controller.withIntent(new Intent(mApp, ServiceDranomexApi.class)
                    .putExtra(ServiceDranomexApi.COMMAND_NAME, commands[i])).startCommand(0, i + 1);
        }
        // Waits at most 600 × 50 ms = 30 s; on timeout it returns fewer names, so the caller's
        // assertion fails instead of hanging.
        for (int i = 0; i < 600 && finished().size() < before + commands.length; i++) {
            Thread.sleep(50);
        }
        List<String> done = finished();
        return done.subList(before, done.size());
    }

    private List<String> finished() {
        List<String> commands = new ArrayList<>();
        // Only intents whose PARAM_STATUS equals STATUS_FINISH count; a missing status reads as 0.
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (intent.getIntExtra(ServiceDranomexApi.PARAM_STATUS, 0) == ServiceDranomexApi.STATUS_FINISH) {
                commands.add(intent.getStringExtra(ServiceDranomexApi.COMMAND_NAME));
            }
        }
        return commands;
    }
}
