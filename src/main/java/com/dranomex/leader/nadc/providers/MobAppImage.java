/*
 * Describes one exposition picture and finds its downloaded copy on the device. The language
 * passed in chooses between the Russian and English URL through DranomexHelper.getLocalizedString.
 * getImageLocalFile turns that URL into a file under the app's external files folder, or the
 * external cache when that folder is unusable. getImageSize, readFromFile and deleteImageLocalFile
 * all build on that path, so they always agree on which file they touch.
 */
package com.dranomex.leader.nadc.providers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.io.File;
import java.net.URL;
import java.util.Scanner;

/**
 * Picture of an exposition shown by the app (type 2 instruction pages, 3 directions, 4 hall
 * layouts), in a Russian and an optional English version. Sync downloads each version into the
 * app's storage; the local path is the image URL's path under that folder.
 */
public class MobAppImage {

    private long mId;
    private long mExpositionId;
    private int mTypeId;
    private int mOrderId;
    private String mTitle;
    private String mTitleEn;
    private String mImage;
    private String mImageEn;

    public MobAppImage(long id) {
        mId = id;
    }

    /**
     * The English image for any language but RU, falling back to the Russian one when there is no
     * English image.
     */
    public String getImageLocalized(String lang) {
        return DranomexHelper.getLocalizedString(mImage, mImageEn, lang);
    }

    public String getTitleLocalized(String lang) {
        return DranomexHelper.getLocalizedString(mTitle, mTitleEn, lang);
    }

    /**
     * The local file of the image shown in this language, or null when there is no such image or
     * its URL is not valid.
     */
    public File getImageLocalFile(Context context, String lang) {
        String link = getImageLocalized(lang);
        String path;
        try {
            // URL.getFile returns the path together with any query. For example, a path of
            // /img/plan.svg becomes img/plan.svg under the storage folder, and a query such as
            // ?v=2 becomes part of the file name.
            path = new URL(link).getFile();
        } catch (Exception e) {
            // A null or malformed link makes new URL throw; the caller gets null instead.
            return null;
        }
        File folder = context.getExternalFilesDir(null);
        // Falls back when external storage is missing, not mounted or read-only.
        if (folder == null || !folder.exists() || !folder.canWrite()) {
            folder = context.getExternalCacheDir();
        }
        return new File(folder, path);
    }

    /**
     * Width and height of the local image, read without decoding it; -1 each when it cannot be
     * read (an SVG, for example).
     */
    public Point getImageSize(Context context, String lang) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight and allocates no pixels. The -1
        // presets stay when the file is absent or undecodable.
        options.inJustDecodeBounds = true;
        options.outWidth = -1;
        options.outHeight = -1;
        File file = getImageLocalFile(context, lang);
        if (file != null) {
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        return new Point(options.outWidth, options.outHeight);
    }

    /**
     * The local file as UTF-8 text (the SVG of a hall layout), or "" when it cannot be read.
     */
    public String readFromFile(Context context, String lang) {
        // The \A delimiter makes the whole file a single token. An empty file gives "". A null
        // file makes the Scanner constructor throw, and the catch turns that into "".
        try (Scanner scanner = new Scanner(getImageLocalFile(context, lang), "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Deletes the downloaded files of both languages.
     */
    public void deleteImageLocalFile(Context context) {
        // When there is no English image, "en" falls back to the Russian URL, so both passes name
        // the same file. The exists check makes the second pass do nothing.
        for (String lang : new String[]{"ru", "en"}) {
            File file = getImageLocalFile(context, lang);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    public long getId() {
        return mId;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public int getTypeId() {
        return mTypeId;
    }

    public void setTypeId(int typeId) {
        mTypeId = typeId;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public void setOrderId(int orderId) {
        mOrderId = orderId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public void setTitleEn(String titleEn) {
        mTitleEn = titleEn;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getImageEn() {
        return mImageEn;
    }

    public void setImageEn(String imageEn) {
        mImageEn = imageEn;
    }
}
