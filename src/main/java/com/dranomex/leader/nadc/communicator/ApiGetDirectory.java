/*
 * Retrofit GET call that fetches directory entries for the given pids string.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetDirectory {
    @GET("/index.php?method=get_directory")
    Call<RawGetDirectory> getDirectory (@Query ("pids") String pids);
}
