/*
 * Retrofit GET call that changes a meet's status on index2.php, sending a message and a date check
 * string with it.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiSetMeetStatus {
	@GET("/index2.php?method=set_meet_status")
	Call<RawApiAnswer> apiSetMeetStatus(@Query ("meet_id") long meet_id, @Query ("status") long status,
										   @Query ("message") String message, @Query ("datecheck") String datecheck);
}
