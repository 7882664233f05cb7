/*
 * Checks that favourite program items are stored per exposition, and that a deletion removes only
 * the matching exposition and program pair. Of exposition 7's items 101 and 102, only 101 remains,
 * and exposition 8's item 201 is not returned.
 */
package com.dranomex.leader.nadc.providers;

import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.nadc.helpers.DranomexDatabaseOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FavProgramProviderTest {

    @Test
    public void favouriteProgramItemsAreKeptPerExposition() {
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "user")
                .getWritableDatabase();
        FavProgramProvider provider = new FavProgramProvider(db, "en");
        provider.replace(new FavProgr(7, 101));
        provider.replace(new FavProgr(7, 102));
        provider.replace(new FavProgr(8, 201));
        provider.deleteByExpoProgramId(7, 102);

        HashSet<Long> ids = provider.getSelectedExpoProgramIdsByExpoId(7);
        assertEquals(1, ids.size());
        // Long.valueOf makes the comparison between boxed Longs rather than against an int.
        assertEquals(Long.valueOf(101), ids.iterator().next());
    }
}
