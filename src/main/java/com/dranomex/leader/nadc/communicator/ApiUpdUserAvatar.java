/*
 * Retrofit interface for one multipart POST to /index.php that uploads an avatar file along with
 * named text parts such as method, lgn, pswd, devicekey, lang and avatar_params.
 */
package com.dranomex.leader.nadc.communicator;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Метод отправляет на сервер файл нового аватара пользователя.
 */
public interface ApiUpdUserAvatar {

    /**
     * The caller must build every text part as a RequestBody, and the reply is read as
     * RawAddMeetExt.
     */
    @Multipart
    @POST("/index.php")
    Call<RawAddMeetExt> apiUpdUserAvatar(
            @Part("method") RequestBody method,
            @Part("api") RequestBody cmd_api,
            @Part("app") RequestBody cmd_app,
            @Part("lgn") RequestBody cmd_lgn,
            @Part("pswd") RequestBody cmd_pswd,
            @Part("devicekey") RequestBody cmd_devicekey,
            @Part("lang") RequestBody cmd_lang,
            @Part("avatar_params") RequestBody cmd_avatar_params,
            @Part MultipartBody.Part file
    );
}
