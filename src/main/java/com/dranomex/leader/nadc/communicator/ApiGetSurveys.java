/*
 * Retrofit GET call that lists the surveys of one company at one expo.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetSurveys {
    @GET("/index.php?method=get_surveys")
    Call<RawGetSurveys> getSurveys(@Query("expo_id") int expo_id,
                                   @Query("comp_id") int comp_id);
}
