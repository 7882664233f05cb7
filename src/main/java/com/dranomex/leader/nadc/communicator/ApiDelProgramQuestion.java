/*
 * Retrofit GET call that deletes one program question by its id and answers with RawApiAnswer.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiDelProgramQuestion {
	@GET("/index.php?method=del_program_question")
	Call<RawApiAnswer> delProgramQuestion(@Query ("question_id") long question_id);
}
