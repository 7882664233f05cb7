/*
 * Retrofit GET call that posts a question on a program, sending the program, speaker and
 * pid_question ids with the text.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddProgramQuestion {
	/**
	 * The Java parameter pid_speaker is sent under the query name speaker_id.
	 */
	@GET("/index.php?method=add_program_question")
	Call<RawAddProgramQuestion> addProgramQuestion( @Query ("program_id") long program_id,
													@Query ("speaker_id") long pid_speaker,
	                                                @Query ("pid_question") long pid_question,
	                                                @Query ("question_text") String question_text);
}
