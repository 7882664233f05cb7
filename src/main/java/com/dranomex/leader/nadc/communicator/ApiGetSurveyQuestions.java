/*
 * Retrofit GET call that lists the questions of one survey, chosen by its expo, company and survey
 * ids.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetSurveyQuestions {
    /**
     * These ids are int here, while the answer call takes long ids.
     */
    @GET("/index.php?method=get_survey_questions")
    Call<RawGetSurveyQuestions> getSurveyQuestions(@Query("expo_id") int expo_id,
                                                   @Query("comp_id") int comp_id,
                                                   @Query("survey_id") int survey_id);
}
