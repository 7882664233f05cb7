/*
 * Retrofit GET call that lists the manager's meets on index2.php for one date string.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetManagerMeets {
    @GET("/index2.php?method=get_manager_meets")
    Call<RawGetManagerMeets> getManagerMeets (@Query ("date") String date);
}
