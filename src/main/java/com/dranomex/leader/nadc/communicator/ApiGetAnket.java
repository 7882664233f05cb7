/*
 * Retrofit GET call that fetches the get_anket data for one expo id.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetAnket {
    @GET("/index.php?method=get_anket")
    Call<RawGetAnket> getAnket (@Query ("expo_id") long expo_id);
}
