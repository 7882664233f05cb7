/*
 * Holds a decoded surveys reply and converts each record to an activated Survey created with "RU"
 * as its language. toSurvey picks the effective survey id, parses the start and end timestamps,
 * and maps "1"-style text flags to booleans. Fields that are empty in the reply leave the Survey's
 * own values in place.
 */
package com.dranomex.leader.nadc.communicator;

import android.text.TextUtils;

import com.dranomex.leader.nadc.providers.Survey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RawGetSurveys extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<SurveyRecordItem> RECORDITEMS;

    public static class SurveyRecordItem {

        public int id;
        public Integer survey_id;
        public Long exposition_id;
        public String title;
        public String title_en;
        public String dt_start;
        public String dt_end;
        public String published;
        public String trash;
        public Long company_id;
        public String last_msg;
        public String last_msg_en;
        public String passed;

        public Survey toSurvey(boolean isVisitorSurvey) {
            // A new formatter is made on each call because SimpleDateFormat keeps mutable state.
            // Input must look like yyyy-MM-dd HH:mm:ss.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            int realSurveyId = id;

            // survey_id wins when it is present and positive: id 5 with survey_id 12 gives 12,
            // while a null or 0 survey_id keeps 5.
            if (survey_id != null && survey_id > 0) {
                realSurveyId = survey_id;
            }

            Survey s = new Survey("RU", realSurveyId);
            s.setVisitorSurvey(isVisitorSurvey);
            s.setTitle(title);
            s.setTitleEn(title_en);
            s.setExpositionId(exposition_id);
            // Both dates share one try block. If dt_start fails to parse, dt_end is never
            // attempted, and the error is only logged.
            try {
                if (!TextUtils.isEmpty(dt_start)) {
                    s.setDateStart(sdf.parse(dt_start));
                }

                if (!TextUtils.isEmpty(dt_end)) {
                    s.setDateEnd(sdf.parse(dt_end));
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Only the text "1" gives true. Null or empty text leaves the flag untouched, and the
            // same rule holds for trash and passed below.
            if (!TextUtils.isEmpty(published)) {
                s.setPublished(published.equalsIgnoreCase("1"));
            }

            if (!TextUtils.isEmpty(trash)) {
                s.setTrash(trash.equalsIgnoreCase("1"));
            }

            if (!TextUtils.isEmpty(passed)) {
                s.setPassed(passed.equalsIgnoreCase("1"));
            }

            s.setCompanyId(company_id);
            s.setLastMsg(last_msg);
            s.setLastMsgEn(last_msg_en);
            s.activate();
            return s;
        }
    }
}
