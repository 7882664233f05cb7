/*
 * Retrofit GET call with no parameters that fetches the FAQ from index2.php.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiGetFaq {
    @GET("/index2.php?method=get_faq")
    Call<RawGetFaq> getFaq ();
}
