/*
 * Holds the list of upcoming expositions from the server, and toExposition turns each item into an
 * activated Exposition for "RU" keyed by its id. Text comes in as paired RU and EN fields, and the
 * image, English image and logo paths are prefixed with the API host from AuxManager. The dop link
 * is cut out of its HTML anchor and dates are parsed with SystemUtils.StringToDateLong. It fills
 * more of Exposition than RawGetExposition does, including the six additional-info pairs and the
 * chat, menu and language parameters.
 */
package com.dranomex.leader.nadc.communicator;

import android.content.Context;

import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.system.SystemUtils;
import com.dranomex.leader.nadc.utils.AuxManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JSON object structure of next expositions data received from Leader.
 */
public class RawGetNextExpositions extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<ExpositionRecordItem> RECORDITEMS;


    public static class ExpositionRecordItem {

        public long     id;
        public String   name_ru;
        public String   name_en;
        public String   shortname_ru;
        public String   shortname_en;
        public String   description_ru;
        public String   description_en;
        public String   rubricators;
        public long     company_id;
        public String   city;
        public String   address;
        public String   contacts_ru;
        public String   contacts_en;
        public String   website;
        public String   datestart;
        public String   dateend;
        public String   image;
        public String   image_en;
        public String   logo;
        public int      is_visitor;
        public String   additional_info;
        public String   additional_info_en;
        public String   additional_info2;
        public String   additional_info2_en;
        public String   additional_info3;
        public String   additional_info3_en;
        public String   additional_info4;
        public String   additional_info4_en;
        public String   additional_info5;
        public String   additional_info5_en;
        public String   additional_info6;
        public String   additional_info6_en;
        public String   driving_directions;
        public String   layout_expo;
        public String   layout_regions;
        public String   visitor_code;
        public String   descr_html_ru;
        public String   descr_html_en;
        public String   chats_visitor;
        public String   chats_exhibitor;
        public String   contact_info;
        public String   contact_info_en;
        public String   language_params;
        public String   menu_params;
        /**
         * Boxed so that a null or absent value can be told apart from zero; toExposition stores 0
         * in that case.
         */
        public Integer   manager_comp_id;
        public String   dop_link;
        public int app_life_status;


        /**
         * The Context is used only to reach AuxManager for the API host. The host is looked up
         * once per URL, and all three URLs use it.
         */
        public Exposition toExposition(final Context context) {
            Exposition exposition = new Exposition("RU", this.id);
            exposition.setName(this.name_ru, "RU");
            exposition.setName(this.name_en, "EN");
            exposition.setShortName(this.shortname_ru, "RU");
            exposition.setShortName(this.shortname_en, "EN");
            exposition.setDescription(this.description_ru, "RU");
            exposition.setDescription(this.description_en, "EN");

            exposition.setCompanyId(this.company_id);

            // Host and path are joined with no separator added, and a null image, image_en or logo
            // adds the text "null" after the host.
            exposition.setImageUrl(AuxManager.getInstance(context).getApiHost() + this.image);
            exposition.setImageEnUrl(AuxManager.getInstance(context).getApiHost() + this.image_en);
            exposition.setLogoUrl(AuxManager.getInstance(context).getApiHost() + this.logo);

            exposition.setLayoutExpo(this.layout_expo);
            exposition.setWebsite(this.website);
            exposition.setCity(this.city);
            exposition.setAddress(this.address);
            exposition.setContacts(this.contacts_ru);
            exposition.setContactsEn(this.contacts_en);
            exposition.setDrivingDirections(this.driving_directions);
            exposition.setLayoutExpo(this.layout_expo);
            exposition.setVisitorCode(this.visitor_code);
            exposition.setDescHtmlRu(this.descr_html_ru);
            exposition.setDescHtmlEn(this.descr_html_en);
            exposition.setChatVisitor(this.chats_visitor);
            exposition.setChatExhibitor(this.chats_exhibitor);
            exposition.setContactInfo(this.contact_info);
            exposition.setContactInfoEn(this.contact_info_en);
            exposition.setLanguageParams(this.language_params);
            exposition.setMenuParams(this.menu_params);
            exposition.setAdditionalInfo(this.additional_info);
            exposition.setAdditionalInfoEn(this.additional_info_en);
            exposition.setAdditionalInfo2(this.additional_info2);
            exposition.setAdditionalInfo2En(this.additional_info2_en);
            exposition.setAdditionalInfo3(this.additional_info3);
            exposition.setAdditionalInfo3En(this.additional_info3_en);
            exposition.setAdditionalInfo4(this.additional_info4);
            exposition.setAdditionalInfo4En(this.additional_info4_en);
            exposition.setAdditionalInfo5(this.additional_info5);
            exposition.setAdditionalInfo5En(this.additional_info5_en);
            exposition.setAdditionalInfo6(this.additional_info6);
            exposition.setAdditionalInfo6En(this.additional_info6_en);
            exposition.setAppLifeStatus(this.app_life_status);

            // Extract the href target from the HTML link markup
            if (this.dop_link != null) {
                // With matches() the whole value must fit the pattern, and '.' does not cross line
                // breaks, so a multi-line anchor leaves the dop link unset. The greedy leading .*
                // picks the last href. Example: <a href="x" target="_blank">more</a> gives "x".
                final Pattern pattern = Pattern.compile(".*href=\"([^\"]*)\".*");
                final Matcher matcher = pattern.matcher(this.dop_link);
                if (matcher.matches())
                exposition.setDopLink(matcher.group(1));
            }

            // Example: a JSON manager_comp_id of 12 stores 12, while a null or absent key stores
            // 0.
            if (this.manager_comp_id != null) {
                exposition.setManagerCompId(this.manager_comp_id);
            } else {
                exposition.setManagerCompId(0);
            }

            // datestart and dateend use the plain SystemUtils.StringToDateLong, unlike program
            // times and questions, which use the Moscow variant.
            exposition.setDateStart(SystemUtils.StringToDateLong(this.datestart));
            exposition.setDateFinish(SystemUtils.StringToDateLong(this.dateend));
            exposition.setIsVisitor(this.is_visitor);
            exposition.setRubricators(this.rubricators);
            exposition.setLayoutRegions(this.layout_regions);
            // activate() comes last, once every field of the exposition is set.
            exposition.activate();

            return exposition;
        }
    }
}
