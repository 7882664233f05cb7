/*
 * Checks how exhibitors of one exposition are read back together with their company, favourite
 * flag, rubrics and stand. Companies, exhibitors, rubricator rows and one favourite are written
 * through their own providers into a single Robolectric SQLite database. The exposition's
 * rubricators are then read first, and that container's map is passed into selectByExpoId. This is
 * why each exhibitor's rubrics come from that read rather than from a query of their own.
 */
package com.dranomex.leader.nadc.providers;

import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.nadc.helpers.DranomexDatabaseOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorProviderTest {

    private static Company company(long id, String nameRu, String nameEn) {
        Company company = new Company("RU", id);
        company.setNameRu(nameRu);
        company.setNameEn(nameEn);
        return company;
    }

    private static Exhibitor exhibitor(long expoId, long companyId, String spaceNumber, String schemePos) {
        Exhibitor exhibitor = new Exhibitor();
        exhibitor.setExpositionId(expoId);
        exhibitor.setCompanyId(companyId);
        exhibitor.setSpaceNumber(spaceNumber);
        exhibitor.setSchemePos(schemePos);
        return exhibitor;
    }

    /**
     * Every rubricator built here belongs to exposition 7. The asserts show that directoryIds are
     * grouped under their directoryPid, so rows 1 and 2 give parent 50 the set {500, 501}.
     */
    private static Rubricator rubricator(long id, long companyId, long directoryId, long directoryPid) {
        Rubricator rubricator = new Rubricator(id);
        rubricator.setExpositionId(7);
        rubricator.setCompanyId(companyId);
        rubricator.setDirectoryId(directoryId);
        rubricator.setDirectoryPid(directoryPid);
        return rubricator;
    }

    @Test
    public void exhibitorsComeWithCompanyFavouriteRubricsAndStand() {
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "user")
                .getWritableDatabase();
        CompanyProvider companies = new CompanyProvider(db, "en");
        companies.insertOrReplace(company(10, "Бета", "Beta"));
        companies.insertOrReplace(company(11, "Альфа", "Alpha"));
        ExhibitorProvider provider = new ExhibitorProvider(db, "en");
        // Company 10's stand in exposition 7 carries a main scheme 40 and an island on scheme 41.
        // Later, shouldAddToMap is expected to accept 41 and reject 42.
        provider.insertOrReplace(exhibitor(7, 10, "A1", "{\"scheme_id\":\"40\",\"dop_island\":[{\"scheme_id\":\"41\"}]}"));
        provider.insertOrReplace(exhibitor(7, 11, "B2", null));
        // The same company also has a stand in exposition 8. It must stay out of exposition 7's
        // list, yet select(8, 10) still finds it, so rows are told apart by exposition and company
        // together.
        provider.insertOrReplace(exhibitor(8, 10, "C3", null));
        RubricatorProvider rubricators = new RubricatorProvider(db, "en");
        rubricators.insertOrReplace(rubricator(1, 10, 500, 50));
        rubricators.insertOrReplace(rubricator(2, 10, 501, 50));
        rubricators.insertOrReplace(rubricator(3, 11, 600, 60));
        // The favourite is stored for exposition 7 only.
        new FavCompProvider(db, "en").replace(new FavComp(7, 11));

        RubricatorsContainer container = rubricators.selectByExpositionId(7);
        ArrayList<Exhibitor> exhibitors = provider.selectByExpoId(7, container.getRubricators());
        assertEquals(2, exhibitors.size());
        // Alpha (company 11) is first although it was inserted after Beta (company 10), so the
        // list follows the localized name and not insertion order or id.
        Exhibitor alpha = exhibitors.get(0);
        Exhibitor beta = exhibitors.get(1);
        assertEquals("Alpha", alpha.getCompany().getNameLocalized());
        assertTrue(alpha.getCompany().isFavorite(7L));
        assertFalse(beta.getCompany().isFavorite(7L));
        assertEquals(new HashSet<>(Arrays.asList(500L, 501L)), beta.getRubricators().get(50L));
        // The values take every directoryId of exposition 7: 500 and 501 from company 10 plus 600
        // from company 11.
        assertEquals(new HashSet<>(Arrays.asList(500L, 501L, 600L)), container.getRubricatorValues());

        ArrayList<Exhibitor> favorites = provider.selectFavoritesByExpoId(7);
        assertEquals(1, favorites.size());
        assertEquals(11, favorites.get(0).getCompanyId());

        // Company 10 has no rubric under parent 60, so only key 50 of the two parents asked for
        // comes back.
        HashMap<Long, HashSet<Long>> companyRubrics = rubricators.selectByCompanyAndExpoId(7, 10,
                new LinkedHashSet<>(Arrays.asList(60L, 50L)));
        assertEquals(new HashSet<>(Arrays.asList(50L)), companyRubrics.keySet());

        // Only exposition 7's exhibitor with a non-null schemePos is returned.
        ArrayList<Exhibitor> onMaps = provider.selectExhibitorsWithSchemePos(7L);
        assertEquals(1, onMaps.size());
        assertEquals(40, onMaps.get(0).getSchemeId());
        assertTrue(onMaps.get(0).shouldAddToMap(41));
        assertFalse(onMaps.get(0).shouldAddToMap(42));
        assertEquals("C3", provider.select(8, 10).getSpaceNumber());
        db.close();
    }
}
