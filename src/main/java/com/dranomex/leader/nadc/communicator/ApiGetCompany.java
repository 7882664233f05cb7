/*
 * Retrofit GET call that fetches one company by its comp_id.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetCompany {
    @GET("/index.php?method=get_company")
    Call<RawGetCompany> getCompany (@Query ("comp_id") long comp_id);
}
