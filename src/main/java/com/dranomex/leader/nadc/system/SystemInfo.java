/*
 * Static helpers that read app and device state from a Context: version strings from
 * PackageManager, whether the screen size class is large or xlarge, orientation from pixel
 * dimensions, and a charging state from the battery broadcast. Every call queries afresh and
 * nothing is cached.
 */
package com.dranomex.leader.nadc.system;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;

public class SystemInfo {
    /**
     * These four strings are the only values getBatteryStatus returns.
     */
    public static final String AC_CHARGING = "AC_CHARGING";
    public static final String USB_CHARGING = "USB_CHARGING";
    public static final String FULL_CHARGED = "FULL_CHARGED";
    public static final String NOT_CHARGING = "NOT_CHARGING";

    /**
     * For example, versionName "1.2" and versionCode 7 give "1.2 (7)". If the package lookup
     * fails, the result is "?.?.?".
     */
    public static String getVersion(Context context) {
        String version;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            version = "?.?.?";
        }
        return version;
    }

    /**
     * Joins the same data with a dot, so the example above gives "1.2.7".
     */
    public static String getFullVersion(Context context) {
        String version;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + "." + info.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            version = "?.?.?";
        }
        return version;
    }

    public static boolean isTablet(Context context) {
        // Masking screenLayout isolates the size class. Small and normal screens count as not
        // tablets.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public static int getRotation(Context context) {
        //得到当前屏幕的宽度
        int width = context.getResources().getDisplayMetrics().widthPixels;
        //得到当前屏幕的高度
        int height = context.getResources().getDisplayMetrics().heightPixels;
        //如果此条件满足，则为横屏
        if (width > height)
            return Configuration.ORIENTATION_LANDSCAPE;
        else
            return Configuration.ORIENTATION_PORTRAIT;
    }

    public static String getBatteryStatus(Context context) {
        String result = NOT_CHARGING;
        // A null receiver registers nothing. The call returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A missing extra gives -1, which matches neither branch and leaves NOT_CHARGING.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        if (status == BatteryManager.BATTERY_STATUS_FULL) {
            result = FULL_CHARGED;
        } else if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            // Only USB and AC are checked, so charging from any other source still reports
            // NOT_CHARGING.
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
                result = USB_CHARGING;
            } else if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
                result = AC_CHARGING;
            }
        }
        return result;
    }
}
