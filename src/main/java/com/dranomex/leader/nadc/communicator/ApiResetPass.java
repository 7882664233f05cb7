/*
 * Retrofit GET call that asks for a password reset for one email; the login and password are fixed
 * in the path.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiResetPass {
    @GET("/index.php?method=reset_pass&lgn=mobile_app&pswd=PASSWORD_PLACEHOLDER")
    Call<RawApiAnswer> resetPass (@Query ("email") String email);
}
