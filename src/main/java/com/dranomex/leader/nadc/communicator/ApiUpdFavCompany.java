/*
 * Retrofit interface with one GET call sending an exposition id, a company id string and an int
 * mode; the reply is read as a RawApiAnswer.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * обновляет список интересных компаний
 */
public interface ApiUpdFavCompany {
    @GET("/index.php?method=upd_fav_company")
    Call<RawApiAnswer> apiUpdFavCompany(
            @Query("expo_id") long expo_id,
            @Query("company_ids") String company_ids,
            @Query("mode") int mode
    );
}
