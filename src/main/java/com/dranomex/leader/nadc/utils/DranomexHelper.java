/*
 * Stateless static helpers for logging, MD5 hex digests, copying a stream to a file, choosing the
 * Russian or English text, truncating to the start of a day, label colours and joining names.
 */
package com.dranomex.leader.nadc.utils;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Logging, hashing, file and localization helpers shared by the whole app.
 */
public final class DranomexHelper {

    private DranomexHelper() {
    }

    public static void logVerbose(String tag, String message) {
        // String.valueOf turns a null message into the text "null", so Log never receives a null
        // message.
        Log.v(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message, Exception e) {
        Log.e(tag, String.valueOf(message), e);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // For a byte argument, %02x formats the unsigned value, so -1 becomes "ff" and 10
                // becomes "0a".
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this is not expected to run. It turns
            // the checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the whole stream into the file, replacing its content. The stream is left open.
     */
    public static void copyInputStreamToFile(InputStream inputStream, File file) throws IOException {
        // FileOutputStream truncates an existing file, so an empty stream leaves a zero-length
        // file.
        try (OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        }
    }

    /**
     * The Russian text for "RU" (any case); the English one for any other language, or the Russian
     * one when the English text is empty.
     */
    public static String getLocalizedString(String ru, String en, String lang) {
        // Examples: ("r", "e", "ru") gives "r", ("r", "e", null) gives "e", and ("r", "", "en")
        // gives "r".
        return ("RU".equalsIgnoreCase(lang) || TextUtils.isEmpty(en)) ? ru : en;
    }

    /**
     * The same day at 00:00:00.000 in the device time zone.
     */
    public static Date getStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * A colour of its own for each programme label, the same for every spelling case.
     */
    public static int getColorForLabelLabMed(String label) {
        // Masking with 0x7fffffff drops the sign bit, so the remainder is 0 to 359. For example, a
        // hash of -5 masks to 2147483643, which gives hue 123. Locale.ROOT keeps the lower-casing
        // the same on every device.
        float hue = (label.toLowerCase(Locale.ROOT).hashCode() & 0x7fffffff) % 360;
        return Color.HSVToColor(new float[]{hue, 0.6f, 0.85f});
    }

    /**
     * A person's name parts (first, second, last) joined with single spaces, empty parts skipped.
     */
    public static String joinNameParts(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                // A space is added only once something has been written, so skipped parts leave no
                // leading or double spaces: ("A", null, "C") gives "A C".
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
