/*
 * Retrofit GET call that sends a promo code to the activate_promocode method on index2.php.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiActivatePromocode {
    @GET("/index2.php?method=activate_promocode")
    Call<RawActivatePromocode> apiActivatePromocode(@Query("promocode") String promocode);
}
