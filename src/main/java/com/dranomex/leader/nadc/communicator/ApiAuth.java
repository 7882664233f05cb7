/*
 * Retrofit GET call that sends a login and password as query parameters to auth.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAuth {
    @GET("/index.php?method=auth")
	Call<RawAuth> auth (@Query ("lgn") String lgn, @Query ("pswd") String pswd);
}
