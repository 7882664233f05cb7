/*
 * Retrofit GET call that stores one answer to one survey question. It identifies the company,
 * expo, survey and cart key, and sends the chosen values, the value_other text, a date check and
 * the language.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddSurveyAnswer {
    /**
     * All values travel in the URL query, so long values or value_other strings lengthen the
     * request line.
     */
    @GET("/index.php?method=add_survey_answer")
    Call<RawApiAnswer> apiAddSurveyAnswer(@Query("comp_id") long comp_id,
                                                  @Query("expo_id") long expo_id,
                                                  @Query("survey_id") long survey_id,
                                                  @Query("cartkey") String cartkey,
                                                  @Query("question_id") long question_id,
                                                  @Query("values") String values,
                                                  @Query("value_other") String value_other,
                                                  @Query("datecheck") String datecheck,
                                                  @Query("lang") String lang
                                                  );
}
