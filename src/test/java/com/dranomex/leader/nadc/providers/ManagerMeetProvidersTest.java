/*
 * Each test opens a fresh database with a meet provider and a meet-extra provider on it. A meet
 * created on the device waits in the local queue until it gets an API id and is replaced in its
 * own row. deleteAllUploaded then drops rows with API ids and keeps the local ones. Extras without
 * an API id wait for transfer, and trashed ones survive deleteAllUploaded.
 */
package com.dranomex.leader.nadc.providers;

import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.nadc.helpers.DranomexDatabaseOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The meet queues that sendAddMeet, sendAddMeetExt and sendDelMeetExt read, and what a reload
 * keeps of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerMeetProvidersTest {

    private ManagerMeetProvider mMeets;
    private ManagerMeetExtProvider mExts;
    private SQLiteDatabase mDb;

    @Before
    public void setUp() {
        mDb = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "user").getWritableDatabase();
        // ManagerMeetProvider takes no language argument, unlike the other providers here.
        mMeets = new ManagerMeetProvider(mDb);
        mExts = new ManagerMeetExtProvider(mDb, "ru");
    }

    @Test
    public void meetCreatedOnDeviceWaitsForUploadInItsOwnRow() {
        ManagerMeet created = new ManagerMeet();
        created.setExpositionId(7);
        created.setCreatedLocal(true);
        // insert returns the internal row id. It is later used to prove that the upload changed
        // this same row.
        long internalId = mMeets.insert(created);
        // Meet 900 arrives with an API id, so it never enters the local queue.
        ManagerMeet downloaded = new ManagerMeet(900);
        downloaded.setExpositionId(7);
        mMeets.insert(downloaded);

        ArrayList<ManagerMeet> queue = mMeets.selectCreatedLocal();
        assertEquals(1, queue.size());
        ManagerMeet uploaded = queue.get(0);
        uploaded.setId(55);
        uploaded.setCreatedLocal(false);
        // The replace writes API id 55 into the queued row instead of adding a new one, because
        // the internal id found under 55 is the one returned by the first insert.
        mMeets.replace(uploaded);
        assertTrue(mMeets.selectCreatedLocal().isEmpty());
        assertEquals(internalId, mMeets.selectByApiMeetId(55).getInternalId());
        // MeetCardProvider, on the same database, reports meets for exposition 7 and none for 8.
        assertTrue(new MeetCardProvider(mDb, "ru").hasMeetsForExposition(7));
        assertFalse(new MeetCardProvider(mDb, "ru").hasMeetsForExposition(8));

        // created still has its local flag and no API id, so this adds a second local meet. That
        // meet is the one left after deleteAllUploaded removes 55 and 900.
        mMeets.insert(created);
        mMeets.deleteAllUploaded();
        assertNull(mMeets.selectByApiMeetId(55));
        assertNull(mMeets.selectByApiMeetId(900));
        assertEquals(1, mMeets.selectCreatedLocal().size());
    }

    @Test
    public void meetExtrasWaitForUploadAndTrashedOnesForDeletion() {
        ManagerMeet meet = new ManagerMeet(900);
        long internalMeetId = mMeets.insert(meet);
        ManagerMeetExt summary = new ManagerMeetExt();
        summary.setInternalMeetId(internalMeetId);
        // An extra with no API id, so it waits in the not-transferred queue; extra 300 below
        // arrives with one and does not.
        summary.setType(5);
        summary.setMsg("summary");
        mExts.insert(summary);
        ManagerMeetExt downloaded = new ManagerMeetExt(300);
        downloaded.setInternalMeetId(internalMeetId);
        mExts.insert(downloaded);

        ArrayList<ManagerMeetExt> queue = mExts.selectAllNotTransferred();
        assertEquals(1, queue.size());
        // The API id 301 is written by internal id, which takes the extra out of the queue.
        mExts.updateApiMeetExtId(queue.get(0).getInternalMeetExtId(), 301);
        assertTrue(mExts.selectAllNotTransferred().isEmpty());

        ManagerMeetExt uploaded = mExts.selectByApiMeetExtId(301);
        assertEquals("summary", uploaded.getMsg());
        uploaded.setTrash(1);
        // The row is found by API id 301 and its trash flag is stored.
        mExts.updateByApiMeetExtId(uploaded);
        assertEquals(1, mExts.selectAllTrashed().size());

        // Extra 300 is removed, while the trashed 301 stays in the trashed list.
        mExts.deleteAllUploaded();
        assertNull(mExts.selectByApiMeetExtId(300));
        assertEquals(301, mExts.selectAllTrashed().get(0).getApiMeetExtId());

        mExts.deleteByInternalMeetId(internalMeetId);
        assertTrue(mExts.selectAll().isEmpty());
    }
}
