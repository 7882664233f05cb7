/*
 * Retrofit GET call that records a visit to a stand: the cart key, date check, expo, company and
 * stand ids, and an items string all go as query parameters.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddVizit {
    @GET("/index.php?method=add_vizit")
    Call<RawApiAnswer> apiAddVizit(@Query("cartkey") String cartkey,
                                                  @Query("datecheck") String datecheck,
                                                  @Query("expo_id") long expo_id,
                                                  @Query("comp_id") long comp_id,
                                                  @Query("stand_id") long stand_id,
                                                  @Query("items") String items);
}
