/*
 * Holds a decoded user-profile reply and writes it into the shared UserProfile instance.
 * toUserProfile creates no new object: it fills the instance returned by UserProfile.getInstance
 * and returns that same instance, so every other holder of it sees the new values. Name, company
 * and post are written twice, once after switching the language to "EN" and once after switching
 * it to "RU". Contacts, avatar, city and the about texts follow once.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.utils.AuxManager;

class RawGetUserProfile extends RawApiAnswer {

    public long id;
    public long user_id;
    public String cart_guid;
    public String firstname;
    public String secondname;
    public String firstname_en;
    public String secondname_en;

    public String lastname;
    public String lastname_en;

    public long gender_id;
    public long country_id;
    public long region_id;
    public String city;
    public String company;
    public String company_en;
    public String post;
    public String post_en;

    public long influence_id;
    public long staffcount_id;
    public String company_info;
    public String user_info;
    public String phone_ext;
    public String avatar;
    public String email;
    public String phone;
    public String mobilephone;
    public String website;
    public String view_contacts;

    public String whatsapp;
    public String telegram;

    /**
     * Fills the shared instance in place. Ids are written first because they do not depend on the
     * language.
     */
    public UserProfile toUserProfile() {
        UserProfile profile = UserProfile.getInstance();
        profile.setId(id);
        profile.setUserId(user_id);
        profile.setCartGuid(cart_guid);
        profile.setCountryId(country_id);
        profile.setInfluenceId(influence_id);
        profile.setGenderId(gender_id);
        profile.setRegionId(region_id);
        profile.setStaffCountId(staffcount_id);

        //Set English data
        profile.setLang("EN");
        // These setters run while the language is "EN", and the next block repeats them under
        // "RU". The profile is therefore left with "RU" as its language, and swapping the two
        // blocks would change that final state.
        profile.setFirstName(firstname_en);
        profile.setSecondName(secondname_en);
        profile.setLastName(lastname_en);
        profile.setCompany(company_en);
        profile.setPost(post_en);

        //Set localized data
        profile.setLang("RU");
        profile.setFirstName(firstname);
        profile.setSecondName(secondname);
        profile.setLastName(lastname);
        profile.setCompany(company);
        profile.setPost(post);

        //Set common data
        profile.setWhatsapp(whatsapp);
        profile.setTelegram(telegram);
        profile.setViewContacts(view_contacts);
        profile.setEmail(email);
        profile.setMobilePhone(mobilephone);
        profile.setPhone(phone);
        profile.setWebsite(website);

        // No Context is passed here. The avatar becomes the API host followed by the relative path
        // from the reply, joined with plain string concatenation, so assets/a.jpg becomes the host
        // text immediately followed by assets/a.jpg.
        AuxManager auxManager = AuxManager.getInstance(null);
        String avatar = auxManager.getApiHost() + this.avatar;
        profile.setAvatar(avatar);
        profile.setCity(city);
        profile.setAboutCompany(company_info);
        profile.setAboutMyself(user_info);
        return profile;
    }
}
