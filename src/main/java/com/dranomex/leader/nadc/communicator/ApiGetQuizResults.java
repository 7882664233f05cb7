/*
 * Retrofit GET call that fetches the results of one program question within an expo, through
 * get_program_question_result.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetQuizResults {
    @GET("/index.php?method=get_program_question_result")
    Call<RawGetQuizResults> apiGetQuizResults(@Query ("expo_id") long expo_id, @Query ("question_id") long question_id);
}
