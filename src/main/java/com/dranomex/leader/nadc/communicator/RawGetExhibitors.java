/*
 * Maps an exhibitors answer from the server into a record count and a list of items. Each item's
 * toExhibitor turns it into an activated Exhibitor whose company id is taken from the item's id.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.Exhibitor;

import java.util.List;

/**
 * JSON object structure of exhibitor data received from Leader.
 */
public class RawGetExhibitors extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<GetExhibitorsRecordItem> RECORDITEMS;


    public static class GetExhibitorsRecordItem {

        public long    id;
        public long    exposition_id;
        public String  space_number;
        public String  scheme_pos;
        public int order_level;

        /**
         * The item's own id becomes the company id, and no separate exhibitor id is set.
         * activate() runs last, after every field is copied.
         */
        public Exhibitor toExhibitor() {
            Exhibitor exhibitor = new Exhibitor();
            exhibitor.setCompanyId(this.id);
            exhibitor.setSpaceNumber(this.space_number);
            exhibitor.setExpositionId(this.exposition_id);
            exhibitor.setSchemePos(this.scheme_pos);
            exhibitor.setOrderLevel(this.order_level);
            exhibitor.activate();
            return exhibitor;
        }
    }
}
