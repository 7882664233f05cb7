// Stand-in for the private crash-report library the app starts in DranomexApplication; no
// registry serves it. It only logs uncaught exceptions and hands them on to the previous handler.
package ru.softerium.crashreport;

import android.app.Application;
import android.util.Log;

public class CrashReport {

    private CrashReport() {
    }

    public static void init(Application application) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e("CrashReport", application.getPackageName() + " crashed in " + thread.getName(), throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
