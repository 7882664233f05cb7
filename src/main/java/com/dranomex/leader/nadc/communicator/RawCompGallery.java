/*
 * Holds one answer's company gallery count and items, and turns each item into a CompGallery
 * model.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.CompGallery;

import java.util.List;

public class RawCompGallery extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<CompGalleryRecordItem> RECORDITEMS;

    public static class CompGalleryRecordItem {
        public int id;
        public int company_id;
        public String title;
        public String title_en;
        public String status;
        public String url;
        public String modified;

        /**
         * Copies all seven item fields into a new CompGallery; unlike the Anket, Attach and
         * Company converters here, it does not call activate.
         */
        public CompGallery toCompGallery() {
            CompGallery compGallery = new CompGallery();
            compGallery.setId(id);
            compGallery.setUrl(url);
            compGallery.setCompanyId(company_id);
            compGallery.setStatus(status);
            compGallery.setTitle(title);
            compGallery.setTitleEn(title_en);
            compGallery.setModified(modified);
            return compGallery;
        }
    }
}
