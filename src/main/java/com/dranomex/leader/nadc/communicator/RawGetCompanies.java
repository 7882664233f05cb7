/*
 * Holds one answer's company count and items. Each item can either build a new Company or
 * overwrite an existing one with the same sixteen bilingual fields. Because both methods list
 * those setters separately, a change to the field list has to go into both.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.Company;

import java.util.List;

public class RawGetCompanies extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<GetCompaniesRecordItem> RECORDITEMS;

    /**
     * Field names mirror the response keys in lower case, unlike the upper-case keys of
     * RawGetCompany.
     */
    public static class GetCompaniesRecordItem {
        public long id;
        public String name_ru;
        public String name_en;
        public String shortname_ru;
        public String shortname_en;
        public String description_ru;
        public String description_en;
        public String shortdesc_ru;
        public String shortdesc_en;
        public String image;
        public String logo;
        public String website;
        public String email;
        public String contacts_ru;
        public String contacts_en;
        public String link_pres;
        public String link_video;

        /**
         * Creates the Company with a fixed "RU" code and the item id, copies all sixteen fields,
         * then calls activate.
         */
        public Company toCompany() {
            Company company = new Company("RU", id);
            company.setNameRu(name_ru);
            company.setNameEn(name_en);
            company.setShortNameRu(shortname_ru);
            company.setShortNameEn(shortname_en);
            company.setDescriptionRu(description_ru);
            company.setDescriptionEn(description_en);
            company.setShortDescRu(shortdesc_ru);
            company.setShortDescEn(shortdesc_en);
            company.setImage(image);
            company.setLogo(logo);
            company.setWebsite(website);
            company.setEmail(email);
            company.setContactsRu(contacts_ru);
            company.setContactsEn(contacts_en);
            company.setLinkPres(link_pres);
            company.setLinkVideo(link_video);
            company.activate();
            return company;
        }

        /**
         * Overwrites the given Company in place without touching its id or language code, and
         * company must be non-null. A field absent from the response passes null to its setter.
         * activate runs again at the end.
         */
        public void updateCompany(Company company) {
            company.setNameRu(name_ru);
            company.setNameEn(name_en);
            company.setShortNameRu(shortname_ru);
            company.setShortNameEn(shortname_en);
            company.setDescriptionRu(description_ru);
            company.setDescriptionEn(description_en);
            company.setShortDescRu(shortdesc_ru);
            company.setShortDescEn(shortdesc_en);
            company.setImage(image);
            company.setLogo(logo);
            company.setWebsite(website);
            company.setEmail(email);
            company.setContactsRu(contacts_ru);
            company.setContactsEn(contacts_en);
            company.setLinkPres(link_pres);
            company.setLinkVideo(link_video);
            company.activate();
        }
    }
}
