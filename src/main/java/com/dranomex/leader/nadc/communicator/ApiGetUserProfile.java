/*
 * Two Retrofit GET calls on index.php: one reads a user profile by email, and the other writes the
 * profile's editable fields back.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetUserProfile {

    /**
     * The reply is parsed into RawGetUserProfile, while the setter below gets back a plain
     * RawApiAnswer.
     */
    @GET("/index.php?method=get_user_profile")
    Call<RawGetUserProfile> getUserProfile(@Query("email") String email);

    /**
     * All nineteen fields go as query parameters; null strings are left out of the URL, while the
     * long ids are always sent, even when they are 0, and view_contacts goes as a string.
     */
    @GET("/index.php?method=set_user_profile")
    Call<RawApiAnswer> setUserProfile (@Query("lastname") String lastname,
                                       @Query("firstname") String firstname,
                                       @Query("secondname") String secondname,
                                       @Query("mobilephone") String mobilephone,
                                       @Query("city") String city,
                                       @Query("company") String company,
                                       @Query("post") String post,
                                       @Query("phone") String phone,
                                       @Query("whatsapp") String whatsapp,
                                       @Query("telegram") String telegram,
                                       @Query("view_contacts") String view_contacts,
                                       @Query("website") String website,
                                       @Query("company_info") String company_info,
                                       @Query("user_info") String user_info,
                                       @Query("gender_id") long gender_id,
                                       @Query("country_id") long country_id,
                                       @Query("region_id") long region_id,
                                       @Query("staffcount_id") long staffcount_id,
                                       @Query("influence_id") long influence_id
    );
}
