/*
 * Checks the providers for news, gallery items, FAQ entries and map images, each test starting
 * from a database opened before it and closed after it. News are listed per exposition, newest
 * first, with an optional search. Gallery items are counted and selected by exposition or id, FAQ
 * entries by type, and map images by exposition and type. A map image's local file is also
 * written, read back and deleted.
 */
package com.dranomex.leader.nadc.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.nadc.helpers.DranomexDatabaseOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExpositionContentProvidersTest {

    /**
     * Opened in openDatabase and closed in closeDatabase, so each test method works on its own
     * open handle.
     */
    private SQLiteDatabase mDb;

    @Before
    public void openDatabase() {
        mDb = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "user").getWritableDatabase();
    }

    @After
    public void closeDatabase() {
        mDb.close();
    }

    /**
     * The full text is derived from the title, for example "text of Opening".
     */
    private static News news(long id, long expoId, long publishUp, String title) {
        News news = new News();
        news.setId(id);
        news.setExpositionId(expoId);
        news.setPublishUp(publishUp);
        news.setTitle(title);
        news.setFulltext("text of " + title);
        return news;
    }

    @Test
    public void newsAreListedPerExpositionNewestFirstAndSearched() {
        NewsProvider provider = new NewsProvider(mDb, "ru");
        provider.insertOrReplace(news(1, 7, 1000, "Opening"));
        provider.insertOrReplace(news(2, 7, 2000, "Awards"));
        provider.insertOrReplace(news(3, 8, 3000, "Elsewhere"));

        // With a null search, both news of exposition 7 come back. Awards (publishUp 2000) comes
        // before Opening (1000), and the exposition 8 item is left out.
        ArrayList<News> all = provider.selectByExpositionId(7L, null);
        assertEquals(2, all.size());
        assertEquals("Awards", all.get(0).getTitle());
        // The lowercase "open" still finds "Opening".
        ArrayList<News> found = provider.selectByExpositionId(7L, "open");
        assertEquals(1, found.size());
        assertEquals("Opening", found.get(0).getTitle());
        assertFalse(provider.hasNewsForExposition(9));
    }

    @Test
    public void galleryAndFaqAreSelectedByExpositionAndType() {
        ExpoGalleryProvider gallery = new ExpoGalleryProvider(mDb, "en");
        for (int id = 1; id <= 3; id++) {
            ExpoGallery item = new ExpoGallery();
            item.setId(id);
            // Items 1 and 2 belong to exposition 7 and item 3 to exposition 8, giving a count of 2
            // for exposition 7.
            item.setExpoId(id == 3 ? 8 : 7);
            item.setUrl("img/" + id + ".jpg");
            gallery.insertOrReplace(item);
        }
        assertEquals(2, gallery.selectExpoGalleryCount(7));
        // Item 2 comes before item 1 in exposition 7's list.
        assertEquals(2, gallery.selectByExpoId(7).get(0).getId());
        assertEquals("img/3.jpg", gallery.selectById(3).getUrl());

        FaqProvider faq = new FaqProvider(mDb, "en");
        // A single entry with type 1, so type 0 has nothing.
        Faq entry = new Faq(0);
        entry.setTypeId(1);
        faq.insertOrReplace(entry);
        assertTrue(faq.hasForTypeId(1));
        assertFalse(faq.hasForTypeId(0));
    }

    @Test
    public void mapImagesAreListedByTypeAndKeptAsLocalFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MobAppImageProvider provider = new MobAppImageProvider(mDb, "en");
        for (int id = 1; id <= 3; id++) {
            MobAppImage image = new MobAppImage(id);
            image.setExpositionId(7);
            // Images 1 and 2 are of type 4 and image 3 of type 3. Order ids are 10 - id, that is
            // 9, 8 and 7.
            image.setTypeId(id == 3 ? 3 : 4);
            image.setOrderId(10 - id);
            image.setImage("https://host.example/mob/hall" + id + ".svg");
            image.setTitle("Зал " + id);
            provider.insertOrReplace(image);
        }
        assertTrue(provider.hasImages(7, 4));
        ArrayList<MobAppImage> halls = provider.selectByExpositionId(7, 4);
        assertEquals(2, halls.size());
        MobAppImage hall = halls.get(0);
        // Image 2 (order id 8) comes before image 1 (order id 9), so lower order ids come first.
        assertEquals(2, hall.getId());

        // Without an English image the Russian one is shown, and read from the same local file.
        File file = hall.getImageLocalFile(context, "en");
        assertEquals(hall.getImageLocalFile(context, "ru"), file);
        // The local path ends with the last two segments of the image URL.
        assertTrue(file.getPath().endsWith("mob/hall2.svg"));
        // Parent directories are created so that FileWriter can open the path.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(" <svg/> ");
        }
        // The file was written with surrounding spaces, which the test trims away before
        // comparing.
        assertEquals("<svg/>", hall.readFromFile(context, "en").trim());
        hall.deleteImageLocalFile(context);
        assertFalse(file.exists());
    }
}
