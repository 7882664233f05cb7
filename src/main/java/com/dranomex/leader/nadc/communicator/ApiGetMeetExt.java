/*
 * Retrofit GET call for meet ext data; the argument named producer_id is sent as meet_id.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetMeetExt {
    @GET("/index2.php?method=get_meet_ext")
    Call<RawGetManagerMeetExt> getManagerMeetExt (@Query ("meet_id") long producer_id);
}
