/*
 * Retrofit GET call that reads the place count for one program of one expo, with both ids sent as
 * query parameters.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetExpoProgramPlaceCount {
    @GET("/index.php?method=get_expo_program_place_count")
    Call<RawGetExpoProgramPlaceCount> getExpoProgramPlaceCount(@Query("expo_id") long expo_id, @Query("program_id") long program_id);
}
