/*
 * Holds a decoded mobile-app image reply and turns each record into a MobAppImage. toMobAppImage
 * copies ids, type, order and titles, then resolves image and image_en into full URLs. Relative
 * paths are prefixed with the API host from AuxManager, which is fetched with the passed Context.
 * In the sample, image holds host-relative paths, and records sharing a type_id carry increasing
 * order_id values.
 */
package com.dranomex.leader.nadc.communicator;

import android.content.Context;

import com.dranomex.leader.nadc.providers.MobAppImage;
import com.dranomex.leader.nadc.utils.AuxManager;

import java.util.List;

public class RawMobAppImages extends RawApiAnswer {

    /**
     * RECORDCOUNT : 17
     * RECORDITEMS : [{"id":"187","exposition_id":"1","type_id":"1","image":"assets/images/mob/phOot6zZHm.jpg","order_id":"0"},{"id":"191","exposition_id":"1","type_id":"1","image":"assets/images/mob/LbR0IBe7Ju.jpg","order_id":"0"},{"id":"193","exposition_id":"1","type_id":"2","image":"assets/images/mob/j7oiGbxvqi.jpg","order_id":"0"},{"id":"194","exposition_id":"1","type_id":"2","image":"assets/images/mob/iU2yKE2rQT.jpg","order_id":"1"},{"id":"195","exposition_id":"1","type_id":"2","image":"assets/images/mob/TbtsLXBQNM.jpg","order_id":"2"},{"id":"196","exposition_id":"1","type_id":"2","image":"assets/images/mob/PSGRLMJFHQ.jpg","order_id":"3"},{"id":"197","exposition_id":"1","type_id":"2","image":"assets/images/mob/C2MpZSnJoC.jpg","order_id":"4"},{"id":"198","exposition_id":"1","type_id":"2","image":"assets/images/mob/ZWXAPKf5ah.jpg","order_id":"5"},{"id":"199","exposition_id":"1","type_id":"2","image":"assets/images/mob/jWFMBN13mJ.jpg","order_id":"6"},{"id":"200","exposition_id":"1","type_id":"2","image":"assets/images/mob/KT6HyVBM6i.jpg","order_id":"7"},{"id":"201","exposition_id":"1","type_id":"2","image":"assets/images/mob/lkQ5N7Txb0.jpg","order_id":"8"},{"id":"208","exposition_id":"1","type_id":"3","image":"assets/images/mob/EIEvRj72k8.jpg","order_id":"0"},{"id":"214","exposition_id":"1","type_id":"3","image":"assets/images/mob/o9gNoqSrW4.jpg","order_id":"1"},{"id":"215","exposition_id":"1","type_id":"3","image":"assets/images/mob/Ybi7yv1OYl.jpg","order_id":"2"},{"id":"216","exposition_id":"1","type_id":"4","image":"assets/images/mob/GBttwBtOOE.jpg","order_id":"0"},{"id":"217","exposition_id":"1","type_id":"4","image":"assets/images/mob/4TBkfTSauN.jpg","order_id":"1"},{"id":"218","exposition_id":"1","type_id":"4","image":"assets/images/mob/kCsXWTeSPV.jpg","order_id":"2"}]
     */

    public int RECORDCOUNT;
    public List<MobAppImagesItem> RECORDITEMS;

    /**
     * One image record. order_id, title and title_en are declared below the method but are
     * ordinary fields of this class, so the method can use them.
     */
    public static class MobAppImagesItem {
        public long id;
        public long exposition_id;
        public int type_id;
        public String image;
        public String image_en;

        /**
         * Copies the plain fields first. A null image or image_en leaves that value unset on the
         * MobAppImage.
         */
        public MobAppImage toMobAppImage(Context context) {
            MobAppImage mobAppImage = new MobAppImage(id);
            mobAppImage.setExpositionId(exposition_id);
            mobAppImage.setTypeId(type_id);
            mobAppImage.setOrderId(order_id);
            mobAppImage.setTitle(title);
            mobAppImage.setTitleEn(title_en);

            if(image != null) {
                // Text starting with http, which includes https, is kept as a full URL. Anything
                // else is treated as relative and joined to the API host by plain concatenation
                // with no separator added, so assets/images/mob/a.jpg becomes the host text
                // immediately followed by that path.
                if (image.startsWith("http")) {
                    mobAppImage.setImage(image);
                } else {
                    AuxManager auxManager = AuxManager.getInstance(context);
                    // This local variable shadows the field, so the field has to be read as
                    // this.image.
                    String image = auxManager.getApiHost() + this.image;
                    mobAppImage.setImage(image);
                }
            }

            if(image_en != null) {
                // Follows the same rule as image, checked on its own, so either image may be
                // present without the other.
                if (image_en.startsWith("http")) {
                    mobAppImage.setImageEn(image_en);
                } else {
                    AuxManager auxManager = AuxManager.getInstance(context);
                    String imageEn = auxManager.getApiHost() + this.image_en;
                    mobAppImage.setImageEn(imageEn);
                }
            }
            return mobAppImage;
        }

        public int order_id;
        public String title;
        public String title_en;
    }
}
