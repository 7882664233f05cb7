/*
 * Retrofit GET call that sets the status of one appointment in an expo, with the status given as
 * an int.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiSetAppointmentStatus {
    @GET("/index.php?method=set_appointment_status")
    Call<RawApiAnswer> apiSetAppointmentStatus(@Query ("expo_id") long expo_id, @Query ("appointment_id") long appointment_id,
                                                     @Query ("status") int status);
}
