/*
 * Runs the app once from its launcher screen and writes screenshots, asserting nothing. It starts
 * a BackendServer, stores its URL as the app's API host, and builds each provider the manifest
 * lists. It then starts the launcher intent and follows each intent the current screen starts, for
 * at most ten screens. Every screen still alive after setup and an idle looper is drawn to a PNG,
 * and the backend is stopped at the end.
 */
package com.dranomex.leader.nadc;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dranomex.leader.nadc.utils.AuxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backendstub.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Run example, not a test of a job: does the host's part (Application from the manifest, the
 * manifest's providers, the launcher activity) with the backend stand-in on this machine as the
 * API host, follows each screen the app starts and saves the ones it shows as target/run/N-Screen.png.
 * Run with {@code mvn -B test -Dtest=RunApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        // Port 0 lets the server take a free port, which baseUrl then reports.
        BackendServer server = BackendServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the host is stored before any provider or screen reads
        // it.
        app.getSharedPreferences(AuxManager.PREFS_NAME, 0).edit()
                .putString(AuxManager.KEY_API_HOST, server.baseUrl()).commit();
        // Each provider is loaded by its class name and created with its own ProviderInfo, so its
        // authority is registered before the first screen queries it.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
        File dir = new File("target/run");
        dir.mkdirs();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Stops after ten screens, when no activity was started, or when the started intent names
        // no explicit component.
        for (int i = 1; intent != null && intent.getComponent() != null && i <= 10; i++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Lets work posted during creation run, including any finish or forward, before the
            // screen is checked.
            shadowOf(getMainLooper()).idle();
            View view = activity.getWindow().getDecorView();
            // A screen that finishes at once (StartActivity) is never shown
            if (!activity.isFinishing()) {
                // The bitmap takes the decor view's laid-out size. ARGB_8888 keeps full colour,
                // and PNG is lossless, so the quality of 100 has no effect.
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                // Named by loop index and class, for example 2-LoginActivity.png, so the numbers
                // skip a screen that finished at once.
                try (FileOutputStream out = new FileOutputStream(new File(dir, i + "-" + screen.getSimpleName() + ".png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            // The next screen is whatever this one started, whether or not it was saved.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Not reached if a step above throws.
        server.stop();
    }
}
