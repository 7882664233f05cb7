/*
 * Holds one answer's attachment items, with no count field, and turns each one into an Attach
 * model.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.Attach;

import java.util.List;

public class RawGetAttaches extends RawApiAnswer {
    public List<AttachRecordItem> RECORDITEMS;

    public static class AttachRecordItem {
        public long id;
        public long item_id;
        public String title;
        public String title_en;
        public String filename;
        public String link;
        public int size_kb;
        public int hits;
        public String status;
        public String modified;

        public Attach toAttach() {
            // Each Attach is built with a fixed "RU" language code and the item id, then filled
            // with the file, link, title, size and hit fields before activate is called.
            Attach attach = new Attach("RU", id);
            attach.setFilename(filename);
            attach.setLink(link);
            attach.setTitle(title);
            attach.setTitleEn(title_en);
            attach.setHits(hits);
            attach.setSizeKb(size_kb);
            attach.setItemId(item_id);
            attach.activate();
            return attach;
        }
    }
}
