/*
 * Fills a fresh database with a small directory tree of two categories and checks how
 * DirectoryProvider reads it back. The checks cover finding a category by its name, listing its
 * entries in order with deeper levels marked by a dash, and limiting the list to values in use
 * together with the entries above them.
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
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DirectoryProviderTest {

    /**
     * Collects each entry's title with its level marker, in the given language.
     */
    private static List<String> titles(ArrayList<Directory> directories, String lang) {
        List<String> titles = new ArrayList<>();
        for (Directory directory : directories) {
            titles.add(directory.getLeveledTitle(lang));
        }
        return titles;
    }

    @Test
    public void categoryEntriesAreListedAsLocalizedTree() {
        // A real SQLite database opened through the app's own open helper under Robolectric; it is
        // closed at the end of the test.
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "user")
                .getWritableDatabase();
        DirectoryProvider provider = new DirectoryProvider(db, "en");
        // Each row is id, parent id, category name, Russian title and English title. Moscow's
        // English title is left empty.
        String[][] rows = {{"1", "0", "country", "Страна", "Country"}, {"2", "1", null, "Россия", "Russia"},
                {"3", "1", null, "Армения", "Armenia"}, {"4", "2", null, "Москва", ""}, {"5", "0", "gender", "Пол", "Gender"}};
        for (String[] row : rows) {
            Directory directory = new Directory("RU", Long.parseLong(row[0]), Long.parseLong(row[1]), row[2], row[3]);
            directory.setTitle(row[4], "EN");
            provider.insertOrReplace(directory);
        }

        // The category is found by its name; its default title is in the provider's language,
        // English.
        Directory country = provider.selectCaregory("country");
        assertEquals("Country", country.getTitle());
        assertEquals("Страна", country.getTitle("RU"));
        // Sorted by English title, Armenia comes before Russia. Moscow sits under Russia with one
        // dash and shows its Russian title, because its English one is empty.
        assertEquals(Arrays.asList("Armenia", "Russia", "- Москва"),
                titles(provider.selectAllFromCategory(country.getId(), "title_en"), "en"));
        // Only values in use are offered, with the entries above them.
        assertEquals(Arrays.asList("Россия", "- Москва"),
                titles(provider.selectAllFromCategory(1, "_id", new HashSet<>(Arrays.asList(4L))), "RU"));
        // Closed here because the database was opened by the test itself.
        db.close();
    }
}
