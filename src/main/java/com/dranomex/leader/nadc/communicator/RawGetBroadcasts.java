/*
 * Holds one answer's broadcast items and turns each one into a Broadcast model with Russian and
 * English names and links.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.Broadcast;
import com.dranomex.leader.nadc.system.SystemUtils;

import java.util.List;

public class RawGetBroadcasts extends RawApiAnswer {

    public List<BroadcastRecordItem> RECORDITEMS;

    public static class BroadcastRecordItem {
        public long id;
        public long exposition_id;
        public String link;
        public String link_en;
        public String name;
        public String name_en;
        public String dt_start;
        public String dt_end;
        public int order;
        public String page_link;

        public Broadcast toBroadcast() {
            // The model is created with a fixed "RU" code and the item id, and the remaining
            // fields are copied one to one.
            Broadcast broadcast = new Broadcast("RU", id);
            broadcast.setExpositionId(exposition_id);
            broadcast.setName(name);
            broadcast.setNameEn(name_en);
            broadcast.setLink(link);
            broadcast.setLinkEn(link_en);
            // Start and end strings become longs through SystemUtils.StringToDateLong, so their
            // expected text format is whatever that helper accepts.
            broadcast.setDateStart(SystemUtils.StringToDateLong(dt_start));
            broadcast.setDateEnd(SystemUtils.StringToDateLong(dt_end));
            broadcast.setOrder(order);
            broadcast.activate();
            broadcast.setPageLink(page_link);
            return broadcast;
        }
    }
}
