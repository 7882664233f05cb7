package com.dranomex.leader.nadc.providers;

import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.nadc.communicator.RawVisitorAvals;
import com.dranomex.leader.nadc.helpers.DranomexDatabaseOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VisitorAvalProviderTest {

    private static VisitorAval aval(int cartId, int anketId, String value) {
        RawVisitorAvals.VisitorAvalRecordItem item = new RawVisitorAvals.VisitorAvalRecordItem();
        item.cart_id = cartId;
        item.anket_id = anketId;
        item.value = value;
        return item.toVisitorAval();
    }

    @Test
    public void avalsAreReadPerVisitorWithOneAnswerPerAnketQuestion() {
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "user")
                .getWritableDatabase();
        VisitorAvalProvider provider = new VisitorAvalProvider(db, "ru");
        provider.insertOrReplace(aval(1, 2, "b"));
        provider.insertOrReplace(aval(1, 1, "a"));
        provider.insertOrReplace(aval(2, 1, "other visitor"));
        provider.insertOrReplace(aval(1, 2, "b2"));

        ArrayList<VisitorAval> avals = provider.selectByCartId(1);
        assertEquals(2, avals.size());
        assertEquals("a", avals.get(0).getValue());
        assertEquals("b2", avals.get(1).getValue());
    }
}
