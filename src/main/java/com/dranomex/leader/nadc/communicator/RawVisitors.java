/*
 * Holds a decoded visitors reply and turns each record into an activated Visitor created with "RU"
 * as its language. toVisitor copies the Russian and English name, company and post fields,
 * contacts and messenger handles as given. It takes the order position from its caller and parses
 * only the trash flag.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.Visitor;

import java.util.List;

public class RawVisitors extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<VisitorRecordItem> RECORDITEMS;

    public static class VisitorRecordItem {

        public int id;
        public int user_id;
        public int exposition_id;
        public int visitor_status_id;
        public String lastname;
        public String firstname;
        public String secondname;
        public String company;
        public String post;
        public String lastname_en;
        public String firstname_en;
        public String secondname_en;
        public String company_en;
        public String post_en;
        public String email;
        public String mobilephone;
        public String country;
        public String city;
        public String avatar;
        public String whatsapp;
        public String telegram;
        public String view_contacts;
        public String phone;
        public String trash;

        /**
         * orderId is supplied by the caller and not read from the record, so ordering is decided
         * outside this method.
         */
        public Visitor toVisitor(int orderId) {
            Visitor visitor = new Visitor("RU", id);
            visitor.setVisitorStatusId(visitor_status_id);
            visitor.setUserId(user_id);
            visitor.setExpositionId(exposition_id);
            visitor.setLastName(lastname);
            visitor.setFirstName(firstname);
            visitor.setSecondName(secondname);
            visitor.setCompany(company);
            visitor.setPost(post);
            visitor.setLastNameEn(lastname_en);
            visitor.setFirstNameEn(firstname_en);
            visitor.setSecondNameEn(secondname_en);
            visitor.setCompanyEn(company_en);
            visitor.setPostEn(post_en);
            visitor.setEmail(email);
            visitor.setMobilePhone(mobilephone);
            visitor.setCountry(country);
            visitor.setCity(city);

            // The avatar is stored as received, without the API host prefix that the user-profile
            // mapping adds.
            visitor.setAvatar(avatar);

            visitor.setWhatsApp(whatsapp);
            visitor.setTelegram(telegram);

            visitor.setViewContacts(view_contacts);

            visitor.setOrderId(orderId);
            visitor.setPhone(phone);

            // trash arrives as text: "1" marks the visitor as trashed, and any other number marks
            // it as not trashed. Null or non-numeric text throws NumberFormatException, which is
            // logged and then treated as trashed. This is the opposite fallback to the published
            // flag in the speakers mapping, which falls back to false.
            try {
                if(Integer.parseInt(trash) == 1) {
                    visitor.setTrash(true);
                } else {
                    visitor.setTrash(false);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                visitor.setTrash(true);
            }

            visitor.activate(); //default activation on load
            return visitor;
        }
    }
}
