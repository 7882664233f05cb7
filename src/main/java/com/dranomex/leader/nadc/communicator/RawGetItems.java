/*
 * Maps an items answer from the server in which each record names its own exposition through
 * expo_id. toItem converts each record into an activated Item for "RU", keyed by item_id.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.Item;

import java.util.List;

/**
 * JSON object structure of items data received from Leader.
 */
public class RawGetItems extends RawApiAnswer {

    public List<ItemRecordItem> RECORDITEMS;


    public static class ItemRecordItem {

        public long   item_id;
        public long   expo_id;
        public String visit_item_id;
        public int  catid;
        public long   company_id;
        public String  modified;
        public int archive;
        public String STATUS;
        public String title;
        public String title_en;
        public String alias;
        public String image;
        public String fulltext;
        public String fulltext_en;
        public String published;
        public String visible;
        public int trash;
        public String datecheck;

        /**
         * Unlike RawGetItem.toItem, the check date is passed on as the server's datecheck string,
         * and the expo id comes from the record rather than the caller. trash becomes true only
         * for 1, while STATUS, archive, published and visible are not copied.
         */
        public Item toItem() {
            Item article = new Item("RU", this.item_id);
            article.setTitle(this.title);
            article.setTitleEn(this.title_en);
            article.setFullText(this.fulltext);
            article.setFullTextEn(this.fulltext_en);
            article.setTrash(this.trash == 1);
            article.setImage(this.image);
            article.setExpoId(this.expo_id);
            article.setCompanyId(company_id);
            article.setDateCheck(this.datecheck);
            article.activate();
            return article;
        }
    }
}
