/*
 * Stateless static helpers. Two date parsers share parseDate and differ only in time zone, and
 * rusToTranslit looks up letters in two parallel tables. The other helpers each make one platform
 * call or a few: the network check, the check for a pending full download, tag stripping and list
 * and column sizing.
 */
package com.dranomex.leader.nadc.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dranomex.leader.nadc.utils.AuxManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date, network, text and layout helpers. Dates are kept as milliseconds since the epoch; the
 * server sends them as "yyyy-MM-dd HH:mm:ss".
 */
public final class SystemUtils {

    /**
     * HH is the 24-hour clock, so "13:05:00" is read as afternoon.
     */
    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The index of a letter here is its index in LATIN, so both tables must keep the same order
     * and the same length of 33.
     */
    private static final String CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
    /**
     * The hard and soft signs map to empty strings, so they disappear from the output.
     */
    private static final String[] LATIN = {"a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y",
            "k", "l", "m", "n", "o", "p", "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch",
            "", "y", "", "e", "yu", "ya"};

    private SystemUtils() {
    }

    /**
     * Parses a server date in the device time zone; null or an unreadable text gives 0.
     */
    public static long StringToDateLong(String date) {
        return parseDate(date, TimeZone.getDefault());
    }

    /**
     * Parses a programme date, which the server gives in Moscow time.
     */
    public static long StringToDateLongMoscow(String date) {
        return parseDate(date, TimeZone.getTimeZone("Europe/Moscow"));
    }

    private static long parseDate(String date, TimeZone timeZone) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        // A new formatter is made on each call, so threads never share one SimpleDateFormat.
        // Locale.US keeps the digit parsing independent of the device language.
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        format.setTimeZone(timeZone);
        try {
            // The format is lenient by default, so an out-of-range field such as month 13 rolls
            // into the next year instead of failing.
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Formats milliseconds with the given pattern in the device time zone.
     */
    public static String dateLongToString(long date, String pattern) {
        // The device time zone is used here, while StringToDateLongMoscow parses in Moscow time,
        // so a programme time can be shown shifted on a device set to another zone.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Current time in milliseconds.
     */
    public static long getDateTime() {
        return System.currentTimeMillis();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or a missing active network both count as offline.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A full download is needed while no sync has stored its start date: on the first sign-in and
     * after a logout or reload, which clear it.
     */
    public static boolean needDownloadData(Context context) {
        return TextUtils.isEmpty(AuxManager.getInstance(context).getDateStart());
    }

    /**
     * Replaces Russian letters with Latin ones ("Щука" gives "Shchuka"); other characters stay.
     */
    public static String rusToTranslit(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Letters are looked up in lower case. If the input letter is upper case, only the
            // first Latin letter is capitalised, so "Ёж" gives "Ezh".
            int index = CYRILLIC.indexOf(Character.toLowerCase(c));
            if (index < 0) {
                sb.append(c);
            } else if (Character.isUpperCase(c) && !LATIN[index].isEmpty()) {
                sb.append(Character.toUpperCase(LATIN[index].charAt(0))).append(LATIN[index].substring(1));
            } else {
                sb.append(LATIN[index]);
            }
        }
        return sb.toString();
    }

    public static String clearHtmlTags(String html) {
        // Removes everything from a '<' to the next '>'. Entities such as "&amp;" are left as they
        // are, and a null argument throws NullPointerException.
        return html.replaceAll("<[^>]*>", "");
    }

    /**
     * Number of 120 dp columns that fit the screen width.
     */
    public static int getDisplayColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Width in dp divided by 120, rounded down. For example, 1080 px at density 3 is 360 dp,
        // which gives 3. A screen narrower than 120 dp gives 0.
        return (int) Math.floor(displayMetrics.widthPixels / displayMetrics.density / 120);
    }

    /**
     * Sets the list's height to that of all its rows, so a list inside a scroll view shows them
     * all.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Each row is measured no wider than the list's current width, and its height is left
        // unbounded.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as the recycled view makes the adapter build every row afresh for
            // measuring.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. For example, 3 rows of 100 px with 2 px dividers give
        // 304. An empty adapter gives a height of 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
