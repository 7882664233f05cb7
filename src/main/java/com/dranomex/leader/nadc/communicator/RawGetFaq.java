/*
 * Maps a FAQ answer from the server into a record count and items, each converted by toFaq into a
 * Faq keyed by the item's id.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.Faq;

import java.util.List;

/**
 * JSON object structure of FAQ data received from Leader.
 */
public class RawGetFaq extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<FaqRecordItem> RECORDITEMS;


    public static class FaqRecordItem {

        public int  id;
        public String  title;
        public String  title_en;
        public String  faq;
        public String  faq_en;
        public long order;
        public String app;
        public int type_id;

        /**
         * The order comes from the caller, not from the record's own order field, and a null
         * argument leaves the Faq's order untouched. No activate() call is made here.
         */
        public Faq toFaq(final Integer order) {
            Faq faq = new Faq(this.id);
            faq.setTitle(this.title);
            faq.setTitleEn(this.title_en);
            faq.setFaq(this.faq);
            faq.setFaqEn(this.faq_en);
            faq.setApp(this.app);
            faq.setTypeId(this.type_id);
            if (order != null)
                faq.setOrder(order);
            return faq;
        }
    }
}
