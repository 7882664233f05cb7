/*
 * Retrofit GET call that fetches one exposition by its expo_id.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetExposition {
    @GET("/index.php?method=get_exposition")
    Call<RawGetExposition> getExposition (@Query ("expo_id") long expo_id);
}
