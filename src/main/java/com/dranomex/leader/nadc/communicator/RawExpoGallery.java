/*
 * Holds one answer's exhibition gallery count and items, and turns each item into an ExpoGallery
 * model.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.ExpoGallery;

import java.util.List;

public class RawExpoGallery extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<ExpoGalleryRecordItem> RECORDITEMS;

    public static class ExpoGalleryRecordItem {
        public int id;
        public int exposition_id;
        public String title;
        public String title_en;
        public String status;
        public String url;
        public String modified;
        public String group_name;

        /**
         * Copies all eight item fields into a new ExpoGallery, with group_name included and
         * exposition_id passed to setExpoId; as with RawCompGallery, no activate call follows.
         */
        public ExpoGallery toExpoGallery() {
            ExpoGallery expoGallery = new ExpoGallery();
            expoGallery.setId(id);
            expoGallery.setUrl(url);
            expoGallery.setExpoId(exposition_id);
            expoGallery.setStatus(status);
            expoGallery.setTitle(title);
            expoGallery.setTitleEn(title_en);
            expoGallery.setModified(modified);
            expoGallery.setGroupName(group_name);
            return expoGallery;
        }
    }
}
