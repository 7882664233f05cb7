/*
 * Retrofit GET call that sets the confirm status of one program of an expo, with all three values
 * sent as query parameters.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiSetExpoProgramConfirm {
    @GET("/index.php?method=set_expo_program_confirm")
    Call<RawApiAnswer> setExpoProgramConfirm(@Query ("expo_id") long expo_id,
                                              @Query ("program_id") long program_id,
                                              @Query ("status_id") long status_id);
}
