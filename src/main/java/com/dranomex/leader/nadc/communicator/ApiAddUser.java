/*
 * Retrofit GET call that registers a user by email, name parts and mobile phone.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddUser {
    /**
     * The login, password and ignore_dns values are fixed in the path's query string; callers
     * supply only the user fields.
     */
    @GET("/index.php?method=add_user&lgn=mobile_app&pswd=PASSWORD_PLACEHOLDER&ignore_dns=0")
    Call<RawApiAnswer> addUser (@Query ("email") String email, @Query ("lastname") String lastname,
                                @Query ("firstname") String firstname, @Query ("secondname") String secondname,
                                @Query ("mobilephone") String mobilephone);
}
