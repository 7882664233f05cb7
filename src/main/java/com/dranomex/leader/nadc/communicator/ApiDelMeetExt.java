/*
 * Retrofit GET call that deletes one meet ext record on index2.php, identified by its expo, meet
 * ext and meet ids.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiDelMeetExt {
	@GET("/index2.php?method=del_meet_ext")
	Call<RawApiAnswer> apiDelMeetExt(@Query ("expo_id") long expo_id, @Query ("meet_ext_id") long meet_ext_id,
										   @Query ("meet_id") long meet_id);
}
