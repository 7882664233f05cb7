/*
 * Holds a decoded survey-questions reply and converts each record into an activated
 * SurveyQuestion. Most numeric and flag fields arrive as strings and are parsed in
 * toSurveyQuestion. Answer lists arrive as semicolon-separated text and are split into lists. The
 * question type, mapping rule and auto-next flag are each derived from their own field before the
 * question is activated.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.contracts.ApiContract;
import com.dranomex.leader.nadc.providers.SurveyQuestion;
import com.dranomex.leader.nadc.surveys.entities.MappingRule;
import com.dranomex.leader.nadc.surveys.entities.QuestionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RawGetSurveyQuestions extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<SurveyQuestionRecordItem> RECORDITEMS;

    public static class SurveyQuestionRecordItem {

        public int id;
        public int survey_id;
        public String type;
        public String title;
        public String title_en;
        public String values;
        public String values_en;
        public String answer_other;
        public String answer_one;
        public String required;
        public String ordering;
        public String mapping_rules;
        public String auto_next;
        public String sr_formid;

        /**
         * surveyId comes from the caller, not from the record's survey_id. ordering, required,
         * answer_other and sr_formid must hold integer text: null or non-numeric text throws
         * NumberFormatException out of this method. values must be non-null.
         */
        public SurveyQuestion toSurveyQuestion(int surveyId) {
            SurveyQuestion sq = new SurveyQuestion(id);
            sq.setSurveyId(surveyId);
            sq.setTitle(title);
            sq.setTitleEn(title_en);
            sq.setOrdering(Integer.valueOf(ordering));
            sq.setIsRequired(Integer.valueOf(required).equals(1));
            // Splits on ';', so "Yes;No;Maybe" gives three entries. String.split drops trailing
            // empty pieces, so "Yes;No;" gives two. The ArrayList wrapper makes the list
            // resizable, which the Arrays.asList view is not.
            List<String> valuesList = new ArrayList<>(Arrays.asList(values.split(";")));
            sq.setValues(valuesList);

            if(values_en != null) {
                List<String> valuesEnList = new ArrayList<>(Arrays.asList(values_en.split(";")));
                sq.setValuesEn(valuesEnList);
            }

            sq.setIsOther(Integer.valueOf(answer_other).equals(1));

            sq.setQuestionType(QuestionType.fromString(type));

            // Skips the rule when the field is null, empty, or the literal text null in any letter
            // case.
            if (mapping_rules != null && !mapping_rules.equalsIgnoreCase("null") && mapping_rules.length() > 0) {
                MappingRule mappingRule = new MappingRule(mapping_rules);
                sq.setMappingRule(mappingRule);
            }

            //special edge case - set common empty value for text and memo question types
            if (sq.getQuestionType() == QuestionType.text || sq.getQuestionType() == QuestionType.memo) {
                // Replaces the split lists set above. The same one-element list instance is passed
                // to both setters.
                List<String> values = new ArrayList<>();
                values.add("");
                sq.setValues(values);
                sq.setValuesEn(values);
            }

            // A missing auto_next means false. Otherwise its integer value is compared with the
            // contract's yes value, and non-numeric text throws.
            if (auto_next != null) {
                sq.setIsAutoNext(Integer.valueOf(auto_next).equals(ApiContract.GetSurveyQuestions.Response.autoNextYesValue));
            } else {
                sq.setIsAutoNext(false);
            }

            sq.setSrFormId(Integer.valueOf(sr_formid));

            // Runs only after every field has been set.
            sq.activate();
            return sq;
        }
    }
}
