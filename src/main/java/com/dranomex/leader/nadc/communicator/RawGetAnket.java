/*
 * Holds one answer's Anket count and items, and turns each item into an Anket model.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.Anket;

import java.util.List;

public class RawGetAnket extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<GetAnketRecordItem> RECORDITEMS;

    public static class GetAnketRecordItem {
        public long id;
        public long exposition_id;
        public String name;
        public String title;
        public String title_en;
        public int type;
        public int directory_id;

        /**
         * Copies the seven item fields unchanged into a new Anket and calls activate only after
         * every setter has run.
         */
        public Anket toAnket() {
            Anket anket = new Anket();
            anket.setId(id);
            anket.setExpositionId(exposition_id);
            anket.setName(name);
            anket.setTitle(title);
            anket.setTitleEn(title_en);
            anket.setType(type);
            anket.setDirectoryId(directory_id);
            anket.activate();
            return anket;
        }
    }
}
