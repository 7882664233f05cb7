/*
 * Retrofit GET call to add_meet on index2.php that sends a meet number and a cart key with the
 * expo and company ids.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddMeet {
    @GET("/index2.php?method=add_meet")
    Call<RawAddMeet> apiAddMeet (@Query ("meet_number") String meet_number,
                                 @Query ("cartkey") String cartkey, @Query ("expo_id") long expo_id,
                                 @Query ("comp_id") long comp_id);
}
