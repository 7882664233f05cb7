/*
 * Runs the real backend communicator against a local stub server and checks sign-in, data
 * download, favourites and error messages. setUp starts the stub first, stores its base URL in the
 * app's preferences, and only then builds and initializes the communicator, so every request in
 * the tests reaches the stub. tearDown stops the server after each test.
 */
package com.dranomex.leader.nadc.communicator;

import android.app.Application;

import com.dranomex.leader.nadc.utils.AuxManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BackendStandInTest {
    private BackendServer mServer;
    private BackendCommunicator mCommunicator;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed on; the stub's actual address is taken back from baseUrl() rather than
        // assumed.
        mServer = BackendServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the host is in the preferences before initialize reads
        // them.
        app.getSharedPreferences(AuxManager.PREFS_NAME, 0).edit()
                .putString(AuxManager.KEY_API_HOST, mServer.baseUrl()).commit();
        AuxManager.getInstance(app).saveDesiredLanguage("en");
        mCommunicator = CommunicatorFactory.createBackendCommunicator();
        mCommunicator.initialize(app);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void signsInFetchesDataAndKeepsAFavourite() throws Exception {
        assertTrue(mCommunicator.logIn("visitor@company.example", "visitor1"));
        // A null last-sync stamp asks for the full data set of exposition 1 in the three listed
        // sections.
        RawGetExpositionsData data = mCommunicator.getExpositionsData("1", "COMPANY,EXHIBITORS,FAV_COMP", null);
        assertEquals("Альфа Машины", data.COMPANY.RECORDITEMS.get(0).name_ru);
        assertEquals("A12", data.EXHIBITORS.RECORDITEMS.get(0).space_number);

        assertEquals("OK", mCommunicator.updFavCompany(1, "101", 2).RES);
        // The later request passes the SERVER_DT of the first answer, so only FAV_COMP changes
        // since then come back.
        data = mCommunicator.getExpositionsData("1", "FAV_COMP", data.SERVER_DT);
        // Mode 2 replaces the set: 101 comes in, the seeded 102 goes to the trash
        assertEquals(2, data.FAV_COMP.RECORDITEMS.size());
        for (RawGetFavComp.FavCompRecordItem item : data.FAV_COMP.RECORDITEMS) {
            // Expected trash flag: 0 for the company just added (101), 1 for any other row.
            assertEquals(item.company_id == 101 ? 0 : 1, item.trash);
        }
    }

    @Test
    public void wrongPasswordBringsTheServersMessage() throws Exception {
        assertFalse(mCommunicator.logIn("visitor@company.example", "wrong"));
        // A failed logIn returns false, and the text the server sent is kept for
        // getLastErrorMessage.
        assertEquals("Wrong login or password", mCommunicator.getLastErrorMessage());
    }
}
