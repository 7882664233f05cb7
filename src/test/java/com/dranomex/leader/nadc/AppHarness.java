/*
 * Static helpers that own one BackendServer for the running test and drive the app on
 * Robolectric's main looper by calling idle by hand. start must come before signIn, because it
 * writes the API host that AuxManager.getApiHost reads. stop releases the server and clears the
 * static field, so the next test starts a new one. waitFor is the polling step that the other
 * helpers and the tests use whenever a result is posted from a background thread.
 */
package com.dranomex.leader.nadc;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dranomex.leader.nadc.login.LoginActivity;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;
import com.dranomex.leader.nadc.utils.AuxManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backendstub.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for tests that drive the app (call from a Robolectric test):
 * <pre>
 *   BackendServer server = AppHarness.start();      // @Before: stand-in up, API host set
 *   Intent next = AppHarness.signIn("visitor@company.example", "visitor1");
 *   Robolectric.buildActivity(MainActivity.class, next).setup();
 *   AppHarness.stop();                              // @After
 * </pre>
 * signIn goes through LoginActivity and its LoginModel, including the first data download that
 * LoginActivity runs, and returns the intent LoginActivity started next (MainActivity with
 * exposition_id when exactly one exposition is available, else ExpositionsActivity); the
 * LoginActivity itself is destroyed by then. waitFor(condition) runs the main looper until
 * background work has posted what the condition waits for.
 */
public final class AppHarness {

    private static BackendServer sServer;

    private AppHarness() {
    }

    /**
     * Starts the backend stand-in, points AuxManager's API host at it and creates WorkManager's
     * start-up provider, as the manifest does on a device.
     */
    public static BackendServer start() throws IOException {
        sServer = BackendServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // Written directly to the preferences file because AuxManager has no setter for the host.
        // commit writes synchronously, so the value is in place before any activity is built.
        app.getSharedPreferences(AuxManager.PREFS_NAME, 0).edit()
                .putString(AuxManager.KEY_API_HOST, sServer.baseUrl()).commit();
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class,
                "com.dranomex.leader.nadc.androidx-startup");
        return sServer;
    }

    /**
     * Fills in and submits the login form, waits until LoginActivity has finished its work and
     * returns the intent it started next; fails when the sign-in did not succeed.
     */
    public static Intent signIn(String login, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.view_username)).setText(login);
        ((EditText) activity.findViewById(R.id.view_password)).setText(password);
        activity.onSubmit(activity.findViewById(R.id.view_submit));
        // isFinishing turns true once LoginActivity calls finish, which is the point signIn waits
        // for.
        waitFor(activity::isFinishing);
        // getNextStartedActivity removes the intent from the recorded queue, so later calls see
        // only later starts.
        Intent next = shadowOf(activity).getNextStartedActivity();
        controller.pause().stop().destroy();
        // A null intent and a restart of LoginActivity both count as a failed sign-in.
        if (next == null || LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("Sign-in of " + login + " failed");
        }
        return next;
    }

    /**
     * Runs the main looper until the condition holds (background work posts its results there);
     * fails after 60 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        // One idle before the first check lets work already posted to the main thread run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            try {
                // The short sleep gives background threads time to post. With the 60-second limit,
                // this is at most about 3000 rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the service, as Android would, for the next start request with this command; the
     * requests before it are dropped.
     */
    public static void runStartedService(String command) {
        Intent intent;
        do {
            // Each call takes one request off the queue, so requests for other commands before the
            // wanted one are lost. An empty queue fails the test.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent == null) {
                throw new AssertionError("no " + command + " requested");
            }
        } while (!command.equals(intent.getStringExtra(ServiceDranomexApi.COMMAND_NAME)));
        // create followed by startCommand with flags 0 and start id 1 calls onCreate and
        // onStartCommand on the test thread.
        Robolectric.buildService(ServiceDranomexApi.class, intent).create().startCommand(0, 1);
    }

    public static void stop() {
        // The null check lets stop run after a failed start, or a second time.
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }
}
