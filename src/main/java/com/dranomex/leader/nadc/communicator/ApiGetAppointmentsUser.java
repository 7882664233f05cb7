/*
 * Retrofit GET call that lists a user's appointments for an expo; the staff id is sent under the
 * query name staf_id.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetAppointmentsUser {

    @GET("/index.php?method=get_appointments_user")
    Call<RawAppointments> AppointmentsUser (@Query ("expo_id") long expo_id, @Query ("staf_id") long staf_id);
}
