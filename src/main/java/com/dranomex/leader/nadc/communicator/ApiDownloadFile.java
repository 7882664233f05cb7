/*
 * Retrofit GET of any full URL whose body is streamed rather than buffered, so the caller must
 * read and close it.
 */
package com.dranomex.leader.nadc.communicator;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiDownloadFile {
	@Streaming
	@GET
	Call<ResponseBody> downloadFile(@Url String Url);
}
