/*
 * Checks that CompGallery.getFullUrl puts the API host in front of a relative URL. With no
 * preference set it uses the default host, and once a host is written under
 * AuxManager.KEY_API_HOST it uses that host.
 */
package com.dranomex.leader.nadc.providers;

import android.app.Application;

import com.dranomex.leader.nadc.utils.AuxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GalleryUrlTest {

    @Test
    public void relativeUrlsGoToTheConfiguredApiHost() {
        Application app = RuntimeEnvironment.getApplication();
        CompGallery gallery = new CompGallery();
        gallery.setUrl("img/a.jpg");
        assertEquals("https://api.exhibition-service.example/img/a.jpg", gallery.getFullUrl(app));

        // apply() updates the in-memory preferences at once, so the very next getFullUrl call
        // already sees the new host.
        app.getSharedPreferences(AuxManager.PREFS_NAME, 0).edit()
                .putString(AuxManager.KEY_API_HOST, "http://localhost:8080").apply();
        assertEquals("http://localhost:8080/img/a.jpg", gallery.getFullUrl(app));
    }
}
