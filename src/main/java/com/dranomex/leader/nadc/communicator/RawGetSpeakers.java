/*
 * Holds a decoded speakers reply and maps each record to a Speaker provider object through
 * toSpeaker. Most fields are copied as they are; only the published flag needs converting from
 * text.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.Speaker;

import java.util.List;

public class RawGetSpeakers extends RawApiAnswer {

    public int RECORDCOUNT;

    public List<SpeakersRecordItem> RECORDITEMS;

    public static class SpeakersRecordItem {

        public int id;
        public int exposition_id;
        public String name;
        public String name_en;
        public String description;
        public String description_en;
        public String image;
        public int order_id;
        public int user_id;
        public String modified;
        public String modified_by;
        public String published;
        public int type_id;
        public int category_id;

        /**
         * Copies ids, names, descriptions, image, order, user, type and category into a new
         * Speaker. The modified and modified_by fields are not carried over.
         */
        public Speaker toSpeaker() {
            Speaker speaker = new Speaker(id);
            speaker.setId(id);
            speaker.setExpositionId(exposition_id);
            speaker.setName(name);
            speaker.setNameEn(name_en);
            speaker.setImage(image);
            speaker.setDescription(description);
            speaker.setDescriptionEn(description_en);
            speaker.setOrderId(order_id);
            speaker.setUserId(user_id);
            speaker.setTypeId(type_id);
            speaker.setCategoryId(category_id);
            // published arrives as text. "1" gives true, and any other number such as "0" or "2"
            // gives false. Null or non-numeric text makes Integer.parseInt throw
            // NumberFormatException, which is logged here and also mapped to false, so one bad row
            // does not stop the conversion.
            try {
                if(Integer.parseInt(published) == 1) {
                    speaker.setPublished(true);
                } else {
                    speaker.setPublished(false);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                speaker.setPublished(false);
            }
            return speaker;
        }
    }
}
