/*
 * Retrofit multipart POST to index2.php that sends the method name, login, password, device key,
 * language and a meet's type and value as named text parts, together with one file part and a date
 * check. The method itself is a part supplied by the caller rather than a fixed query.
 */
package com.dranomex.leader.nadc.communicator;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiAddMeetExt {
    @Multipart
    @POST("/index2.php")
    Call<RawAddMeetExt> apiAddMeetExt(@Part("method") RequestBody method,
                       @Part("api") RequestBody api,
                       @Part("app") RequestBody app,
                       @Part("lgn") RequestBody lgn,
                       @Part("pswd") RequestBody pswd,
                       @Part("devicekey") RequestBody devicekey,
                       @Part("lang") RequestBody lang,
                       @Part("meet_id") RequestBody meet_id,
                       @Part("type") RequestBody type,
                       @Part("value") RequestBody value,
                       @Part MultipartBody.Part file,
                       @Part("datecheck") RequestBody datecheck
    );
}
