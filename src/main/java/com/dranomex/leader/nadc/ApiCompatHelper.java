/*
 * Thin static wrappers around Android APIs added at levels 23, 24 and 26; each is marked with the
 * level it needs, so callers check Build.VERSION.SDK_INT first, as LocalizedActivity does before
 * building a locale list.
 */
package com.dranomex.leader.nadc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.LocaleList;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Locale;

public final class ApiCompatHelper {

    /**
     * Forwards to the activity's own runtime-permission request, so the result arrives in that
     * activity's permission callback under requestCode.
     */
    @RequiresApi(23)
    public static void requestPermissions(@NonNull final CompanyDetailsActivity activity, @NonNull final String[] permissions, final int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    @RequiresApi(23)
    public static boolean shouldShowRationale(@NonNull final CompanyDetailsActivity activity, @NonNull final String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    @RequiresApi(24)
    public static LocaleList createLocaleList(@NonNull final Locale... locales) {
        return new LocaleList(locales);
    }

    @RequiresApi(26)
    public static NotificationChannel createNotificationChannel(@NonNull final String id, @NonNull final CharSequence name, final int importance) {
        return new NotificationChannel(id, name, importance);
    }

    @RequiresApi(26)
    public static Notification.Builder createNotificationBuilder(@NonNull final Context context, @NonNull final String channelId) {
        return new Notification.Builder(context, channelId);
    }

    /**
     * The body is empty, so the call LocalizedActivity makes before creating a locale list has no
     * effect.
     */
    public static void prepare() {
    }

    public static void release() {
    }

    public static void reset() {
    }
}
