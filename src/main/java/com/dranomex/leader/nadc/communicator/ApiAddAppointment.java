/*
 * Retrofit GET call that creates a user appointment; each argument becomes a query parameter
 * appended to the fixed method=add_appointment_user query.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddAppointment {
    /**
     * Dates go as strings in whatever format the caller supplies, while the primitive ids are
     * always sent.
     */
    @GET("/index.php?method=add_appointment_user")
    Call<RawAddAppointment> apiAddAppointment(@Query ("expo_id") long expo_id, @Query ("staff_id") long staff_id,
                                                    @Query ("dtstart") String dtstart, @Query ("dtend") String dtend,
                                                   @Query ("target_id") long target_id, @Query ("place_id") long place_id,
                                                    @Query ("comments") String comments);
}
