/*
 * Retrofit GET call that sends one message text to add_message.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddMessage {
    @GET("/index.php?method=add_message")
    Call<RawApiAnswer> addMessage (@Query ("msg") String msg);    
}
