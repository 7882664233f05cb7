/*
 * Retrofit GET call that fetches data for several expositions at once; the ids, a JSON array of ds
 * names and a start date all travel as query strings.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetExpositionsData {
		@GET("/index.php?method=get_expositions_data")
		Call<RawGetExpositionsData> GetExpositionsData (@Query ("expo_ids") String expoIds,
                                                               @Query ("ds_names") String dsNamesJSONArray,
                                                               @Query ("datestart") String dateStart);
	}
