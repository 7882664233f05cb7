/*
 * Holds one exposition as sent by the server, and toExposition converts it into an activated
 * Exposition built for "RU" with the server ID. Text fields are set per language, and image and
 * logo paths are prefixed with the API host that AuxManager returns for the given Context. Start
 * and end dates are parsed with SystemUtils.StringToDateLong, and the dop link is cut out of its
 * HTML anchor.
 */
package com.dranomex.leader.nadc.communicator;

import android.content.Context;

import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.system.SystemUtils;
import com.dranomex.leader.nadc.utils.AuxManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JSON object structure of exposition data received from Leader.
 */
public class RawGetExposition extends RawApiAnswer {

    public long ID;
    public long APPROVALS_ID;
    public long STATUS_ID;
    public String NAME_RU;
    public String NAME_EN;
    public String SHORTNAME_RU;
    public String SHORTNAME_EN;
    public String DESCRIPTION_RU;
    public String DESCRIPTION_EN;
    public String RUBRICATORS;
    public long COMPANY_ID;
    public long GEOTYPE_ID;
    public long SUBJECT_ID;
    public long OWNER_ID;
    public String GUID;
    public String CITY;
    public String ADDRESS;
    public String CONTACTS_RU;
    public String CONTACTS_EN;
    public String WEBSITE;
    public String DATESTART;
    public String DATEEND;
    public String IMAGE;
    public String LOGO;
    public String ALIAS;
    public long   PRIVATE;
    public long   PUBLISHED;
    public String CREATED;
    public String MODIFIED;
    public long   MODIFIED_BY;
    public long DURATION_ID;
    public String STAND_COVER;
    public String STAND_COVER_EN;
    public String DOP_LINK;

    /**
     * Transforms a JSON object derived class instance
     * and turns it into an internal Exposition class instance
     * @return
     *          An Exposition class instance
     */
    public Exposition toExposition(final Context context) {
        Exposition exposition = new Exposition("RU", this.ID);
        exposition.setName(this.NAME_RU, "RU");
        exposition.setName(this.NAME_EN, "EN");
        exposition.setShortName(this.SHORTNAME_RU, "RU");
        exposition.setShortName(this.SHORTNAME_EN, "EN");
        exposition.setDescription(this.DESCRIPTION_RU, "RU");
        exposition.setDescription(this.DESCRIPTION_EN, "EN");

        exposition.setCity(this.CITY);

        exposition.setAddress(this.ADDRESS);

        exposition.setContacts(this.CONTACTS_RU);
        exposition.setContactsEn(this.CONTACTS_EN);

        exposition.setWebsite(this.WEBSITE);

        exposition.setCompanyId(this.COMPANY_ID);

        // Extract the href target from the HTML link markup
        if (this.DOP_LINK != null) {
            // matches() needs the whole string to fit, and '.' does not cross line breaks, so
            // markup spread over several lines is not matched and the dop link stays unset. The
            // greedy leading .* makes the last href win. Example: <a href="x">go</a> gives "x".
            final Pattern pattern = Pattern.compile(".*href=\"([^\"]*)\".*");
            final Matcher matcher = pattern.matcher(this.DOP_LINK);
            if (matcher.matches())
                exposition.setDopLink(matcher.group(1));
        }

        exposition.setDescription(this.DESCRIPTION_EN, "EN");
        // Host and path are joined with no separator added, so any slash has to come from one of
        // the two strings. Java string concatenation turns a null IMAGE or LOGO into the text
        // "null" after the host.
        exposition.setImageUrl(AuxManager.getInstance(context).getApiHost() + this.IMAGE);
        exposition.setLogoUrl(AuxManager.getInstance(context).getApiHost() + this.LOGO);

        exposition.setDateStart(SystemUtils.StringToDateLong(this.DATESTART));
        exposition.setDateFinish(SystemUtils.StringToDateLong(this.DATEEND));

        exposition.activate();

        return exposition;
    }
}
