/*
 * Retrofit interface with one GET call sending an exposition id, a program id string and an int
 * mode; the reply is read as a RawApiAnswer.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * обновляет список интересных программ
 */
public interface ApiUpdFavProgram {
    @GET("/index.php?method=upd_fav_program")
    Call<RawApiAnswer> apiUpdFavProgram(
            @Query("expo_id") long expo_id,
            @Query("program_ids") String program_ids,
            @Query("mode") int mode
    );
}
