/*
 * Maps a news answer from the server into a count and a list of items, each converted by toNews
 * into a News object.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.News;
import com.dranomex.leader.nadc.system.SystemUtils;

import java.util.List;

/**
 * JSON object structure of news data received from Leader.
 */
public class RawGetNews extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<NewsItem> RECORDITEMS;


    public static class NewsItem {

        public long   id;
        public long   exposition_id;
        public String title;
        public String lang;
        public String fulltext;
        public int isorgnews;
        public String publish_up;
        public String image;

        /**
         * publish_up is parsed by SystemUtils.StringToDateLong, lang is stored as sent, and
         * isorgnews passes as an int. No activate() call is made here.
         */
        public News toNews() {
            News news = new News();
            news.setId(this.id);
            news.setExpositionId(this.exposition_id);
            news.setFulltext(this.fulltext);
            news.setImage(this.image);
            news.setLang(this.lang);
            news.setPublishUp(SystemUtils.StringToDateLong(this.publish_up));
            news.setTitle(this.title);
            news.setIsOrgNews(this.isorgnews);
            return news;
        }
    }
}
