/*
 * Holds a single company as top-level upper-case fields of the answer and turns it into a Company
 * model.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.Company;

public class RawGetCompany extends RawApiAnswer {
    /**
     * A primitive long with no initializer, so the id starts at 0.
     */
    public long ID;
    public String NAME_RU;
    public String NAME_EN;
    public String SHORTNAME_RU;
    public String SHORTNAME_EN;
    public String DESCRIPTION_RU;
    public String DESCRIPTION_EN;
    public String SHORTDESC_RU;
    public String SHORTDESC_EN;
    public String IMAGE;
    public String LOGO;
    public String WEBSITE;
    public String EMAIL;
    public String CONTACTS_RU;
    public String CONTACTS_EN;
    public String LINK_PRES;
    public String LINK_VIDEO;

    /**
     * Uses the same mapping as GetCompaniesRecordItem.toCompany in RawGetCompanies: a fixed "RU"
     * code, all sixteen fields copied, then activate. Keep the two in step when fields change.
     */
    public Company toCompany() {
        Company company = new Company("RU", ID);
        company.setNameRu(NAME_RU);
        company.setNameEn(NAME_EN);
        company.setShortNameRu(SHORTNAME_RU);
        company.setShortNameEn(SHORTNAME_EN);
        company.setDescriptionRu(DESCRIPTION_RU);
        company.setDescriptionEn(DESCRIPTION_EN);
        company.setShortDescRu(SHORTDESC_RU);
        company.setShortDescEn(SHORTDESC_EN);
        company.setImage(IMAGE);
        company.setLogo(LOGO);
        company.setWebsite(WEBSITE);
        company.setEmail(EMAIL);
        company.setContactsRu(CONTACTS_RU);
        company.setContactsEn(CONTACTS_EN);
        company.setLinkPres(LINK_PRES);
        company.setLinkVideo(LINK_VIDEO);
        company.activate();
        return company;
    }
}
