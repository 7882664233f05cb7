/*
 * Retrofit GET call for exhibitors; expo_id is fixed in the path, and the argument is sent
 * separately as expo_id_.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetExhibitors {
    @GET("/index.php?method=get_exhibitors&expo_id=2689")
    Call<RawGetExhibitors> getExhibitors (@Query ("expo_id_") long expo_id_);
}
