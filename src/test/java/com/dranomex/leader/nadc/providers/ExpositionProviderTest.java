/*
 * Checks how ExpositionProvider sorts stored expositions, using finish dates relative to the
 * current time and two activation fields. An exposition counts as activated through the visitor
 * flag or through a manager company id. Further checks cover an in-place update that keeps the row
 * count, and the fallback to the default bottom menu when the stored menu parameters cannot be
 * parsed.
 */
package com.dranomex.leader.nadc.providers;

import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.nadc.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.nadc.menu.MainMenuItem;
import com.dranomex.leader.nadc.menu.MainMenuItemType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExpositionProviderTest {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. The long literal keeps the
     * product in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Each exposition starts one day before it finishes.
     */
    private static Exposition exposition(long id, long finish, int isVisitor, int managerCompId) {
        Exposition exposition = new Exposition("RU");
        exposition.setId(id);
        exposition.setName("Выставка " + id, "RU");
        exposition.setDateStart(finish - DAY);
        exposition.setDateFinish(finish);
        exposition.setIsVisitor(isVisitor);
        exposition.setManagerCompId(managerCompId);
        return exposition;
    }

    /**
     * Ids are kept in list order, so the asserts also check ordering.
     */
    private static List<Long> ids(ArrayList<Exposition> expositions) {
        List<Long> ids = new ArrayList<>();
        for (Exposition exposition : expositions) {
            ids.add(exposition.getId());
        }
        return ids;
    }

    @Test
    public void expositionsSplitIntoCurrentPastAndActivated() {
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "user")
                .getWritableDatabase();
        ExpositionProvider provider = new ExpositionProvider(db, "ru");
        // Dates are set relative to now, so the split does not depend on when the test runs.
        long now = System.currentTimeMillis();
        provider.insertOrReplace(exposition(1, now - 10 * DAY, 1, 0));
        provider.insertOrReplace(exposition(2, now - 40 * DAY, 0, 0));
        provider.insertOrReplace(exposition(3, now + 30 * DAY, 0, 0));
        provider.insertOrReplace(exposition(4, now + 10 * DAY, 0, 5));

        // Only expositions finishing in the future are available, sooner first: 4 (in 10 days)
        // before 3 (in 30 days).
        assertEquals(Arrays.asList(4L, 3L), ids(provider.selectAvailableExpositions()));
        assertEquals(2, provider.selectAvailableExpositionsCount());
        // Past expositions come most recently finished first: 1 (10 days ago) before 2 (40 days
        // ago).
        assertEquals(Arrays.asList(1L, 2L), ids(provider.selectPastExpositions()));
        // Exposition 1 is activated through the visitor flag, even though it is past. Exposition 4
        // is activated through manager company 5.
        assertEquals(Arrays.asList(1L, 4L), ids(provider.selectActivatedExpositionsAsManagerOrVisitor()));
        assertTrue(provider.selectAllExpositionsVisitorStatus().get(1L));
        // Exposition 4 is activated, but its visitor status is false.
        assertFalse(provider.selectAllExpositionsVisitorStatus().get(4L));

        // An activation code turns exposition 3 into a visitor's one; the row is updated in place.
        provider.update(exposition(3, now + 30 * DAY, 1, 0));
        Exposition updated = provider.select(3);
        assertTrue(updated.isAvailableAsForUser());
        assertEquals("Выставка 3", updated.getName());
        // There are still four rows, so the update did not add one.
        assertEquals(4, provider.selectAllExpositionsHashMap().size());
        db.close();
    }

    /**
     * Bottom-menu settings that fail part way give the default bottom menu, without the items read
     * before the failure.
     */
    @Test
    public void bottomMenuSettingsThatFailToParseGiveTheDefaultBottomMenu() {
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "user")
                .getWritableDatabase();
        ExpositionProvider provider = new ExpositionProvider(db, "ru");
        Exposition stored = exposition(1, System.currentTimeMillis() + DAY, 1, 0);
        stored.setMenuParams("{\"BOTTOMMENU\": {\"ORDER\": \"exhibitors,programs\"}, \"PROGRAMS\": {\"VISIBLE\": \"true\"}}");
        provider.insertOrReplace(stored);

        // The items are mapped to their types, so the comparison ignores every other field of a
        // menu item.
        List<MainMenuItemType> bottom = provider.select(1).getInterfaceSettings(RuntimeEnvironment.getApplication())
                .getBottomMenuItems().stream().map(MainMenuItem::getMainMenuItemType).collect(Collectors.toList());
        assertEquals(Arrays.asList(MainMenuItemType.CONTACTS, MainMenuItemType.EXHIBITORS, MainMenuItemType.SCAN,
                MainMenuItemType.FAVORITES, MainMenuItemType.MENU), bottom);
        db.close();
    }
}
