/*
 * Retrofit GET call to add_cart that sends a visitor's registration details as sixteen query
 * parameters and parses the reply as RawApiAnswer.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddCart {
    /**
     * Retrofit leaves out query parameters whose value is null, so a null boxed expo_id or any
     * null string is simply not sent.
     */
    @GET("/index.php?method=add_cart")
    Call<RawApiAnswer> apiAddCart( @Query ("email") String email,  @Query ("lastname") String lastname,
                                 @Query ("firstname") String firstname,  @Query ("secondname") String secondname,
                                 @Query ("cartkey") String cartkey,  @Query ("datecheck") String datecheck,
                                 @Query ("mobilephone") String mobilephone,  @Query ("expo_id") Integer expo_id, @Query ("city") String city,  @Query ("company") String company, @Query ("post") String post,
                                 @Query ("email_biz") String email_biz, @Query ("website") String website, @Query ("regtype") String regtype,
                                 @Query ("visitor_status_id") String visitor_status_id, @Query ("phone") String phone);
}
