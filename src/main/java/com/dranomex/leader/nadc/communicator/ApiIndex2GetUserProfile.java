/*
 * Retrofit GET call that reads a user profile from index2.php with format=ALL, selected by expo id
 * and a code.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiIndex2GetUserProfile {

    @GET("/index2.php?method=get_user_profile&format=ALL")
    Call<RawIndex2GetUserProfile> getUserProfile(@Query("expo_id") long expo_id, @Query("code") String code);
}
