/*
 * Starts crash reporting once per process, when the application object is created.
 */
package com.dranomex.leader.nadc;

import android.app.Application;

import ru.softerium.crashreport.CrashReport;

public class DranomexApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.init(this);
    }
}
