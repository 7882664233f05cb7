/*
 * Maps an item answer from the server into records that toItem turns into activated Item objects
 * for "RU", keyed by the record id, with the exposition id supplied by the caller.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.Item;

import java.util.Date;
import java.util.List;

/**
 * JSON object structure of item data received from Leader.
 */
public class RawGetItem extends RawApiAnswer {

    public List<ItemRecordItem> RECORDITEMS;


    public static class ItemRecordItem {

        public long   id;
        public int    catid;
        public long   company_id;
        public String modified;
        public String title;
        public String title_en;
        public String alias;
        public String introtext;
        public String introtext_en;
        public String fulltext;
        public String fulltext_en;
        public int    published;
        public int    hits;
        public int    rating;
        public int    visible;
        public String image;
        public int trash;

        /**
         * The check date is the current time at conversion, not a value read from modified, so it
         * marks when the item was converted here. catid, alias, introtext and the visibility
         * fields are read from JSON but not copied. trash becomes true only for 1.
         */
        public Item toItem(long expoId) {
            Item article = new Item("RU", this.id);
            article.setTitle(this.title);
            article.setTitleEn(this.title_en);
            article.setFullText(this.fulltext);
            article.setFullTextEn(this.fulltext_en);
            article.setTrash(this.trash == 1);
            article.setImage(this.image);
            article.setExpoId(expoId);
            article.setCompanyId(company_id);
            article.setDateCheck(new Date());
            article.activate();
            return article;
        }
    }
}
