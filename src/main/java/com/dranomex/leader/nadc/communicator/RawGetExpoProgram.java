/*
 * Holds a program answer from the server and turns each item into an ExpoProgramItem, either
 * building a new one with toExpoProgramItem or refreshing an existing one with
 * updateExpoProgramItem. Both paths pass name, name_en, labels, description, description_en,
 * hall_name and hall_en_name through quotFix and write the fixed text back into the record's
 * fields. Both parse dt_start and dt_end with SystemUtils.StringToDateLongMoscow, map published to
 * a boolean, and call activate() once all fields are set.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.ExpoProgramItem;
import com.dranomex.leader.nadc.system.SystemUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * JSON object structure of expo program data
 * received from Leader.
 */
public class RawGetExpoProgram extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<ExpoProgramItemRecordItem> RECORDITEMS;

    public static class ExpoProgramItemRecordItem {

        public long   id;
        public int    type_id;
        public long   exposition_id;
        public String dt_start;
        public String dt_end;
        public String prename;
        public String prename_en;
        public String name;
        public String name_en;
        public String description;
        public String description_en;
        public long   company_id;
        public String hall_name;
        public String hall_en_name;
        public String chat_aliace;
        public String link;
        public String labels;
        public String speakers_list;
        @Expose
        @SerializedName(value = "class")
        public String className;
        /**
         * Only the value 1 counts as published. Zero, any other number, or an absent key (which
         * leaves the int at 0) all map to false.
         */
        public int published;
        public String questions_list;
        public String image;

        /**
         * Normalises server HTML: turns "&QUOT;" into "&quot;", makes "/images/" paths absolute,
         * and swaps the speaker avatar class for an inline style. Null input is returned
         * unchanged. The order matters: the avatar pattern matches "&quot;", so the case fix has
         * to run first.
         */
        private String quotFix(final String source) {
            return source != null
                    ? source.replaceAll("&QUOT;", "&quot;")
                        .replaceAll("/images/", "https://events.example/images/")
                        .replaceAll("class=&quot;speaker_avatar&quot; style=&quot;", "" +
                                "style=&quot;margin: 0 0 auto; width: 64px;" +
                                " height: 64px; background-repeat: no-repeat;" +
                                " background-size: cover; background-position: top center;" +
                                " border-radius: 50%; box-shadow: 1px 2px 7px 0px rgba(0, 0, 0, 0.2); ")
                    : source;
        }

        /**
         * Copies the record into an existing item without setting its id, so the item keeps its
         * identity and only its content changes. prename, prename_en, image, chat alias, link,
         * speakers and questions are copied raw, without quotFix.
         */
        public void updateExpoProgramItem(final ExpoProgramItem expoProgramItem) {
            expoProgramItem.setExpositionId(this.exposition_id);
            expoProgramItem.setDateStart(SystemUtils.StringToDateLongMoscow(this.dt_start));
            expoProgramItem.setDateEnd(SystemUtils.StringToDateLongMoscow(this.dt_end));
            expoProgramItem.setImage(this.image);
            expoProgramItem.setPrename(this.prename);
            expoProgramItem.setPrenameEn(this.prename_en);
            expoProgramItem.setName(this.name = this.quotFix(this.name));
            expoProgramItem.setNameEn(this.name_en = this.quotFix(this.name_en));
            expoProgramItem.setLabels(this.labels = this.quotFix(this.labels));
            expoProgramItem.setCompanyId(this.company_id);
            expoProgramItem.setDescription(this.description = this.quotFix(this.description));
            expoProgramItem.setDescriptionEn(this.description_en = this.quotFix(this.description_en));
            expoProgramItem.setHallName(this.hall_name = this.quotFix(this.hall_name));
            // hall_en_name is fixed into the field first and passed to its setter a few lines
            // later, so the setter still receives the fixed text like the other fixed fields.
            this.hall_en_name = this.quotFix(this.hall_en_name);
            expoProgramItem.setTypeId(this.type_id);
            expoProgramItem.setHallEnName(this.hall_en_name);
            expoProgramItem.setChatAlias(this.chat_aliace);
            // Only this path copies link; items built by toExpoProgramItem leave it unset.
            expoProgramItem.setLink(this.link);
            expoProgramItem.setSpeakersList(this.speakers_list);
            expoProgramItem.setPublished(this.published == 1);
            expoProgramItem.setClassName(this.className);
            expoProgramItem.setQuestionsList(this.questions_list);
            expoProgramItem.activate();
        }
        /**
         * Builds a fresh item for "RU" with the server id, then fills it with the same mapping as
         * updateExpoProgramItem apart from link. Date strings go through the Moscow variant of
         * SystemUtils, unlike the plain StringToDateLong used by most other record types here.
         */
        public ExpoProgramItem toExpoProgramItem() {
            ExpoProgramItem expoProgramItem = new ExpoProgramItem("RU");
            expoProgramItem.setId(this.id);
            expoProgramItem.setExpositionId(this.exposition_id);
            expoProgramItem.setDateStart(SystemUtils.StringToDateLongMoscow(this.dt_start));
            expoProgramItem.setDateEnd(SystemUtils.StringToDateLongMoscow(this.dt_end));
            expoProgramItem.setPrename(this.prename);
            expoProgramItem.setPrenameEn(this.prename_en);
            expoProgramItem.setName(this.name = this.quotFix(this.name));
            expoProgramItem.setNameEn(this.name_en = this.quotFix(this.name_en));
            expoProgramItem.setLabels(this.labels = this.quotFix(this.labels));
            expoProgramItem.setCompanyId(this.company_id);
            expoProgramItem.setDescription(this.description = this.quotFix(this.description));
            expoProgramItem.setDescriptionEn(this.description_en = this.quotFix(this.description_en));
            expoProgramItem.setHallName(this.hall_name = this.quotFix(this.hall_name));
            this.hall_en_name = this.quotFix(this.hall_en_name);
            expoProgramItem.setImage(this.image);
            expoProgramItem.setHallEnName(this.hall_en_name);
            expoProgramItem.setChatAlias(this.chat_aliace);
            expoProgramItem.setPublished(this.published == 1);
            expoProgramItem.setSpeakersList(this.speakers_list);
            expoProgramItem.setTypeId(this.type_id);
            expoProgramItem.setClassName(this.className);
            expoProgramItem.setQuestionsList(this.questions_list);
            expoProgramItem.activate();
            return expoProgramItem;
        }
    }
}
