/*
 * Retrofit GET call with no parameters that lists the upcoming expositions for a visitor.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiGetNextExpositions {
    @GET("/index.php?method=get_next_expositions_for_visitor")
    Call<RawGetNextExpositions> getNextExpositions ();
}
